/*
 * Wraps the ad SDK calls for this module. A static call shows the full-screen ad for the "pause"
 * placement. An instance method fetches a native ad view built with the charging layout and
 * forwards ad clicks to an optional callback.
 */
package com.telvevik.module.charge.saver.Util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.client.AndroidSdk;
import com.android.client.ClientNativeAd;
import com.telvevik.module.charge.saver.R;

public class NativeAdHelper {

    public static void showPauseAd() {
        AndroidSdk.showFullAd("pause");

    }

    public View getNativeAdView(String placementKey, final NativeAdClickCallback callback) {
        View nativeAdView = null;
        // Nothing is requested when the SDK reports no ad ready, so the method then returns null
        // and callers must check for it.
        if (AndroidSdk.hasNativeAd(placementKey, 2)) {
            nativeAdView = AndroidSdk.peekNativeAdViewWithLayout(placementKey, 2, R.layout.native_ad_5_charging,
                    new ClientNativeAd.NativeAdClickListener() {
                        @Override
                        public void onNativeAdClicked(ClientNativeAd clientNativeAd) {
                            if (callback != null) {
                                callback.onAdClicked(clientNativeAd);
                            }
                        }
                    });
        }
        // A view that already has a parent is detached by clearing that parent's children, because
        // adding a view that still has a parent throws.
        if (nativeAdView != null) {
            ViewParent parent = nativeAdView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
        }
        return nativeAdView;
    }


    /**
     * Receives the clicked ad; passing a null callback just drops clicks.
     */
    public interface NativeAdClickCallback {

         void onAdClicked(ClientNativeAd clientNativeAd);
    }
}
