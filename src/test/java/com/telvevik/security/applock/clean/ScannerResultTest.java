/*
 * Drives ScannerResult against a staged device: a 4096-byte junk file in Download, an optional
 * running package, and a memory shadow that reports the same size for each process. Each case runs
 * JunkManager's scan, opens the screen and idles the main looper past its animation. It then
 * checks visibility, texts and background colours, which activities row clicks start, and the
 * preferences and EventBus event that cleaning and leaving produce. Preferences and the
 * JunkManager singleton carry over between scans. Because of that, setUp waits for any JunkScan
 * thread and writes the junk file again before each case.
 */
package com.telvevik.security.applock.clean;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telvevik.cleaner.activity.BatteryCoolingActivity;
import com.telvevik.cleaner.activity.LajiFileActivity;
import com.telvevik.cleaner.activity.NeicunAvtivity;
import com.telvevik.manager.SecurityPatternActivity;
import com.telvevik.mcleaner.manager.JunkManager;
import com.telvevik.module.charge.saver.Util.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import security.telvevik.com.commonlib.PreferenceStore;
import security.telvevik.com.commonlib.notification.IntHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: the one-tap scan lists what it finds, colours the screen by it, cleans it all and opens the fixes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScannerResultTest.MemoryShadow.class)
public class ScannerResultTest {

    /** Each running process uses 2 MB. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        /**
         * Returns a one-element array whatever pids are passed, so each lookup yields the same
         * dalvikPss value.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 2048;
            return new Debug.MemoryInfo[]{info};
        }
    }

    /**
     * Stands in for the dashboard's EventBus subscriber. level stays null until an IntHolder is
     * posted, so null after the pause would mean no event was sent.
     */
    public static class Dashboard {
        Integer level;

        @Subscribe
        public void on(IntHolder holder) {
            level = holder.value;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private File junk;

    @Before
    public void setUp() throws Exception {
        // Joins every live thread named JunkScan, so a scan left running by an earlier case cannot
        // overlap this one. join returns at once for a thread that has already ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("JunkScan".equals(thread.getName())) {
                thread.join();
            }
        }
        // This file is the junk that the scans must find and that the clean-all must delete.
        // mkdirs makes sure the Download folder exists first.
        junk = new File(Environment.getExternalStorageDirectory(), "Download/old.tmp");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
    }

