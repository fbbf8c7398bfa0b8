/*
 * Holds mutable statics shared across the whole app: the application context, an overlay callback
 * and two flags.
 */
package com.telvevik.manager.profiles;

import android.content.Context;

import com.telvevik.manager.callback.OverlayCallback;

public class GlobalState {

	public static Context appContext;

	public static OverlayCallback pinLock = null;

	public static boolean lockAllEnabled = false;
	public static boolean passcodeVisible = false;
}
