/*
 * handleIntent reads the extras into unlockMode, packageName and isMain, both at launch and on
 * restore. setupViews either hands off to SecuritySetPattern when no password is stored or builds
 * the pattern or number layout, as ChannelInfo says. Every attempt goes through
 * GlobalState.pinLock.verifyPassword, and a failure shows a red tip for 700 ms. onUnlocked tells
 * SecurityService when another app is guarded, then finishUnlock may open SecurityAppLock before
 * closing.
 */
package com.telvevik.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privacy.lock.R;
import com.telvevik.manager.page.NumberDot;
import com.telvevik.manager.page.PatternUtils;
import com.telvevik.manager.page.SecurityPatternView;
import com.telvevik.manager.profiles.ChannelInfo;
import com.telvevik.manager.profiles.GlobalState;

import java.util.List;

/**
 * The lock screen: the password in use is drawn or typed and checked through LockOverlayManager.
 * Opened with "is_main" it leads to the lock list; opened by SecurityService with "pkg" it guards
 * that app. Without a password it first leads to setting one.
 */
public class SecurityPatternActivity extends ClientActivitySecurity implements View.OnClickListener {

    /**
     * 0: the app named by "pkg"; 1: this app.
     */
    int unlockMode;
    String packageName;
    boolean isMain;
    SecurityPatternView patternView;
    NumberDot numberDot;
    TextView tipView;

    @Override
    protected void handleIntent(Intent intent) {
        isMain = intent.getBooleanExtra("is_main", false);
        packageName = intent.getStringExtra("pkg");
        // A missing "pkg" extra means this app is locked (mode 1); any package name selects mode
        // 0.
        unlockMode = packageName == null ? 1 : 0;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // On restore, the fields are read again from the activity's intent.
        handleIntent(getIntent());
    }

    @Override
    public void setupViews() {
        // An empty stored password means none is set. Request code 1 opens the setter, whose
        // answer onActivityResult handles, and the rest of the setup is skipped.
        if (ChannelInfo.getPattern().isEmpty()) {
            startActivityForResult(new Intent(this, SecuritySetPattern.class).putExtra("set", (byte) 2), 1);
            return;
        }
        // Initialised before either layout is built, with packageName, which is null when this app
        // is locked.
        LockOverlayManager.init(this, true, false, packageName);
        if (ChannelInfo.isNumberPassword())
            setupNumberView();
        else
            setupPatternView();
        // These lookups must follow the setContentView inside setupNumberView or setupPatternView,
        // so both layouts are expected to hold number_cancel, back and tip.
        findViewById(R.id.number_cancel).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tipView = (TextView) findViewById(R.id.tip);
        setupExtraViews();
    }

    void setupPatternView() {
        setContentView(R.layout.security_pattern_view_set);
        patternView = (SecurityPatternView) findViewById(R.id.lpv_lock);
        // Stealth mode follows the "hide_path" preference and is off by default.
        patternView.setInStealthMode(App.getPrefs().getBoolean("hide_path", false));
        patternView.setOnPatternListener(new SecurityPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<SecurityPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<SecurityPatternView.Cell> pattern) {
                // Only a failed check acts here: the pattern is shown as Wrong and the tip
                // changes.
                if (!GlobalState.pinLock.verifyPassword(PatternUtils.toPatternString(pattern), false)) {
                    patternView.setDisplayMode(SecurityPatternView.DisplayMode.Wrong);
                    showWrongPassword();
                }
            }
        });
    }

    void setupNumberView() {
        setContentView(R.layout.security_password_setting);
        numberDot = (NumberDot) findViewById(R.id.passwd_dot_id);
        // The OK key is hidden because onClick checks the entry after every digit.
        findViewById(R.id.ok).setVisibility(View.GONE);
        findViewById(R.id.backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberDot.deleteLast();
            }
        });
    }

    /**
     * The keypad's digits; a number as long as the password that does not match is refused.
     */
    @Override
    public void onClick(View v) {
        // The digit is the first character of the pressed button's text.
        numberDot.setNumber(((Button) v).getText().charAt(0));
        String number = numberDot.getNumber();
        // A mismatch counts only once the entry is as long as the stored password. For example,
        // with a four-digit password, three digits never fail, and a wrong fourth digit clears the
        // entry and shows the tip.
        if (!GlobalState.pinLock.verifyPassword(number, false)
                && number.length() >= ChannelInfo.getPattern().length()) {
            numberDot.clearNumber();
            showWrongPassword();
        }
    }

    void showWrongPassword() {
        // Opaque red marks the failed attempt until the delayed reset below.
        tipView.setTextColor(0xFFCC0000);
        tipView.setText(R.string.security_password_wrong);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // patternView stays null on the number layout, so it is checked before clearing.
                if (patternView != null)
                    patternView.clearPattern();
                // Restores the normal tip colour and text, the same text setupExtraViews sets.
                tipView.setTextColor(getResources().getColor(R.color.security_body_text_1_inverse));
                tipView.setText(R.string.security_unlock_tip);
            }
        }, 700L);
    }

    /**
     * Shows the guarded app's icon and label.
     */
    protected void setupExtraViews() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(GlobalState.pinLock.getAppLabel());
        title.setCompoundDrawablesWithIntrinsicBounds(null, GlobalState.pinLock.getAppIcon(), null, null);
        tipView.setText(R.string.security_unlock_tip);
    }

    public void onUnlocked(boolean widgetUnLock) {
        // Only a lock over another app reports to SecurityService, which keeps that app open; the
        // null check covers a service that is not running.
        if (unlockMode == 0 && SecurityService.instance != null)
            SecurityService.instance.onUnlocked(widgetUnLock);
        finishUnlock();
    }

    public void finishUnlock() {
        // When launched as the main entry, a successful unlock continues to the lock list before
        // this screen closes.
        if (isMain)
            startActivity(new Intent(this, SecurityAppLock.class));
        finish();
    }

    /**
     * A password just set (SecuritySetPattern's result 1) opens the way as an unlock would.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the password setter from setupViews. Any result other than 1 closes the
        // lock screen without unlocking.
        if (requestCode == 1) {
            if (resultCode == 1)
                onUnlocked(false);
            else
                finish();
        }
    }

    /**
     * Leaving the lock of another app goes home, so that app stays covered.
     */
    @Override
    public void onBackPressed() {
        // In mode 1, back falls through to the search and edit-mode handling of
        // ClientActivitySecurity.
        if (unlockMode == 0) {
            goHome();
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
