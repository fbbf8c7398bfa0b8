package com.telvevik.module.charge.saver;

import android.app.Activity;
import android.os.Bundle;

import com.telvevik.module.charge.saver.Util.NativeAdHelper;

/**
 * Opened when the charging screen goes away and the remote config asks for it: shows the
 * full-screen ad and closes.
 */
public class ADActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeAdHelper.showPauseAd();
        finish();
    }
}
