/*
 * Watches battery, screen and power broadcasts and shows a full-screen charging overlay while the
 * device charges. Each battery change refreshes a shared BatteryEntry. After a 5-second debounce,
 * the overlay view is updated and the hourly level and full-charge date are written to SQLite on a
 * worker thread. Screen and plug events decide through showSaver whether the WidgetContainer
 * overlay is shown, and onUnlock tears it down. A charge session opens in updateStatus, is held in
 * static fields and is closed into a monthly charge-history table when power is disconnected. The
 * receiver is registered in onCreate, and onDestroy unregisters it and then starts the service
 * again.
 */
package com.telvevik.module.charge.saver.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.android.client.AndroidSdk;
import com.telvevik.battery.stats.BatteryEntry;
import com.telvevik.module.charge.saver.R;
import com.telvevik.module.charge.saver.Util.PreferenceHelper;
import com.telvevik.module.charge.saver.Util.WidgetContainer;
import com.telvevik.module.charge.saver.db.BatterySaveInfo;
import com.telvevik.module.charge.saver.db.ChargeRecord;
import com.telvevik.module.charge.saver.db.BatteryDbHelper;
import com.telvevik.module.charge.saver.view.BatteryView;

import java.text.SimpleDateFormat;

public class BatteryService extends Service implements BatteryView.UnlockListener {

    /**
     * Null until updateStatus sees its first battery intent, then updated in place; showSaver and
     * the disconnect branch check it for null, and the worker thread in batteryUpdateTask reads it
     * too.
     */
    public BatteryEntry status;

    /**
     * The container and view are built lazily in showSaver and set back to null together in
     * onUnlock, so a null batteryView means no overlay is inflated.
     */
    private WidgetContainer widgetContainer;
    private BatteryView batteryView;
    /**
     * Built with the service as context while fields are initialized, before onCreate runs.
     */
    private BatteryDbHelper dbHelper = new BatteryDbHelper(this);
    /**
     * Bound to the thread that constructs the service, so the posted tasks run there; it is used
     * only to debounce battery and screen events.
     */
    private Handler handler = new Handler();

    /**
     * Start of the open charge session, where -1, -1 and null mean no session is open. Because
     * these are static, they outlive a single service instance in the same process; updateStatus
     * sets them and saveChargeHistory resets them.
     */
    private static int startLevel = -1;
    private static long startTime = -1;
    private static String startDate = null;

