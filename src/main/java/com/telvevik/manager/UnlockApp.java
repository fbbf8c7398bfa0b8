/*
 * Pattern screen that logs an analytics event each time its views are set up.
 */
package com.telvevik.manager;

public class UnlockApp extends SecurityPatternActivity {
    @Override
    public void setupViews() {
        super.setupViews();
        Analytics.trackEvent("解锁界面", "解锁界面弹出次数", "解锁界面弹出次数", 1);

    }
}
