/*
 * Exercises the battery saver under Robolectric, faking usage stats, installed packages and
 * running processes through shadows. Each case starts from three apps with known foreground time,
 * and the statistics service's binder is handed to the app's connector by hand. The cases then
 * check the ranking, the hibernate flow into the success screen, the scan animation stopping when
 * the screen is left, and which apps the ranking leaves out.
 */
package com.telvevik.battery;

import static com.telvevik.battery.BatteryTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;

import com.telvevik.battery.adapter.CleanListAdapter;
import com.telvevik.battery.service.BatteryStatisticsService;
import com.telvevik.battery.stats.AppEntry;
import com.telvevik.battery.widgets.AppUsageLoader;
import com.telvevik.cleaner.activity.SuccessActivity;
import com.telvevik.mcleaner.manager.JunkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J22: the battery saver ranks apps by the usage the system reports and hibernates the ticked ones. */
@RunWith(RobolectricTestRunner.class)
public class BatteryCleanActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Foreground times of 30, 90 and 10 minutes within the last hour add up to 130 minutes,
        // the base for the percentages.
        useApp("com.example.maps", "Maps", 10101, 30 * 60 * 1000L);
        useApp("com.example.chat", "Chat", 10102, 90 * 60 * 1000L);
        useApp("com.example.notes", "Notes", 10103, 10 * 60 * 1000L);
        // The app's start bound BatteryStatisticsService; the system hands its binder to that connection.
        Intent started = BatteryTestSupport.startedService(app, BatteryStatisticsService.class);
        // Builds the service from the intent the app's start issued and keeps the binder its
        // onBind returns.
        IBinder binder = Robolectric.buildService(BatteryStatisticsService.class, started).create().get().onBind(started);
        idle(0);
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            // Matching on the name prefix also catches classes nested inside
            // CounterServiceConnector, since their names begin with its own.
            if (connection.getClass().getName().startsWith(CounterServiceConnector.class.getName())) {
                connection.onServiceConnected(started.getComponent(), binder);
            }
        }
    }

    @After
    public void tearDown() {
        // One case sets this property; clearing it keeps that hidden-package list out of later
        // cases in the same JVM.
        System.clearProperty("androidsdk.extra");
    }

    /**
     * Installs a package with the given uid and label, and adds one daily usage record spanning
     * the last hour with the given foreground time.
     */
    private void useApp(String pkg, String label, int uid, long foregroundMillis) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Maps the uid back to the package, so code that starts from a uid can find the package
        // name.
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, pkg);
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 3600 * 1000L).setLastTimeStamp(now)
                .setTotalTimeInForeground(foregroundMillis).build());
    }

    @Test
    public void listsAppsByUsageAndHibernatesTheTickedOnes() throws Exception {
        // reached from the dashboard's "save battery" row
        BatteryActivity dashboard = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        dashboard.findViewById(AppResourceIds.id.layout_clean_app).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        BatteryCleanActivity saver = Robolectric.buildActivity(BatteryCleanActivity.class, intent).setup().get();
        idle(1000);

        ListView list = saver.findViewById(AppResourceIds.id.ivy_battery_clean_list);
        CleanListAdapter adapter = (CleanListAdapter) list.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("Chat", adapter.getEntry(0).label);
        assertEquals("Maps", adapter.getEntry(1).label);
        assertEquals("Notes", adapter.getEntry(2).label);
        // 90 of 130 is 69.23, which times 10 rounds to 692, so percent is expected on a 0 to 100
        // scale.
        assertEquals(692, Math.round(adapter.getEntry(0).percent * 10)); // 90 of 130 minutes

        // untick the last one, keep the first two ticked
        list.performItemClick(adapter.getView(2, null, list), 2, 2);
        saver.findViewById(AppResourceIds.id.ivy_battery_clean_btn).performClick();
        // Hibernating runs off the main thread; this polls up to 100 times at 20 ms, idling each
        // time so posted callbacks such as finish can run.
        for (int i = 0; i < 100 && !saver.isFinishing(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(saver.isFinishing());
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow reports the last package killed in the background; with Chat and Maps ticked
        // in ranked order, Maps is expected last.
        assertEquals("com.example.maps", shadowOf(am).getBackgroundPackage());
        assertEquals(Activity.RESULT_OK, shadowOf(saver).getResultCode());
        ShadowActivity.IntentForResult success = shadowOf(saver).getNextStartedActivityForResult();
        assertEquals(new ComponentName(app, SuccessActivity.class), success.intent.getComponent());
        // sizeB carries the number of apps hibernated, which is 2 here.
        assertEquals(2, success.intent.getIntExtra("sizeB", 0));
        assertEquals("battery", success.intent.getStringExtra("from"));
    }

    @Test
    public void leavingDuringTheScanStopsItsEndlessLoops() throws Exception {
        // nine running apps keep the scan going for more than one round of eight icons
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        // Each app also gets a running process of the same name, giving the scan nine entries to
        // show.
        for (int i = 0; i < 9; i++) {
            useApp("com.example.app" + i, "App" + i, 10200 + i, 60000L);
            processes.add(new ActivityManager.RunningAppProcessInfo("com.example.app" + i, 200 + i, new String[]{"com.example.app" + i}));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // Joins any thread named JunkScan that is still running, so the scan started below is the
        // only one in progress.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("JunkScan".equals(thread.getName())) {
                thread.join();
            }
        }
        JunkManager.getInstance(app).scan();
        // frames come only as the clock moves, so the loops can be watched
        ShadowChoreographer.setPaused(true);
        ActivityController<BatteryCleanActivity> saver = Robolectric.buildActivity(BatteryCleanActivity.class).setup();
        // The scan rotates this view on its X axis while it runs.
        View flip = saver.get().findViewById(AppResourceIds.id.battery_scan_3);
        idle(200);
        saver.get().findViewById(AppResourceIds.id.title_left).performClick();
        // Back is tapped and the activity is then destroyed, so any animation still running would
        // keep changing the rotation.
        saver.pause().stop().destroy();
        float at = flip.getRotationX();
        idle(300);
        // A further 300 ms of frames must leave the rotation exactly where it was, showing that no
        // loop is still animating the view.
        assertEquals(at, flip.getRotationX(), 0f);
    }

    @Test
    public void theRankingNamesTheSystemAndLeavesOutOwnConfiguredAndNegligibleApps() {
        // Uid 1000 is the system uid; its 20 minutes are expected under the system name, between
        // Maps' 30 and Notes' 10.
        useApp("android", "Android", 1000, 20 * 60 * 1000L);
        // Shares this app's package prefix, so at 60 minutes it would otherwise rank first.
        useApp("com.telvevik.security.applock.clean.helper", "Own", 10104, 60 * 60 * 1000L);
        useApp("com.example.hidden", "Hidden", 10105, 50 * 60 * 1000L);
        // Ten milliseconds is a negligible share, so Tiny is expected to be left out.
        useApp("com.example.tiny", "Tiny", 10106, 10L);
        // Lists com.example.hidden under battery_packageName in the JSON that the loader is
        // expected to read as its exclusion list.
        System.setProperty("androidsdk.extra", "{\"battery_packageName\":[\"com.example.hidden\"]}");

        List<String> labels = new ArrayList<String>();
        for (AppEntry entry : AppUsageLoader.getInstance(app).loadAppUsageList()) {
            labels.add(entry.label);
        }
        String system = app.getString(AppResourceIds.string.battery_system_name);
        assertEquals(Arrays.asList("Chat", "Maps", system, "Notes"), labels);
    }
}
