/*
 * Screen listing apps under the app lock of the active profile. initViews reads the active
 * profile's name and id from SafeDB. It hands them, with the "hide" flag, to an
 * AppLockListFragment added under the tag "fragment". It then checks usage access and loads remote
 * config from the SDK's extra data. The hide flag comes from the launch intent or from saved
 * state. On each pause, the fragment saves the profile through the bound service.
 */
package com.telvevik.manager;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.android.client.AndroidSdk;
import security.telvevik.com.commonlib.AppUtil;
import com.telvevik.manager.lib.io.SafeDB;
import com.telvevik.manager.page.AppLockListFragment;
import com.telvevik.manager.page.MenuState;
import com.telvevik.manager.page.UpdatePrompt;
import com.telvevik.manager.profiles.ChannelInfo;
import com.telvevik.manager.profiles.ProfileManager;
import com.telvevik.manager.settings.RemoteConfig;
import com.privacy.lock.R;

import java.util.List;

public class SecurityAppLock extends ClientActivitySecurity {

	AppLockListFragment fragment;
	private String profileName;
	LinearLayout toolbar;
	boolean hidden;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("rqy","SecurityAppLock onCreate");
	}

	/**
	 * On API 21 and up, UpdatePrompt is shown when usage access is not granted and some activity
	 * handles the usage-access settings intent. Below 21, a one-time analytics event is recorded,
	 * guarded by the permission-requested flag.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void checkUsageAccess() {
		if (Build.VERSION.SDK_INT >= 21) {
			if (!AppUtil.isOpAllowed(this)) {
				final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
				final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
				if (activities.size() > 0)
					UpdatePrompt.show(this);
			}
		} else if (!ChannelInfo.isPermissionRequested()) {
			Analytics.trackEvent("权限", "权限开启", "权限开启", 1L);
			// Once the event has been sent, the flag keeps later calls from sending it again.
			ChannelInfo.setPermissionRequested(true);
		}
	}

	@Override
	protected void handleIntent(Intent intent) {
		hidden = intent.getBooleanExtra("hide", false);
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		hidden = savedInstanceState.getBoolean("hide");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("hide", hidden);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder iBinder) {
		super.onServiceConnected(name, iBinder);
		// Refresh happens only after profile migration. A failed refresh is printed and ignored,
		// so connecting still completes.
		if (ProfileManager.isProfileMigrated()) {
			try {
				service.refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initViews() {
		Log.e("rqy","fragment="+fragment);
		setContentView(R.layout.security_slide_menu);
		toolbar = (LinearLayout) findViewById(R.id.toolbar);
		configureActionBar();
		MenuState.menu = 0;
		setupToolbar(R.string.security_lock_app);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Falls back to the name "Default" and id 1 when no active profile is stored.
		profileName = SafeDB.get().getString("active_profile", "Default");
		long profile_id = SafeDB.get().getLong("active_profile_id", 1L);
		// After recreation the FragmentManager already holds the fragment under this tag, so no
		// new one is added and its first arguments, including "hide", remain.
		fragment = (AppLockListFragment) getFragmentManager().findFragmentByTag("fragment");
		if (fragment == null) {
			fragment = new AppLockListFragment();
			Bundle bundle = new Bundle();
			bundle.putLong("profile_id", profile_id);
			bundle.putString("profile_name", profileName);
			bundle.putBoolean("hide", hidden);
			fragment.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "fragment").commit();
		}
		checkUsageAccess();
		handleExtraData();
	}

	@Override
	protected void onPause() {
		// Saves the list under the profile name read in initViews, on every pause, before the base
		// class pauses.
		fragment.saveProfile(profileName, service);
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	private void configureActionBar() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns false even after finishing on the home item.
		return false;
	}

	private void handleExtraData() {
        String data = AndroidSdk.getExtraData();
        // Extra data is passed to RemoteConfig only when the SDK returns some.
        if (data != null) {
            RemoteConfig.load(this, data);
        }
	}
}
