/*
 * Starts the app's background parts when the process starts: it connects a battery counter client,
 * initializes AndroidSdk and the cleaner manager, and starts the notification, battery,
 * notification-monitor and phone services, some of them gated by stored switches. Work meant for
 * the main process only (file observer, floating memory service, a scan thread, first-install
 * flags and copying remote settings into preferences) runs when the process name equals the
 * package name. Each recognized key in the SDK's extra JSON is stored as an int under its own
 * preference key, so later code can read the settings locally.
 */
package com.telvevik.security.applock.clean;

import android.content.Intent;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.android.client.AndroidSdk;
import com.telvevik.battery.CounterServiceConnector;
import com.telvevik.call.service.PhoneService;
import com.telvevik.cleaner.aservice.MemoryService;
import com.telvevik.cleaner.aservice.MyFileObserver;
import com.telvevik.cleaner.aservice.NotificationService;
import com.telvevik.manager.App;
import com.telvevik.mcleaner.manager.CleanerManager;
import com.telvevik.mcleaner.notification.NotificationMonitorService;
import com.telvevik.mcleaner.util.DeviceUtil;
import com.telvevik.mcleaner.util.PrefUtil;
import com.telvevik.mcleaner.util.SizeFormatter;
import com.telvevik.module.charge.saver.Util.PreferenceHelper;
import com.telvevik.module.charge.saver.service.BatteryService;

import org.json.JSONObject;

import security.telvevik.com.commonlib.AppUtil;

public class MainApplication extends App {
    /**
     * Created and started only in the main process and kept for the life of the application.
     */
    private HandlerThread scanThread;

