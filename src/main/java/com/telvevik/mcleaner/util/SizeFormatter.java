/*
 * Static helpers whose only state is the display density: byte counts scaled by 1024 from B up to
 * TB, dates and times in the default locale, dp to pixels, and memory, accessibility and
 * notification-access checks.
 */
package com.telvevik.mcleaner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats sizes and times for display, and answers the few device questions the screens ask.
 */
public class SizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};
    /**
     * Starts from the system density so dpToPx works before init; init replaces it with the value
     * from the given context's resources.
     */
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5, giving 5.
        return (int) (dp * density + 0.5f);
    }

    private static int unitIndex(long size) {
        int index = 0;
        double value = size;
        // Stops at TB, so larger sizes stay in TB; 1536 leaves the loop at index 1, and negative
        // sizes stay at index 0.
        while (value >= 1024 && index < UNITS.length - 1) {
            value /= 1024;
            index++;
        }
        return index;
    }

    /** 1536 gives "1.50KB", or "1.50" without the unit (see getUnit). */
    public static String formatSize(long size, boolean withUnit) {
        int index = unitIndex(size);
        double value = size / Math.pow(1024, index);
        // Plain bytes keep no decimals, so 1000 gives "1000B".
        String number = index == 0 ? String.valueOf(size) : String.format(Locale.US, "%.2f", value);
        return withUnit ? number + UNITS[index] : number;
    }

    public static String getUnit(long size) {
        return UNITS[unitIndex(size)];
    }

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat on each call, so no instance is shared between threads; the
        // default time zone applies.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String formatTime(long time) {
        return format("HH:mm", time);
    }

    public static String formatDateTime(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String formatHour(long time) {
        return format("HH", time);
    }

    /** Whole days in a span of milliseconds. */
    public static int toDays(long millis) {
        // Integer division truncates: 36 hours gives 1.
        return (int) (millis / (24L * 60 * 60 * 1000));
    }

    public static int getMemoryUsagePercent(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // When totalMem is not filled in, the total comes from /proc/meminfo, which gives 0 if
        // unreadable, hence the guard below.
        long total = info.totalMem > 0 ? info.totalMem : MemoryUtil.getTotalMemory();
        if (total <= 0) {
            return 0;
        }
        // A 4 GB total with 1 GB available gives 75.
        return (int) ((total - info.availMem) * 100 / total);
    }

    /** True when one of this app's accessibility services is switched on. */
    public static boolean isAccessibilityEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting lists enabled services as package/class entries, so matching the package
        // plus a slash finds this app's own.
        return services != null && services.contains(context.getPackageName() + "/");
    }

    /** True when this app may listen to notifications. */
    public static boolean hasNotificationAccess(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }
}
