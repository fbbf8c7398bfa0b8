/*
 * Single lock-screen helper shared by the whole process. The instance built when the class loads
 * is filled by init and registered as GlobalState.pinLock. Lock views then reach the label, icon,
 * keypad mode and password check through OverlayCallback. verifyPassword relies on ChannelInfo for
 * the check and then notifies the current unlock owner. removeOverlay clears up to four slots of
 * views or dialogs, and reset drops the context and icon.
 */
package com.telvevik.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.telvevik.manager.callback.OverlayCallback;
import com.telvevik.manager.profiles.ChannelInfo;
import com.telvevik.manager.profiles.GlobalState;
import com.privacy.lock.Resources;

public class LockOverlayManager implements  OverlayCallback {

    static final LockOverlayManager instance;
	Context context;
	Drawable appIcon;
	CharSequence appLabel;
	boolean active;
	boolean randomKeypad;
	boolean autoClose;
	String packageName;

    /**
     * Four slots, each holding a View added to the window manager, an AlertDialog, or null.
     */
    Object[] overlayViews = new Object[4];


    static {
        instance = new LockOverlayManager();
    }

	public static void init(final Context context, boolean active, boolean randomKeypad, String packageName) {
		
		// Null means the lock shows this app's own label and icon.
		if(packageName==null)
			packageName = context.getPackageName();
		
		instance.active = active;
        instance.context = context;
	    instance.packageName = packageName;
        // context must be set first because loadAppInfo uses it; that call also fills appLabel.
        instance.appIcon = instance.loadAppInfo(packageName);

        GlobalState.pinLock = instance;

        instance.randomKeypad = randomKeypad;

	}

	public Drawable loadAppInfo(String packageName) {
		Drawable appIcon;
		try {

	        PackageManager pm = context.getPackageManager();
	        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
	        appLabel = packageInfo.applicationInfo.loadLabel(pm);
	        appIcon = packageInfo.applicationInfo.loadIcon(pm);

		} catch(Exception ex) {
			appLabel =  context.getResources().getString(Resources.string.app_name);
            appIcon = ContextCompat.getDrawable(context,Resources.mipmap.ic_launcher);
		}

        return appIcon;
	}
	
	@Override
	public CharSequence getAppLabel() {
		return appLabel;
	}

	@Override
	public Drawable getAppIcon() {
		return appIcon;
	}

	@Override
	public boolean verifyPassword(String pass, boolean checkOnly) {
		boolean verified;
		if(ChannelInfo.checkPassword(pass,checkOnly)) {
            // An Activity context is cast to SecurityPatternActivity, and a null context (as after
            // reset) uses the top activity. Any other context is cast to SecurityService. A
            // failure on the top-activity path is only logged, and the call still returns true.
            if(context instanceof Activity)
			((SecurityPatternActivity)context).onUnlocked(autoClose);
            else if(context==null)
			try{
                ((SecurityPatternActivity)App.getTopActivity()).onUnlocked(autoClose);

            }catch (Exception e){
                e.printStackTrace();
            }else
            ((SecurityService)context).onUnlocked(autoClose);
			verified = true;
		}  else
			verified = false;

		
		return verified;
	}


	@Override
	public boolean isRandomKeypad() {

		// Reads the "random" preference on each call, defaulting to false.
		return App.getPrefs().getBoolean("random", false);

	}

    public void removeOverlay(int overlayIdx) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // -1 removes all four slots.
        if(overlayIdx == -1) {
            for(int i=0;i<4;i++) {
                removeOverlayAt(i, wm);
            }
        } else {
            removeOverlayAt(overlayIdx, wm);
        }
    }
    public void removeOverlayAt(int overlayIdx, WindowManager wm) {
        try {
            if(overlayViews[overlayIdx] instanceof View)
                wm.removeViewImmediate((View) overlayViews[overlayIdx]);
            else
                ((AlertDialog) overlayViews[overlayIdx]).dismiss();
        } catch(Exception ex) {
        } finally {
            // Cleared even when removal throws, so a later call on an empty slot just ends in the
            // catch.
            overlayViews[overlayIdx] = null;
        }
    }

    public static void reset() {
        instance.context = null;
        instance.appIcon = null;
    }

}
