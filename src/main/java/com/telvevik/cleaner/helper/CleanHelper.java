/*
 * Lazily builds one instance on the first getInstance call; later calls ignore their context
 * argument.
 */
package com.telvevik.cleaner.helper;

import android.content.Context;

/**
 * One instance per process, holding the application context.
 */
public class CleanHelper {
    private static CleanHelper instance;
    private Context context;

    private CleanHelper(Context context) {
        // Only the application context is kept, so an activity passed in is not retained.
        this.context = context.getApplicationContext();
    }

    public static synchronized CleanHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CleanHelper(context);
        }
        return instance;
    }
}
