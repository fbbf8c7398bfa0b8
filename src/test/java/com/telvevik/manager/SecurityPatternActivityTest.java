/*
 * Robolectric tests for SecurityPatternActivity opened with is_main. Each test stores a pattern or
 * number password through ChannelInfo.edit, opens the lock, feeds wrong and right input through
 * LockTestSupport, and checks whether the lock finishes and starts SecurityAppLock. With no
 * password stored, the lock starts SecuritySetPattern instead, and a result of 1 from it leads
 * into the lock list.
 */
package com.telvevik.manager;

import static com.telvevik.manager.LockTestSupport.draw;
import static com.telvevik.manager.LockTestSupport.idle;
import static com.telvevik.manager.LockTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.privacy.lock.R;
import com.telvevik.manager.page.SecurityPatternView;
import com.telvevik.manager.profiles.ChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J26: the lock opened from the dashboard ("is_main") accepts the set password only, then opens the lock list. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPatternActivityTest {

    private SecurityPatternActivity openFromDashboard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurityPatternActivity.class).putExtra("is_main", true);
        SecurityPatternActivity lock = Robolectric.buildActivity(SecurityPatternActivity.class, intent).setup().get();
        // Idling zero milliseconds runs tasks already due on the main looper, such as those posted
        // during setup, without moving the clock.
        idle(0);
        return lock;
    }

    @Test
    public void patternUnlocksIntoLockList() {
        // The pattern is stored as the string form of a cell list; 0, 4, 8 is the diagonal from
        // top-left to bottom-right on the row*3+column grid.
        ChannelInfo.edit().setPassword("[0, 4, 8]", false).setNumberPassword(false).commit();
        SecurityPatternActivity lock = openFromDashboard();
        SecurityPatternView grid = (SecurityPatternView) lock.findViewById(R.id.lpv_lock);

        // The top row is a valid gesture but the wrong pattern: the lock must stay open, show the
        // wrong-password tip and start nothing.
        draw(grid, 0, 1, 2);
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.security_password_wrong), ((TextView) lock.findViewById(R.id.tip)).getText().toString());
        assertNull(shadowOf(lock).getNextStartedActivity());

        // The same activity must still accept the right pattern after a wrong attempt.
        draw(grid, 0, 4, 8);
        assertTrue(lock.isFinishing());
        assertEquals(SecurityAppLock.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void numberUnlocks() {
        // The wrong code below differs only in its last digit, so the whole code must be compared.
        ChannelInfo.edit().setPassword("246810", true).setNumberPassword(true).commit();
        SecurityPatternActivity lock = openFromDashboard();
        type(lock, "246811");
        assertFalse(lock.isFinishing());
        type(lock, "246810");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void withoutPasswordLeadsToSettingOne() {
        // No password is stored in this test, so opening the lock leads straight to the
        // set-pattern screen.
        SecurityPatternActivity lock = openFromDashboard();
        Intent set = shadowOf(lock).getNextStartedActivity();
        assertEquals(SecuritySetPattern.class.getName(), set.getComponent().getClassName());
        // The wizard is started with the byte extra set=2; reading with default 0 makes a missing
        // extra fail.
        assertEquals(2, set.getByteExtra("set", (byte) 0));
        // The wizard's result 1 (password saved) lets the user in.
        shadowOf(lock).receiveResult(set, 1, null);
        // Any result other than 1 is not covered here.
        assertEquals(SecurityAppLock.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }
}
