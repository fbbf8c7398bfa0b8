/*
 * Two static entry points. init asks the launcher to pin two home-screen shortcuts, each an
 * ACTION_MAIN intent to an activity with its own id, label and icon. start opens the scan result
 * screen from a SecurityActivity and expects a result back.
 */
package com.telvevik.cleaner.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.telvevik.cleaner.R;
import com.telvevik.cleaner.activity.HuojianActivity;
import com.telvevik.cleaner.activity.ShortGboostActivity;
import com.telvevik.security.applock.clean.ScannerResult;
import com.telvevik.security.applock.clean.SecurityActivity;

public class CleanerUtil {

    /**
     * First launch: puts the one-tap boost and the game boost shortcuts on the home screen.
     */
    public static void init(Context context) {
        addShortcut(context, "short_boost", HuojianActivity.class, R.string.common_shortcut_boost, R.drawable.common_ic_shortcut_boost);
        addShortcut(context, "short_gboost", ShortGboostActivity.class, R.string.common_shortcut_gboost, R.drawable.common_ic_shortcut_gboost);
    }

    private static void addShortcut(Context context, String id, Class<?> target, int label, int icon) {
        // If the launcher cannot pin shortcuts, nothing is requested and the call returns quietly.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        Intent intent = new Intent(context, target);
        // A shortcut intent must carry an action, so ACTION_MAIN is set even though the target
        // class is explicit.
        intent.setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(context.getString(label))
                .setIcon(IconCompat.createWithResource(context, icon))
                .setIntent(intent)
                .build();
        // With a null callback sender, nothing is reported back when the user accepts or declines
        // the pin.
        ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }

    /**
     * The drawer's security check: the same scan the dashboard opens, with the same request code.
     */
    public static void start(SecurityActivity activity) {
        // Request code 100 lets the activity's onActivityResult tell this scan apart from its
        // other requests.
        activity.startActivityForResult(new Intent(activity, ScannerResult.class), 100);
    }
}
