/*
 * Tests the deep clean flow of DeepActivity and the MyAccessibilityService it relies on. setUp
 * waits out the app's own scan, runs Alpha and Beta as service-importance processes and rescans,
 * so the screen lists two apps. One test unticks an app and confirms it into the Ram white list;
 * it checks that only the other app's details page opens and that one app is reported stopped.
 * Another destroys the screen mid-clean and checks no later page opens, and a third checks that
 * the accessibility settings open when the service is off. The last drives the service directly
 * with fake window events.
 */
package com.telvevik.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.telvevik.cleaner.R;
import com.telvevik.mcleaner.db.CleanDBHelper;
import com.telvevik.mcleaner.deep.MyAccessibilityService;
import com.telvevik.mcleaner.entity.JunkInfo;
import com.telvevik.mcleaner.manager.JunkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J9: deep clean opens the details page of each ticked app for the accessibility service to stop it. */
@RunWith(RobolectricTestRunner.class)
public class DeepActivityTest {
    /**
     * The importance passed to runApps for every fake process in these tests.
     */
    private static final int SERVICE = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before runApps and the scan below. Otherwise the app's JunkScan thread could
        // finish later and replace this test's results.
        CleanerTestSupport.joinAppScan();
        CleanerTestSupport.runApps(app, SERVICE, 2);
        // the scan MainApplication starts through CleanerManager
        JunkManager.getInstance(app).scan();
    }

    @Test
    public void stopsOnlyTheTickedAppsAndCountsThem() throws Exception {
        // Listing the service in this secure setting is what makes DeepActivity treat
        // accessibility as enabled; the third test leaves it out.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + MyAccessibilityService.class.getName());
        final DeepActivity activity = Robolectric.buildActivity(DeepActivity.class, new Intent(app, DeepActivity.class))
                .setup().get();
        // sizeView shows how many apps are listed, here Alpha and Beta.
        assertEquals("2", activity.sizeView.getText().toString());
        activity.junkAdapter.getView(1, null, activity.junkList).performClick();
        // The package is read after the click and before the clean, so the test can later check it
        // was neither stopped nor dropped.
        String kept = activity.junkAdapter.getItem(1).packageName;
        // unticked, it is offered for the white list; confirmed, it is kept from now on
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(CleanDBHelper.getInstance(app).queryAll(CleanDBHelper.TableType.Ram).contains(kept));
        // Starting the clean now opens a details page for each app that is still ticked.
        activity.cleanButton.performClick();

        final List<Intent> started = new ArrayList<Intent>();
        final Intent[] success = new Intent[1];
        // Each pass sorts the new intents. An intent with a component is the SuccessActivity
        // launch that ends the walk, and one without is a details-settings page. Polling stops
        // once the success launch arrives.
        CleanerTestSupport.waitFor(() -> {
            for (Intent intent : CleanerTestSupport.started(activity)) {
                if (intent.getComponent() != null) {
                    success[0] = intent;
                } else {
                    started.add(intent);
                }
            }
            return success[0] != null;
        });
        assertEquals(1, started.size());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.get(0).getAction());
        // The details intent carries a package: URI, so its scheme-specific part is the package
        // name.
        String stopped = started.get(0).getData().getSchemeSpecificPart();
        assertFalse(stopped.equals(kept));
        assertEquals(SuccessActivity.class.getName(), success[0].getComponent().getClassName());
        // count reports how many apps were stopped, here the one ticked app.
        assertEquals(1, success[0].getIntExtra("count", 0));
        List<String> left = new ArrayList<String>();
        // JunkManager's list drops the stopped app and keeps the white-listed one.
        for (JunkInfo info : JunkManager.getInstance(app).getJunkList()) {
            left.add(info.packageName);
        }
        assertTrue(left.contains(kept) && !left.contains(stopped));
    }

    @Test
    public void leavingDuringTheCleanStopsTheWalk() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + MyAccessibilityService.class.getName());
        // frames come only as the clock moves, so the clock moves only as far as asked
        ShadowChoreographer.setPaused(true);
        ActivityController<DeepActivity> controller = Robolectric.buildActivity(DeepActivity.class,
                new Intent(app, DeepActivity.class)).setup();
        DeepActivity activity = controller.get();
        activity.cleanButton.performClick();
        // After 150 ms on the clock, exactly one details page has been opened, and the second app
        // is still to go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(1, CleanerTestSupport.started(activity).size());
        // Destroying the screen and then running 5 more seconds shows the walk never opens the
        // remaining app's page afterwards.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(CleanerTestSupport.started(activity).isEmpty());
    }

    @Test
    public void withoutTheServiceTheAccessibilitySettingsOpen() throws Exception {
        // No accessibility service is registered here, so the clean button opens the accessibility
        // settings and the list keeps both apps.
        DeepActivity activity = Robolectric.buildActivity(DeepActivity.class, new Intent(app, DeepActivity.class))
                .setup().get();
        activity.cleanButton.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(2, JunkManager.getInstance(app).getJunkList().size());
    }

    @Test
    public void theServicePressesForceStopAndConfirmsOnlyWhileDeepCleanRuns() {
        // The service is started with isDis set to false; later it is restarted with true to show
        // that it then ignores events.
        MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class,
                new Intent().putExtra("isDis", false)).create().startCommand(0, 1).get();
        AccessibilityNodeInfo forceStop = button("com.android.settings:id/force_stop_button");
        shadowOf(service).setRootInActiveWindow(page(forceStop));
        // A window change from the settings app makes the service click force_stop_button,
        // recorded as one performed action.
        service.onAccessibilityEvent(event("com.android.settings"));
        assertEquals(1, shadowOf(forceStop).getPerformedActions().size());

        AccessibilityNodeInfo confirm = button("android:id/button1");
        shadowOf(service).setRootInActiveWindow(page(confirm));
        // The same confirm button under another app's window is left alone; only the settings
        // package's event clicks it.
        service.onAccessibilityEvent(event("com.example.photos"));
        assertTrue(shadowOf(confirm).getPerformedActions().isEmpty());
        service.onAccessibilityEvent(event("com.android.settings"));
        assertEquals(AccessibilityNodeInfo.ACTION_CLICK, (int) shadowOf(confirm).getPerformedActions().get(0));

        // Restarting with isDis true turns the service off: a settings window with a force stop
        // button now gets no action.
        service.onStartCommand(new Intent().putExtra("isDis", true), 0, 2);
        AccessibilityNodeInfo later = button("com.android.settings:id/force_stop_button");
        shadowOf(service).setRootInActiveWindow(page(later));
        service.onAccessibilityEvent(event("com.android.settings"));
        assertTrue(shadowOf(later).getPerformedActions().isEmpty());
    }

    /** A window change in the given app, as the system posts it. */
    private static AccessibilityEvent event(String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        return event;
    }

    /**
     * A clickable, enabled node with only a view id set, so the id alone tells one button from
     * another.
     */
    private static AccessibilityNodeInfo button(String id) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setViewIdResourceName(id);
        node.setClickable(true);
        node.setEnabled(true);
        return node;
    }

    /**
     * A window root with the button as its only child, set as the service's active window.
     */
    private static AccessibilityNodeInfo page(AccessibilityNodeInfo button) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        shadowOf(root).addChild(button);
        return root;
    }
}
