/*
 * Shows a battery dashboard screen with live battery readings, a row of quick-setting tiles, a
 * month calendar, a rating prompt and a native ad slot. onCreate inflates the layout, bindViews
 * caches each view into fields, and setupListeners wires clicks and paints the initial tile
 * states, so the fields must be bound before any listener or refresh runs. onResume rebuilds the
 * calendar and registers two broadcast receivers, and onPause unregisters them, with
 * receiverRegistered keeping the pair balanced. Battery broadcasts flow into one shared
 * BatteryEntry and then into updateBatteryInfo, while system setting broadcasts repaint the
 * matching tile. Pulling the scroll view up schedules refreshTask, which may show an ad before it
 * ends the refresh.
 */
package com.telvevik.battery;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.telvevik.battery.adapter.CalendarAdapter;
import com.telvevik.battery.stats.BatteryEntry;
import com.telvevik.battery.stats.CalendarDay;
import com.telvevik.battery.widgets.CalendarBuilder;
import com.telvevik.battery.widgets.NativeAdProvider;
import com.telvevik.battery.widgets.QuickSettingsManager;
import com.telvevik.battery.view.CalendarGridView;
import com.telvevik.battery.widget.PullToRefreshBase;
import com.telvevik.battery.widget.PullToRefreshScrollView;

import java.math.BigDecimal;
import java.util.List;

import security.telvevik.com.commonlib.AppUtil;
import security.telvevik.com.commonlib.CommentHelper;
import security.telvevik.com.commonlib.DefaultJson;
import security.telvevik.com.commonlib.FiveStarView;
import security.telvevik.com.commonlib.JsonHelper;

/**
 * Implements FiveStarView.FiveStarListener so the rating view reports its three button clicks
 * here, and each of those callbacks ends by calling refreshChargingAd.
 */
