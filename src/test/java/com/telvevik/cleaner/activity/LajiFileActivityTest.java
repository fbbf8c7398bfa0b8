/*
 * Robolectric tests of the junk-file screen LajiFileActivity and the SuccessActivity it opens.
 * Each test writes files of known size under emulated external storage, starts the screen as the
 * dashboard does, and waits for the scan total. Then it taps rows in the temp, log or cache
 * adapters and presses clean. Assertions check which files survive, what JunkManager still lists,
 * the activity result code, and the "sizeJ" byte count handed to the result screen.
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
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.telvevik.cleaner.R;
import com.telvevik.mcleaner.manager.JunkManager;
import com.telvevik.mcleaner.util.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J7: the junk screen scans, cleans what is ticked and shows the size on the result screen. */
@RunWith(RobolectricTestRunner.class)
public class LajiFileActivityTest {
    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CleanerTestSupport.joinAppScan();
        // Every test file is written below this directory, where the screen's scan reads.
        root = Environment.getExternalStorageDirectory();
    }

    /** Started as the dashboard starts it; the screen scans first. */
    private LajiFileActivity startFromDashboard() throws Exception {
        // The title extra is filled from R.string.kq, the same way the dashboard starts the
        // screen.
        Intent intent = new Intent(app, LajiFileActivity.class).putExtra("title", app.getString(R.string.kq));
        final LajiFileActivity activity = Robolectric.buildActivity(LajiFileActivity.class, intent).setup().get();
        // totalText stays empty until the scan has filled it in, so the test blocks on that.
        CleanerTestSupport.waitFor(() -> activity.totalText.getText().length() > 0);
        return activity;
    }

    @Test
    public void cleansOnlyTheTickedJunkAndShowsItsSize() throws Exception {
        // The four files add up to 1000 + 2000 + 3000 + 4000 = 10000 bytes, the total expected
        // below.
        File temp = CleanerTestSupport.write(root, "Download/a.tmp", 1000);
        File apk = CleanerTestSupport.write(root, "Download/b.apk", 2000);
        File log = CleanerTestSupport.write(root, "logs/c.log", 3000);
        File cache = CleanerTestSupport.write(root, "Android/data/com.example.alpha/cache/d.dat", 4000);
        // Registers com.example.alpha as running; that is the package whose Android/data cache
        // folder holds d.dat.
        CleanerTestSupport.runApp(app, new ArrayList<ActivityManager.RunningAppProcessInfo>(), "com.example.alpha", "Alpha", 100,
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        LajiFileActivity activity = startFromDashboard();
        assertEquals(SizeFormatter.formatSize(10000, true), activity.totalText.getText().toString());

        // Rows start ticked, so these clicks untick the log and cache rows. The selection drops
        // from 10000 to 10000 - 3000 - 4000 = 3000 bytes.
        activity.logAdapter.getView(0, null, activity.logList).performClick();
        activity.cacheAdapter.getView(0, null, activity.cacheList).performClick();
        assertEquals(SizeFormatter.formatSize(3000, true), activity.selectedText.getText().toString());
        activity.findViewById(R.id.junk_button_clean).performClick();

        // Only the still-ticked temp and apk files are deleted. The unticked log and cache entries
        // stay in JunkManager's lists.
        assertFalse(temp.exists() || apk.exists());
        assertTrue(log.exists() && cache.exists());
        assertEquals(1, JunkManager.getInstance(app).getLogList().size());
        assertEquals(1, JunkManager.getInstance(app).getCacheList().size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), result.getComponent().getClassName());
        // sizeJ carries the bytes actually cleaned: 1000 + 2000 = 3000.
        assertEquals(3000, result.getLongExtra("sizeJ", 0));

        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, result).setup().get();
        // Idling the main looper lets SuccessActivity's posted view updates run before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The result screen splits the size into a number, formatted without unit, and a separate
        // unit label.
        assertEquals(SizeFormatter.formatSize(3000, false),
                ((TextView) success.findViewById(R.id.success_clean_size)).getText().toString());
        assertEquals(SizeFormatter.getUnit(3000),
                ((TextView) success.findViewById(R.id.success_clean_danwei)).getText().toString());
    }

    @Test
    public void anEmptyScanGoesStraightToTheResult() throws Exception {
        // With no files written the scan finds nothing, so the screen opens SuccessActivity
        // straight away and omits the sizeJ extra.
        LajiFileActivity activity = startFromDashboard();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(result.hasExtra("sizeJ"));
    }

    @Test
    public void withNothingTickedNothingIsCleaned() throws Exception {
        File temp = CleanerTestSupport.write(root, "Download/a.tmp", 1000);
        // the one-tap scan has just scanned and opens the screen without a new scan
        JunkManager.getInstance(app).scan();
        // isSaomiao false makes the screen use the scan just run rather than scan again.
        Intent intent = new Intent(app, LajiFileActivity.class).putExtra("title", app.getString(R.string.kq))
                .putExtra("isSaomiao", false);
        LajiFileActivity activity = Robolectric.buildActivity(LajiFileActivity.class, intent).setup().get();

        // Unticks the only junk row, leaving nothing selected.
        activity.tempAdapter.getView(0, null, activity.tempList).performClick();
        activity.findViewById(R.id.junk_button_clean).performClick();

        assertTrue(temp.exists());
        List<Intent> started = CleanerTestSupport.started(activity);
        // The started list is used as the failure message, so any screen that was opened by
        // mistake is shown.
        assertTrue(started.toString(), started.isEmpty());
    }
}
