package com.telvevik.manager.lib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority, as in BaseFragment; the intent is handled only on a fresh start.
        if (savedInstanceState != null)
            restoreState(savedInstanceState);
        else
            handleIntent(getIntent());
    }

    protected void restoreState(Bundle savedInstanceState) {
    }

    protected void handleIntent(Intent intent) {
    }
}
