/*
 * Runs JunkManager's scan on a new thread named "JunkScan" for each call to start(); the singleton
 * holds only the application context.
 */
package com.telvevik.mcleaner.manager;

import android.content.Context;

/**
 * Starts the cleaner's scan (JunkManager.scan) on a background thread named "JunkScan".
 */
public class CleanerManager {

    private static CleanerManager instance;
    private final Context context;

    public static synchronized CleanerManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CleanerManager(context.getApplicationContext());
        }
        return instance;
    }

    private CleanerManager(Context context) {
        this.context = context;
    }

    /**
     * Each call starts another thread; overlapping scans wait on JunkManager's class lock and run
     * one after another.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JunkManager.getInstance(context).scan();
            }
        }, "JunkScan").start();
    }
}
