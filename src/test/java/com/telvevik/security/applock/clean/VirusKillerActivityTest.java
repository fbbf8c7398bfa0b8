/*
 * Runs the virus scan against Robolectric's looper clock. One test lets the scan pass its 3 s wait
 * and follows it to the result page; the other closes the scan during the wait. Both first set the
 * "VIRUS" flag to false in PreferenceStore, so reading true afterwards can only come from the
 * scan.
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

import security.telvevik.com.commonlib.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: the virus scan, started by its action as SuccessActivity does, opens the result page, which closes it. */
@RunWith(RobolectricTestRunner.class)
public class VirusKillerActivityTest {

    @Test
    public void scanOpensTheResultPageWhichClosesTheScan() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.put(app, "VIRUS", false);
        Intent intent = new Intent("com.telvevik.VirusKillerActivity");
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Fails if the manifest's filter for this action points at another class.
        assertEquals(VirusKillerActivity.class.getName(), info.activityInfo.name);
        // Taken before setup(), so the wait below subtracts the clock time setup already used and
        // ends 100 ms before the 3 s mark.
        long t0 = SystemClock.uptimeMillis();
        VirusKillerActivity scan = Robolectric.buildActivity(VirusKillerActivity.class,
                intent.setClassName(app, info.activityInfo.name)).setup().get();

        // fewer than 5 running apps: the scan just waits 3 s from its start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900 - (SystemClock.uptimeMillis() - t0)));
        assertEquals(null, shadowOf(scan).peekNextStartedActivity());
        // 200 ms more reaches 3100 ms after start, past the mark, so the result page must now have
        // been requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(VirusKillerResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PreferenceStore.getOrPutBoolean(app, "VIRUS", false));
        // Starting the result page does not by itself close the scan.
        assertFalse(scan.isFinishing());

        Robolectric.buildActivity(VirusKillerResultActivity.class, next).setup();
        // The result page gets 2 s of looper time to close the scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void closedDuringTheWaitTheScanOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.put(app, "VIRUS", false);
        ActivityController<VirusKillerActivity> scan = Robolectric.buildActivity(VirusKillerActivity.class,
                new Intent(app, VirusKillerActivity.class)).setup();
        scan.get().findViewById(R.id.g8).performClick();
        // Destroyed inside the wait. The 4 s idle below passes the 3 s mark, and the test expects
        // no start and the flag still false.
        scan.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(scan.get()).getNextStartedActivity());
        assertFalse(PreferenceStore.getOrPutBoolean(app, "VIRUS", false));
    }
}
