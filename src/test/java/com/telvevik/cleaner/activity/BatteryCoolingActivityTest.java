/*
 * Starts the CPU cooler and waits on real time until it launches SuccessActivity with a wendu
 * extra between 1 and 5. It checks that the success screen shows that same number. It then returns
 * the success screen's result to the cooler, which must finish with result code 23 and the same
 * wendu value.
 */
package com.telvevik.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telvevik.cleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import security.telvevik.com.commonlib.PreferenceStore;

/** J10: the CPU cooler plays its flakes and opens the result with the degrees cooled. */
@RunWith(RobolectricTestRunner.class)
public class BatteryCoolingActivityTest {

    @Test
    public void theAnimationEndsOnTheResultScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final BatteryCoolingActivity activity = Robolectric.buildActivity(BatteryCoolingActivity.class,
                new Intent(app, BatteryCoolingActivity.class)).setup().get();
        // With false as the default, this passes only if the cooler already stored true under
        // CPU_COOLING during setup.
        assertTrue(PreferenceStore.getOrPutBoolean(app, "CPU_COOLING", false));

        final Intent[] result = new Intent[1];
        // The one-element array lets the lambda hand the found intent out. waitFor keeps sleeping
        // and idling until the animation's delays have run.
        CleanerTestSupport.waitFor(() -> (result[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SuccessActivity.class.getName(), result[0].getComponent().getClassName());
        int degrees = result[0].getIntExtra("wendu", 0);
        assertTrue(degrees >= 1 && degrees <= 5);

        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, result[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("" + degrees, ((TextView) success.findViewById(R.id.success_clean_size)).getText().toString());
        // the result closes the cooler, which hands the degrees to its caller
        success.findViewById(R.id.title_left).performClick();
        // Robolectric does not pass results between two separately built activities, so the
        // success screen's result code is handed back by hand.
        shadowOf(activity).receiveResult(result[0], shadowOf(success).getResultCode(), null);
        assertTrue(activity.isFinishing());
        assertEquals(23, shadowOf(activity).getResultCode());
        assertEquals(degrees, shadowOf(activity).getResultIntent().getIntExtra("wendu", 0));
    }
}