    @Override
    public void onCreate() {
        super.onCreate();

        // The client connects right after it is built, before the SDK and the cleaner manager
        // start.
        CounterServiceConnector batteryClient = new CounterServiceConnector(this);
        batteryClient.connect();

        AndroidSdk.onCreate(this);
        CleanerManager.getInstance(this).start();


        // 开启通知
        if (PrefUtil.getBoolean(this, "TONGZHILAN_SWITCH", true)) {
            Intent notifiIntent = new Intent(this,
                    NotificationService.class);
            notifiIntent.setAction("notification");
            startService(notifiIntent);
        }
        //充电模块初始化
        PreferenceHelper.setString(this, "_charge_saver_title_", getString(R.string.r5));
        PreferenceHelper.setInt(this, "_charge_saver_icon_", R.mipmap.c1);

        // Starts unconditionally, unlike the notification services around it.
        startService(new Intent(this, BatteryService.class));

        // Needs both granted notification access and the opt-in flag, which defaults to false, so
        // on a fresh install the monitor service does not start.
        if (SizeFormatter.hasNotificationAccess(this)
                && PrefUtil.getBoolean(this, "KEY_NOTIFI", false)) {
            Intent intent = new Intent(this, NotificationMonitorService.class);
            startService(intent);
        }

        Intent intent = new Intent(this, PhoneService.class);
        startService(intent);
        // Application onCreate runs in every process of the app; this name check limits the block
        // to the main process so its services and the scan thread are not started again from other
        // processes. PhoneService above still starts in every process.
        if (TextUtils.equals(DeviceUtil.getProcessName(this),
                getPackageName())) {
            startService(new Intent(this, MyFileObserver.class));
            // The floating ball runs while SecuritySettings' float switch is on (on by default).
            if ((boolean) AppUtil.getPref(this, "settings", "KEY_FLOAT", true)) {
                startService(new Intent(this, MemoryService.class));
            }

            scanThread = new HandlerThread("scan");
            scanThread.start();

            // FIRST_INSTALL defaults to true, so action-bar detection runs once, its result is
            // stored, and the flag is then set to false.
            if (PrefUtil.getBoolean(this, "FIRST_INSTALL", true)) {
                PrefUtil.putValue(this, "IS_ACTION_BAR", DeviceUtil.isActionBarEnabled(this));
                PrefUtil.putValue(this, "FIRST_INSTALL", false);
            }
            // A missing or malformed extra string, or a value that is not an integer, throws into
            // the empty catch; keys stored before the failing one stay saved and later ones are
            // skipped.
            try {
                JSONObject extra = new JSONObject(AndroidSdk.getExtraData());
                // Each key is copied only when present, so an absent key leaves the stored
                // preference unchanged; for example {"full_main":2} writes 2 under FULL_MAIN and
                // nothing else.
                if (extra.has("full_main")) {
                    PrefUtil.putValue(this, "FULL_MAIN", extra.getInt("full_main"));
                }
                if (extra.has("full_start")) {
                    PrefUtil.putValue(this, "FULL_START", extra.getInt("full_start"));
                }
                if (extra.has("full_exit")) {
                    PrefUtil.putValue(this, "FULL_EXIT", extra.getInt("full_exit"));
                }
                if (extra.has("skip_time")) {
                    PrefUtil.putValue(this, "SKIP_TIME", extra.getInt("skip_time"));
                    Log.e("timeada", extra.getInt("skip_time") + "==");
                }
                if (extra.has("full_manager")) {
                    PrefUtil.putValue(this, "FULL_MANAGER", extra.getInt("full_manager"));

                }
                if (extra.has("full_message")) {
                    PrefUtil.putValue(this, "FULL_MESSAGE", extra.getInt("full_message"));

                }
                if (extra.has("full_success")) {
                    PrefUtil.putValue(this, "FULL_SUCCESS", extra.getInt("full_success"));

                }
                if (extra.has("full_setting")) {
                    PrefUtil.putValue(this, "FULL_SETTING", extra.getInt("full_setting"));
                }
                if (extra.has("full_unload")) {
                    PrefUtil.putValue(this, "FULL_UNLOAD", extra.getInt("full_unload"));
                }
                if (extra.has("full_float")) {
                    PrefUtil.putValue(this, "FULL_FLOAT", extra.getInt("full_float"));
                }
                if (extra.has("full_cool")) {
                    PrefUtil.putValue(this, "FULL_COOL", extra.getInt("full_cool"));
                }
                if (extra.has("full_shortcut")) {
                    PrefUtil.putValue(this, "FULL_SHORTCUT", extra.getInt("full_shortcut"));
                }
                if (extra.has("full_file")) {
                    PrefUtil.putValue(this, "FULL_FILE", extra.getInt("full_file"));
                }
                if (extra.has("full_file_1")) {
                    PrefUtil.putValue(this, "FULL_FILE_1", extra.getInt("full_file_1"));
                }
                if (extra.has("full_file_2")) {
                    PrefUtil.putValue(this, "FULL_FILE_2", extra.getInt("full_file_2"));
                }
                // Unlike the other keys, full_similar_photo and full_recyclebin are stored under
                // PICTURE and RECYCLEBIN, not under their upper-cased names.
                if (extra.has("full_similar_photo")) {
                    PrefUtil.putValue(this, "PICTURE", extra.getInt("full_similar_photo"));
                }
                if (extra.has("full_recyclebin")) {
                    PrefUtil.putValue(this, "RECYCLEBIN", extra.getInt("full_recyclebin"));
                }
                // The three switch keys follow the same copy-when-present pattern and are stored
                // as ints, not booleans.
                if (extra.has("notifi_kaiguan")) {
                    PrefUtil.putValue(this, "NOTIFI_KAIGUAN", extra.getInt("notifi_kaiguan"));
                }
                if (extra.has("file_kaiguan")) {
                    PrefUtil.putValue(this, "FILE_KAIGUAN", extra.getInt("file_kaiguan"));
                }
                if (extra.has("photo_kaiguan")) {
                    PrefUtil.putValue(this, "PHOTO_KAIGUAN", extra.getInt("photo_kaiguan"));
                }
            } catch (Exception e) {

            }
        }
    }
}
