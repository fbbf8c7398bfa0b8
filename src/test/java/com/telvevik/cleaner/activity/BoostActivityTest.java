/*
 * Exercises the boost screens against a shadow activity manager that records whose background
 * processes were killed. The first test launches HuojianActivity as a home-screen shortcut and
 * waits for its result dialog, then does the same for ShortGboostActivity's dialog text. The
 * second registers a launchable game and scans. It then adds the game through GBoostActivity's add
 * list and checks that the game is stored in the GameBoost table and shown in the grid. Tapping
 * the game must kill the background Notes app and start the game.
 */
package com.telvevik.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** J17: the rocket shortcut kills background apps and reports it; game boost adds and starts a game. */
@RunWith(RobolectricTestRunner.class)
public class BoostActivityTest {
    private Application app;
    private ShadowActivityManager activityManager;

    /**
     * Registers a package with only a name and label; setUp uses it for the Notes app that the
     * boosts are expected to kill.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Kept so the tests can read getBackgroundPackage, the last package passed to
        // killBackgroundProcesses.
        activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        install("com.example.notes", "Notes");
    }

    /**
     * Returns null until a dialog exists, so waitFor can poll for the result dialog to appear.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.short_clean_szie)).getText().toString();
    }

    @Test
    public void rocketShortcutKillsAndReports() throws Exception {
        // the home-screen shortcut CleanerUtil.init pins
        Intent shortcut = new Intent(app, HuojianActivity.class).setAction(Intent.ACTION_MAIN);
        Robolectric.buildActivity(HuojianActivity.class, shortcut).setup();
        // Polling with waitFor lets worker threads and delayed main-thread messages run until the
        // dialog is shown.
        CleanerTestSupport.waitFor(() -> dialogText() != null);
        assertEquals("com.example.notes", activityManager.getBackgroundPackage());
        assertTrue(dialogText(), dialogText().startsWith("Memory freed: "));

        Robolectric.buildActivity(ShortGboostActivity.class,
                new Intent(app, ShortGboostActivity.class).setAction(Intent.ACTION_MAIN)).setup();
        // Waits on the text itself because, until the new dialog shows, the latest dialog is still
        // the rocket one and dialogText() is already non-null.
        CleanerTestSupport.waitFor(() -> dialogText() != null && dialogText().startsWith("Games run faster by 3"));
    }

    @Test
    public void addedGameStartsAfterBoost() throws Exception {
        install("com.example.game", "Game");
        // A launcher intent for the game's package with a resolve info, so the game has a main
        // activity that the boost can start.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game");
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.game";
        launcher.activityInfo.name = "com.example.game.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
        // Scanning fills JunkManager with the installed apps that the add list offers.
        JunkManager.getInstance(app).scan();

        GBoostActivity activity = Robolectric.buildActivity(GBoostActivity.class,
                new Intent(app, GBoostActivity.class)).setup().get();
        GridLayout grid = activity.findViewById(R.id.gboost_grid);
        // With no game added, the grid holds one child, which opens the add list when clicked.
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).performClick();
        ListView apps = activity.findViewById(R.id.gboost_add_list);
        int game = -1;
        // Finds the game's row by package name rather than by position.
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if ("com.example.game".equals(((JunkInfo) apps.getAdapter().getItem(i)).packageName)) {
                game = i;
            }
        }
        // Clicking the row's rl_item view stores the game in the GameBoost table, which the
        // assertion reads back directly.
        apps.getAdapter().getView(game, null, apps).findViewById(R.id.rl_item).performClick();
        assertEquals(Arrays.asList("com.example.game"),
                CleanDBHelper.getInstance(app).queryAll(CleanDBHelper.TableType.GameBoost));

        // Back leaves the add list, and the grid is rebuilt with the game first and the add tile
        // last.
        activity.onBackPressed();
        assertEquals(2, grid.getChildCount());
        assertEquals("Game", ((TextView) grid.getChildAt(0).findViewById(R.id.gboost_item_name)).getText().toString());
        assertEquals("Add game", ((TextView) grid.getChildAt(1).findViewById(R.id.gboost_item_name)).getText().toString());
        grid.getChildAt(0).performClick();
        final org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        // The game starts only after the boost runs. The test polls with peek, which leaves the
        // intent in the queue for the next read.
        CleanerTestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals("com.example.game", shadow.getNextStartedActivity().getComponent().getPackageName());
        // The boost that ran before the launch killed Notes' background processes.
        assertEquals("com.example.notes", activityManager.getBackgroundPackage());
    }
}
