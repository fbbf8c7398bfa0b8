/*
 * FrameLayout that puts itself on screen as its own window through the WindowManager, with window
 * settings taken from the nested Builder. show and hide add or remove that window and track the
 * state in a flag, so repeated calls do nothing. Clicks, and back and menu key releases, go to one
 * optional WidgetListener. When touch interception is on, the whole view can be dragged around,
 * and a release without a drag counts as a click.
 */
package com.telvevik.module.charge.saver.Util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class WidgetContainer extends FrameLayout implements View.OnClickListener {

  /**
   * onBack and onMenu return true to consume the key release; false lets normal key dispatch
   * continue.
   */
  public interface WidgetListener {
    void onClick();

    boolean onBack();

    boolean onMenu();
  }

  /**
   * Built once in the constructor; dragging rewrites x and y here and pushes them back to the
   * window.
   */
  WindowManager.LayoutParams layoutParams;

  private WindowManager windowManager;

  /**
   * True from a successful addView until the next hide; it stops a second add or a remove of a
   * window not added.
   */
  private boolean attached = false;
  private WidgetListener listener;
  boolean interceptTouch;
  /**
   * Display height read once at construction and used when turning a raw touch y into the window's
   * y offset.
   */
  int screenHeight;
  /**
   * Raw screen position of the touch-down, or of the last point the window was moved to.
   */
  private float touchStartX;
  private float touchStartY;
  /**
   * Set once a move passes the threshold; it stops the release from counting as a click.
   */
  private boolean dragged = false;

  private WidgetContainer(Context context, Builder builder) {
    super(context);
    int flags = builder.windowFlags;
    interceptTouch = builder.interceptTouch;
    int type = builder.windowType;
    // A non-focusable builder lets touches outside the view reach windows behind. A non-touchable
    // builder replaces all flags with FLAG_NOT_FOCUSABLE alone, dropping both the defaults and the
    // previous step.
    if(!builder.focusable) {
      flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // allow touch events outside view bounds
    }
    if(!builder.touchable) {
      flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    layoutParams = new WindowManager.LayoutParams(builder.width,
            builder.height,
            type,
            flags,
            PixelFormat.TRANSPARENT);
    layoutParams.gravity = builder.gravity;
    layoutParams.screenOrientation = builder.screenOrientation;

    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    screenHeight = windowManager.getDefaultDisplay().getHeight();
    setOnClickListener(this);

    // From API 19 the view fits system windows and applies a fixed system UI visibility mask.
    if (Build.VERSION.SDK_INT > 18) {
      setFitsSystemWindows(true);
      setSystemUiVisibility(0x1407);
    }
  }

  /**
   * Window settings with defaults. Only orientation, width and height have setters; the other
   * fields are package-visible.
   */
  public static class Builder {
    // If true, touches are intercepted and handled in onTouchEvent (dragging and clicks).
    // If false, the standard click listener is used.
    boolean interceptTouch = false;
    // if true, view can have touch event
    boolean touchable = true;
    // if true, view can have focus
    boolean focusable = true;

    int screenOrientation = 3;
    int gravity = Gravity.NO_GRAVITY;
    int width = WindowManager.LayoutParams.MATCH_PARENT;
    int height = WindowManager.LayoutParams.MATCH_PARENT;
    /**
     * Window type by API level: TYPE_SYSTEM_ALERT below 19, TYPE_TOAST from 19 to 23,
     * TYPE_SYSTEM_ERROR from 24.
     */
    int windowType = Build.VERSION.SDK_INT >= 19 ?
            (Build.VERSION.SDK_INT < 24 ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR)
            : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

    /**
     * Below API 19 no flags are set. From 19 the window is full screen, laid out over the whole
     * display, shown over the lock screen and asks to dismiss the keyguard.
     */
    int windowFlags = Build.VERSION.SDK_INT >= 19 ?
            (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) : 0;

    public Builder setScreenOrientation(int val) {
      this.screenOrientation = val;
      return this;
    }


    public Builder setWidth(int val) {
      this.width = val;
      return this;
    }

    public Builder setHeight(int val) {
      this.height = val;
      return this;
    }

    /**
     * Each call makes a new container from the current settings, so one builder can produce
     * several.
     */
    public WidgetContainer build(Context context) {
      return new WidgetContainer(context, this);
    }

  }

  /**
   * Layout params for a child inside this container; the window's own params are not affected.
   */
  public FrameLayout.LayoutParams createLayoutParams(int width, int height, int gravity) {
    return new FrameLayout.LayoutParams(width, height, gravity);
  }

  @Override
  public void onClick(View view) {
    if(listener != null)
      listener.onClick();
  }

  /**
   * If addView throws, attached stays false, so a later call can try again.
   */
  public void show() {
    if(!attached && windowManager != null) {
      try {
        windowManager.addView(this, layoutParams);
        attached = true;
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void hide() {
    // The flag is cleared before removeView, so the container counts as detached even when removal
    // throws.
    if(attached && windowManager != null) {
      try {
        attached = false;
        windowManager.removeView(this);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void setWidgetListener(WidgetListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Only ACTION_UP is offered to the listener; the down event and unconsumed releases go through
    // normal dispatch.
    switch(event.getKeyCode()) {
      case KeyEvent.KEYCODE_BACK:
        if(event.getAction() == KeyEvent.ACTION_UP && listener != null && listener.onBack())
          return true;
        break;
      case KeyEvent.KEYCODE_MENU:
        if(event.getAction() == KeyEvent.ACTION_UP && listener != null && listener.onMenu())
          return true;
        break;
    }

    return super.dispatchKeyEvent(event);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // when true, touch events go to this view's onTouchEvent instead of its children
    return interceptTouch;
  }

  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    if(interceptTouch) {
      switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          // Returning true on down is what makes the following move and up events arrive here.
          touchStartX = event.getRawX();
          touchStartY = event.getRawY();
          dragged = false;
          return true;
        }
        case MotionEvent.ACTION_MOVE:
          float x = event.getRawX() - touchStartX;
          float y = event.getRawY() - touchStartY;

          // Moves of 20 pixels or less on both axes are ignored as jitter. Past that, the window
          // is centred on the finger: a raw x of 500 with width 200 sets x to 400.
          if(Math.abs(x) > 20 || Math.abs(y) > 20) {
            dragged = true;
            touchStartX = event.getRawX();
            touchStartY = event.getRawY();
            layoutParams.x = (int) touchStartX - getWidth() / 2;
            // y counts back from the screen height: with height 1920, raw y 1000 and view height
            // 200, y becomes 820.
            layoutParams.y = screenHeight - (int) touchStartY - getHeight() / 2;
            windowManager.updateViewLayout(this, layoutParams);
          }
          break;
        case MotionEvent.ACTION_UP: {
          // A release after any drag is not a click; without a listener the event falls through to
          // the superclass.
          if(!dragged && listener != null) {
            listener.onClick();
            return true;
          }
          break;
        }
      }
      return super.onTouchEvent(event);
    } else {
      return super.onTouchEvent(event);
    }
  }
}
