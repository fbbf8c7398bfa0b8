package com.telvevik.manager.callback;

import android.graphics.drawable.Drawable;

/**
 * What a lock screen needs about the app it guards: its label and icon, the password check and the
 * keypad mode.
 */
public interface OverlayCallback {
    CharSequence getAppLabel();

    Drawable getAppIcon();

    boolean verifyPassword(String pass, boolean checkOnly);

    boolean isRandomKeypad();
}