public class BatteryActivity extends Activity implements FiveStarView.FiveStarListener {
    private View cleanAppLayout;
    /**
     * Null until the first battery broadcast arrives; the receiver then keeps reusing this one
     * instance, and showCoolingTemperature reads it only when it is non-null.
     */
    private BatteryEntry batteryInfo;
    PullToRefreshScrollView refreshScrollView;
    /**
     * True between a registration in onResume and the matching unregistration in onPause; both
     * receivers are always registered and unregistered together, so one flag covers both of them.
     */
    private boolean receiverRegistered = false;
    FiveStarView ratingView;
    LinearLayout goodPraiseLayout;
    /**
     * Created along with the activity on the main thread, so the delayed refresh and the cooling
     * update both run on the UI thread, where views may be touched.
     */
    private Handler handler = new Handler();
    RelativeLayout wifiLayout;
    ImageView wifiIcon;
    TextView wifiTitle;
    RelativeLayout dataLayout;
    ImageView dataIcon;
    TextView dataTitle;
    RelativeLayout brightnessLayout;
    ImageView brightnessIcon;
    TextView brightnessTitle;
    RelativeLayout ringLayout;
    ImageView ringIcon;
    TextView ringTitle;
    RelativeLayout shockLayout;
    ImageView shockIcon;
    TextView shockTitle;
    RelativeLayout gpsLayout;
    ImageView gpsIcon;
    TextView gpsTitle;
    RelativeLayout bluetoothLayout;
    ImageView bluetoothIcon;
    TextView bluetoothTitle;
    RelativeLayout airplaneLayout;
    ImageView airplaneIcon;
    TextView airplaneTitle;
    TextView dateText;
    CalendarGridView calendarGrid;
    LinearLayout adContainer;
    LinearLayout coolingLayout;
    TextView temperatureText;
    TextView voltageText;
    TextView capacityText;
    TextView talkTimeText;
    TextView internetTimeText;
    TextView gameTimeText;
    BatteryView batteryView;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast builds the entry from the intent; later ones update it in place
            // and call sample, which the first one skips. Every broadcast, first or later, then
            // repaints the readings.
            if (batteryInfo == null) {
                batteryInfo = new BatteryEntry(context, intent);
            } else {
                batteryInfo.update(intent);
                batteryInfo.sample();
            }
            updateBatteryInfo(batteryInfo);
        }
    };
    /**
     * Keeps the quick-setting tiles in step with system changes while the activity is resumed.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action repaints only its own tile. The Wi-Fi AP and Bluetooth connection state
            // actions that onResume also registers match no branch here and are ignored, and
            // refreshBrightnessStatus is reached only through setupListeners.
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                refreshWifiStatus();
            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                refreshDataStatus();
            } else if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                // A ringer mode change can alter both the vibrate state and the silent state, so
                // both tiles are repainted.
                refreshRingStatus();
                refreshShockStatus();
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                refreshBluetoothStatus();
            } else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                refreshAirplaneStatus();
            } else if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                refreshGpsStatus();
            }
        }
    };
    /**
     * Run by handler 500 ms after the last pull-up; it reads the ad settings from the extra data
     * at run time, so a change there takes effect on the next pull.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // When the extra data is missing or does not parse, json is null and the ad is
            // skipped. refreshScrollView.onRefreshComplete() is reached on every path, whether or
            // not the ad was shown.
            DefaultJson json = JsonHelper.getInstance().fromJson(
                    AndroidSdk.getExtraData(), DefaultJson.class);
            if (json != null) {
                // Only the exact value 1 shows the full-screen ad and records a tracking event;
                // any other value skips both.
                if (json.battery_full_msg_slide == 1) {
                    NativeAdProvider.showPauseAd();
                    AndroidSdk.track("AndroidSDK", "ShowFull", "RunAd", 1);
                }
            }

            refreshScrollView.onRefreshComplete();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, since every findViewById there looks it up in
        // this content view.
        setContentView(AppResourceIds.layout.activity_battery);
        // The SDK is initialised here, before the first track call below.
        AndroidSdk.onCreate(this);
        AndroidSdk.track("电池界面启动次数", "", "", 1);
        // bindViews must run before setupListeners, which dereferences the bound fields without
        // null checks.
        bindViews();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The calendar is rebuilt on every resume, not only on creation, so it is taken afresh
        // from CalendarBuilder's current selection each time the screen returns to the front.
        updateCalendar();
        if (!receiverRegistered) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // battery state at once and batteryInfo is filled without waiting for a change.
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The priority affects only ordered broadcasts, where it sets this receiver's place
            // among their receivers.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            registerReceiver(connectivityReceiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag guard avoids unregistering a receiver that is not registered, which would throw
        // IllegalArgumentException.
        if (receiverRegistered) {
            unregisterReceiver(batteryReceiver);
            unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Wires the whole screen and paints the initial tile states; it is called once from onCreate,
     * after bindViews.
     */
    public void setupListeners() {
        // When checkComment returns false, the rating prompt is hidden and the ad slot is filled
        // at once; otherwise the prompt stays and the ad waits for one of the rating callbacks or
        // the praise layout click.
        if (!CommentHelper.checkComment(this, "comment_battery_main")) {
            ratingView.setVisibility(View.GONE);
            refreshChargingAd();
        }
        ratingView.setOnViewClickListener(this);
        // Tapping the thank-you layout closes it together with the rating view and loads the ad in
        // their place.
        goodPraiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goodPraiseLayout.setVisibility(View.GONE);
                ratingView.setVisibility(View.GONE);
                refreshChargingAd();
            }
        });
        findViewById(AppResourceIds.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only pulling from the end is enabled. The delayed refresh is scheduled in
        // onPullUpToRefresh, and onPullDownToRefresh does nothing.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // ignore
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // removeCallbacks before postDelayed leaves at most one pending
                        // refreshTask, so quick repeated pulls restart the 500 ms delay instead of
                        // stacking runs.
                        if (handler != null && refreshTask != null) {
                            handler.removeCallbacks(refreshTask);
                            handler.postDelayed(refreshTask, 500);
                        }
                    }
                });
        // refreshAllStatus leaves out GPS, so the GPS tile is painted by the separate call below.
        refreshAllStatus();
        refreshGpsStatus();
        wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not repaint the tile; refreshWifiStatus runs from
                // connectivityReceiver when a Wi-Fi state broadcast arrives.
                QuickSettingsManager.getInstance(BatteryActivity.this).toggleWifi();
            }
        });
        dataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system data usage screen by explicit component name;
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                final Intent mIntent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$DataUsageSummaryActivity"));
                startActivity(mIntent);
            }
        });
        brightnessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other tiles, the brightness icon and title are handed to
                // cycleBrightness, since no broadcast handled here repaints them.
                QuickSettingsManager.getInstance(BatteryActivity.this).cycleBrightness(brightnessIcon,
                        brightnessTitle);
            }
        });
        ringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ring tile toggles vibrate mode and refreshRingStatus paints it from
                // isVibrateMode; the shock tile below toggles ringer mode and is painted from
                // isSilentMode.
                QuickSettingsManager.getInstance(BatteryActivity.this).toggleVibrateMode();
            }
        });
        shockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickSettingsManager.getInstance(BatteryActivity.this).toggleRingerMode();
            }
        });
        gpsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        bluetoothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickSettingsManager.getInstance(BatteryActivity.this).toggleBluetooth();
            }
        });
        airplaneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch of the airplane mode settings screen is wrapped so that any exception
                // it throws is swallowed and the click then does nothing.
                try {
                    startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
                } catch (Exception e) {
                }
            }
        });
        coolingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 2; onActivityResult tests the result code, not this request
                // code, against the value 2.
                startActivityForResult(new Intent(BatteryActivity.this, CoolingActivity.class), 2);
            }
        });
        cleanAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BatteryActivity.this, BatteryCleanActivity.class);
                startActivity(intent);
            }
        });
        // The battery graphic and the clean-app layout both open the same BatteryCleanActivity.
        batteryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BatteryActivity.this, BatteryCleanActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the calendar grid from CalendarBuilder's selected year-month point; both views are
     * checked for null, so a layout without them skips the calendar.
     */
    private void updateCalendar() {
        if (calendarGrid != null && dateText != null) {
            CalendarBuilder builder = new CalendarBuilder(this);
            Point selectedDate = builder.getSelectedYearMonth();
            List<CalendarDay> items = builder.buildCalendarDays(selectedDate.x, selectedDate.y);
            // A ColorDrawable with color 0 is fully transparent, so tapped cells show no selection
            // highlight.
            calendarGrid.setSelector(new ColorDrawable(0));
            // Shows the point's x and y joined by a hyphen with no padding, so x 7 and y 3 give
            // "7-3".
            dateText.setText(selectedDate.x + "-" + selectedDate.y);
            CalendarAdapter adapter = new CalendarAdapter(this, items);
            // A new adapter replaces the old one on each resume rather than updating it.
            calendarGrid.setAdapter(adapter);
            calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                }
            });
        }
    }

    /**
     * Caches each view the screen uses; the casts assume the layout types match these ids, so a
     * mismatched type throws ClassCastException here rather than later.
     */
    private void bindViews() {
        temperatureText = (TextView) findViewById(AppResourceIds.id.ivy_battery_temperature);
        voltageText = (TextView) findViewById(AppResourceIds.id.ivy_battery_voltage);
        capacityText = (TextView) findViewById(AppResourceIds.id.ivy_battery_capacity);
        adContainer = (LinearLayout) findViewById(AppResourceIds.id.ivy_battery_first_page_ad);
        refreshScrollView = (PullToRefreshScrollView) findViewById(AppResourceIds.id.ivy_battery_first_page_scrollview);
        ratingView = (FiveStarView) findViewById(AppResourceIds.id.ivy_battery_permanent_layout);
        goodPraiseLayout = (LinearLayout) findViewById(AppResourceIds.id.ivy_battery_good_praise_layout);
        wifiLayout = (RelativeLayout) findViewById(AppResourceIds.id.ivy_battery_wifi_layout);
        wifiIcon = (ImageView) findViewById(AppResourceIds.id.ivy_battery_wifi_icon);
        wifiTitle = (TextView) findViewById(AppResourceIds.id.ivy_battery_wifi_title);
        dataLayout = (RelativeLayout) findViewById(AppResourceIds.id.ivy_battery_data_layout);
        dataIcon = (ImageView) findViewById(AppResourceIds.id.ivy_battery_data_icon);
        dataTitle = (TextView) findViewById(AppResourceIds.id.ivy_battery_data_title);
        brightnessLayout = (RelativeLayout) findViewById(AppResourceIds.id.ivy_battery_brightness_layout);
        brightnessIcon = (ImageView) findViewById(AppResourceIds.id.ivy_battery_brightness_icon);
        brightnessTitle = (TextView) findViewById(AppResourceIds.id.ivy_battery_brightness_title);
        ringLayout = (RelativeLayout) findViewById(AppResourceIds.id.ivy_battery_ring_layout);
        ringIcon = (ImageView) findViewById(AppResourceIds.id.ivy_battery_ring_icon);
        ringTitle = (TextView) findViewById(AppResourceIds.id.ivy_battery_ring_title);
        shockLayout = (RelativeLayout) findViewById(AppResourceIds.id.ivy_battery_shock_layout);
        shockIcon = (ImageView) findViewById(AppResourceIds.id.ivy_battery_shock_icon);
        shockTitle = (TextView) findViewById(AppResourceIds.id.ivy_battery_shock_title);
        gpsLayout = (RelativeLayout) findViewById(AppResourceIds.id.ivy_battery_gps_layout);
        gpsIcon = (ImageView) findViewById(AppResourceIds.id.ivy_battery_gps_icon);
        gpsTitle = (TextView) findViewById(AppResourceIds.id.ivy_battery_gps_title);
        bluetoothLayout = (RelativeLayout) findViewById(AppResourceIds.id.ivy_battery_bluetooth_layout);
        bluetoothIcon = (ImageView) findViewById(AppResourceIds.id.ivy_battery_bluetooth_icon);
        bluetoothTitle = (TextView) findViewById(AppResourceIds.id.ivy_battery_bluetooth_title);
        airplaneTitle = (TextView) findViewById(AppResourceIds.id.ivy_battery_flightMode_title);
        airplaneLayout = (RelativeLayout) findViewById(AppResourceIds.id.ivy_battery_flightMode_layout);
        airplaneIcon = (ImageView) findViewById(AppResourceIds.id.ivy_battery_flightMode_icon);
        dateText = (TextView) findViewById(AppResourceIds.id.battery_date);
        calendarGrid = (CalendarGridView) findViewById(AppResourceIds.id.battery_calendar_gridview);
        coolingLayout = (LinearLayout) findViewById(AppResourceIds.id.ivy_battery_cooling_layout);
        talkTimeText = (TextView) findViewById(AppResourceIds.id.ivy_battery_talk);
        gameTimeText = (TextView) findViewById(AppResourceIds.id.ivy_battery_game);
        internetTimeText = (TextView) findViewById(AppResourceIds.id.ivy_battery_internet);
        cleanAppLayout = findViewById(AppResourceIds.id.layout_clean_app);
        batteryView = (BatteryView) findViewById(AppResourceIds.id.battery_view);
    }

    /**
     * Called for every battery broadcast with the shared entry.
     */
    private void updateBatteryInfo(BatteryEntry battery) {
        Log.e("dev", "" + battery);
        // The temperature is divided by 10 with integer division, so a reading of 315 shows as 31℃
        // and the tenths are dropped.
        temperatureText.setText((Integer.valueOf(battery.temperature) / 10) + "℃");
        // Voltage is divided by 1000 and rounded to one decimal, so 4123 shows as 4.1V.
        voltageText.setText(roundToOneDecimal(Float.valueOf(battery.voltage) / 1000) + "V");
        capacityText.setText(battery.getCapacity() + "mAh");
        // The remaining discharge time is split into three estimates by fixed factors: 0.6 for
        // talk, 0.4 for internet and 0.2 for games. Each product is truncated to int before
        // toHours and toMinutes, so 301 gives 180 for talk, 120 for internet and 60 for games.
        int remaining = battery.getRemainingDischargeTime();
        talkTimeText.setText(battery.toHours((int) (remaining * 0.6f)) + " h " + battery.toMinutes((int) (remaining * 0.6f)) + " min");
        internetTimeText.setText(battery.toHours((int) (remaining * 0.4f)) + " h " + battery.toMinutes((int) (remaining * 0.4f)) + " min");
        gameTimeText.setText(battery.toHours((int) (remaining * 0.2f)) + " h " + battery.toMinutes((int) (remaining * 0.2f)) + " min");
        // getPercent drives the battery graphic.
        batteryView.setBattery(battery.getPercent());
    }

    private void refreshAllStatus() {
        refreshWifiStatus();
        refreshDataStatus();
        refreshBrightnessStatus();
        refreshRingStatus();
        refreshShockStatus();
        refreshBluetoothStatus();
        refreshAirplaneStatus();
    }

    /**
     * Each refresh method below paints one tile from a QuickSettingsManager query: the on icon and
     * on color when the query is true, otherwise the off pair.
     */
    private void refreshWifiStatus() {
        if (QuickSettingsManager.getInstance(this).isWifiEnabled()) {
            wifiIcon.setImageResource(AppResourceIds.drawable.battery_wifi_on);
            wifiTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_on));
        } else {
            wifiIcon.setImageResource(AppResourceIds.drawable.battery_wifi_off);
            wifiTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_off));
        }
    }

    private void refreshDataStatus() {
        if (QuickSettingsManager.getInstance(this).isNetworkConnected()) {
            dataIcon.setImageResource(AppResourceIds.drawable.battery_data_on);
            dataTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_on));
        } else {
            dataIcon.setImageResource(AppResourceIds.drawable.battery_data_off);
            dataTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_off));
        }
    }

    private void refreshBrightnessStatus() {
        // Only the five listed readings change the tile: 10 shows the no icon with the off color,
        // 255 shows the all icon, and 127, 0 and -1 show the half icon, each with the on color.
        // Any other reading leaves the icon and the color as they were.
        switch (QuickSettingsManager.getInstance(this).getScreenBrightness()) {
            case 10:
                brightnessIcon.setImageResource(AppResourceIds.drawable.battery_brightness_no);
                brightnessTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_off));
                break;
            case 127:
                brightnessIcon.setImageResource(AppResourceIds.drawable.battery_brightness_half);
                brightnessTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_on));
                break;
            case 255:
                brightnessIcon.setImageResource(AppResourceIds.drawable.battery_brightness_all);
                brightnessTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_on));
                break;
            case 0:
                brightnessIcon.setImageResource(AppResourceIds.drawable.battery_brightness_half);
                brightnessTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_on));
                break;
            case -1:
                brightnessIcon.setImageResource(AppResourceIds.drawable.battery_brightness_half);
                brightnessTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_on));
                break;
        }
    }

    private void refreshRingStatus() {
        if (QuickSettingsManager.getInstance(this).isVibrateMode()) {
            ringIcon.setImageResource(AppResourceIds.drawable.battery_ring_on);
            ringTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_on));
        } else {
            ringIcon.setImageResource(AppResourceIds.drawable.battery_ring_off);
            ringTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_off));
        }
    }

    private void refreshShockStatus() {
        if (QuickSettingsManager.getInstance(this).isSilentMode()) {
            shockIcon.setImageResource(AppResourceIds.drawable.battery_shock_on);
            shockTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_on));
        } else {
            shockIcon.setImageResource(AppResourceIds.drawable.battery_shock_off);
            shockTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_off));
        }
    }

    private void refreshGpsStatus() {
        if (QuickSettingsManager.getInstance(this).isGpsEnabled()) {
            gpsIcon.setImageResource(AppResourceIds.drawable.battery_gps_on);
            gpsTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_on));
        } else {
            gpsIcon.setImageResource(AppResourceIds.drawable.battery_gps_off);
            gpsTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_off));
        }
    }

    private void refreshBluetoothStatus() {
        if (QuickSettingsManager.getInstance(this).isBluetoothEnabled()) {
            bluetoothIcon.setImageResource(AppResourceIds.drawable.battery_bluetooth_on);
            bluetoothTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_on));
        } else {
            bluetoothIcon.setImageResource(AppResourceIds.drawable.battery_bluetooth_off);
            bluetoothTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_off));
        }
    }

    private void refreshAirplaneStatus() {
        if (QuickSettingsManager.getInstance(this).isAirplaneModeOn()) {
            airplaneIcon.setImageResource(AppResourceIds.drawable.battery_air_on);
            airplaneTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_on));
        } else {
            airplaneIcon.setImageResource(AppResourceIds.drawable.battery_air_off);
            airplaneTitle.setTextColor(getResources().getColor(AppResourceIds.color.battery_switch_off));
        }
    }

    /**
     * Rounds half up to one decimal through BigDecimal, so 4.123f gives 4.1 and 4.16f gives 4.2.
     * new BigDecimal(float) uses the float's exact binary value, so a value written with a
     * trailing 5 rounds according to what the float actually holds.
     */
    private float roundToOneDecimal(float value) {
        BigDecimal bd = new BigDecimal(value);
        BigDecimal p = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        return p.floatValue();
    }

    /**
     * Hides the rating view and, when the charging placement returns a view, puts it into
     * adContainer as its only child; removeAllViews keeps repeated calls from stacking ads. A null
     * ad view leaves the container, and any ad already in it, unchanged.
     */
    private void refreshChargingAd() {
        if (ratingView != null) {
            ratingView.setVisibility(View.GONE);
        }
        if (adContainer != null) {
            NativeAdProvider provider = new NativeAdProvider();
            View view = provider.obtainNativeAdView("charging", null);
            if (view != null) {
                // The container is made visible only once there is an ad to show.
                if (adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
                adContainer.removeAllViews();
                adContainer.addView(view);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 together with a _cooling_ extra lowers the shown temperature.
        if (resultCode == 2) {
            if (data.hasExtra("_cooling_")) {
                int split = data.getIntExtra("_cooling_", 0);
                showCoolingTemperature(split);
            }
        }
    }

    /**
     * Shows the current temperature lowered by split degrees after 800 ms, so a stored 315 with
     * split 3 shows 28℃. The result is not written back to batteryInfo, so the next battery
     * broadcast shows the measured temperature again.
     */
    public void showCoolingTemperature(final int split) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (temperatureText != null) {
                        if (batteryInfo != null) {
                            temperatureText.setText(((Integer.valueOf(batteryInfo.temperature) / 10) - split) + "℃");
                        }
                    }
                }
            }, 800);
        }
    }

    /**
     * Each of the three rating callbacks hides the rating view and loads the ad; only
     * onPraiseClick also shows the thank-you layout and opens the store page for this app's own
     * package.
     */
    @Override
    public void onTucaoClick(FiveStarView view) {
        view.setVisibility(View.GONE);
        refreshChargingAd();
    }

    @Override
    public void onPraiseClick(FiveStarView view) {
        goodPraiseLayout.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        AppUtil.openStoreLink(this, getPackageName());
        refreshChargingAd();
    }

    @Override
    public void onCancelClick(FiveStarView view) {
        view.setVisibility(View.GONE);
        refreshChargingAd();
    }
}
