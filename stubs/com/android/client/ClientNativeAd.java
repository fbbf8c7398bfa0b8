// Stand-in for com.android.client.ClientNativeAd of the ad host SDK (see AndroidSdk): the native ad
// handed to click listeners. The stand-in never shows ads, so no instance is ever made.
package com.android.client;

public class ClientNativeAd {

    public interface NativeAdClickListener {
        void onNativeAdClicked(ClientNativeAd ad);
    }
}
