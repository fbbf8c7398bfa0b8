/*
 * Stores the intruder settings in a private shared preferences file opened in multi-process mode.
 * init must run before any getter or setter, because prefs starts as null.
 */
package com.telvevik.manager.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class IntruderPrefs {
	private static SharedPreferences prefs = null;

	public static void init(Context context) {
		prefs = context
				.getSharedPreferences("_c_f_", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}

	// Intruder Selfie
	public static void setIntruderLevel(int key) {
		// apply writes to disk in the background, so this call does not block.
		prefs.edit().putInt("_intruder_sl_", key).apply();
	}

	public static int getIntruderLevel() {
		// Returns 0 when no level has been stored.
		return prefs.getInt("_intruder_sl_", 0);
	}
	
	//Intruder caputre success notification sound.
	public static boolean isIntruderSoundEnabled() {
		// The sound counts as enabled until it is set to false.
		return prefs.getBoolean("intrd_soun_en", true);		
	}
	
	public static void setIntruderSoundEnabled(boolean enabled) {
		prefs.edit().putBoolean("intrd_soun_en", enabled).apply();
	}
}
