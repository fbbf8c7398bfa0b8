/*
 * Robolectric tests that launch SuccessActivity with chosen extras and check its texts, which
 * views are shown or hidden, and where each card leads. The start helper builds the activity and
 * then drains the main looper, so work posted during setup has run before any assertion. The flip
 * test instead pauses the choreographer and drives the lifecycle by hand through an
 * ActivityController. Each card check starts a fresh activity, because a click both starts another
 * screen and sets a result on the activity clicked.
 */
package com.telvevik.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telvevik.cleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import security.telvevik.com.commonlib.FiveStarView;

/** J20: the result screen shows what it is given, and each card opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class SuccessActivityTest {
    /**
     * Application context for building intents, looking up strings and resolving started intents
     * through the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs create, start and resume through setup(); the extras reach the activity only through
     * the launch intent, so they must be set before building.
     */
    private SuccessActivity start(Bundle extras) {
        SuccessActivity activity = Robolectric.buildActivity(SuccessActivity.class,
                new Intent(app, SuccessActivity.class).putExtras(extras)).setup().get();
        // Posted tasks, such as text set after layout, would otherwise still be queued when the
        // test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(SuccessActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBatterySaversCountAndHidesItsOwnCard() {
        // as BatteryCleanActivity hands it on
        Bundle bundle = new Bundle();
        // The count arrives as an int but is shown as text, so the check below compares against
        // the string "4".
        bundle.putInt("sizeB", 4);
        bundle.putString("from", "battery");
        SuccessActivity activity = start(bundle);
        assertEquals("4", text(activity, R.id.success_clean_size));
        // The origin "battery" must select the success_title_3 string for the title line.
        assertEquals(app.getString(R.string.success_title_3), text(activity, R.id.success_clean_from));
        // A result reached from the battery saver hides the battery saver card, so the screen does
        // not offer the screen the user just came from.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_battery_saver).getVisibility());
    }

    @Test
    public void leavingDuringTheFlipPlaysItAgainOnReturn() {
        // frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, setup cannot start any animation frame until the looper
        // clock is advanced.
        ActivityController<SuccessActivity> controller = Robolectric.buildActivity(SuccessActivity.class,
                new Intent(app, SuccessActivity.class)).setup();
        // One second of clock puts the flip partway through before the activity is paused and
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop();
        controller.restart().resume();
        // Ten steps of 500 ms give five seconds after the return, so the replayed flip has time to
        // finish and show the title.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.success_title).getVisibility());
    }

    @Test
    public void aCancelledRatingPromptStaysAwayNextTime() {
        // An empty bundle is enough for the rating prompt to be visible on a first visit.
        SuccessActivity activity = start(new Bundle());
        FiveStarView prompt = activity.findViewById(R.id.five_star_view);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.cancelButton.performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        // A second, separate activity must start with the prompt hidden, so the cancel outlives
        // the first activity.
        assertEquals(View.GONE, start(new Bundle()).findViewById(R.id.five_star_view).getVisibility());
    }

    @Test
    public void everyCardOpensItsScreen() {
        // The two arrays are parallel: the card at index i must start the activity named at index
        // i, so both must keep the same order and length.
        int[] cards = {R.id.main_power_button, R.id.main_junk_button, R.id.main_ram_button, R.id.main_cooling_button,
                R.id.main_notifi_button, R.id.layout_battery_saver, R.id.layout_virus};
        String[] targets = {DeepActivity.class.getName(), LajiFileActivity.class.getName(),
                NeicunAvtivity.class.getName(), BatteryCoolingActivity.class.getName(),
                NotifiYindaoActivity.class.getName(), "com.telvevik.battery.BatteryActivity",
                "com.telvevik.security.applock.clean.VirusKillerActivity"};
        for (int i = 0; i < cards.length; i++) {
            SuccessActivity activity = start(new Bundle());
            activity.findViewById(cards[i]).performClick();
            // Each pass clicks once on a fresh activity, so the next started intent is the one
            // that click produced.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Resolving through the package manager checks that the intent reaches a declared
            // activity, including the two named only by string; a null result would make the next
            // line throw NullPointerException.
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            assertEquals(targets[i], target.activityInfo.name);
            // Clicking a card must also set result code 1 on the success screen.
            assertEquals(1, shadowOf(activity).getResultCode());
        }
    }
}
