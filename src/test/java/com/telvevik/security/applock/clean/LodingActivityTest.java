/*
 * Resolves the app's launcher entry through the package manager and asserts that it is
 * LodingActivity. It then drives the main looper's clock by hand. At 2900 ms after the start
 * nothing may be started, and by 3100 ms SecurityActivity must have been started and the splash
 * must be finishing. A splash that is destroyed before the delay must start nothing, even 4 s
 * later.
 */
package com.telvevik.security.applock.clean;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: the launcher's splash opens the dashboard after 3 s and goes. */
@RunWith(RobolectricTestRunner.class)
public class LodingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the intent a home screen sends: MAIN with the LAUNCHER category, limited to this
     * package. The resolved class name is then set on it. If the manifest declared no launcher
     * activity, info would be null and this would throw.
     */
    private Intent launcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(app, info.activityInfo.name);
    }

    @Test
    public void splashOpensTheDashboardAfterThreeSeconds() {
        Intent intent = launcher();
        assertEquals(LodingActivity.class.getName(), intent.getComponent().getClassName());
        long start = SystemClock.uptimeMillis();
        LodingActivity splash = Robolectric.buildActivity(LodingActivity.class, intent).setup().get();
        // Subtracting the time already spent in setup places the check at 2900 ms after start, 100
        // ms before the 3 s mark, whatever setup cost.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900 - (SystemClock.uptimeMillis() - start)));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        // Another 200 ms brings the clock to 3100 ms, so the launch and the finish must both fall
        // between 2900 and 3100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(SecurityActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingEarlyOpensNothing() {
        ActivityController<LodingActivity> controller = Robolectric.buildActivity(LodingActivity.class, launcher()).setup();
        // Pausing, stopping and destroying the splash before its delay, then idling 4 s, checks
        // that the pending launch is dropped once the splash has gone.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
