/*
 * Robolectric tests of the memory-boost screen NeicunAvtivity, run with
 * CleanerTestSupport.ProcessMemoryShadow installed. setUp asks for three running apps at cached
 * importance and puts com.example.gamma on the RAM white list. start() builds the screen and waits
 * for ramAdapter, and tap() clicks a package's row to tick or untick it. After clean, the tests
 * read the surviving apps from JunkManager's junk list, the killed package from the
 * ActivityManager shadow, and the freed memory from the "sizeR" extra.
 */
package com.telvevik.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.telvevik.cleaner.R;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J8: memory boost kills the ticked running apps, leaves the white list alone, reports the memory. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanerTestSupport.ProcessMemoryShadow.class)
public class NeicunAvtivityTest {
    /**
     * Cached importance is passed to runApps so all three apps are set up as background processes.
     */
    private static final int BACKGROUND = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CleanerTestSupport.joinAppScan();
        CleanerTestSupport.runApps(app, BACKGROUND, 3);
        // Gamma is white-listed before any screen opens, so every test expects it to survive a
        // boost.
        CleanDBHelper.getInstance(app).insert(CleanDBHelper.TableType.Ram, "com.example.gamma");
    }

    /** Started as the dashboard starts it; the screen scans the running apps first. */
    private NeicunAvtivity start() throws Exception {
        final NeicunAvtivity activity = Robolectric.buildActivity(NeicunAvtivity.class,
                new Intent(app, NeicunAvtivity.class)).setup().get();
        // ramAdapter stays null until the screen has scanned the running apps, so waiting on it
        // means the list is ready.
        CleanerTestSupport.waitFor(() -> activity.ramAdapter != null);
        return activity;
    }

    /**
     * Clicks every row whose package matches, so a package listed twice is clicked twice and an
     * unknown package is clicked not at all.
     */
    private static void tap(NeicunAvtivity activity, String pkg) {
        ListView list = activity.ramList;
        for (int i = 0; i < activity.ramAdapter.getCount(); i++) {
            if (pkg.equals(activity.ramAdapter.getItem(i).packageName)) {
                activity.ramAdapter.getView(i, null, list).performClick();
            }
        }
    }

    /**
     * Gathers the package names still in JunkManager's junk list, which the tests read as the apps
     * left running after a boost.
     */
    private static List<String> running(Application app) {
        List<String> packages = new ArrayList<String>();
        for (JunkInfo info : JunkManager.getInstance(app).getJunkList()) {
            packages.add(info.packageName);
        }
        return packages;
    }

    @Test
    public void boostKillsOnlyTheTickedAppsAndShowsTheMemoryFreed() throws Exception {
        NeicunAvtivity activity = start();
        // All three apps are listed, the white-listed Gamma included.
        assertEquals(3, activity.ramAdapter.getCount());
        // unticking a ticked row offers the white list; the user declines
        tap(activity, "com.example.beta");
        // The user cancels the white-list offer, so Beta simply stays unticked.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick();
        activity.findViewById(R.id.junk_button_clean).performClick();

        ActivityManager am = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
        // The ActivityManager shadow reports the last package passed to killBackgroundProcesses,
        // and that must be Alpha.
        assertEquals("com.example.alpha", shadowOf(am).getBackgroundPackage());
        List<String> left = running(app);
        assertFalse(left.contains("com.example.alpha"));
        assertTrue(left.contains("com.example.beta") && left.contains("com.example.gamma"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), result.getComponent().getClassName());
        // Only Alpha was killed, so sizeR holds its share alone: 100 * 1024 = 102400.
        assertEquals(100 * 1024L, result.getLongExtra("sizeR", 0));
    }

    @Test
    public void anAppAddedToTheWhiteListIsLeftRunning() throws Exception {
        NeicunAvtivity activity = start();
        tap(activity, "com.example.alpha");
        // OK accepts the offer and writes Alpha into the Ram table.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(CleanDBHelper.getInstance(app).queryAll(CleanDBHelper.TableType.Ram).contains("com.example.alpha"));
        // ticked again by mistake: the white list still keeps it alive
        tap(activity, "com.example.alpha");
        activity.findViewById(R.id.junk_button_clean).performClick();

        List<String> left = running(app);
        assertTrue(left.contains("com.example.alpha") && left.contains("com.example.gamma"));
        // Beta was ticked and not white-listed, so it is the only app killed; Gamma and Alpha are
        // both kept by the white list.
        assertFalse(left.contains("com.example.beta"));
    }

    @Test
    public void withNothingTickedNothingIsKilled() throws Exception {
        NeicunAvtivity activity = start();
        // Unticks both non-white-listed apps; Gamma is white-listed, so nothing is left to kill.
        tap(activity, "com.example.alpha");
        tap(activity, "com.example.beta");
        activity.findViewById(R.id.junk_button_clean).performClick();
        // All three apps remain, and no result screen is opened.
        assertEquals(3, running(app).size());
        assertTrue(CleanerTestSupport.started(activity).isEmpty());
    }
}
