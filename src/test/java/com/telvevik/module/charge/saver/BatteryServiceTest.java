/*
 * Creates BatteryService from the start intent that BatteryTestSupport builds and feeds it battery
 * states through sendBattery plus power and screen broadcasts. With the "_ChargeSaver_" switch on,
 * plugging in with the screen interactive adds a charging screen. Its text updates on unplug, and
 * it goes when the screen turns off. With the switch off no screen comes, but a charge from
 * plug-in to unplug is still written to the month's history table. Further tests check the
 * discharge estimate after a charge and that the screen's views draw and schedule frames as
 * expected.
 */
package com.telvevik.module.charge.saver;

import static com.telvevik.battery.BatteryTestSupport.idle;
import static com.telvevik.battery.BatteryTestSupport.sendBattery;
import static com.telvevik.battery.BatteryTestSupport.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvevik.module.charge.saver.Util.PreferenceHelper;
import com.telvevik.module.charge.saver.Util.WidgetContainer;
import com.telvevik.module.charge.saver.db.BatteryDbHelper;
import com.telvevik.module.charge.saver.service.BatteryService;
import com.telvevik.module.charge.saver.view.ADLabel;
import com.telvevik.module.charge.saver.view.BatteryChargeView;
import com.telvevik.module.charge.saver.view.BatteryView;
import com.telvevik.module.charge.saver.view.ChargeWaveProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J24: the charge saver shows its charging screen while the phone charges with the screen on. */
@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

    /**
     * The charging screen is the window wrapped in a WidgetContainer, with the BatteryView as its
     * first child; null means no such window exists.
     */
    private static BatteryView chargeScreen(Context context) {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof WidgetContainer) {
                return (BatteryView) ((ViewGroup) view).getChildAt(0);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theChargingScreenComesOnPowerConnectedWithTheScreenOn() {
        Application app = RuntimeEnvironment.getApplication();
        // the charging screen switch of the settings
        PreferenceHelper.setBoolean(app, "_ChargeSaver_", true);
        BatteryService service = Robolectric.buildService(BatteryService.class,
                startedService(app, BatteryService.class)).create().get();
        // Plug type 0 is unplugged, so the service must add no window.
        sendBattery(app, 40, 0, 3900, 300);
        assertNull(chargeScreen(service));

        sendBattery(app, 40, BatteryManager.BATTERY_PLUGGED_AC, 4200, 300);
        // The battery state is sent before the broadcast so the screen shows the new level when it
        // is built.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        BatteryView screen = chargeScreen(service);
        // The level shows as a percentage, and charging_1 is the text shown while charging.
        assertEquals("40%", text(screen, AppResources.IdRes.ivy_battery_charge_saver_charging_level));
        assertEquals(app.getString(AppResources.StringRes.charging_1),
                text(screen, AppResources.IdRes.ivy_battery_charge_saver_charging_left));

        // unplugged: the screen tells it no longer charges, and goes when the screen turns off
        sendBattery(app, 41, 0, 4100, 300);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle(0);
        // The same view object is read again: the screen stays after unplugging and only changes
        // its texts.
        assertEquals("41%", text(screen, AppResources.IdRes.ivy_battery_charge_saver_charging_level));
        assertEquals(app.getString(AppResources.StringRes.charging_2),
                text(screen, AppResources.IdRes.ivy_battery_charge_saver_charging_left));
        // The power manager is set to not interactive before the SCREEN_OFF broadcast, so the
        // service sees the same state whichever it checks; 100 ms later the window is gone.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertNull(chargeScreen(service));
    }

    @Test
    public void withTheSwitchOffNoScreenComesButTheChargeIsRecordedFromThePlugIn() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.setBoolean(app, "_ChargeSaver_", false);
        BatteryService service = Robolectric.buildService(BatteryService.class,
                startedService(app, BatteryService.class)).create().get();
        // discharging for a while before the plug goes in
        sendBattery(app, 30, 0, 3800, 300);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        sendBattery(app, 29, 0, 3800, 300);

        // USB plug-in at 35 and unplug at 60 mark the charge recorded below.
        sendBattery(app, 35, BatteryManager.BATTERY_PLUGGED_USB, 4000, 300);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        assertNull(chargeScreen(service));
        sendBattery(app, 60, BatteryManager.BATTERY_PLUGGED_USB, 4100, 300);
        sendBattery(app, 60, 0, 4100, 300);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle(0);

        BatteryDbHelper db = new BatteryDbHelper(app);
        SQLiteDatabase sqlite = db.getReadableDatabase();
        // The table name joins the current year and month. rowid DESC puts the newest row first.
        Cursor rows = sqlite.query("charge_history_" + db.getYear() + db.getMonth(),
                new String[]{"charge_start_level", "charge_end_level"}, null, null, null, null, "rowid DESC");
        rows.moveToFirst();
        // The start level is the one at plug-in, 35, not the 29 seen just before.
        assertEquals(35, rows.getInt(0));
        assertEquals(60, rows.getInt(1));
        rows.close();
    }

    @Test
    public void afterAChargeTheDischargeEstimateFollowsTheNextStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.setBoolean(app, "_ChargeSaver_", false);
        BatteryService service = Robolectric.buildService(BatteryService.class,
                startedService(app, BatteryService.class)).create().get();
        // A short charge from 50 to 53 and an unplug at 53 come before the timed step.
        sendBattery(app, 50, 0, 3900, 300);
        sendBattery(app, 53, BatteryManager.BATTERY_PLUGGED_AC, 4200, 300);
        sendBattery(app, 53, 0, 4100, 300);
        // Real time is slept here, not looper time, so the drop from 53 to 52 spans more than a
        // second of clock time.
        Thread.sleep(1100);
        sendBattery(app, 52, 0, 4100, 300);
        // one percent in about a second halves the first guess of 900 s per percent
        assertTrue(service.status.getRemainingDischargeTime() < 900 * 52);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theScreensViewsDrawWithNoTextOrPatternSet() {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        int exactly = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        // A null attribute set makes the label fall back to its default colour and size.
        ADLabel label = new ADLabel(app, null);
        label.measure(exactly, exactly);
        label.layout(0, 0, 200, 200);
        label.draw(new Canvas(bitmap));
        // the corner triangle in its default colour
        assertEquals(Color.parseColor("#FF4081"), bitmap.getPixel(5, 5));

        ChargeWaveProgressView wave = new ChargeWaveProgressView(app, null);
        wave.measure(exactly, exactly);
        wave.layout(0, 0, 200, 200);
        // The wave view is only drawn; this passes when drawing with no text or pattern set does
        // not throw.
        wave.draw(new Canvas(bitmap));
    }

    @Test
    public void aRedrawWhileAFrameIsPendingRunsNoSecondBubbleLoop() {
        final int[] frames = {0};
        // invalidate is overridden to count calls instead of scheduling redraws, so each count is
        // one requested frame.
        BatteryChargeView bar = new BatteryChargeView(RuntimeEnvironment.getApplication()) {
            @Override
            public void invalidate() {
                frames[0]++;
            }
        };
        int exactly = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        bar.measure(exactly, exactly);
        // Laid out at its own measured height, so the bar's size follows its measure pass.
        bar.layout(0, 0, 200, bar.getMeasuredHeight());
        bar.setLevel(50);
        bar.setBubbles(true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        idle(20);
        // The second draw comes 20 ms after the first, while the first frame request may still be
        // pending.
        bar.draw(canvas);
        frames[0] = 0;
        idle(200);
        // After the count is reset, 200 ms of looper time brings exactly one invalidate, so the
        // second draw started no second loop.
        assertEquals(1, frames[0]);
    }
}
