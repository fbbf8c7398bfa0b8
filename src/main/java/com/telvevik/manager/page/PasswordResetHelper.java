package com.telvevik.manager.page;

import android.app.Activity;
import android.content.Intent;

import com.telvevik.manager.SecuritySetPattern;

public class PasswordResetHelper {

    /**
     * Opens the set-password wizard on the pattern step; the number password is one tap away there.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SecuritySetPattern.class).putExtra("set", (byte) 2));
    }
}
