package com.telvevik.cleaner.helper;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.client.AndroidSdk;

/**
 * Native ad views and event tracking of the cleaner screens, over the host SDK.
 */
public class AdHelper {

    /**
     * Returns the native ad of the placement inflated into layoutId, or null when no ad is ready.
     * The view is detached from any old parent so the caller can add it.
     */
    public static View getNativeAdView(String placement, int layoutId) {
        View adView = null;
        if (AndroidSdk.hasNativeAd(placement, 2)) {
            adView = AndroidSdk.peekNativeAdViewWithLayout(placement, 2, layoutId, null);
        }
        if (adView != null) {
            ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
        }
        return adView;
    }

    public static void trackEvent(String event, String action, String label, int value) {
        AndroidSdk.track(event, action, label, value);
    }
}
