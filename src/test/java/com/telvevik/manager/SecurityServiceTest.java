/*
 * Drives the lock service end to end under Robolectric. Each test first stores a pattern, a locked
 * package list or a preference. It then moves packages to the front with fake usage events and
 * reads which activity the service started. Each read of getNextStartedActivity consumes the
 * intent it returns, so null means nothing new was launched since the previous read. The order
 * matters: the secret and the profile are written before the service is created and asked to
 * check.
 */
package com.telvevik.manager;

import static com.telvevik.manager.LockTestSupport.draw;
import static com.telvevik.manager.LockTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.privacy.lock.R;
import com.telvevik.manager.page.SecurityPatternView;
import com.telvevik.manager.profiles.ChannelInfo;
import com.telvevik.manager.settings.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** J28: the lock service covers a locked app coming to the front with UnlockApp and leaves other apps alone. */
@RunWith(RobolectricTestRunner.class)
public class SecurityServiceTest {
    /**
     * One application instance per test; its shadow records every started service and activity
     * that the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void toFront(String pkg) {
        // The event is stamped 100 ms back, so it already lies in the past when the service reads
        // the usage log. The idle(600) that follows comes before any assertion looks at started
        // activities.
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis() - 100, UsageEvents.Event.MOVE_TO_FOREGROUND);
        idle(600);
    }

    @Test
    public void lockedAppIsCoveredUntilUnlocked() {
        // Stores the pattern as the string form of the cell list 0, 4, 8 with number mode off.
        // Drawing those three cells on UnlockApp later must therefore unlock.
        ChannelInfo.edit().setPassword("[0, 4, 8]", false).setNumberPassword(false).commit();
        // Profile 1 gets com.example.bank as its only locked package; com.example.maps stays
        // unlisted and serves as the app to switch away to.
        AppDatabase.Profile.updateProfile(AppDatabase.getInstance(app).getWritableDatabase(), 1,
                Collections.singletonList("com.example.bank"));
        // The app's start asks for the service.
        Intent start = shadowOf(app).getNextStartedService();
        // The service was already requested by the application's own start, so that intent is
        // taken rather than a new one being built.
        assertEquals(SecurityService.class.getName(), start.getComponent().getClassName());
        // Creates the service from the captured intent and delivers it with flags 0 and start id
        // 1.
        Robolectric.buildService(SecurityService.class, start).create().startCommand(0, 1);

        toFront("com.example.maps");
        // An unlisted package in front must start nothing at all.
        assertNull(shadowOf(app).getNextStartedActivity());

        toFront("com.example.bank");
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockApp.class.getName(), unlock.getComponent().getClassName());
        // UnlockApp learns which package it covers from the "pkg" extra.
        assertEquals("com.example.bank", unlock.getStringExtra("pkg"));

        // UnlockApp is built from the very intent the service started, so it receives the same
        // extras.
        UnlockApp lock = Robolectric.buildActivity(UnlockApp.class, unlock).setup().get();
        idle(0);
        draw((SecurityPatternView) lock.findViewById(R.id.lpv_lock), 0, 4, 8);
        toFront("com.example.bank");
        // Once the right pattern is drawn, the bank app returning to the front launches no further
        // cover.
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the lock timing "every time", leaving the app locks it again.
        toFront("com.example.maps");
        toFront("com.example.bank");
        // Only the class name is checked here; the extras were already verified on the first
        // cover.
        assertEquals(UnlockApp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newAppIsLockedWhileLockNewIsOn() {
        // The service is created without a start intent, and the service starts recorded earlier
        // are cleared. The next getNextStartedService therefore returns only the receiver's
        // request.
        SecurityService service = Robolectric.buildService(SecurityService.class).create().get();
        shadowOf(app).clearStartedServices();
        // The system tells the boot receiver of the new app.
        new SecurityBootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        Intent start = shadowOf(app).getNextStartedService();
        // The receiver's start request carries "works" = 1; the default of 0 would show up if the
        // extra were missing.
        assertEquals(1, start.getIntExtra("works", 0));
        // Start id 2 is passed by hand because the service object already exists.
        service.onStartCommand(start, 0, 2);
        // No profile lists com.example.game, and lock_new is not written before this point. The
        // lock therefore has to come from the new-package path.
        toFront("com.example.game");
        assertEquals(UnlockApp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With lock_new turned off, the same broadcast for another package must request no service
        // start at all.
        App.getPrefs().edit().putBoolean("lock_new", false).commit();
        new SecurityBootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void fiveMinuteTimingKeepsAnAppOpenForFiveMinutes() {
        // The test name ties brief_slot 1 to the five-minute timing; it is written before the
        // service is created.
        App.getPrefs().edit().putInt("brief_slot", 1).commit();
        AppDatabase.Profile.updateProfile(AppDatabase.getInstance(app).getWritableDatabase(), 1,
                Collections.singletonList("com.example.bank"));
        SecurityService service = Robolectric.buildService(SecurityService.class).create().get();
        toFront("com.example.bank");
        assertEquals(UnlockApp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Calls the service's unlock hook directly instead of drawing on UnlockApp; the false
        // argument is passed as it stands.
        service.onUnlocked(false);
        toFront("com.example.maps");
        toFront("com.example.bank");
        // Returning within the five minutes after the unlock shows no cover.
        assertNull(shadowOf(app).getNextStartedActivity());
        // 5 * 60 * 1000 = 300000 ms, exactly five minutes of looper time. After that, the next
        // return to the bank app locks it again.
        idle(5 * 60 * 1000);
        toFront("com.example.maps");
        toFront("com.example.bank");
        assertEquals(UnlockApp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
