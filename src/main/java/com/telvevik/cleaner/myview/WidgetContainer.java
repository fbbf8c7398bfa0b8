/*
 * Floating container shown as its own system-alert window through the WindowManager, with show and
 * hide guarded by the attached flag. In drag mode (passThrough false) it takes every touch from
 * its children and moves the window under the finger once it travels more than 20 px. A tap in
 * drag mode goes to WidgetListener, while in pass-through mode children get touches as usual. Each
 * key event hides the window before back and menu releases reach the listener.
 */
package com.telvevik.cleaner.myview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class WidgetContainer extends FrameLayout implements View.OnClickListener {
    public interface WidgetListener {
        void onClick();
        boolean onBackPressed();
        boolean onMenuPressed();
    }

    public WidgetListener widgetListener;
    boolean attached = false;
    float downX;
    float downY;
    boolean moved     = false;
    boolean passThrough;
    WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;

    int screenHeight;

    public WidgetContainer(Context context, int gravity, int layoutWidth, int layoutHeight, boolean passThrough) {
        super(context);
        this.passThrough = passThrough;

        // Pass-through windows get only FLAG_DISMISS_KEYGUARD, while drag windows add
        // FLAG_NOT_TOUCH_MODAL so touches outside reach the windows behind. Neither mode sets
        // FLAG_NOT_FOCUSABLE, so the window can take key focus for dispatchKeyEvent.
        layoutParams = new WindowManager.LayoutParams(
                layoutWidth,
                layoutHeight,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                passThrough ? WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD : (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN),
                PixelFormat.TRANSLUCENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        // The x and y in layoutParams are offsets from the edges this gravity names.
        layoutParams.gravity = gravity;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Read once here; onTouchEvent uses it to turn the finger's y into a window offset.
        screenHeight = getScreenSize(context).y;

        setOnClickListener(this);
    }

    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            windowManager.getDefaultDisplay().getSize(size);
        } else {
            size.x = windowManager.getDefaultDisplay().getWidth();
            size.y = windowManager.getDefaultDisplay().getHeight();
        }

        return size;
    }

    @Override
    public void onClick(View v) {
        if (widgetListener != null)
            widgetListener.onClick();
    }

    public void show() {
        if (!attached && windowManager != null) {
            // attached is set only after addView succeeds, so a failed add is logged and show can
            // be tried again; a second call while shown does nothing.
            try {
                windowManager.addView(this, layoutParams);
                attached = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hide() {
        if (attached && windowManager != null) {
            try {
                // The flag is cleared before removal, so the view counts as hidden even if removal
                // throws.
                attached = false;
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setWidgetListener(WidgetListener widgetListener) {
        this.widgetListener = widgetListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, down or up, removes the window first. Back and menu releases then go to
        // the listener; a true result consumes the event, and otherwise default dispatch runs.
        hide();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP)
                    if (widgetListener != null)
                        if(widgetListener.onBackPressed())
                            return true;
                break;
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_UP)
                    if (widgetListener != null)
                        if(widgetListener.onMenuPressed())
                            return true;
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Drag mode takes all touches from the children so onTouchEvent can drag and tap;
        // pass-through mode lets them through.
        return !passThrough;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean result = true;
        if (passThrough) {
            result = super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = event.getRawX() - downX;
                    float deltaY = event.getRawY() - downY;
                    // Moving more than 20 px on either axis counts as a drag, and the anchor
                    // resets each time. The window is centred on the finger with y counted up from
                    // the screen bottom; for example, screenHeight 1920, rawY 1500 and height 200
                    // give y = 320.
                    if (Math.abs(deltaX) > 20 || Math.abs(deltaY) > 20) {
                        moved = true;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        layoutParams.x = (int) downX - getWidth() / 2;
                        layoutParams.y = screenHeight - (int) downY - getHeight() / 2;
                        windowManager.updateViewLayout(this, layoutParams);
                    }
                    result = super.onTouchEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                    // A release with no drag is a tap: the listener's onClick runs and the default
                    // handling is skipped. With no listener, the default handling runs instead.
                    if (!moved) {
                        if (widgetListener != null) {
                            widgetListener.onClick();
                            return result;
                        }
                    }
                    result = super.onTouchEvent(event);
                    break;
                default: result = super.onTouchEvent(event);
            }
        }
        return result;
    }
}
