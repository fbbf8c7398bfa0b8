/*
 * Handles system broadcasts. On boot, on user unlock and on media mount it starts SecurityService,
 * adding "on" for unlock. On app install or removal it updates AppTasks. On install, when the
 * "lock_new" preference is true or unset, it also sends the package name to the service with
 * "works" set to 1.
 */
package com.telvevik.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvevik.manager.lib.ListUtils;
import com.telvevik.manager.profiles.AppTasks;

public class SecurityBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ListUtils.log("on receive " + intent.toString());
		switch (action) {
			case Intent.ACTION_BOOT_COMPLETED:
				context.startService(new Intent(context, SecurityService.class));
				break;

			case Intent.ACTION_USER_PRESENT:
				context.startService(new Intent(context, SecurityService.class).putExtra("on", true));
				break;
			case Intent.ACTION_PACKAGE_ADDED:
				// Updates flagged EXTRA_REPLACING and intents without data are ignored, so
				// upgrading an app counts as neither an install nor a removal.
				if (intent.getDataString() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					return;
				}
				// The data string has the form "package:<name>"; for example,
				// "package:com.example.app" yields "com.example.app".
				String packageName = intent.getDataString().substring("package:".length());
				// startsWith also skips any package whose name merely begins with this app's
				// package name.
				if (packageName.startsWith(context.getPackageName()))
					return;
				AppTasks.onPackageAdded(context, packageName);
				// The preference defaults to true, so new installs are sent to the service unless
				// it has been set to false.
				if (App.getPrefs().getBoolean("lock_new", true))
					context.startService(new Intent(context, SecurityService.class).putExtra("works", 1).putExtra("pkg", packageName));
				break;
			case Intent.ACTION_PACKAGE_REMOVED:
				if (intent.getDataString() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					return;
				}
				packageName = intent.getDataString().substring("package:".length());
				if (packageName.startsWith(context.getPackageName()))
					return;
				AppTasks.onPackageRemoved(packageName);
				break;
			case Intent.ACTION_MEDIA_MOUNTED:
				context.startService(new Intent(context, SecurityService.class));
				break;
		}
	}
}
