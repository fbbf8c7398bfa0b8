/*
 * Shows a FrameLayout as its own top-level window, added straight to the WindowManager rather than
 * placed inside an activity. The nested Builder holds window options with defaults. The
 * constructor turns those options into WindowManager.LayoutParams once, so later Builder changes
 * don't reach a built container. Callers build the container, add child views, call show to attach
 * it and call hide to detach it, and both of those use the same params.
 */
package com.telvevik.cleaner.myview;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DeepWidgetContainer extends FrameLayout implements View.OnClickListener {

    public Context context;
    WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    int screenHeight;

    /**
     * When true, onInterceptTouchEvent claims every touch gesture for the container, so child
     * views receive none.
     */
    boolean intercept;

    //配置选项
    public static class Builder {
        boolean intercept = false;
        boolean focusable = true;
        boolean touchModal = true;
        /**
         * BEHIND makes the window follow the orientation of the activity beneath it.
         */
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        int gravity = Gravity.NO_GRAVITY;

        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;

        /**
         * API 24 and up get TYPE_SYSTEM_ERROR, and every lower level gets TYPE_TOAST. For example,
         * API 23 passes the KitKat test but fails the N test, so it gets TYPE_TOAST.
         */
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_TOAST) : WindowManager.LayoutParams.TYPE_TOAST;
        /**
         * Both branches include FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE, so by default the
         * window passes touches and key focus to whatever lies beneath it. KitKat and up also show
         * over the lock screen and lay out full screen.
         */
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE : WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        /**
         * set width, WindowManager.LayoutParams.MATCH_PARENT indicates fullscreen
         */
        public Builder setWidth(int width) {
            this.width = width;
            return this;

        }

        /**
         * set height, WindowManager.LayoutParams.MATCH_PARENT indicates fullscreen
         */
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        //创建容器
        public DeepWidgetContainer build(Context context) {
            return new DeepWidgetContainer(context,this);
        }
        public DeepWidgetContainer.Builder setScreenOrientation(int orientation) {
            screenOrientation = orientation;
            return this;
        }
    }

    public static Handler handler = null;

    //默认宽，高widow
    public DeepWidgetContainer(Context context, Builder builder) {
        super(context);
        this.context = context;
        this.intercept = builder.intercept;
        int type = builder.type;//窗口类型
        int flags = builder.flags;//窗口标识
        // FLAG_NOT_TOUCH_MODAL is added only when touchModal is false; with it set, touches
        // outside the window's bounds go to the windows behind.
        if (!builder.touchModal)
        {//FLAG_NOT_TOUCH_MODAL=不拦截后面窗口的触摸事件
            flags = flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        if (!builder.focusable)
        {//FLAG_NOT_FOCUSABLE=窗口失去其它焦点
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        layoutParams = new WindowManager.LayoutParams(
                builder.width, builder.height,
                type,
                flags,
                PixelFormat.TRANSPARENT);

        layoutParams.gravity = builder.gravity;
        layoutParams.screenOrientation = builder.screenOrientation;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display height in pixels, read once at construction and not refreshed on rotation.
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        setOnClickListener(this);
        // Immersive sticky mode exists only from API 19, so earlier levels just hide the status
        // bar.
        if(Build.VERSION.SDK_INT > 18)
        {
            this.setFitsSystemWindows(true);
            // Makes navigation and status bar to be hidden.
            this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        else
        {
            this.setFitsSystemWindows(true);
            this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }


    }


    //创建布局参数
    public LayoutParams createLayoutParams(int width, int height, int gravity)
    {
        return new LayoutParams(width, height, gravity);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * show
     */
    public synchronized void show() {
        if (windowManager != null) {
            try {
                // addView throws if this view is already attached, and the catch only prints it,
                // so calling show twice leaves the one window in place.
                windowManager.addView(this, layoutParams);
            } catch (Exception ex) {
            ex.printStackTrace();
            }
        }
    }

    /**
     * hide
     */
    public synchronized void hide() {
        if (windowManager != null) {
            try {
                // Removing a view that is not attached throws, and the catch keeps hide callable
                // any number of times.
                windowManager.removeView(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            default:
                return super.dispatchKeyEvent(event);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every gesture to this container's own onTouchEvent instead of its
        // children.
        return intercept;
    }

    public static void setHandler(Handler handler) {
        DeepWidgetContainer.handler = handler;
    }
}
