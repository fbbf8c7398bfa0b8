/*
 * The lock screens share this base. The connection lasts from onCreate to onDestroy, and the
 * service field is null until onServiceConnected and again after a disconnect, so any code that
 * uses it must check. Subclasses build their screens by overriding setupViews. Back first unwinds
 * search, then edit mode.
 */
package com.telvevik.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.privacy.lock.R;
import com.privacy.lock.aidl.IWorker;

/**
 * Base of the lock screens: binds SecurityService and keeps its IWorker in service. initViews
 * calls dispatchSetMode, which by default calls setupViews.
 */
public class ClientActivitySecurity extends SecurityAbsActivity implements ServiceConnection {

    public IWorker service;
    public Context context;
    public Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both contexts are set before super.onCreate, so they are ready for anything the base
        // onCreate calls.
        context = this;
        appContext = getApplicationContext();
        // BIND_AUTO_CREATE creates SecurityService if it is not running, so the service exists
        // while any lock screen is open.
        bindService(new Intent(this, SecurityService.class), this, Context.BIND_AUTO_CREATE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Matches the single bindService in onCreate.
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        // asInterface returns the local Stub in the same process, or a proxy otherwise.
        service = IWorker.Stub.asInterface(iBinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so callers see null rather than a dead proxy.
        service = null;
    }

    @Override
    public void initViews() {
        dispatchSetMode();
    }

    public void dispatchSetMode() {
        setupViews();
    }

    public void setupViews() {
    }

    /**
     * Closes the search bar or leaves edit mode first, as SecurityAbsActivity leaves both to back.
     */
    @Override
    public void onBackPressed() {
        if (searchMode) {
            toggleSearchBar();
        } else if (editMode) {
            // Leaving edit mode hides the bottom action bar, deselects the edit toggle and reports
            // the change through onEditModeChanged(false).
            editMode = false;
            findViewById(R.id.bottom_action_bar).setVisibility(View.GONE);
            findViewById(R.id.edit_mode).setSelected(false);
            onEditModeChanged(false);
        } else {
            super.onBackPressed();
        }
    }
}
