/*
 * Opens the pattern wizard the way the settings row does: PasswordResetHelper.start is called on a
 * bare activity, and the intent it launches builds SecuritySetPattern. Tests draw on the grid or
 * type digits, check the tip text after each step, and read the stored secret back through
 * ChannelInfo. A matching second entry saves the secret and finishes the wizard with result code
 * 1. Short, mismatched or cancelled entries leave the stored pattern as the empty string.
 */
package com.telvevik.manager;

import static com.telvevik.manager.LockTestSupport.draw;
import static com.telvevik.manager.LockTestSupport.idle;
import static com.telvevik.manager.LockTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.privacy.lock.R;
import com.telvevik.manager.page.PasswordResetHelper;
import com.telvevik.manager.page.SecurityPatternView;
import com.telvevik.manager.profiles.ChannelInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J25: the settings' reset row leads to the wizard, where a pattern or a number is set twice and saved. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySetPatternTest {
    private SecuritySetPattern wizard;

    @Before
    public void openFromSettings() {
        // A plain Activity stands in for the settings screen; it only serves to catch the intent
        // that start launches.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordResetHelper.start(settings);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ActivityController<SecuritySetPattern> controller = Robolectric.buildActivity(SecuritySetPattern.class, intent).setup();
        wizard = controller.get();
        // Lets work posted during setup run before any drawing begins.
        idle(0);
    }

    private SecurityPatternView grid() {
        return (SecurityPatternView) wizard.findViewById(R.id.lpv_lock);
    }

    private TextView tip() {
        return (TextView) wizard.findViewById(R.id.tip);
    }

    @Test
    public void patternDrawnTwiceIsSaved() {
        draw(grid(), 0, 1, 2, 5);
        // The first valid drawing only moves the tip to the "draw again" prompt.
        assertEquals(wizard.getString(R.string.security_draw_pattern_next), tip().getText().toString());
        draw(grid(), 0, 1, 2, 5);
        // The pattern is saved as the list string of its cells, in drawing order.
        assertEquals("[0, 1, 2, 5]", ChannelInfo.getPattern());
        assertFalse(ChannelInfo.isNumberPassword());
        assertTrue(wizard.isFinishing());
        // Result code 1 is what the wizard hands back to its caller after saving.
        assertEquals(1, shadowOf(wizard).getResultCode());
    }

    @Test
    public void shortOrDifferentPatternIsRefused() {
        // Two cells are too few. The short-pattern tip shows at once and returns to the first
        // prompt after the 700 ms idle.
        draw(grid(), 0, 1);
        assertEquals(wizard.getString(R.string.security_pattern_short), tip().getText().toString());
        idle(700);
        assertEquals(wizard.getString(R.string.security_draw_pattern), tip().getText().toString());
        draw(grid(), 0, 4, 8);
        // A valid second pattern that differs from the first is refused with the mismatch tip, and
        // nothing is stored.
        draw(grid(), 2, 4, 6);
        assertEquals(wizard.getString(R.string.security_password_not_match), tip().getText().toString());
        assertEquals("", ChannelInfo.getPattern());
        assertFalse(wizard.isFinishing());
    }

    @Test
    public void numberTypedTwiceIsSaved() {
        // On the pattern stage, number_cancel switches the wizard to number entry. The same button
        // later acts as the cancel of the confirm step.
        wizard.findViewById(R.id.number_cancel).performClick();
        Button ok = (Button) wizard.findViewById(R.id.ok);
        // Five digits are refused: numberStage stays 0 after OK. Six digits are accepted and move
        // it to 1, the confirm stage.
        type(wizard, "12345");
        ok.performClick();
        assertEquals(0, wizard.numberStage);
        type(wizard, "123456");
        ok.performClick();
        assertEquals(1, wizard.numberStage);
        // The confirm entry is checked as it is typed, without OK. A different sixth digit saves
        // nothing.
        type(wizard, "123457");
        assertEquals("", ChannelInfo.getPattern());
        // cancelled while confirming: back to a first entry, with the button there
        wizard.findViewById(R.id.number_cancel).performClick();
        assertEquals(0, wizard.numberStage);
        // Going back to the first entry makes the OK button visible again, since the first entry
        // needs it.
        assertEquals(android.view.View.VISIBLE, ok.getVisibility());
        type(wizard, "654321");
        ok.performClick();
        assertEquals(1, wizard.numberStage);
        type(wizard, "654321");
        // Typing the matching six digits on the confirm stage saves at once, switching ChannelInfo
        // to number mode.
        assertTrue(ChannelInfo.isNumberPassword());
        assertEquals("654321", ChannelInfo.getPattern());
        assertTrue(wizard.isFinishing());
    }
}
