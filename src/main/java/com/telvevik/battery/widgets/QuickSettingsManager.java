/*
 * Reads and toggles device settings shown as quick switches: Wi-Fi, Bluetooth, screen brightness,
 * ringer mode, airplane mode, GPS and mobile data. A single instance caches the WifiManager,
 * BluetoothAdapter and AudioManager the first time a method needs each one. Each toggle reads the
 * current state through the matching query before writing the opposite. cycleBrightness steps
 * through four brightness levels and updates the caller's icon and label colour.
 * getScreenBrightness reports the current level using the same 0, 10, 127 and 255 buckets.
 */
package com.telvevik.battery.widgets;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevik.battery.AppResourceIds;

public class QuickSettingsManager {
    private Context context;
    private WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;
    private AudioManager audioManager;

    private static QuickSettingsManager instance;

    /**
     * Not synchronized; the first caller's context is kept and later contexts are ignored.
     */
    public static QuickSettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new QuickSettingsManager(context);
        }
        return instance;
    }

    /**
     * Keeps the given context as passed, without switching to the application context.
     */
    private QuickSettingsManager(Context context) {
        this.context = context;
    }

    public boolean isWifiEnabled() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager.isWifiEnabled();
    }

    /**
     * Reads the state through isWifiEnabled and writes the opposite through
     * WifiManager.setWifiEnabled.
     */
    public void toggleWifi() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
        }

        if (isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        } else {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Fetches the default adapter on first use; no adapter means false. The turning-on state
     * counts as enabled, so a toggle during startup turns Bluetooth off.
     */
    public boolean isBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bluetoothAdapter != null) {
            switch (bluetoothAdapter.getState()) {
                case BluetoothAdapter.STATE_ON:
                case BluetoothAdapter.STATE_TURNING_ON:
                    return true;
            }
        }
        return false;
    }

    /**
     * Acts only once bluetoothAdapter has been set, which happens in isBluetoothEnabled; before
     * that first query this call does nothing.
     */
    public void toggleBluetooth() {
        if (bluetoothAdapter != null) {
            if (isBluetoothEnabled()) {
                bluetoothAdapter.disable();
            } else {
                bluetoothAdapter.enable();
            }
        }
    }

    /*
     * Steps through the levels: automatic -> 9 -> 126 -> 254 -> automatic.
     */
    public void cycleBrightness(ImageView ivBrightness, TextView tvBrightness) {
        // 63 is the value still written when the cycle returns to automatic mode.
        int newBrightness = 63;
        int level = 10;
        ContentResolver resolver = context.getContentResolver();
        try {
            // Sorts the current state into levels: automatic mode gives 0, and manual brightness 1
            // to 10 gives 10. Manual 11 to 127 gives 127, and anything else, including a missing
            // value read as -1, gives 255.
            if (Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                int brightness = Settings.System.getInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS, -1);
                if (brightness <= 0 || brightness > 10) {
                    if (brightness > 10 && brightness <= 127) {
                        level = 127;
                    } else {
                        level = 255;
                    }
                }
            } else {
                level = 0;
            }
            // Each level moves one step: 0 switches to manual and writes 9, 10 writes 126, 127
            // writes 254, and 255 switches back to automatic. For example, a stored 9 falls in 1
            // to 10, so the next call writes 126, and 126 then leads to 254.
            switch (level) {
                case -1:
                    break;
                case 0:
                    newBrightness = 9;
                    Settings.System
                            .putInt(resolver,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    ivBrightness
                            .setImageResource(AppResourceIds.drawable.battery_brightness_no);
                    tvBrightness.setTextColor(context.getResources().getColor(
                            AppResourceIds.color.battery_switch_off));
                    break;
                case 10:
                    newBrightness = 126;
                    ivBrightness
                            .setImageResource(AppResourceIds.drawable.battery_brightness_half);
                    tvBrightness.setTextColor(context.getResources().getColor(
                            AppResourceIds.color.battery_switch_on));
                    break;
                case 127:
                    newBrightness = 254;
                    ivBrightness
                            .setImageResource(AppResourceIds.drawable.battery_brightness_all);
                    tvBrightness.setTextColor(context.getResources().getColor(
                            AppResourceIds.color.battery_switch_on));
                    break;
                case 255:
                    Settings.System
                            .putInt(resolver,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    ivBrightness
                            .setImageResource(AppResourceIds.drawable.battery_brightness_auto);
                    tvBrightness.setTextColor(context.getResources().getColor(
                            AppResourceIds.color.battery_switch_on));
                    break;
                default:
                    newBrightness = level;
                    break;
            }
            // Runs for every level, so switching back to automatic also stores 63 as the manual
            // brightness.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,
                    newBrightness);
        } catch (Settings.SettingNotFoundException e) {
            // Reached when the brightness mode setting is absent, since that getInt has no
            // default; nothing is written then.
            e.printStackTrace();
        }
    }

    /**
     * Returns the bucket that cycleBrightness starts from: 0 in automatic mode or on any error, 10
     * for manual values 1 to 10, 127 for 11 to 127, and 255 otherwise.
     */
    public int getScreenBrightness() {
        int brightness = 0;
        ContentResolver resolver = context.getContentResolver();
        if (null != resolver) {
            try {
                boolean automatic = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
                        == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
                if (!automatic) {
                    brightness = Settings.System.getInt(resolver,
                            Settings.System.SCREEN_BRIGHTNESS, -1);
                    if (brightness <= 0 || brightness > 10) {
                        if (brightness > 10 && brightness <= 127) {
                            brightness = 127;
                        } else {
                            brightness = 255;
                        }
                    } else {
                        brightness = 10;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                brightness = 0;
            }
        }
        return brightness;
    }

    public boolean isAirplaneModeOn() {
        // Any nonzero setting counts as on; a missing setting counts as off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    // Silent here means the vibrate ringer mode.
    public boolean isSilentMode() {
        if (audioManager == null) {
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * Switches only between vibrate and normal; any other mode, including silent, becomes vibrate.
     */
    public void toggleRingerMode() {
        if (audioManager == null) {
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }

        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    // True when the ringer is in normal mode.
    public boolean isVibrateMode() {
        if (audioManager == null) {
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Any mode other than normal becomes normal, and normal becomes vibrate.
     */
    public void toggleVibrateMode() {
        if (audioManager == null) {
            audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }
    }

    public boolean isGpsEnabled() {
        // Checks the GPS provider alone; network-based location is not considered.
        return Settings.Secure.isLocationProviderEnabled(
                context.getContentResolver(),
                LocationManager.GPS_PROVIDER);
    }

    /**
     * Checks only the mobile network, and connecting counts as connected. A device without one
     * gets null info, which is reported as not connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info == null ? false : info.isConnectedOrConnecting();
    }
}
