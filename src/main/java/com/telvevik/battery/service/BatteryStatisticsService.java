/*
 * Binds an ICounterService whose getUidInfo gathers foreground time per uid and returns it as a
 * Java-serialized PowerUsageRecord array. collectUsage maps each package's UsageStats to its uid,
 * summing packages that share a uid into one record, and serialize turns the array into bytes.
 */
package com.telvevik.battery.service;

import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.SparseArray;

import com.telvevik.battery.power.PowerUsageRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import edu.umich.PowerTutor.service.ICounterService;

/**
 * Serves per-uid usage to CounterServiceConnector. The figure for each uid is the time its
 * packages spent in the foreground, as UsageStatsManager reports it, over the asked window
 * (0 minute, 1 hour, 2 day, 3 everything the system kept).
 */
public class BatteryStatisticsService extends Service {
    /**
     * Spans in milliseconds for kinds 0 to 2: 60,000, 3,600,000 and 86,400,000.
     */
    private static final long[] WINDOW_SPANS = {60 * 1000L, 60 * 60 * 1000L, 24 * 60 * 60 * 1000L};

    private final ICounterService.Stub binder = new ICounterService.Stub() {
        @Override
        public byte[] getUidInfo(int kind, int componentMask) {
            return serialize(collectUsage(kind));
        }

        @Override
        public int getNoUidMask() {
            return 0;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private PowerUsageRecord[] collectUsage(int kind) {
        long now = System.currentTimeMillis();
        // Any kind outside 0 to 2, including 3 and negative values, starts at epoch 0. For kind 1
        // with now at 10,000,000, begin is 6,400,000.
        long begin = kind >= 0 && kind < WINDOW_SPANS.length ? now - WINDOW_SPANS[kind] : 0;
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        // Daily buckets are returned when they overlap the window, so even a one-minute window can
        // count a whole day's foreground time.
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, begin, now);
        PackageManager pm = getPackageManager();
        SparseArray<PowerUsageRecord> byUid = new SparseArray<PowerUsageRecord>();
        if (stats != null) {
            for (UsageStats usage : stats) {
                int uid;
                try {
                    // Packages that are no longer installed are skipped, and packages sharing one
                    // uid are added into the same record.
                    uid = pm.getApplicationInfo(usage.getPackageName(), 0).uid;
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                PowerUsageRecord record = byUid.get(uid);
                if (record == null) {
                    record = new PowerUsageRecord(uid, 0);
                    byUid.put(uid, record);
                }
                // totalEnergy holds milliseconds of foreground time here; key, unit and percentage
                // keep their default values.
                record.totalEnergy += usage.getTotalTimeInForeground();
            }
        }
        // The array follows SparseArray order, which is ascending uid, not ordered by usage.
        PowerUsageRecord[] records = new PowerUsageRecord[byUid.size()];
        for (int i = 0; i < records.length; i++) {
            records[i] = byUid.valueAt(i);
        }
        return records;
    }

    private byte[] serialize(PowerUsageRecord[] records) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(records);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // When serialization fails, the client receives null instead of bytes.
            return null;
        }
    }
}
