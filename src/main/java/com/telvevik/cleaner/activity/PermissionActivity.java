package com.telvevik.cleaner.activity;

import android.os.Bundle;
import android.view.View;

import com.telvevik.cleaner.AppResources;

/**
 * 权限提示页面: the hint shown over the notification-access settings screen; a tap closes it.
 */
public class PermissionActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.layout_permission);
        findViewById(AppResources.IdRes.permission_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
