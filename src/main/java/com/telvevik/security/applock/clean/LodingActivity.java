/*
 * Shows a splash layout, records a launch event, and on the first run initializes the cleaner
 * utilities. It then posts a task that opens SecurityActivity three seconds later and finishes
 * this screen. The handler, the posted task and onDestroy share one Runnable, so removing it on
 * destroy stops the navigation if the activity is gone before the delay ends.
 */
package com.telvevik.security.applock.clean;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.client.AndroidSdk;

import com.telvevik.cleaner.util.CleanerUtil;
import security.telvevik.com.commonlib.AppUtil;
import security.telvevik.com.commonlib.BaseActivity;

public class LodingActivity extends BaseActivity {
	Handler handler;
	int countdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bz);
		AndroidSdk.track("主包启动次数", "", "", 1);

		// CleanerUtil.init runs only while the "desktop" flag (stored under its encoded key) reads
		// false, i.e. on the first launch. Later launches clear the plain "desktop" entry instead.
		if (!AppUtil.getBoolean(this, "comment_file", AppUtil.encrypt("desktop",AppUtil.getChannel(this)))){
			CleanerUtil.init(this);
			//记录桌面用户
			AppUtil.setPref(this, "comment_file",AppUtil.encrypt("desktop",AppUtil.getChannel(this)), true);
		}else {
			AppUtil.clearValue(this, "comment_file", "desktop");
		}

		handler = new Handler();
		countdown = 5;
		// Clearing any queued copy first leaves only one pending navigation per create.
		handler.removeCallbacks(navigateTask);
		// The delay is 3 * 1000 = 3000 ms, that is three seconds.
		handler.postDelayed(navigateTask, 3 * 1000);

	}

	/**
	 * Runs on the thread that created the handler in onCreate, the main thread, because a
	 * no-argument Handler binds to the current thread's looper.
	 */
	Runnable navigateTask = new Runnable() {
		@Override
		public void run() {
			openSecurityActivity();

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		AndroidSdk.onResumeWithoutTransition(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(navigateTask);
		super.onDestroy();
	}

	private void openSecurityActivity() {
		Intent i = new Intent(LodingActivity.this, SecurityActivity.class);

		startActivity(i);
		// Finishing removes the splash from the back stack, so Back from SecurityActivity does not
		// return here.
		finish();
	}
}
