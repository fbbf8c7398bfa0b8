/*
 * Checks the Application object that Robolectric builds from the manifest before each test. The
 * remote config is set as a system property in @BeforeClass, so it exists before that object is
 * created, and @AfterClass clears it so later test classes do not see it. The test reads back each
 * config value from the preferences and the charge-saver title and icon. It also drains the queue
 * of started services and counts the bound connections.
 */
package com.telvevik.security.applock.clean;

import android.app.Application;
import android.content.Intent;

import com.telvevik.battery.service.BatteryStatisticsService;
import com.telvevik.call.service.PhoneService;
import com.telvevik.cleaner.aservice.MemoryService;
import com.telvevik.cleaner.aservice.MyFileObserver;
import com.telvevik.cleaner.aservice.NotificationService;
import com.telvevik.mcleaner.util.PrefUtil;
import com.telvevik.module.charge.saver.Util.PreferenceHelper;
import com.telvevik.module.charge.saver.service.BatteryService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the manifest's Application starts the services and copies the remote config into the preferences. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @BeforeClass
    public static void remoteConfig() {
        // Five keys are given. Each value differs from the default used when it is read back, so a
        // passing read proves the value was written.
        System.setProperty("androidsdk.extra",
                "{\"skip_time\":3,\"full_exit\":1,\"full_similar_photo\":2,\"full_recyclebin\":1,\"notifi_kaiguan\":0}");
    }

    @AfterClass
    public static void noRemoteConfig() {
        System.clearProperty("androidsdk.extra");
    }

    @Test
    public void startStartsTheServicesAndCopiesTheRemoteConfig() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);

        // Defaults of 6, 0 and -1 against config values of 3, 1 and 0 mean that a read which fell
        // back to its default would fail.
        assertEquals(3, PrefUtil.getInt(app, "SKIP_TIME", 6));
        assertEquals(1, PrefUtil.getInt(app, "FULL_EXIT", 0));
        // two keys are stored under other names
        assertEquals(2, PrefUtil.getInt(app, "PICTURE", 0));
        assertEquals(1, PrefUtil.getInt(app, "RECYCLEBIN", 0));
        assertEquals(0, PrefUtil.getInt(app, "NOTIFI_KAIGUAN", -1));
        // an absent key is left alone
        assertEquals(-1, PrefUtil.getInt(app, "FULL_MAIN", -1));

        // The charge-saver title and icon are expected to come from the app's resources r5 and c1,
        // not from the config.
        assertEquals(app.getString(R.string.r5), PreferenceHelper.getString(app, "_charge_saver_title_"));
        assertEquals(R.mipmap.c1, PreferenceHelper.getInt(app, "_charge_saver_icon_"));

        List<String> started = new ArrayList<>();
        // getNextStartedService removes one intent per call, so the loop runs until null.
        // containsAll allows extra services and any order, and the collected names become the
        // failure message.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.containsAll(Arrays.asList(NotificationService.class.getName(),
                BatteryService.class.getName(), PhoneService.class.getName(), MyFileObserver.class.getName(),
                BatteryStatisticsService.class.getName(), MemoryService.class.getName())));
        // Exactly one bindService connection must be open after start.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }
}
