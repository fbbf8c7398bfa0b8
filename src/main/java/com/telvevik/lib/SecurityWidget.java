/*
 * Draggable floating FrameLayout for a WindowManager window. It forwards back and menu key
 * releases and taps to a WidgetListener. passTouches defaults to false, so by default the widget
 * intercepts every touch from its children and handles drags itself. It moves its window through
 * layoutParams once the finger has travelled more than 20 px, and reports a tap on release if it
 * was not dragged. windowManager, layoutParams and screenHeight must be set before any drag.
 */
package com.telvevik.lib;

import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class SecurityWidget extends FrameLayout implements View.OnClickListener{
    /**
     * True hands touches to the children and the default handling; false, the default, makes this
     * widget drag and click itself.
     */
    boolean passTouches;
    WindowManager windowManager;
    int screenHeight;
    WindowManager.LayoutParams layoutParams;
    public interface WidgetListener {
        boolean onBackPressed();

        boolean onMenuPressed();

        void onClick();
    }

    public WidgetListener listener;

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick();
        }
    }

    public void setWidgetListener(WidgetListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Only the release reaches the listener; if it returns false, the key continues to
                // the default dispatch.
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
        return !passTouches;
    }

    boolean moved;
    float downX, downY;

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (passTouches) {
            return super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw coordinates stay valid while the window moves under the finger. Consuming
                // the down event makes move and up events arrive here.
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
            }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getRawX() - downX;
                float y = event.getRawY() - downY;

                // Movement over 20 px on either axis counts as a drag, and the anchor resets after
                // each step.
                if (Math.abs(x) > 20 || Math.abs(y) > 20) {
                    moved = true;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    layoutParams.x = ((int) downX) - getWidth() / 2;
                    // Positions the window so the finger sits at its center, with y measured up
                    // from the screen bottom: screenHeight 1280, rawY 600 and height 80 give y =
                    // 640.
                    layoutParams.y = screenHeight - ((int) downY) - getHeight() / 2;
                    // 调用系统widget的方法跟着移动
                    windowManager.updateViewLayout(SecurityWidget.this, layoutParams);
                }
            }
                break;
            case MotionEvent.ACTION_UP: {
                // A release counts as a click only if no drag step happened since the down event.
                if (!moved && listener != null) {
                    listener.onClick();
                    return true;
                }
            }
                break;
            }

            return super.onTouchEvent(event);
        }
    }

    protected SecurityWidget() {
        super(null);
    }
}