    /**
     * Posted 100 ms after a screen on/off broadcast and reposted on each one, so a burst of events
     * ends in one check of the real power state: show the overlay if interactive, otherwise hide
     * it.
     */
    private Runnable screenCheckTask = new Runnable() {
        @Override
        public void run() {
            if (isScreenOn()) {
                showSaver();
            } else {
                if (widgetContainer != null) {
                    widgetContainer.hide();
                }
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Drops every table with the given prefix except the current one, and creates the current one if missing.
     */
    private void clearOldRecords(BatteryDbHelper dbHelper, SQLiteDatabase db, String todayTableName, String prefix) {
        //remove old tables
        boolean hasTodayRecord = false;
        // Only tables starting with the prefix are touched. For example, if the helper returns
        // year 2024 and month 5, prefix full_ and name full_20245 drop full_20244 but leave all
        // table_ and charge_history_ tables.
        for (String name : dbHelper.getTableNames(db)) {
            if (!name.startsWith(prefix)) {
                continue;
            }
            if (TextUtils.equals(name, todayTableName)) {
                hasTodayRecord = true;
            } else {
                dbHelper.dropTable(db, name);
            }
        }
        // The schema is chosen by prefix; a prefix other than these three creates nothing.
        if (!hasTodayRecord) {
            if (TextUtils.equals(prefix, "table_"))
                dbHelper.createLevelTable(db, todayTableName);
            else if (TextUtils.equals(prefix, "full_")) {
                dbHelper.createDateTable(db, todayTableName);
            } else if (TextUtils.equals(prefix, "charge_history_")) {
                dbHelper.createChargeTable(db, todayTableName);
            }
        }
    }

    /**
     * Refreshes the overlay on the handler thread, then starts a new thread for each database
     * write so SQLite work stays off that thread.
     */
    private Runnable batteryUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (batteryView != null) {
                batteryView.updateBattery(status);
            }
            new Thread() {
                @Override
                public void run() {
                    saveRecords(status);
                }
            }.start();
        }
    };

    /**
     * Prunes the hour-level tables down to the current one, then inserts the current hour with the
     * percent; the hour broadcast is sent only when insertLevel reports success.
     */
    private void saveRecords(BatteryEntry status) {
        long now = System.currentTimeMillis();
        //save hour-level
        String todayTableName = dbHelper.getTableName(now);
        Log.d("BatteryService", "yyyyMMdd=" + todayTableName);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        clearOldRecords(dbHelper, db, todayTableName, "table_");

        if (dbHelper.insertLevel(db, todayTableName, new BatterySaveInfo(dbHelper.getHour() + "", status.getPercent() + ""))) {
            Intent i = new Intent("com.ivy.module.battery.hour.record");
            sendBroadcast(i);
        }

        //save FULL events
        if (status.getPercent() == 100) {
            // At 100 percent the date goes into a per-month full_ table whose name is the year
            // followed directly by the month, with no separator.
            int day = dbHelper.getDay();
            int month = dbHelper.getMonth();
            int year = dbHelper.getYear();

            todayTableName = "full_" + year + month;
            db = dbHelper.getWritableDatabase();
            clearOldRecords(dbHelper, db, todayTableName, "full_");
            if (dbHelper.insertDate(db, todayTableName, year + ":" + month + ":" + day)) {
                Intent i = new Intent("com.ivy.module.battery.full.charge");
                sendBroadcast(i);
            }
        }
    }

    @TargetApi(20)
    private boolean isScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20 (KITKAT_WATCH); older releases fall back to isScreenOn,
        // and TargetApi(20) lets both compile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            return pm.isInteractive();
        else
            return pm.isScreenOn();

    }

