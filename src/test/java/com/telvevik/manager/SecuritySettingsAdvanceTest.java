/*
 * Opens SecuritySettingsAdvance as the settings screen launches it and checks its two-row list.
 * The first row's switch opens the usage-access settings. The second row opens the accessibility
 * settings for a result and, after a delay, adds one hint window through the window manager. An
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcast removes that window again. Window counts are compared with
 * a baseline taken just before, so windows added by anything else do not count.
 */
package com.telvevik.manager;

import static com.telvevik.manager.LockTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privacy.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** J29: the preferences list the lock service and power mode; power mode opens accessibility with a hint over it. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsAdvanceTest {

    @Test
    public void rowsOpenTheirSettingsAndTheHintShows() {
        Application app = RuntimeEnvironment.getApplication();
        // As SecuritySettings opens it.
        Intent intent = new Intent(app, SecuritySettingsAdvance.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SecuritySettingsAdvance screen = Robolectric.buildActivity(SecuritySettingsAdvance.class, intent).setup().get();
        // Lets the list adapter lay out its rows before the children are counted.
        idle(0);
        ListView list = (ListView) screen.findViewById(R.id.abs_list);
        assertEquals(2, list.getChildCount());
        View service = list.getChildAt(0), power = list.getChildAt(1);
        assertEquals(screen.getString(R.string.security_service_title),
                ((TextView) service.findViewById(R.id.security_title_bar_te)).getText().toString());

        service.findViewById(R.id.security_set_checked).performClick();
        // Only the action is compared; the launched intent's target is not checked.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        power.findViewById(R.id.layout).performClick();
        // The literal is the value of Settings.ACTION_ACCESSIBILITY_SETTINGS; this row is started
        // for a result, unlike the first.
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The baseline is taken right after the click, before the hint appears.
        int before = windows.getViews().size();
        // After 1500 ms of looper time exactly one more window must exist.
        idle(1500);
        List<View> views = windows.getViews();
        assertEquals(before + 1, views.size());
        // Home or recents (close-system-dialogs) hides the hint.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle(0);
        // The window count falls back to the baseline once the broadcast has been handled.
        assertEquals(before, windows.getViews().size());
    }
}
