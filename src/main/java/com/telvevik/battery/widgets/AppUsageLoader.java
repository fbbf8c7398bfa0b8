/*
 * Turns per-UID energy records from a PowerTutor counter service into a sorted, filtered list of
 * AppEntry rows. Each row carries a name, an icon and the app's percentage share of total energy.
 * loadAppUsageList fetches and deserializes a PowerUsageRecord array, then computes shares in two
 * passes over it: totals first, then percentages. It then sorts the records and drops hidden,
 * tiny, "sys_"-named, own-package and configured packages, resolving labels and icons through
 * AppDetailResolver. The single instance, obtained through getInstance, keeps only the application
 * context.
 */
package com.telvevik.battery.widgets;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.client.AndroidSdk;
import com.telvevik.battery.AppResourceIds;
import com.telvevik.battery.CounterServiceConnector;
import com.telvevik.battery.power.AppDetailResolver;
import com.telvevik.battery.power.PowerUsageRecord;
import com.telvevik.battery.stats.AppEntry;

import edu.umich.PowerTutor.service.ICounterService;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import security.telvevik.com.commonlib.DefaultJson;
import security.telvevik.com.commonlib.JsonHelper;

public class AppUsageLoader {
    private Context context;
    private static AppUsageLoader instance;

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * hold on to an Activity.
     */
    private AppUsageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create only one instance; later calls ignore ctx.
     */
    public static synchronized AppUsageLoader getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppUsageLoader(ctx);
        }
        return instance;
    }

    /**
     * Linear scan that stops at the first match; an empty array gives false.
     */
    private boolean containsValue(int[] counters, int value) {
        boolean con = false;
        for (int i = 0; i < counters.length; i++) {
            if (counters[i] == value) {
                con = true;
                break;
            }
        }
        return con;
    }

    /**
     * Returns null when the counter service is not connected or returns no data. Any exception
     * while reading or building stops the work and returns the entries collected so far, possibly
     * none.
     */
    public List<AppEntry> loadAppUsageList() {
        ICounterService service = CounterServiceConnector.getService();

        if (service == null) {
            return null;
        }

        List<AppEntry> entries = new ArrayList<AppEntry>();
        // Extra configuration JSON whose battery_packageName field names packages to leave out
        // below.
        DefaultJson jData = JsonHelper.getInstance()
                .fromJson(AndroidSdk.getExtraData(), DefaultJson.class);

        try {
            final byte[] data = service.getUidInfo(3,
                    service.getNoUidMask() | 0);
            if (data == null) {
                return null;
            }

            // The service payload is a Java-serialized PowerUsageRecord array.
            final ObjectInputStream oistream = new ObjectInputStream(new ByteArrayInputStream(data));
            final PowerUsageRecord[] counters = (PowerUsageRecord[]) oistream.readObject();

            float total = 0;
            float adjTotal = 0;
            for (PowerUsageRecord counter : counters) {
                // Records with uid -1 are left out of both totals.
                if (counter.uid == -1)
                    continue;
                counter.key = counter.totalEnergy;
                counter.unit = "J";
                total += counter.key;
                // adjTotal sums the energy of all merged UIDs, e.g. merged energies of 2 J and 3 J
                // give 5 J.
                if (containsValue(AppDetailResolver.MERGED_UIDS, counter.uid)) {
                    adjTotal += counter.key;
                }
            }

            // Avoids dividing by zero when no energy was recorded at all.
            if (total == 0)
                total = 1;

            for (PowerUsageRecord counter : counters) {
                if (containsValue(AppDetailResolver.MERGED_UIDS, counter.uid)) {
                    // Each merged UID reports the combined energy, so with a total of 10 J and
                    // merged energies of 2 J and 3 J, each of them shows 50 percent.
                    counter.key = adjTotal;
                }
                counter.percentage = 100 * (counter.key / total);
            }

            // Uses PowerUsageRecord's own comparison, and the returned list keeps this order.
            Arrays.sort(counters);

            final PackageManager pm = context.getPackageManager();
            AppDetailResolver appDetailResolver = AppDetailResolver.getInstance();
            for (int i = 0; i < counters.length; i++) {
                PowerUsageRecord counter = counters[i];
                float percentage = counter.percentage;
                if (containsValue(AppDetailResolver.HIDDEN_UIDS, counter.uid)) {
                    continue;
                }
                // Shares under 0.01 percent are not listed.
                if (percentage < 0.01) {
                    continue;
                }

                Drawable icon;
                String name;
                // UID 1000 is shown with a fixed label and icon from resources instead of a
                // resolved app name.
                if (counter.uid == 1000) {
                    name = context.getResources().getString(
                            AppResourceIds.string.battery_system_name);
                    icon = new BitmapDrawable(context.getResources(),
                            BitmapFactory.decodeResource(
                                    context.getResources(),
                                    AppResourceIds.drawable.ic_system));
                } else {
                    name = appDetailResolver.getAppName(counter.uid, pm);
                    icon = appDetailResolver.getAppIcon(counter.uid, pm);
                }
                if (name.startsWith("sys_")) {
                    continue;
                }
                String pkgName = appDetailResolver.getPackageName(counter.uid, pm);
                if (pkgName.startsWith("com.telvevik")) {
                    continue;
                }

                // Skips any package that the extra configuration names in battery_packageName.
                if (jData.battery_packageName != null
                        && pkgName != null
                        && jData.battery_packageName.contains(pkgName)) {
                    continue;
                }

                AppEntry entry = new AppEntry(pkgName, counter.uid, name, percentage, icon);
                entries.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entries;
    }
}
