/*
 * Shows the floating memory ball for as long as the service lives. onCreate sets up and shows the
 * FloatWindowManager window, then starts a task that reposts itself on the main-thread handler and
 * passes the current memory usage percent to the window on each run. onDestroy stops that task and
 * hides the window.
 */
package com.telvevik.cleaner.aservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.telvevik.cleaner.presenter.FloatWindowManager;
import com.telvevik.mcleaner.util.SizeFormatter;

/**
 * Runs while the desktop floating window setting (KEY_FLOAT) is on: shows the memory ball and
 * refreshes its percent every 2 s.
 */
public class MemoryService extends Service {
    private Handler handler;

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            FloatWindowManager.getInstance(MemoryService.this).setFloatState(SizeFormatter.getMemoryUsagePercent(MemoryService.this));
            handler.postDelayed(this, 2000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        FloatWindowManager floatWindowManager = FloatWindowManager.getInstance(this);
        floatWindowManager.initLayoutParams();
        floatWindowManager.show();
        // post rather than postDelayed, so the first percent appears at once instead of after 2 s.
        handler.post(updateTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback ends the reposting loop, so no update reaches the window after it
        // is hidden.
        handler.removeCallbacks(updateTask);
        FloatWindowManager.getInstance(this).hide();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so it offers no binder.
        return null;
    }
}
