/*
 * Stores the application context and a weak reference to the last resumed activity in static
 * fields, so code without a context of its own can reach them. onCreate stores the context and
 * registers the app as its own lifecycle listener; resume and destroy events then keep the top
 * activity current. post and runOnUiThread send work to the main looper. The static getters return
 * null until onCreate and a first resume have run.
 */
package com.telvevik.manager.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telvevik.mcleaner.util.DeviceUtil;

import java.lang.ref.WeakReference;

/**
 * Keeps the application context and the activity last resumed for static use.
 */
public class BaseApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static Context context;
    /**
     * Weak, so a finished activity can still be garbage-collected. It starts empty, so
     * getTopActivity returns null until the first resume.
     */
    private static WeakReference<Activity> topActivity = new WeakReference<Activity>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity callback can fire, so getContext works for code run from later
        // lifecycle events.
        context = this;
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * True in the process named after the package, and when the name cannot be read.
     */
    public boolean isMainProcess() {
        String name = DeviceUtil.getProcessName(this);
        return name == null || name.equals(getPackageName());
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getTopActivity() {
        return topActivity.get();
    }

    public static void post(Runnable r) {
        // A new Handler is made per call. The runnable runs after the messages already queued on
        // the main thread, even when called from that thread.
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Runs r at once on the main thread, otherwise posts it there.
     */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            post(r);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Replaced on every resume, so the most recently resumed activity wins, even while an
        // earlier one is still alive.
        topActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the one tracked. Destroying a background
        // activity leaves the top entry in place.
        if (topActivity.get() == activity)
            topActivity = new WeakReference<Activity>(null);
    }
}
