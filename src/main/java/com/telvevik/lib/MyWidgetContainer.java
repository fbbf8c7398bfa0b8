/*
 * FrameLayout meant to float in its own WindowManager window. It passes back and menu key releases
 * and taps to a ContainerListener. When interceptTouches is true it takes every touch away from
 * its children. It follows the raw screen position and moves its window by updating layoutParams
 * once the finger has travelled more than 20 px. On release it reports a tap if no drag happened.
 * The move path reads windowManager, layoutParams and screenHeight, so they must hold values
 * before a drag starts.
 */
package com.telvevik.lib;

import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class MyWidgetContainer extends FrameLayout implements View.OnClickListener {
    int screenHeight;
    WindowManager.LayoutParams layoutParams;
    /**
     * True makes this view consume touches for dragging and tapping; false leaves normal child
     * dispatch in place.
     */
    boolean interceptTouches;
    private WindowManager windowManager;
    private ContainerListener listener;

    public interface ContainerListener {
        boolean onBackPressed();

        boolean onMenuPressed();

        void onClick();
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick();
        }
    }

    public void setWidgetListener(ContainerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Only the release is offered to the listener. If the listener returns false,
                    // or there is none, the key goes on to the default dispatch.
                    if (listener != null && listener.onBackPressed()) {
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (listener != null && listener.onMenuPressed()) {
                        return true;
                    }
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouches;
    }

    private boolean moved;
    private float downX, downY;

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (interceptTouches) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Raw screen coordinates are used because the window itself moves, which would
                    // shift view-relative coordinates. Returning true on down is what makes the
                    // later move and up events arrive here.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    moved = false;
                }
                return true;
                case MotionEvent.ACTION_MOVE: {
                    float x = event.getRawX() - downX;
                    float y = event.getRawY() - downY;

                    // 20 px is the drag threshold, so a 15 px jitter still counts as a tap. The
                    // anchor resets after each step, so each step is measured from the last
                    // position.
                    if (Math.abs(x) > 20 || Math.abs(y) > 20) {
                        moved = true;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // Centers the window on the finger. y is counted from the bottom edge:
                        // screenHeight 1920, rawY 1000 and height 100 give y = 870.
                        layoutParams.x = ((int) downX) - getWidth() / 2;
                        layoutParams.y = screenHeight - ((int) downY) - getHeight() / 2;
                        // 调用系统widget的方法跟着移动
                        windowManager.updateViewLayout(MyWidgetContainer.this,
                                layoutParams);
                    }
                }
                break;
                case MotionEvent.ACTION_UP: {
                    // Any drag step earlier in the gesture stops the release from counting as a
                    // click.
                    if (!moved && listener != null) {
                        listener.onClick();
                        return true;
                    }
                }
                break;
            }

            return super.onTouchEvent(event);
        } else
            return super.onTouchEvent(event);
    }

    protected MyWidgetContainer() {
        super(null);
    }
}
