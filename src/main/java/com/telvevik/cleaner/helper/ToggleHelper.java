package com.telvevik.cleaner.helper;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

/**
 * Mobile data switch for API levels below 21, where ConnectivityManager still has the hidden
 * setMobileDataEnabled. Later levels open the data-usage settings instead (FloatActivity).
 */
public class ToggleHelper {

    public static void setMobileDataEnabled(Context context, boolean enabled) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(cm, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
