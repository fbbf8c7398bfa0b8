/*
 * Robolectric tests for NotificationService as created with the "notification" action. Its
 * onCreate posts an ongoing notification with id 102 whose boost button opens NeicunAvtivity, and
 * each start command may post a reminder with id 101 during morning and afternoon windows. Because
 * the service reads the wall clock, setHour moves the default time zone so local time is half past
 * a chosen hour, and tearDown restores the zone captured when the test object was built.
 * remindersAt re-arms a window's once-key before every start and collects the screens its
 * reminders open.
 */
package com.telvevik.cleaner.aservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.telvevik.cleaner.R;
import com.telvevik.cleaner.activity.BatteryCoolingActivity;
import com.telvevik.cleaner.activity.DeepActivity;
import com.telvevik.cleaner.activity.LajiFileActivity;
import com.telvevik.cleaner.activity.NeicunAvtivity;
import com.telvevik.cleaner.activity.NotifiSettingActivity;
import com.telvevik.mcleaner.util.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** J19: the ongoing boost notification and the morning and afternoon reminders open their screens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private Application app;
    private NotificationManager manager;
    private ServiceController<NotificationService> controller;

    /**
     * Captured before any test changes it, so tearDown can put back the real zone for later tests
     * in the same JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // as MainApplication starts it
        controller = Robolectric.buildService(NotificationService.class,
                new Intent(app, NotificationService.class).setAction("notification")).create();
    }

    /** The service reads the wall clock, so the time zone is moved to put it at half past the hour. */
    private static void setHour(int hour) {
        long day = 24 * 3600 * 1000L;
        // Offset from UTC that makes local time hour:30: target time of day minus the current
        // time, wrapped into [0, day) by the double modulo because Java's % keeps a negative
        // dividend's sign. At 05:00 UTC with hour 8, 8.5 h minus 5 h gives 3.5 h. Half past keeps
        // the clock away from hour boundaries while the test runs.
        long offset = ((hour * 3600 * 1000L + 1800 * 1000L - System.currentTimeMillis()) % day + day) % day;
        // Offsets over half a day become negative, keeping the zone within ±12 h: a 20 h offset
        // becomes −4 h. A day in milliseconds fits an int, so the cast keeps the value.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
    }

    /** Runs the check until both reminders of the window have been posted; each names its screen. */
    private Set<String> remindersAt(int hour, String onceKey) {
        setHour(hour);
        Set<String> seen = new HashSet<String>();
        // A window's reminder can open either of two screens, so the service is started up to 60
        // times until both have been seen; fewer than two fails the set comparison in the caller.
        for (int i = 0; i < 60 && seen.size() < 2; i++) {
            // Setting the once-key to true and cancelling 101 re-arms the window before each
            // start, so every pass may post afresh.
            PrefUtil.putValue(app, onceKey, true);
            manager.cancel(101);
            controller.startCommand(0, i);
            shadowOf(Looper.getMainLooper()).idle();
            Notification reminder = shadowOf(manager).getNotification(101);
            if (reminder != null) {
                // The pending intent's saved intent must carry from=notifi, and its component
                // names the screen the reminder opens.
                Intent target = shadowOf(reminder.contentIntent).getSavedIntent();
                assertEquals("notifi", target.getStringExtra("from"));
                seen.add(target.getComponent().getClassName());
            }
        }
        // once a window has fired it stays quiet
        manager.cancel(101);
        // Without the reset, a start in the same window must post nothing.
        controller.startCommand(0, 99);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(101));
        return seen;
    }

    @Test
    public void theOngoingNotificationOpensTheMemoryBoost() {
        // Posted during create in setUp, so no start command is needed before reading it.
        Notification ongoing = shadowOf(manager).getNotification(102);
        FrameLayout parent = new FrameLayout(app);
        // RemoteViews have no views until applied; apply inflates them into the parent and wires
        // their click intents so performClick can fire one.
        parent.addView(ongoing.contentView.apply(app, parent));
        parent.findViewById(R.id.tv_jiasu).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NeicunAvtivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aStoppedServiceChecksForRemindersNoMore() {
        setHour(8);
        controller.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        // The key is set true after destroy; 31 minutes of looper time at 8:30 would let any
        // still-scheduled check fire and change it, so finding it still true shows no check ran.
        PrefUtil.putValue(app, "KEY_TONGZHI_ZAO_RAM", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertTrue(PrefUtil.getBoolean(app, "KEY_TONGZHI_ZAO_RAM", false));
    }

    @Test
    public void theMorningAndAfternoonRemindersOpenTheirScreens() {
        // Morning at 8:30 and afternoon at 16:30, each with its own once-key.
        Set<String> morning = remindersAt(8, "KEY_TONGZHI_ZAO_RAM");
        assertEquals(new HashSet<String>(java.util.Arrays.asList(LajiFileActivity.class.getName(),
                BatteryCoolingActivity.class.getName())), morning);
        Set<String> afternoon = remindersAt(16, "KEY_TONGZHI_ZAO_COOLING");
        assertEquals(new HashSet<String>(java.util.Arrays.asList(DeepActivity.class.getName(),
                NotifiSettingActivity.class.getName())), afternoon);
    }
}
