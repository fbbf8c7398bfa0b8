/*
 * Settings screen that loads stored options from several preference stores into checkboxes and
 * labels, then writes each change back as the user makes it. The stores are the app-wide prefs,
 * PreferenceHelper, and AppUtil groups "_share_fill_" and "settings". onCreate binds views and
 * click handlers, then refreshSettings fills every control and only afterwards attaches the check
 * listeners. Clicks and checkbox changes each dispatch on view id: clicks open dialogs or other
 * screens, and checkbox changes persist the new state and send tracking events. Dialog choices
 * update their label and preference at once, and onRestart re-reads only the protection status.
 */
package com.telvevik.security.applock.clean;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.cleaner.activity.BaseActivity;
import com.telvevik.cleaner.activity.IgnoreListAvtivity;
import com.telvevik.cleaner.aservice.MemoryService;
import com.telvevik.cleaner.helper.AdHelper;
import com.telvevik.manager.Analytics;
import com.telvevik.manager.App;
import com.telvevik.manager.SecuritySettingsAdvance;
import com.telvevik.manager.page.PasswordResetHelper;
import com.telvevik.manager.profiles.ChannelInfo;
import com.telvevik.module.charge.saver.Util.PreferenceHelper;

import security.telvevik.com.commonlib.AppUtil;

