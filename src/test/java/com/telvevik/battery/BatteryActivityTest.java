/*
 * Drives the battery dashboard under Robolectric. Readings go in as sticky battery broadcasts, the
 * screen is opened through the same implicit action the app uses, and results are read back as
 * text from its views. Further cases cover the battery icon view, the full-charge calendar fed by
 * the charge saver's database, the cooling screen's result flowing back into the shown
 * temperature, and the pull-up refresh. The main looper advances only when idle is called, so each
 * step that waits on posted work idles first.
 */
package com.telvevik.battery;

import static com.telvevik.battery.BatteryTestSupport.idle;
import static com.telvevik.battery.BatteryTestSupport.sendBattery;
import static com.telvevik.battery.BatteryTestSupport.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvevik.battery.stats.CalendarDay;
import com.telvevik.battery.widget.PullToRefreshScrollView;
import com.telvevik.cleaner.myview.FlakeView;
import com.telvevik.module.charge.saver.db.BatteryDbHelper;
import com.telvevik.module.charge.saver.service.BatteryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/** J21 the battery dashboard (stats, full-charge calendar) and J23 the cooling screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Opened the way SuccessActivity's battery button opens it: by the implicit action. */
    private BatteryActivity openDashboard() {
        Intent intent = new Intent("com.telvevik.security.applock.clean.battery");
        // Resolving first proves the manifest maps the action to BatteryActivity; the intent then
        // gets the resolved class name so Robolectric can build the activity from it.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(BatteryActivity.class.getName(), info.activityInfo.name);
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class,
                intent.setClassName(app, info.activityInfo.name)).setup().get();
        // Runs the tasks the activity posted while starting, so its views already show the current
        // readings.
        idle(0);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the view tree depth-first for any TextView whose text equals the given string
     * exactly.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void statsShowTheLevelVoltageAndTemperatureSent() {
        // Voltage is sent in millivolts and temperature in tenths of a degree, so 4123 is expected
        // as 4.1V and 312 as 31℃.
        sendBattery(app, 57, 0, 4123, 312);
        BatteryActivity activity = openDashboard();
        View root = activity.getWindow().getDecorView();

        assertEquals("31℃", text(root, AppResourceIds.id.ivy_battery_temperature));
        assertEquals("4.1V", text(root, AppResourceIds.id.ivy_battery_voltage));
        assertTrue(showsText(activity.findViewById(AppResourceIds.id.battery_view), "57"));
        // 57 % at the first estimate of 900 s per percent: 51300 s, 60 % of it for talk
        assertEquals("8 h 33 min", text(root, AppResourceIds.id.ivy_battery_talk));

        // A second broadcast must update the open screen without reopening it: 355 shows as 35℃
        // and 3987 mV as 4.0V.
        sendBattery(app, 56, 0, 3987, 355);
        assertEquals("35℃", text(root, AppResourceIds.id.ivy_battery_temperature));
        assertEquals("4.0V", text(root, AppResourceIds.id.ivy_battery_voltage));
        assertTrue(showsText(activity.findViewById(AppResourceIds.id.battery_view), "56"));
    }

    @Test
    public void theBatteryIconBuiltInCodeShowsTheLevelToo() {
        BatteryView plain = new BatteryView(app);
        plain.setBattery(45);
        assertTrue(showsText(plain, "45"));
        BatteryView styled = new BatteryView(app, null, 0);
        styled.setBattery(80);
        assertTrue(showsText(styled, "80"));
    }

    @Test
    public void aMonthOfTheNextYearIsPaddedWithItsOwnPreviousMonth() {
        com.telvevik.battery.widgets.CalendarBuilder builder = new com.telvevik.battery.widgets.CalendarBuilder(app);
        // Building a 2030 month first means the second call moves into a later year, whose padding
        // must still come from February 2031.
        builder.buildCalendarDays(2030, 1);
        // 1 March 2031 is a Saturday: six padding days, 23 to 28 February
        assertEquals(23, builder.buildCalendarDays(2031, 3).get(0).day);
    }

    @Test
    public void aFullChargeRecordedByTheChargeSaverMarksTodayInTheCalendar() throws Exception {
        // Builds the charge saver from the start intent the app itself issued, so it is running
        // when the next broadcast arrives.
        Robolectric.buildService(BatteryService.class, startedService(app, BatteryService.class)).create();
        // A full level on AC power is the reading the service is expected to record as a full
        // charge.
        sendBattery(app, 100, BatteryManager.BATTERY_PLUGGED_AC, 4350, 300);
        // the service records 5 s after a battery update, on a worker thread
        idle(5000);
        BatteryDbHelper db = new BatteryDbHelper(app);
        SQLiteDatabase sqlite = db.getWritableDatabase();
        // The write happens on a worker thread, so this polls up to 200 times at 25 ms, five
        // seconds in all, for a row under the key built from the current year and month.
        for (int i = 0; i < 200 && db.queryDates(sqlite, "full_" + db.getYear() + db.getMonth()).isEmpty(); i++) {
            Thread.sleep(25);
        }

        GridView grid = openDashboard().findViewById(AppResourceIds.id.battery_calendar_gridview);
        int today = 0;
        // A null convertView makes each cell inflate afresh, and its tag carries the CalendarDay
        // it shows.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            CalendarDay day = (CalendarDay) cell.getTag();
            if (day.isToday) {
                today++;
                assertTrue(day.fullCharged);
                ImageView mark = cell.findViewById(AppResourceIds.id.battery_calendar_item_tv_back);
                assertEquals(AppResourceIds.drawable.battery_today_full, shadowOf(mark.getDrawable()).getCreatedFromResId());
            } else {
                assertFalse(day.fullCharged);
            }
        }
        // Requiring exactly one today stops the loop above from passing when no cell is today.
        assertEquals(1, today);
    }

    @Test
    public void theCoolingTileCoolsAndTheDashboardShowsTheDrop() {
        sendBattery(app, 57, 0, 4123, 312);
        BatteryActivity dashboard = openDashboard();
        dashboard.findViewById(AppResourceIds.id.ivy_battery_cooling_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        // The dashboard later receives the cooling result under this same request code 2.
        assertEquals(2, started.requestCode);

        // frames come only as the clock moves, so the fan's 3 s can be watched
        ShadowChoreographer.setPaused(true);
        CoolingActivity cooling = Robolectric.buildActivity(CoolingActivity.class, started.intent).setup().get();
        View root = cooling.getWindow().getDecorView();
        // Half a second in, well before the fan's 3 s end, the flake view should already hold five
        // flakes.
        idle(500);
        // the snow falls while the fan turns
        ViewGroup flakes = cooling.findViewById(AppResourceIds.id.ivy_battery_cooling_flake_content);
        assertEquals(5, ((FlakeView) flakes.getChildAt(0)).getNumFlakes());
        // Another 3.5 s brings the total to 4 s, past the fan's 3 s, so the finished state must be
        // showing.
        idle(3500);
        View done = cooling.findViewById(AppResourceIds.id.ivy_battery_cooling_complete);
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(cooling.getString(AppResourceIds.string.battery_cooling_end), text(root, AppResourceIds.id.ivy_battery_cooling_state));
        // The drop is not fixed but must lie between 1 and 4 degrees, and the result extra must
        // carry that same number.
        int degrees = Integer.parseInt(text(root, AppResourceIds.id.ivy_battery_cooling_temp));
        assertTrue(degrees >= 1 && degrees <= 4);

        done.performClick();
        assertTrue(cooling.isFinishing());
        assertEquals(2, shadowOf(cooling).getResultCode());
        Intent result = shadowOf(cooling).getResultIntent();
        assertEquals(degrees, result.getIntExtra("_cooling_", -1));
        // Hands the result back the way the system would, then idles 800 ms for the dashboard to
        // update; a drop of 3 would turn 31℃ into 28℃.
        shadowOf(dashboard).receiveResult(started.intent, 2, result);
        idle(800);
        assertEquals((31 - degrees) + "℃", text(dashboard.getWindow().getDecorView(), AppResourceIds.id.ivy_battery_temperature));
    }

    @Test
    public void pullingUpAtTheEndShowsTheRefreshUntilItIsDone() {
        BatteryActivity activity = openDashboard();
        PullToRefreshScrollView pull = activity.findViewById(AppResourceIds.id.ivy_battery_first_page_scrollview);
        ScrollView scroll = (ScrollView) pull.getChildAt(0);
        View progress = pull.getChildAt(1);
        // Scrolls the inner ScrollView to its end first, since the pull-up is expected to start
        // only when nothing is left to scroll.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // A down at y 400 followed by moves to 300 and 50 drags the finger 350 px upward, with
        // events 50 ms apart on the uptime clock.
        float[] ys = {400, 300, 50, 50};
        for (int i = 0; i < actions.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The progress view must stay up until the refresh is done, which should happen within 500
        // ms of idling.
        idle(500);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
