/*
 * Opens SecurityActivity as the splash does and then runs the looper's pending work. From there it
 * checks the score and its colour, the junk and RAM sizes, and the screen each button and drawer
 * row starts. It also covers the settings round trip through startActivityForResult, the
 * charge-saver guide, and the order in which back closes things. A junk file and preferences set
 * within a case carry into later open() calls in that case, so successive opens show the score
 * moving as tasks are done or undone. Any JunkScan thread left from an earlier case is joined
 * first.
 */
package com.telvevik.security.applock.clean;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevik.battery.BatteryCleanActivity;
import com.telvevik.call.activity.CallActivity;
import com.telvevik.cleaner.activity.AppActivity;
import com.telvevik.cleaner.activity.BatteryCoolingActivity;
import com.telvevik.cleaner.activity.DeepActivity;
import com.telvevik.cleaner.activity.FileActivity;
import com.telvevik.cleaner.activity.GBoostActivity;
import com.telvevik.cleaner.activity.LajiFileActivity;
import com.telvevik.cleaner.activity.NeicunAvtivity;
import com.telvevik.cleaner.activity.NotifiYindaoActivity;
import com.telvevik.cleaner.activity.PhotoActivity;
import com.telvevik.cleaner.activity.PrivacyActivity;
import com.telvevik.cleaner.model.FunctionItem;
import com.telvevik.manager.SecurityPatternActivity;
import com.telvevik.mcleaner.manager.JunkManager;
import com.telvevik.mcleaner.util.SizeFormatter;
import com.telvevik.module.charge.saver.Util.PreferenceHelper;
import com.telvevik.qrscanner.activity.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import security.telvevik.com.commonlib.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the dashboard's score and sizes, its buttons and drawer rows, the charge-saver guide and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void scanEnded() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("JunkScan".equals(thread.getName())) {
                thread.join();
            }
        }
    }

    /** As the splash opens it. */
    private ActivityController<SecurityActivity> open() {
        ActivityController<SecurityActivity> controller = Robolectric.buildActivity(SecurityActivity.class,
                new Intent(app, SecurityActivity.class)).setup();
        // idle() runs every message already due on the main looper without moving the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(SecurityActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Compares the score text in ji, and the ColorDrawable behind jh, with a colour resource
     * resolved through ContextCompat.
     */
    private void assertScore(SecurityActivity activity, String score, int colour) {
        assertEquals(score, text(activity, R.id.ji));
        assertEquals(ContextCompat.getColor(app, colour),
                ((ColorDrawable) activity.findViewById(R.id.jh).getBackground()).getColor());
    }

    @Test
    public void scoreCountsWhatIsDone() throws Exception {
        // nothing to clean: 40 + junk + RAM + virus + usage access
        SecurityActivity activity = open().get();
        // With nothing to clean, the score is 80 on colour a0.
        assertScore(activity, "80", R.color.a0);

        // The 4096-byte junk file, found by the scan before the reopen, drops the score from 80 to
        // 70 and switches the colour to z. jk shows the formatted 4096 bytes and jm shows zero
        // RAM.
        File junk = new File(Environment.getExternalStorageDirectory(), "Download/old.tmp");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        JunkManager.getInstance(app).scan();
        ActivityController<SecurityActivity> controller = open();
        activity = controller.get();
        assertEquals(SizeFormatter.formatSize(4096, true), text(activity, R.id.jk));
        assertEquals(SizeFormatter.formatSize(0, true), text(activity, R.id.jm));
        assertScore(activity, "70", R.color.z);

        // Marking three tasks done and then pausing and resuming makes the same activity show 100
        // on colour a0, so the score is re-read on resume.
        PreferenceStore.put(app, "CPU_COOLING", true);
        PreferenceStore.put(app, "BATTERY_CLEAN", true);
        PreferenceStore.put(app, "JUNK_CLEAN", true);
        controller.pause().resume();
        assertScore(activity, "100", R.color.a0);

        // a fresh start forgets the tasks done
        activity = open().get();
        // Opening again gives 70 on colour z, because the junk file is still there.
        assertScore(activity, "70", R.color.z);
    }

    @Test
    public void buttonsAndDrawerRowsOpenTheirScreens() {
        SecurityActivity activity = open().get();
        // Parallel arrays: clicking buttons[i] must start screens[i]. Pairs of buttons share a
        // screen: jp and ji open ScannerResult, jq and jk the junk cleaner, and jr and jm the RAM
        // screen.
        int[] buttons = {R.id.jp, R.id.ji, R.id.jq, R.id.jk, R.id.jr, R.id.jm, R.id.js, R.id.jt, R.id.ul};
        Class<?>[] screens = {ScannerResult.class, ScannerResult.class, LajiFileActivity.class, LajiFileActivity.class,
                NeicunAvtivity.class, NeicunAvtivity.class, BatteryCleanActivity.class, SecurityPatternActivity.class,
                ScanActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // The drawer list is reached through the MyFrameLayout at g2, and it must hold exactly 17
        // rows.
        ListView list = ((MyFrameLayout) activity.findViewById(R.id.g2)).getListView();
        ListAdapter rows = list.getAdapter();
        assertEquals(17, rows.getCount());
        // targets[i] is the screen that row i must start. null means the row starts nothing, and
        // the assert compares names or nulls, so both cases share one check.
        Class<?>[] targets = {null, LajiFileActivity.class, NeicunAvtivity.class, BatteryCleanActivity.class,
                SecurityPatternActivity.class, DeepActivity.class, NotifiYindaoActivity.class, BatteryCoolingActivity.class,
                AppActivity.class, PhotoActivity.class, FileActivity.class, GBoostActivity.class, CallActivity.class,
                PrivacyActivity.class, ScannerResult.class, SecuritySettings.class, null};
        for (int i = 0; i < targets.length; i++) {
            rows.getView(i, null, list).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(targets[i] == null ? null : targets[i].getName(),
                    started == null ? null : started.getComponent().getClassName());
            // Row 1 must pass the kq title to the junk cleaner, and row 4 must set is_main. Its
            // default of false means that a missing extra fails.
            if (i == 1) {
                assertEquals(app.getString(R.string.kq), started.getStringExtra("title"));
            } else if (i == 4) {
                assertTrue(started.getBooleanExtra("is_main", false));
            }
        }
        // row 0 is the charge-saver switch; the last row rates the app, but there is no store here
        assertTrue(PreferenceHelper.getBoolean(app, "_ChargeSaver_"));
        assertEquals(app.getString(R.string.el), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChargeSaverChangeInSettingsShowsInTheDrawer() {
        SecurityActivity activity = open().get();
        ListView list = ((MyFrameLayout) activity.findViewById(R.id.g2)).getListView();
        // Row 0's checked state is saved first, so the test works whichever way the charge saver
        // starts.
        boolean before = ((FunctionItem) list.getAdapter().getItem(0)).checked;
        list.getAdapter().getView(15, null, list).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        // Android hands a result back only to a request code of 0 or more
        assertEquals(1, forResult.requestCode);
        Intent started = forResult.intent;
        // The settings screen is built from the very intent the drawer sent. Clicking ky toggles
        // the charge saver. Even a RESULT_CANCELED answer must make drawer row 0 and the stored
        // preference follow the new state, so the list is looked up again after the result.
        SecuritySettings settings = Robolectric.buildActivity(SecuritySettings.class, started).setup().get();
        settings.findViewById(R.id.ky).performClick();
        settings.finish();
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        list = ((MyFrameLayout) activity.findViewById(R.id.g2)).getListView();
        assertEquals(!before, ((FunctionItem) list.getAdapter().getItem(0)).checked);
        assertEquals(!before, PreferenceHelper.getBoolean(app, "_ChargeSaver_"));
    }

    @Test
    public void guideAcceptTurnsTheChargeSaverOnOnce() {
        // The guide lp shows on the first open. Accepting it with lr hides it, switches the charge
        // saver on and ticks drawer row 0. A second open keeps the guide hidden, so acceptance is
        // stored.
        SecurityActivity activity = open().get();
        View guide = activity.findViewById(R.id.lp);
        assertEquals(View.VISIBLE, guide.getVisibility());
        activity.findViewById(R.id.lr).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertTrue(PreferenceHelper.getBoolean(app, "_ChargeSaver_"));
        ListView list = ((MyFrameLayout) activity.findViewById(R.id.g2)).getListView();
        assertTrue(((FunctionItem) list.getAdapter().getItem(0)).checked);

        assertEquals(View.GONE, open().get().findViewById(R.id.lp).getVisibility());
    }

    /** The drawer slides as the screen is drawn; Robolectric draws no frames, so the test draws them. */
    private static void settle(SecurityActivity activity) {
        // A 1 by 1 canvas is enough, because only the draw pass matters. Ten rounds of 100 ms,
        // each with a draw, give the slide one second of frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void backClosesTheGuideThenTheDrawerThenAsksBeforeExit() {
        SecurityActivity activity = open().get();
        // The first back press only hides the guide.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.lp).getVisibility());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.g1);
        // g8 opens the drawer from the start edge. The next back press closes it, with a settle
        // after each step so the slide completes.
        activity.findViewById(R.id.g8).performClick();
        settle(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Once the guide and the drawer are closed, back shows a dialog. k8 dismisses it and keeps
        // the activity, and on the next back press k9 finishes the activity.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.k8).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.k9).performClick();
        assertTrue(activity.isFinishing());
    }
}