public class SecuritySettings extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox hidePathCheck;
    private CheckBox newAppLockCheck;
    private TextView briefSlotText;
    /**
     * App-wide preferences holding brief_slot, hide_path and lock_new; they are read in
     * refreshSettings and written from the dialogs and check handler.
     */
    private SharedPreferences prefs;
    private CheckBox chargeAlertCheck;
    private CheckBox floatWindowCheck;
    private CheckBox virusScanCheck;
    private CheckBox chargeSaverCheck;
    private CheckBox recordCheck;
    private TextView recordModeText;
    LinearLayout pluginContainer;
    /**
     * Placement key passed to AdHelper.getNativeAdView in addPluginView.
     */
    String pluginKey = "setting";
    TextView protectionStatusText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidSdk.onCreate(this);

        // Must be assigned before refreshSettings runs, since it reads three values from it.
        prefs = App.getPrefs();
        setContentView(R.layout.b8);

        briefSlotText = (TextView) findViewById(R.id.l6);
        TextView titleText = (TextView) findViewById(R.id.g9);
        protectionStatusText = (TextView) findViewById(R.id.l9);
        titleText.setText(R.string.or);
        pluginContainer = (LinearLayout) findViewById(R.id.fp);

        findViewById(R.id.g8).setOnClickListener(this);
        findViewById(R.id.l4).setOnClickListener(this);
        findViewById(R.id.l7).setOnClickListener(this);
        hidePathCheck = (CheckBox) findViewById(R.id.l_);
        newAppLockCheck = (CheckBox) findViewById(R.id.la);
        findViewById(R.id.lb).setOnClickListener(this);
        chargeAlertCheck = (CheckBox) findViewById(R.id.kz);
        findViewById(R.id.l0).setOnClickListener(this);
        floatWindowCheck = (CheckBox) findViewById(R.id.l2);
        virusScanCheck = (CheckBox) findViewById(R.id.l3);
        chargeSaverCheck = (CheckBox) findViewById(R.id.ky);
        recordCheck = (CheckBox) findViewById(R.id.le);
        findViewById(R.id.lf).setOnClickListener(this);
        recordModeText = (TextView) findViewById(R.id.lh);

        // Every view field above must already be bound, or refreshSettings would hit a null view.
        refreshSettings();
    }

    public void refreshSettings() {
        // Brief slot
        int slot = prefs.getInt("brief_slot", 0);
        // The stored slot indexes R.array.a directly, so it must lie inside that array; e.g.
        // brief_slot 1 shows the second entry, and a missing key shows the first.
        briefSlotText.setText(getResources().getStringArray(R.array.a)[slot]);

        // Hidden path
        boolean hidePath = prefs.getBoolean("hide_path", false);
        hidePathCheck.setChecked(hidePath);

        // New app lock
        boolean lockNew = prefs.getBoolean("lock_new", true);
        newAppLockCheck.setChecked(lockNew);

        boolean chargeSaverOn = PreferenceHelper.getBoolean(this, "_ChargeSaver_");
        chargeSaverCheck.setChecked(chargeSaverOn);
        final boolean chargeAlertOn = PreferenceHelper.getBoolean(this, "_level_switch_");
        chargeAlertCheck.setChecked(chargeAlertOn);
        String recordMode = (String) AppUtil.getPref(this, "_share_fill_", "_record_mode_", "Automatic");
        // Any stored value other than these two leaves the label as the layout set it.
        if(recordMode.equals("Automatic")){
            recordModeText.setText(R.string.jj);
        }else if(recordMode.equals("Floating")){
            recordModeText.setText(R.string.jl);
        }

        // The same choice is repeated in onRestart so the label follows the state after returning
        // from another screen.
        protectionStatusText.setText(ChannelInfo.isEnabled() ? R.string.mm : R.string.oa);

        // record_state, KEY_FLOAT and KEY_VIRUS all default to true when unset.
        boolean serviceRunning = (boolean)AppUtil.getPref(this, "_share_fill_", "record_state", true);
        recordCheck.setChecked(serviceRunning);

        boolean openFloat = (boolean) AppUtil.getPref(this, "settings", "KEY_FLOAT", true);
        floatWindowCheck.setChecked(openFloat);

        boolean openVirus = (boolean) AppUtil.getPref(this, "settings", "KEY_VIRUS", true);
        virusScanCheck.setChecked(openVirus);

        // Listeners are attached only after all setChecked calls, so loading does not trigger
        // onCheckedChanged, rewrite preferences or start MemoryService; on any later call the
        // listeners are already set and each changed box would fire them.
        hidePathCheck.setOnCheckedChangeListener(this);
        newAppLockCheck.setOnCheckedChangeListener(this);
        chargeAlertCheck.setOnCheckedChangeListener(this);
        floatWindowCheck.setOnCheckedChangeListener(this);
        virusScanCheck.setOnCheckedChangeListener(this);
        chargeSaverCheck.setOnCheckedChangeListener(this);
        recordCheck.setOnCheckedChangeListener(this);

        addPluginView();
    }

    /**
     * A null view means no ad is available for pluginKey, and the container is left empty.
     */
    private void addPluginView() {
        View pluginView = AdHelper.getNativeAdView(pluginKey, R.layout.d7);
        if (pluginView != null) {
            pluginContainer.addView(pluginView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dispatches on the clicked row's id: g8 closes the screen, the rows open the lock-timing,
     * password, advanced, record-mode and ignore-list screens, and most also send a tracking event
     * first.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.g8) {
            finish();
        } else if (vId == R.id.l4) {
            AndroidSdk.track("设置界面锁定设置点击", "", "", 1);
            showBriefSlotDialog();
        } else if (vId == R.id.l7) {
            AndroidSdk.track("设置界面重设密码点击", "", "", 1);
            resetPassword();
        } else if (vId == R.id.lb) {
            AndroidSdk.track("设置界面高级保护点击", "", "", 1);
            openAdvancedSettings();
        } else if (vId == R.id.lf) {
            showRecordModeDialog();
        } else if (vId == R.id.l0) {
            AndroidSdk.track("设置界面清理白名单点击", "", "", 1);
            startActivity(new Intent(this, IgnoreListAvtivity.class));
        }
    }

    /**
     * The stored string maps to the preselected row: "Automatic" is 0 and any other value is 1, so
     * R.array.d must list the automatic mode first.
     */
    private void showRecordModeDialog(){
        String recordMode = (String) AppUtil.getPref(SecuritySettings.this, "_share_fill_", "_record_mode_", "Automatic");
        int mode = recordMode.equals("Automatic") ? 0 : 1;

        new AlertDialog.Builder(this).setTitle(R.string.jh)
                .setSingleChoiceItems(R.array.d, mode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking row 1 shows R.array.d[1] and stores "Floating"; row 0 stores
                        // "Automatic".
                        String msg = getResources().getStringArray(R.array.d)[which];
                        recordModeText.setText(msg);
                        AppUtil.setPref(SecuritySettings.this, "_share_fill_", "_record_mode_", which == 0 ? "Automatic" : "Floating");
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Opens the advanced screen in a new task, then records the analytics event.
     */
    private void openAdvancedSettings() {
        Intent i = new Intent(this, SecuritySettingsAdvance.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        Analytics.trackEvent("设置", "偏好设置", "偏好设置", 1L);
    }

    private void resetPassword() {
        PasswordResetHelper.start(this);
        Analytics.trackEvent("设置", "重置密码", "重置密码", 1L);
    }

    /**
     * Preselects the stored slot; the choice index itself is saved, so R.array.a order defines
     * what each stored number means.
     */
    private void showBriefSlotDialog() {
        int slot = prefs.getInt("brief_slot", 0);
        new AlertDialog.Builder(this).setTitle(R.string.nn)
                .setSingleChoiceItems(R.array.a, slot, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        briefSlotText.setText(getResources().getStringArray(R.array.a)[which]);
                        App.getPrefs().edit().putInt("brief_slot", which).apply();
                        dialog.dismiss();

                        // Only indices 0 to 2 send an analytics event; any further entry is saved
                        // without one.
                        if (which == 0) {
                            Analytics.trackEvent("设置", "每次加锁", "每次加锁", 1L);
                        } else if (which == 1) {
                            Analytics.trackEvent("设置", "5分钟", "5分钟", 1L);
                        } else if (which == 2) {
                            Analytics.trackEvent("屏幕关闭", "屏幕关闭", "5分钟", 1L);
                        }
                    }
                }).create().show();
    }

    /**
     * Each checkbox id maps to one preference key, and the new checked state is stored as is.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.l_) {
            AndroidSdk.track("设置界面隐藏图形绘制路径点击", "", "", 1);
            saveHidePath(isChecked);
        } else if (id == R.id.la) {
            AndroidSdk.track("设置界面新应用加锁点击", "", "", 1);
            prefs.edit().putBoolean("lock_new", isChecked).apply();
            Analytics.trackEvent("设置", "新应用加锁", "新应用加锁", 1L);
        } else if (id == R.id.ky) {
            AndroidSdk.track("设置界面智能充电点击", "", "", 1);
            PreferenceHelper.setBoolean(this, "_ChargeSaver_", isChecked);
        } else if (id == R.id.kz) {
            AndroidSdk.track("设置界面充电提醒点击", "", "", 1);
            PreferenceHelper.setBoolean(this, "_level_switch_", isChecked);
        } else if (id == R.id.l2) {
            AndroidSdk.track("设置界面桌面悬浮窗点击", "", "", 1);
            // The preference is written before the service is started or stopped, so MemoryService
            // matches KEY_FLOAT.
            if(isChecked){
                AppUtil.setPref(this, "settings", "KEY_FLOAT", true);
                Intent memoryService = new Intent(this, MemoryService.class);
                startService(memoryService);
            } else {
                AppUtil.setPref(this, "settings", "KEY_FLOAT", false);
                Intent memoryService = new Intent(this, MemoryService.class);
                stopService(memoryService);
            }
        }
        else if (id == R.id.le) {
            AndroidSdk.track("设置界面通话录音点击", "", "", 1);
            AppUtil.setPref(this, "_share_fill_", "record_state", isChecked);
        }else if (id == R.id.l3) {
            AndroidSdk.track("设置界面病毒查杀", "", "", 1);
            if(isChecked){
                AppUtil.setPref(this, "settings", "KEY_VIRUS", true);
            } else {
                AppUtil.setPref(this, "settings", "KEY_VIRUS", false);
            }
        }
    }

    /**
     * Stores the hide_path flag that refreshSettings reads back into hidePathCheck, then records
     * the event.
     */
    private void saveHidePath(boolean isHide) {
        prefs.edit().putBoolean("hide_path", isHide).apply();
        Analytics.trackEvent("设置", "隐藏解锁路径", "隐藏解锁路径", 1L);
    }

    /**
     * Only the protection status label is refreshed here; other controls keep what onCreate loaded
     * or the user changed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        protectionStatusText.setText(ChannelInfo.isEnabled() ? R.string.mm : R.string.oa);

    }
}
