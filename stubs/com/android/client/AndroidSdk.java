// Stand-in for com.android.client.AndroidSdk, the ad, analytics and remote-config host SDK the app was
// built against (not published; not rebuilt here). No ads are ever ready, the ad and lifecycle calls
// do nothing, track() logs its event, and getExtraData() returns the remote-config JSON held in the
// system property "androidsdk.extra" (default "{}"), so a run can feed remote config to the app.
package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

public class AndroidSdk {

    private static final String TAG = "AndroidSdk";

    /** Options passed to onCreate; the stand-in has none. */
    public static class Builder {
    }

    public static void onCreate(Context context) {
    }

    public static void onCreate(Context context, Builder builder) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onResumeWithoutTransition(Activity activity) {
    }

    public static void onPause() {
    }

    public static void track(String event, String label, String extra, int value) {
        Log.i(TAG, "track " + event + " " + label + " " + extra + " " + value);
    }

    public static String getExtraData() {
        return System.getProperty("androidsdk.extra", "{}");
    }

    public static boolean hasNativeAd(String tag, int count) {
        return false;
    }

    public static View peekNativeAdViewWithLayout(String tag, int count, int layoutId,
                                                  ClientNativeAd.NativeAdClickListener listener) {
        return null;
    }

    public static View peekNativeAdScrollViewWithLayout(String tag, int count, int scrollCount, int layoutId,
                                                        ClientNativeAd.NativeAdClickListener listener,
                                                        Object options) {
        return null;
    }

    public static void destroyNativeAdView(String tag, View view) {
    }

    public static void showFullAd(String tag) {
    }

    public static void loadFullAd(String tag) {
    }
}
