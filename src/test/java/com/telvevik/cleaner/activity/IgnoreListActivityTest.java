/*
 * Robolectric tests of the RAM white-list screen, IgnoreListAvtivity, and the screen that adds to
 * it, IgnoreListAddActivity. setUp asks CleanerTestSupport for three running apps at cached
 * importance and stores com.example.gamma in the Ram table before JunkManager scans. As a result,
 * the white list starts with one row and the add screen with the other two. Tests tap row check
 * icons through tapCheck, then compare adapter counts with the table read back by ram(). The
 * second test starts the add screen from the intent the white list fired, then hands its result
 * back with receiveResult.
 */
package com.telvevik.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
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

import java.time.Duration;
import java.util.List;

/** J18: the RAM white list shows, removes and (with search) adds running apps. */
@RunWith(RobolectricTestRunner.class)
public class IgnoreListActivityTest {
    /**
     * Cached importance, the lowest class of running process, is passed to runApps for all three
     * apps.
     */
    private static final int BACKGROUND = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CleanerTestSupport.joinAppScan();
        CleanerTestSupport.runApps(app, BACKGROUND, 3);
        // Stored before the scan, so Gamma is the white list's only row and Alpha and Beta are
        // left for the add screen.
        CleanDBHelper.getInstance(app).insert(CleanDBHelper.TableType.Ram, "com.example.gamma");
        JunkManager.getInstance(app).scan();
    }

    /**
     * Reads every package name in the Ram table, the store that both screens write through to.
     */
    private static List<String> ram(Application app) {
        return CleanDBHelper.getInstance(app).queryAll(CleanDBHelper.TableType.Ram);
    }

    /**
     * getView with no convert view builds a fresh row for the position, and clicking its iv_check
     * runs whatever listener the adapter set on it. The row is returned so callers can inspect
     * views the click changed.
     */
    private static View tapCheck(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.iv_check).performClick();
        return row;
    }

    @Test
    public void removingAnAppFromTheWhiteList() {
        IgnoreListAvtivity activity = Robolectric.buildActivity(IgnoreListAvtivity.class,
                new Intent(app, IgnoreListAvtivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.list_si);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Gamma", ((JunkInfo) list.getAdapter().getItem(0)).label);
        // Tapping Gamma's check shows the row's tv_zhuangtai label.
        assertEquals(View.VISIBLE, tapCheck(list, 0).findViewById(R.id.tv_zhuangtai).getVisibility());

        // The removal reaches the database, and the adapter drops from one row to zero.
        assertFalse(ram(app).contains("com.example.gamma"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void addingAnAppFoundBySearch() {
        IgnoreListAvtivity ignore = Robolectric.buildActivity(IgnoreListAvtivity.class,
                new Intent(app, IgnoreListAvtivity.class)).setup().get();
        // title_right opens the add screen, and the intent it started is reused so the add screen
        // gets the same extras.
        ignore.findViewById(R.id.title_right).performClick();
        Intent addIntent = shadowOf(ignore).getNextStartedActivity();
        IgnoreListAddActivity add = Robolectric.buildActivity(IgnoreListAddActivity.class, addIntent).setup().get();
        ListView list = add.findViewById(R.id.list_si);
        assertEquals(2, list.getAdapter().getCount());

        // title_right on the add screen opens search; advancing the main looper two seconds lets
        // delayed work the click posted run before text is typed.
        add.findViewById(R.id.title_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // "Bet" matches only Beta, so the filtered list has one row.
        add.searchEdit.setText("Bet");
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        tapCheck(list, 0);
        // Ticking a search result writes it to the Ram table straight away.
        assertTrue(ram(app).contains("com.example.beta"));

        // leaving search lists the apps still off the white list, once each
        add.findViewById(R.id.clear).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Beta is now white-listed, so only Alpha remains, and it is listed once.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Alpha", ((JunkInfo) list.getAdapter().getItem(0)).label);

        // The back press sets a result, which is delivered to the white-list screen by hand with
        // receiveResult.
        add.onBackPressed();
        shadowOf(ignore).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        // The reloaded white list shows Gamma and Beta.
        assertEquals(2, ((ListView) ignore.findViewById(R.id.list_si)).getAdapter().getCount());
    }
}
