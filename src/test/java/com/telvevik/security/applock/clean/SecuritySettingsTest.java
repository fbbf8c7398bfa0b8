/*
 * Drives the SecuritySettings activity under Robolectric: each test builds it through open(),
 * clicks rows by view id, and checks what ends up in the preference stores, in the row texts, and
 * in the services or activities the app was asked to start. Robolectric's shadows of AlertDialog,
 * Application and Activity record the dialogs shown, services started and stopped, and activities
 * started, and the tests read these back. Within a test the stores keep what earlier clicks wrote,
 * so a second open() shows the stored choices instead of the defaults.
 */
package com.telvevik.security.applock.clean;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.telvevik.cleaner.activity.IgnoreListAvtivity;
import com.telvevik.cleaner.aservice.MemoryService;
import com.telvevik.manager.App;
import com.telvevik.manager.SecuritySetPattern;
import com.telvevik.manager.SecuritySettingsAdvance;
import com.telvevik.manager.profiles.ChannelInfo;
import com.telvevik.module.charge.saver.Util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import security.telvevik.com.commonlib.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: each settings row stores its setting in its own store, or opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsTest {
    /**
     * The Application Robolectric builds for the test; it supplies resources and is the context
     * for every preference read below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** As the drawer's settings row opens it. */
    private SecuritySettings open() {
        // setup() takes the activity through create, start and resume, so click listeners are
        // bound and row texts are filled before any check.
        return Robolectric.buildActivity(SecuritySettings.class, new Intent(app, SecuritySettings.class)).setup().get();
    }

    private static String text(SecuritySettings activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogsStoreTheLockTimingAndTheRecordMode() {
        SecuritySettings settings = open();
        // The test ties index 0 of R.array.a to the default text of l6 and index 2 to the dialog
        // item it clicks.
        String[] slots = app.getResources().getStringArray(R.array.a);
        assertEquals(slots[0], text(settings, R.id.l6));
        assertEquals(app.getString(R.string.jj), text(settings, R.id.lh));
        // The expected l9 text follows ChannelInfo.isEnabled() at run time, so the check holds
        // either way.
        assertEquals(app.getString(ChannelInfo.isEnabled() ? R.string.mm : R.string.oa), text(settings, R.id.l9));

        settings.findViewById(R.id.l4).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the third item; the test expects its index, 2, under "brief_slot", and slots[2] as
        // the new l6 text.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(2, App.getPrefs().getInt("brief_slot", 0));
        assertEquals(slots[2], text(settings, R.id.l6));

        settings.findViewById(R.id.lf).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 of the lh dialog must store "Floating" in the "_share_fill_" store under
        // "_record_mode_".
        assertEquals("Floating", AppUtil.getPref(app, "_share_fill_", "_record_mode_", ""));

        // A fresh activity reads the stored choices back: slots[2] and R.string.jl replace the
        // defaults slots[0] and R.string.jj.
        settings = open();
        assertEquals(slots[2], text(settings, R.id.l6));
        assertEquals(app.getString(R.string.jl), text(settings, R.id.lh));
    }

    @Test
    public void switchesStoreTheirSettings() {
        SecuritySettings settings = open();
        // One click each on six switches. Afterwards three keys read true and three read false;
        // the last three are read with a default of true, so false there can only come from a
        // stored value.
        for (int id : new int[]{R.id.ky, R.id.kz, R.id.l_, R.id.la, R.id.l3, R.id.le}) {
            settings.findViewById(id).performClick();
        }
        assertTrue(PreferenceHelper.getBoolean(app, "_ChargeSaver_"));
        assertTrue(PreferenceHelper.getBoolean(app, "_level_switch_"));
        assertTrue(App.getPrefs().getBoolean("hide_path", false));
        assertFalse(App.getPrefs().getBoolean("lock_new", true));
        assertEquals(false, AppUtil.getPref(app, "settings", "KEY_VIRUS", true));
        assertEquals(false, AppUtil.getPref(app, "_share_fill_", "record_state", true));

        // the floating window is on by default: off stops its service, on starts it
        settings.findViewById(R.id.l2).performClick();
        assertEquals(false, AppUtil.getPref(app, "settings", "KEY_FLOAT", true));
        // Turning the window off must stop MemoryService; the shadow records stopped services for
        // getNextStoppedService.
        assertEquals(MemoryService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Clears the recorded starts, so the check below can only see a start caused by the second
        // click.
        shadowOf(app).clearStartedServices();
        settings.findViewById(R.id.l2).performClick();
        assertEquals(true, AppUtil.getPref(app, "settings", "KEY_FLOAT", false));
        assertEquals(MemoryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirScreens() {
        // Parallel arrays: a click on rows[i] must start targets[i].
        int[] rows = {R.id.lb, R.id.l0, R.id.l7};
        Class<?>[] targets = {SecuritySettingsAdvance.class, IgnoreListAvtivity.class, SecuritySetPattern.class};
        SecuritySettings settings = open();
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the intent it returns, so each pass sees only the
            // start from its own click.
            assertEquals(targets[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        // The g8 view must close the activity.
        settings.findViewById(R.id.g8).performClick();
        assertTrue(settings.isFinishing());
    }
}
