package com.telvevik.battery.power;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Process;

/**
 * Names, icons and packages for the uids BatteryStatisticsService reports. Root's usage is
 * counted into the system row and root itself is not listed.
 */
public class AppDetailResolver {
    public static int[] MERGED_UIDS = {Process.ROOT_UID, Process.SYSTEM_UID};
    public static int[] HIDDEN_UIDS = {Process.ROOT_UID};

    private static AppDetailResolver instance;

    public static synchronized AppDetailResolver getInstance() {
        if (instance == null) {
            instance = new AppDetailResolver();
        }
        return instance;
    }

    /**
     * "sys_" plus the uid for a uid with no installed package.
     */
    public String getAppName(int uid, PackageManager pm) {
        String pkg = getPackageName(uid, pm);
        try {
            return pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "sys_" + uid;
        }
    }

    public Drawable getAppIcon(int uid, PackageManager pm) {
        try {
            return pm.getApplicationIcon(getPackageName(uid, pm));
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    /**
     * The first package of the uid, or "" when it has none.
     */
    public String getPackageName(int uid, PackageManager pm) {
        String[] packages = pm.getPackagesForUid(uid);
        return packages != null && packages.length > 0 ? packages[0] : "";
    }
}