    /**
     * One receiver handles all five actions registered in onCreate: battery change, screen on and
     * off, and power connected and disconnected.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (TextUtils.equals(Intent.ACTION_BATTERY_CHANGED, action)) {
                updateStatus(intent);
                // Removing the pending task before reposting it means only the last battery change
                // within 5 seconds triggers the view refresh and database write.
                handler.removeCallbacks(batteryUpdateTask);
                handler.postDelayed(batteryUpdateTask, 5000);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)
                    || Intent.ACTION_SCREEN_ON.equals(action)) {
                handler.removeCallbacks(screenCheckTask);
                handler.postDelayed(screenCheckTask, 100);
            } else {
                // Power connected or disconnected: the plug state is read from the current
                // battery broadcast, so the saver sees the new state.
                Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (battery != null) {
                    updateStatus(battery);
                }
                showSaver();
            }


            // This runs after the branch above has refreshed status from the current battery
            // intent, so the end level is the latest percent. A record is saved only while a
            // session is open.
            if (TextUtils.equals(Intent.ACTION_POWER_DISCONNECTED, action)) {
                if (startLevel != -1 && startTime != -1 && startDate != null && status != null) {
                    long endTime = System.currentTimeMillis();
                    saveChargeHistory(context, status.getPercent(), endTime);
                }
            }
        }
    };


    /**
     * Builds one ChargeRecord from the static session start and the given end, then writes it to
     * the current month's charge_history_ table after older months' tables are dropped. For
     * example, charging from 23:40 on 05/01 to 01:10 on 05/02 gives the date "05/01 ~ 05/02" and
     * the hours "23:40 ~ 01:10". Clearing the statics at the end lets the next charging update
     * open a new session.
     */
    private void saveChargeHistory(Context context, int endLevel, long endTime) {
        String date = new SimpleDateFormat("MM/dd").format(System.currentTimeMillis());
        if (!TextUtils.equals(date, startDate)) {
            date = startDate + " ~ " + date;
        }

        SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
        String startHour = timeSdf.format(startTime);
        String endHour = timeSdf.format(endTime);
        String duration = PreferenceHelper.formatDuration(startTime, endTime);

        if (dbHelper == null) {
            dbHelper = new BatteryDbHelper(context);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int month = dbHelper.getMonth();
        int year = dbHelper.getYear();

        String todayTableName = "charge_history_" + year + month;
        clearOldRecords(dbHelper, db, todayTableName, "charge_history_");


        ChargeRecord info = new ChargeRecord(date, startHour + " ~ " + endHour,
                startLevel, endLevel, duration);
        dbHelper.insertChargeRecord(db, todayTableName, info);

        //reset values
        startLevel = -1;
        startTime = -1;
        startDate = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is not used, because all work is driven by the receiver;
        // START_STICKY_COMPATIBILITY asks the system to recreate the service after its process is
        // killed.
        return Service.START_STICKY_COMPATIBILITY;
    }


    /**
     * The first intent constructs the entry, and later ones update it and call sample. The session
     * check that follows only fires while startLevel is -1, so repeated charging updates keep the
     * original start level and time.
     */
    public void updateStatus(Intent intent) {
        if (status == null) {
            status = new BatteryEntry(this, intent);
        } else {
            status.update(intent);
            status.sample();
        }

        // A charge starts at the first battery update that finds the device plugged in.
        if (startLevel == -1 && status.isCharging()) {
            startLevel = status.getPercent();
            startTime = System.currentTimeMillis();
            startDate = new SimpleDateFormat("MM/dd").format(System.currentTimeMillis());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidSdk.onCreate(this);

        try {
            // 启动保活service
            KeepService.keepAlive(this);
            Intent mIntent = new Intent(this, KeepService.class);
            startService(mIntent);
        } catch (Exception e) {

        }

        // Registering for the sticky ACTION_BATTERY_CHANGED delivers the current battery intent to
        // the receiver right away, so status is filled soon after creation.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and clears every pending task so none runs against this
        // instance, then starts the service again; any exception from that start is swallowed.
        unregisterReceiver(batteryReceiver);
        handler.removeCallbacksAndMessages(null);
        try {
            Intent intent = new Intent();
            intent.setClass(this, BatteryService.class);
            this.startService(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing until status exists and the _ChargeSaver_ preference is true. When the device
     * is not charging, it only refreshes an existing view and leaves the overlay as it is. When
     * charging, it builds the portrait full-screen container and the inflated BatteryView once and
     * then shows them; failures are logged, not thrown.
     */
    private void showSaver() {
        if (status == null || !PreferenceHelper.getBoolean(this, "_ChargeSaver_")) {
            return;
        }
        if (!status.isCharging()) {
            if (batteryView != null) {
                batteryView.updateBattery(status);
            }
            return;
        }

        try {
            if (widgetContainer == null) {
                widgetContainer = new WidgetContainer.Builder()
                        .setHeight(WindowManager.LayoutParams.MATCH_PARENT)
                        .setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                        .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .build(this);
            }

            if (batteryView == null) {
                batteryView = (BatteryView) LayoutInflater.from(this).inflate(R.layout.battery_charge_saver, null);
                batteryView.updateBattery(status);
                batteryView.setUnlockListener(this);
                widgetContainer.addView(batteryView, widgetContainer.createLayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
            // show and the tracking call run on every charging event, even when the overlay
            // already exists.
            widgetContainer.show();

            AndroidSdk.track("充电屏保", "", "", 1);
        } catch (Exception e) {
            Log.e("BatteryService", "showSaver", e);
        }
    }


    /**
     * Called through BatteryView's UnlockListener. It hides and empties the container and clears
     * both references, so the next charging event builds a fresh overlay in showSaver.
     */
    @Override
    public void onUnlock() {
        if (widgetContainer != null) {
            widgetContainer.hide();
            widgetContainer.removeAllViews();
            widgetContainer = null;
            batteryView = null;
        }
    }
}
