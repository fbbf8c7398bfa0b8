package com.telvevik.mcleaner.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The cleaner's settings and the ad switches copied from the SDK's extra data, in one file.
 */
public class PrefUtil {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("mcleaner_prefs", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    /** Stores a Boolean, Integer, Long, Float or String under key. */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