    /**
     * Installs one package and reports a single running process for it, with pid 7. Combined with
     * MemoryShadow, this gives the RAM check a nonzero amount to find.
     */
    private void runningApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.example.game", 7, new String[]{"com.example.game"})));
    }

    /** Scans, then opens the screen as the dashboard's scan button does and lets its 6 s animation run. */
    private ActivityController<ScannerResult> scan() {
        JunkManager.getInstance(app).scan();
        ActivityController<ScannerResult> controller = Robolectric.buildActivity(ScannerResult.class,
                new Intent(app, ScannerResult.class)).setup();
        // Seven seconds carries the clock a full second past the screen's 6 s animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        return controller;
    }

    private static String text(ScannerResult activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Casts the view's background to ColorDrawable, so it throws ClassCastException if the
     * background is any other drawable.
     */
    private static int colour(ScannerResult activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void scanListsTheProblemsAndCleanAllClearsThem() throws Exception {
        runningApp();
        ActivityController<ScannerResult> controller = scan();
        ScannerResult activity = controller.get();

        // With a running app and junk present, w6 and the rows w5, w4, w3 and uh all show, while
        // ui stays hidden and the title reads k6.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.w6).getVisibility());
        for (int id : new int[]{R.id.w5, R.id.w4, R.id.w3, R.id.uh}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.ui).getVisibility());
        assertEquals(app.getString(R.string.k6), text(activity, R.id.w1));
        // RAM, junk and the charge-saver suggestion; RAM and junk make two problems: orange
        assertEquals("3 items need attention", text(activity, R.id.w2));
        assertEquals(Color.parseColor("#ff9009"), colour(activity, R.id.vq));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The scan also posts a notification with id 100.
        assertNotNull(shadowOf(nm).getNotification(100));

        // Clicking w7 cleans everything. After another 7 s the title must read k8, w7 must be
        // hidden and the background must turn blue.
        activity.findViewById(R.id.w7).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(app.getString(R.string.k8), text(activity, R.id.w1));
        assertEquals(View.GONE, activity.findViewById(R.id.w7).getVisibility());
        assertEquals(Color.parseColor("#0977ff"), colour(activity, R.id.vq));
        // getOrPutBoolean with a default of false returns true only if the clean stored true for
        // that key.
        assertTrue(PreferenceStore.getOrPutBoolean(app, "JUNK_CLEAN", false));
        assertTrue(PreferenceStore.getOrPutBoolean(app, "RAM_CLEAN", false));
        assertTrue(PreferenceHelper.getBoolean(app, "_ChargeSaver_"));
        // The file is deleted off the test thread, so the test polls up to 50 times at 100 ms
        // intervals, 5 s in all, before asserting it is gone.
        for (int i = 0; i < 50 && junk.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(junk.exists());
        assertEquals(0, JunkManager.getInstance(app).getRamSize());

        // leaving hands the state to the dashboard
        Dashboard dashboard = new Dashboard();
        // Registering just around pause() captures only the event posted on leaving. Unregistering
        // afterwards keeps this subscriber out of later cases.
        EventBus.getDefault().register(dashboard);
        controller.pause();
        EventBus.getDefault().unregister(dashboard);
        assertEquals(Integer.valueOf(2), dashboard.level);
    }

    @Test
    public void oneProblemIsBlueAndNoneIsSafe() {
        // No package is made to run here, so with the charge saver preset on, the junk file is the
        // only problem left. One problem must read "1 items" on a blue background and hide uh.
        PreferenceHelper.setBoolean(app, "_ChargeSaver_", true);
        ScannerResult activity = scan().get();
        assertEquals("1 items need attention", text(activity, R.id.w2));
        assertEquals(Color.parseColor("#0977ff"), colour(activity, R.id.vq));
        assertEquals(View.GONE, activity.findViewById(R.id.uh).getVisibility());

        // With the junk file deleted too, the second scan finds nothing. The title reads k8, and
        // both the count and the junk row are hidden.
        junk.delete();
        activity = scan().get();
        assertEquals(app.getString(R.string.k8), text(activity, R.id.w1));
        assertEquals(View.GONE, activity.findViewById(R.id.w2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.w3).getVisibility());
        // no lock pattern is set yet: the app-lock alert shows
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ue).getVisibility());
        // The app-lock alert's text in uf is the k2 string.
        assertEquals(app.getString(R.string.k2), text(activity, R.id.uf));
    }

    @Test
    public void rowsOpenTheirFixesAndAFixedRowLeaves() {
        runningApp();
        ActivityController<ScannerResult> controller = scan();
        ScannerResult activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // Parallel arrays: clicking rows[i] must start targets[i] with codes[i]. A code of -1 is
        // what Activity.startActivity passes itself, so the ue row opens its screen without asking
        // for a result.
        int[] rows = {R.id.w4, R.id.w5, R.id.ue, R.id.w3};
        Class<?>[] targets = {NeicunAvtivity.class, BatteryCoolingActivity.class, SecurityPatternActivity.class,
                LajiFileActivity.class};
        int[] codes = {101, 2, -1, 102};
        ShadowActivity.IntentForResult junkCleaner = null;
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(targets[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(codes[i], started.requestCode);
            // After the loop this holds the last request, the one for LajiFileActivity, which the
            // rest of the case answers.
            junkCleaner = started;
        }
        assertEquals(app.getString(R.string.kq), junkCleaner.intent.getStringExtra("title"));
        // The default of true makes the assert fail unless the extra is present and set to false.
        assertFalse(junkCleaner.intent.getBooleanExtra("isSaomiao", true));

        // the junk cleaner reports success: back on the scan the junk row slides out
        controller.pause();
        // Pausing before the result and resuming after it follows the order of a real return from
        // another screen. RESULT_OK with no data is the success report.
        shadow.receiveResult(junkCleaner.intent, ScannerResult.RESULT_OK, null);
        controller.resume();
        // One second lets the junk row finish sliding out, while the RAM row w4 stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.w3).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.w4).getVisibility());

        // Clicking uh turns the charge saver on, and clicking g8 finishes the screen.
        activity.findViewById(R.id.uh).performClick();
        assertTrue(PreferenceHelper.getBoolean(app, "_ChargeSaver_"));
        activity.findViewById(R.id.g8).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingPromptCancelledStaysAwayForThisArea() {
        ScannerResult activity = scan().get();
        // The rating prompt uc shows after the first scan, and battery_permanent_cancel hides it.
        // A second scan in a new activity still keeps it hidden, so the choice outlives the
        // activity instance.
        View prompt = activity.findViewById(R.id.uc);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        activity.findViewById(R.id.battery_permanent_cancel).performClick();
        assertEquals(View.GONE, prompt.getVisibility());

        activity = scan().get();
        assertEquals(View.GONE, activity.findViewById(R.id.uc).getVisibility());
    }
}
