/*
 * Feeds notifications to NotificationMonitorService by hand and checks which ones it takes off the
 * bar and hands to its callback. post builds a notification, adds it to the shadow's active list,
 * finds the matching StatusBarNotification by key and calls onNotificationPosted with it. active
 * reports what is still on the bar as package/id strings. The white list lives in CleanDBHelper's
 * Notification table and the on/off switch in PrefUtil under "KEY_NOTIFI". The callback is static,
 * so it is set before the service is created and reset to null at the end.
 */
package com.telvevik.mcleaner.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.service.notification.StatusBarNotification;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvevik.cleaner.R;
import com.telvevik.cleaner.adapter.NotificationAdapter;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J15: an unlisted app's notification is taken off the bar and kept, a white-listed one is left. */
@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorServiceTest {
    /**
     * Receives the list from the service callback; the checks read its size and entries.
     */
    private final List<NotificationInfo> kept = new ArrayList<NotificationInfo>();

    private StatusBarNotification post(NotificationMonitorService service, String pkg, int id, String text) {
        // The channel id "c" is only needed by the builder. The title carries the package, so the
        // kept entry can be matched by title.
        Notification notification = new Notification.Builder(service, "c").setContentTitle("From " + pkg)
                .setContentText(text).setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        String key = shadowOf(service).addActiveNotification(pkg, id, notification);
        // The service is given the StatusBarNotification the shadow itself reports, so cancelling
        // by that key acts on the shadow's list.
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                service.onNotificationPosted(sbn);
                return sbn;
            }
        }
        // Reached only if the shadow did not list the notification it just added.
        throw new AssertionError(key);
    }

    private List<String> active(NotificationMonitorService service) {
        List<String> keys = new ArrayList<String>();
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            // For example "com.example.chat/1".
            keys.add(sbn.getPackageName() + "/" + sbn.getId());
        }
        return keys;
    }

    @Test
    public void takesUnlistedAppsNotificationsWhileSwitchedOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Both packages are installed so the service can look them up; chat is white-listed below,
        // news is not.
        for (String pkg : new String[]{"com.example.chat", "com.example.news"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // as NotifiSettingActivity's NotificationWhiteListAdapter stores a ticked app
        CleanDBHelper.getInstance(app).insert(CleanDBHelper.TableType.Notification, "com.example.chat");
        NotificationMonitorService.setCallback(new NotificationCallback() {
            @Override
            public void onResult(ArrayList<NotificationInfo> data) {
                // Each callback is taken as the whole current list, so the previous contents are
                // cleared first.
                kept.clear();
                kept.addAll(data);
            }
        });
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();

        post(service, "com.example.chat", 1, "Hello");
        post(service, "com.example.news", 2, "Headline");
        // The white-listed chat notification stays on the bar, and the news one is removed.
        assertEquals(java.util.Arrays.asList("com.example.chat/1"), active(service));
        assertEquals(1, kept.size());
        assertEquals("com.example.news", kept.get(0).packageName);
        assertEquals("From com.example.news", kept.get(0).title);
        // The adapter is fed the same kept list the callback delivered.
        NotificationAdapter adapter = new NotificationAdapter(app);
        adapter.setItems(kept);
        TextView row = adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.notifi_title);
        // The notifi_title row view shows the notification's content text, not its title.
        assertEquals("Headline", row.getText().toString());

        // switched off in NotifiSettingActivity: nothing more is taken
        PrefUtil.putValue(app, "KEY_NOTIFI", false);
        // With the switch off, news id 3 stays on the bar: two are active and the kept list still
        // holds one.
        post(service, "com.example.news", 3, "Later");
        assertEquals(2, active(service).size());
        assertEquals(1, kept.size());
        // Clearing the static callback keeps this test's listener from receiving later posts.
        NotificationMonitorService.setCallback(null);
    }
}
