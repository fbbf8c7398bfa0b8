package com.telvevik.cleaner.myview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that can glide down to its end on its own. A touch pauses the glide.
 */
public class SlowScrollView extends ScrollView {
    public boolean paused;
    private ObjectAnimator scrollAnimator;

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls from the current position to the bottom of the content over the given time.
     */
    public void slowScroll(int duration) {
        if (paused || getChildCount() == 0) {
            return;
        }
        int bottom = Math.max(0, getChildAt(0).getHeight() - getHeight());
        scrollAnimator = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), bottom);
        scrollAnimator.setDuration(duration);
        scrollAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            paused = true;
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
