/*
 * Static helpers shared by the app-lock tests: idle advances the main looper clock, draw feeds a
 * one-finger gesture across cells of a SecurityPatternView, and type clicks keypad buttons by
 * their labels. draw computes touch points from the view's current size, so the view must already
 * be laid out.
 */
package com.telvevik.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.telvevik.manager.page.SecurityPatternView;

import java.time.Duration;
import java.util.ArrayList;

/** Drawing on the pattern grid and running the main looper, for the app-lock tests. */
class LockTestSupport {

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the cells (row*3+column) on the view with one finger. */
    static void draw(SecurityPatternView view, int... cells) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Column is cell%3 and row cell/3, and cell centres fall at 1/6, 3/6 and 5/6 of each
            // axis: cell 5 on a 300x300 view lands at x=250, y=150. A zero-sized view puts every
            // point at 0.
            float x = view.getWidth() * (cells[i] % 3 * 2 + 1) / 6f, y = view.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
            // All events share down time t, so they form one gesture: DOWN on the first cell, MOVE
            // on the rest.
            touch(view, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            // Lifting on the last cell completes the pattern; a single cell gives DOWN then UP at
            // the same point.
            if (i == cells.length - 1)
                touch(view, t, MotionEvent.ACTION_UP, x, y);
        }
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // Event time is the current uptime while down time stays at the gesture's start; the event
        // is recycled back to the pool once dispatched.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the keypad's digit buttons, found by their text. */
    static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches case-insensitively and by substring, so the exact-text
            // check below keeps only buttons labelled with that one digit.
            activity.getWindow().getDecorView().findViewsWithText(found, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            for (View v : found)
                if (v instanceof Button && ((Button) v).getText().toString().equals(String.valueOf(c)))
                    v.performClick();
        }
    }
}
