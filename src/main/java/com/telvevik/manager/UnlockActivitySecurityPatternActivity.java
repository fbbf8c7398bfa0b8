/*
 * Pattern screen that reports to its caller: a successful unlock sets RESULT_OK and back sets
 * RESULT_CANCELED, and both finish it. It adds no extra views, and an intent without an "action"
 * extra sets unlockMode to 1.
 */
package com.telvevik.manager;

import android.app.Activity;
import android.content.Intent;

public class UnlockActivitySecurityPatternActivity extends  SecurityPatternActivity {
    @Override
    protected void setupExtraViews() {
    }

    @Override
    public void onUnlocked(boolean widgetUnLock) {
        finishUnlock();
    }

    @Override
    public void finishUnlock() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (!intent.hasExtra("action")) {
            unlockMode=1;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
