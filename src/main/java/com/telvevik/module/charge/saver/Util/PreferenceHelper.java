/*
 * Static get and set helpers over one private SharedPreferences file, plus a formatter for elapsed
 * time. Every setter does nothing when the context is null. Every getter then returns a fixed
 * fallback, and the same fallback comes back for a missing key: false for booleans, "-" for
 * strings and -1 for ints. Writes use apply, so they are committed in the background and the call
 * does not wait for the disk.
 */
package com.telvevik.module.charge.saver.Util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PreferenceHelper {

    public static void setBoolean(Context context, String key, boolean value) {
        if (context != null) {
            final SharedPreferences p = context.getSharedPreferences("ivy_module_battery_charge_saver", Context.MODE_PRIVATE);
            p.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key) {

        if (context != null) {
            final SharedPreferences p = context.getSharedPreferences("ivy_module_battery_charge_saver", Context.MODE_PRIVATE);
            return p.getBoolean(key, false);
        }
        return false;
    }

    public static void setString(Context context, String key, String value) {

        if (context != null) {
            final SharedPreferences p = context.getSharedPreferences("ivy_module_battery_charge_saver", Context.MODE_PRIVATE);
            p.edit().putString(key, value).apply();
        }
    }

    public static String getString(Context context, String key) {
        if (context != null) {
            final SharedPreferences p = context.getSharedPreferences("ivy_module_battery_charge_saver", Context.MODE_PRIVATE);
            return p.getString(key, "-");
        }
        return "-";
    }

    public static void setInt(Context context, String key, int value) {

        if (context != null) {
            final SharedPreferences p = context.getSharedPreferences("ivy_module_battery_charge_saver", Context.MODE_PRIVATE);
            p.edit().putInt(key, value).apply();
        }
    }

    public static int getInt(Context context, String key) {

        if (context != null) {
            final SharedPreferences p = context.getSharedPreferences("ivy_module_battery_charge_saver", Context.MODE_PRIVATE);
            return p.getInt(key, -1);
        }
        return -1;

    }

    /**
     * Returns the gap between two epoch-millisecond times as "H h M min", whichever comes first.
     * For example, 5,430,000 ms gives 1 h 30 min, because the 30.5 minutes are truncated.
     */
    public static String formatDuration(long startTime, long endTime) {
        long h = 0;
        // mn starts at 1, so a failure inside the try still yields "0 h 1 min".
        long mn = 1;
        try {
            // Formatting to second precision and parsing back drops the milliseconds, so the
            // difference is taken between whole-second times.
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String startTimeInStr = sd.format(startTime);
            String endTimeInStr = sd.format(endTime);

            SimpleDateFormat currSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startTimeInDate = currSdf.parse(startTimeInStr);
            Date endTimeInDate = currSdf.parse(endTimeInStr);
            long diff = startTimeInDate.getTime() - endTimeInDate.getTime();
            if (diff < 0) {
                diff = diff * (-1);
            }
            h = diff / (60 * 60 * 1000);
            mn = (diff % (60 * 60 * 1000)) / (60 * 1000);
            // Only a zero-hour, zero-minute result is raised to one minute; a gap such as 2 h 0
            // min is left as it is.
            if (h == 0 && mn <= 0)
                mn = 1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return h + " h " + mn + " min";
    }

}
