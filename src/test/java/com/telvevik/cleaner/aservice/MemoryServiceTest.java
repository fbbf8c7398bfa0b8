/*
 * Robolectric tests for the floating memory ball and its panel. The first test turns the float
 * switch in SecuritySettings off and on, creates MemoryService from the intent that switch
 * started, finds the single FloatStateView it added to the window manager, checks that a drag
 * opens nothing while a click opens FloatActivity, and that a click on the wave frees memory
 * before switching off removes the ball. Memory figures set on ShadowActivityManager drive the
 * wave's percentage before and after cleaning. The second test pauses the choreographer so it can
 * show that a destroyed panel's wave stops moving.
 */
package com.telvevik.cleaner.aservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.telvevik.cleaner.R;
import com.telvevik.cleaner.activity.FloatActivity;
import com.telvevik.cleaner.myview.FloatStateView;
import com.telvevik.cleaner.myview.WaveProgress;
import com.telvevik.cleaner.presenter.FloatWindowManager;
import com.telvevik.security.applock.clean.SecuritySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;

/** J16: the float setting's service shows the memory ball; a tap opens the panel, whose wave frees memory. */
@RunWith(RobolectricTestRunner.class)
public class MemoryServiceTest {

    /**
     * The panel reads these figures; total 1000 with 300 available means 700 used, which the wave
     * shows as 70.
     */
    private static void memory(ActivityManager am, long total, long avail) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = avail;
        ((ShadowActivityManager) shadowOf(am)).setMemoryInfo(info);
    }

    /**
     * Polls a condition with a 10-second wall-clock limit; each round sleeps 20 ms in real time so
     * background threads can progress, then advances the main looper 50 ms to run what they posted
     * and move animation time. Fails with "timed out" when the limit passes.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    @Test
    public void ballShowsMemoryOpensThePanelAndGoes() throws Exception {
        // FloatWindowManager keeps a static singleton, so clearing its instance field makes this
        // test build a fresh one rather than reuse state left by another test in the same process.
        Field instance = FloatWindowManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        memory(am, 1000, 300);
        // An installed package gives the memory clean something to kill; the later
        // getBackgroundPackage check names it.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));

        // SecuritySettings' float switch (on by default): off, then on again
        SecuritySettings settings = Robolectric.buildActivity(SecuritySettings.class,
                new Intent(app, SecuritySettings.class)).setup().get();
        // The first click turns the switch off; discarding the recorded stop and starts leaves the
        // second click's start intent as the next started service.
        settings.findViewById(R.id.l2).performClick();
        shadowOf(app).getNextStoppedService();
        shadowOf(app).clearStartedServices();
        settings.findViewById(R.id.l2).performClick();
        // The shadow only records the start; building the service from that intent and calling
        // create is what runs onCreate and adds the ball.
        ServiceController<MemoryService> service = Robolectric.buildService(MemoryService.class,
                shadowOf(app).getNextStartedService()).create();
        shadowOf(Looper.getMainLooper()).idle();
        FloatStateView shown = null;
        // The assertion inside fails if a second FloatStateView is found; if none is, ball stays
        // null and the touch loop throws NullPointerException.
        for (View view : windows.getViews()) {
            if (view instanceof FloatStateView) {
                assertEquals(null, shown);
                shown = (FloatStateView) view;
            }
        }
        final FloatStateView ball = shown;

        // dragged down the screen (the window follows the finger), the ball opens nothing
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Raw positions move down 200 px per event (y 10, 210, 410) while offsetLocation pulls
            // local coordinates back to (10, 10) each time, as when the window follows the finger:
            // a 400 px drag with no movement inside the view.
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], 10 + i, 10 + i * 200, 0);
            event.offsetLocation(-i, -i * 200);
            ball.dispatchTouchEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A drag must not count as a tap, so no activity start may have been recorded.
        assertNull(shadowOf(app).getNextStartedActivity());

        ball.performClick();
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatActivity.class.getName(), panel.getComponent().getClassName());
        FloatActivity activity = Robolectric.buildActivity(FloatActivity.class, panel).setup().get();
        final WaveProgress wave = activity.findViewById(R.id.water_memory);
        // 70 is the used share from the 300-of-1000 figures set earlier.
        assertEquals(70, wave.getProgress());
        // New figures, 800 of 1000 free, make the used share 20%, the value the wave must end at
        // after the click.
        memory(am, 1000, 800);
        wave.performClick();
        // counts down to 0, then up to the new 20%
        waitFor(() -> wave.getProgress() < 10);
        waitFor(() -> wave.getProgress() == 20);
        // The clean must have asked the activity manager to kill the installed package's
        // background processes.
        assertEquals("com.example.game", ((ShadowActivityManager) shadowOf(am)).getBackgroundPackage());

        // switched off
        settings.findViewById(R.id.l2).performClick();
        // Switching off must stop MemoryService itself, not some other service.
        assertEquals(MemoryService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The shadow only records the stop; destroying the controller runs onDestroy, which must
        // take the ball out of the window manager.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(windows.getViews().contains(ball));
    }

    @Test
    public void theWaveOfAClosedPanelStops() {
        // frames come only as the clock moves, so the wave can be watched
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<FloatActivity> panel = Robolectric.buildActivity(FloatActivity.class,
                new Intent(app, FloatActivity.class)).setup();
        WaveProgress wave = panel.get().findViewById(R.id.water_memory);
        panel.pause().stop().destroy();
        // The shift is read after destroy; 300 ms of clock must leave it exactly equal (delta 0),
        // so nothing keeps animating the wave.
        float shift = wave.getWaveShiftRatio();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(shift, wave.getWaveShiftRatio(), 0f);
        // built in code with a style, a wave is as ready
        new WaveProgress(app, null, 0).setWaveSpeed(500);
    }
}
