/*
 * Supplies native ad views and full-screen pause ads through AndroidSdk. obtainNativeAdView
 * returns a detached view for a channel, or null when the channel has no ad ready, and relays
 * clicks to an optional callback.
 */
package com.telvevik.battery.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.client.AndroidSdk;
import com.android.client.ClientNativeAd;
import com.telvevik.battery.AppResourceIds;

public class NativeAdProvider {
    public interface NativeAdClickCallback {
        void onAdClicked(ClientNativeAd nativeAd);
    }

    public View obtainNativeAdView(String channelId, final NativeAdClickCallback callback) {
        View nativeAdView;
        if (AndroidSdk.hasNativeAd(channelId, 2)) {
            // The view uses the battery_native_ad layout; clicks reach callback only when one was
            // given.
            nativeAdView = AndroidSdk.peekNativeAdViewWithLayout(channelId, 2,
                    AppResourceIds.layout.battery_native_ad, new ClientNativeAd
                    .NativeAdClickListener() {

                @Override
                public void onNativeAdClicked(final ClientNativeAd nativeAd) {
                    if (callback != null) {
                        callback.onAdClicked(nativeAd);
                    }
                }
            });
        } else {
            nativeAdView = null;
        }

        // A view still inside a container must be detached before the caller adds it elsewhere,
        // which Android otherwise rejects; removeAllViews empties that whole former parent.
        if (nativeAdView != null) {
            final ViewParent parent = nativeAdView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
        }

        return nativeAdView;
    }

    /**
     * Requests the full-screen ad registered under "pause".
     */
    public static void showPauseAd() {
        AndroidSdk.showFullAd("pause");
    }
}
