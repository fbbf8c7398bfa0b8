/*
 * Guides the user to grant notification access. On tap, the animated button either opens the
 * system notification-listener settings with request code 110, or, if access is already granted,
 * turns KEY_NOTIFI on, opens NotifiSettingActivity and finishes. onActivityResult repeats that
 * success path when the settings screen returns with access granted.
 */
package com.telvevik.cleaner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.telvevik.cleaner.AppResources;
import com.telvevik.mcleaner.util.PrefUtil;
import com.telvevik.mcleaner.util.SizeFormatter;

/**
 * 通知引导页面
 */
public class NotifiYindaoActivity extends BaseActivity {

    Button infoButton;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.layout_notifi_info);
        handler = new Handler();
        Animation animation = AnimationUtils.loadAnimation(this, AppResources.AnimRes.translate_notifi);
        infoButton.startAnimation(animation);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SizeFormatter.hasNotificationAccess(NotifiYindaoActivity.this)) {
                    startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 110);
                    // Runs 1500 ms after the settings screen is opened and starts
                    // PermissionActivity whether or not access has been granted by then.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(NotifiYindaoActivity.this,
                                    PermissionActivity.class);
                            startActivity(intent);
                        }
                    }, 1500);
                } else {
                    // Access is already on, so the preference is set directly; onBackPressed then
                    // finishes this page behind the settings list.
                    PrefUtil.putValue(NotifiYindaoActivity.this, "KEY_NOTIFI", Boolean.valueOf(true));
                    startActivity(new Intent(NotifiYindaoActivity.this, NotifiSettingActivity.class));
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        infoButton = (Button) findViewById(AppResources.IdRes.notifi_info_text);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or returning without access, leaves this page open so the user
        // can tap again.
        if(requestCode == 110 && SizeFormatter.hasNotificationAccess(this)) {
            PrefUtil.putValue(this, "KEY_NOTIFI", Boolean.valueOf(true));
            startActivity(new Intent(this, NotifiSettingActivity.class));
            onBackPressed();
        }
    }
}
