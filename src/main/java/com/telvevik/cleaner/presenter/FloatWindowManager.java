/*
 * Keeps one floating overlay button, a FloatStateView added through the WindowManager, that can be
 * dragged and snaps to the left or right screen edge on release. getInstance creates the single
 * instance. initLayoutParams must run before show, because the add and every touch event use
 * layoutParams. show and hide post their window changes to the main thread, and the added flag,
 * set only inside those posted tasks, guards removal and the delayed dimming. A tap that moves 50
 * pixels or less opens FloatActivity.
 */
package com.telvevik.cleaner.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.telvevik.cleaner.activity.FloatActivity;
import com.telvevik.cleaner.myview.FloatStateView;
import com.telvevik.mcleaner.util.SizeFormatter;

public class FloatWindowManager
{
  private Context appContext;
  private FloatStateView floatView;
  Handler handler;

  /**
   * True only between a successful posted addView and a successful removeView.
   */
  boolean added = false;

  private WindowManager.LayoutParams layoutParams;
  /**
   * Nothing moves until the pointer is 50 pixels from where it went down; after that the window
   * follows the pointer, and on release it snaps to an edge.
   */
  private View.OnTouchListener touchListener = new View.OnTouchListener()
  {
    private float downRawX;
    private float downRawY;
    private float lastRawX;
    private float lastRawY;

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
      switch (event.getAction())
      {
        case MotionEvent.ACTION_DOWN:
          this.lastRawX = event.getRawX();
          this.lastRawY = event.getRawY();
          this.downRawX = event.getRawX();
          this.downRawY = event.getRawY();
          // The full alpha is only stored here; it takes effect on the next updateViewLayout, from
          // a move or the release.
          FloatWindowManager.this.layoutParams.alpha=1.0f;
          break;

        case MotionEvent.ACTION_UP:
          float upRawX = event.getRawX();
          // snap to the nearer screen edge: 2 = right edge, 1 = left edge
          if (upRawX > FloatWindowManager.this.getScreenWidth() / 2)
          {
            // Example: with a screen width of 1080 and a view width of 150, a release at x 700 is
            // past 540, so x becomes 930 and the view sits flush with the right edge.
            FloatWindowManager.this.layoutParams.x = (FloatWindowManager.this.getScreenWidth() - FloatWindowManager.this.floatView.viewWidth);
            FloatWindowManager.this.floatView.setDragState(2);
          }else {
            FloatWindowManager.this.layoutParams.x = 0;
            FloatWindowManager.this.floatView.setDragState(1);
          }
          try {
            FloatWindowManager.this.windowManager.updateViewLayout(FloatWindowManager.this.floatView, FloatWindowManager.this.layoutParams);
          }catch (Exception e) {
          }
          // The snap is applied first at full alpha; the 0.4 alpha stays in layoutParams until the
          // delayed update pushes it.
          FloatWindowManager.this.layoutParams.alpha=0.4f;
          // apply the dimmed alpha after a short delay
          FloatWindowManager.this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              // The update is skipped if hide removed the view during the two seconds.
              if (FloatWindowManager.this.added){
                try {
                  FloatWindowManager.this.windowManager.updateViewLayout(FloatWindowManager.this.floatView, FloatWindowManager.this.layoutParams);
                }catch (Exception e) {
                }
              }
            }
          },2000L);
          // a move of more than 50px either way consumes the event so no click fires
          if (Math.abs(upRawX - this.downRawX) > 50.0F || Math.abs(event.getRawY() - this.downRawY) > 50.0F){
            return true;
          }else{
            return false;
          }
        case MotionEvent.ACTION_MOVE:
          int x = (int)event.getRawX();
          int y = (int)event.getRawY();
          // lastRawX and lastRawY advance only once dragging has started, so the first step past
          // the threshold moves the window the whole distance from the down point; for example,
          // down at x 100 and a move to 160 give dx 60.
          float dx = x - this.lastRawX;
          float dy = y - this.lastRawY;
          if ((Math.abs(x - this.downRawX) >= 50.0F) || (Math.abs(y - this.downRawY) >= 50.0F))
          {
            // 0 = being dragged
            FloatWindowManager.this.floatView.setDragState(0);
            FloatWindowManager.this.layoutParams.x =  (int)(FloatWindowManager.this.layoutParams.x + dx);
            FloatWindowManager.this.layoutParams.y =  (int)(FloatWindowManager.this.layoutParams.y + dy);
            try {
              FloatWindowManager.this.windowManager.updateViewLayout(FloatWindowManager.this.floatView, FloatWindowManager.this.layoutParams);
            }catch (Exception e) {

            }
            this.lastRawX = (int)event.getRawX();
            this.lastRawY = (int)event.getRawY();
          }
          break;
        default:
          break;
      }
        // Returning false for down and move lets the view handle them too, so its click listener
        // can still fire on a short tap.
        return false;
    }
  };
  private WindowManager windowManager;

  /**
   * Private, so instances come only from getInstance; the context passed here serves the window
   * manager, the view and the click intent, while appContext keeps only the application context.
   */
  private FloatWindowManager(Context context)
  {
    this.appContext = context.getApplicationContext();
    this.windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
    this.floatView = new FloatStateView(context);
    floatView.setOnTouchListener(touchListener);

      if (handler == null) {
          // A main-looper handler, so show, hide and the delayed dimming run on the main thread
          // whichever thread calls them.
          handler = new Handler(Looper.getMainLooper());
      }

    floatView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Intent intent = new Intent(context, FloatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    });
  }

  public static FloatWindowManager getInstance(Context context)
  {
    // The context argument matters only on the first call; later calls return the same instance
    // and ignore it.
    if (instance == null)
      instance = new FloatWindowManager(context);
    return instance;
  }

  private static FloatWindowManager instance;
  
  public int getScreenWidth()
  {
    return this.windowManager.getDefaultDisplay().getWidth();
  }

  public void setFloatState(int state)
  {
    this.floatView.updateState(state);
  }

  public void initLayoutParams(){
    if (this.layoutParams == null)
    {
      layoutParams = new WindowManager.LayoutParams();

      layoutParams.width = this.floatView.viewWidth;
      layoutParams.height = this.floatView.viewHeight;
      layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
      layoutParams.x = getScreenWidth();
      layoutParams.y = SizeFormatter.dpToPx(300);

      // TYPE_TOAST is used on API 19 to 23, TYPE_APPLICATION_OVERLAY from API 26 (the overlay
      // type apps may use there), and TYPE_SYSTEM_ERROR on the other levels.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
              Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
      }else{
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
      }

      // NOT_TOUCH_MODAL lets touches outside the button reach the windows behind it, and
      // NOT_FOCUSABLE keeps key input away from it.
      layoutParams.flags =
              WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      layoutParams.format = PixelFormat.RGBA_8888;
    }
  }

  public void show()
  {
      if (!added && this.windowManager != null) {
          handler.post(new Runnable() {
              @Override
              public void run() {
                  try {
                      // added is set only after addView returns; if addView throws, the flag stays
                      // false and the error is logged.
                      FloatWindowManager.this.windowManager.addView(FloatWindowManager.this.floatView, FloatWindowManager.this.layoutParams);
                      // The dimmed alpha is set after the add, so the view first appears at full
                      // alpha until the next layout update.
                      FloatWindowManager.this.layoutParams.alpha=0.4f;
                      FloatWindowManager.this.added = true;

                  }catch (Exception e) {
                      Log.e("FloatWindow","exception "+e.getMessage());
                  }
              }
          });
      }
  }

  /**
   * The removal is posted even while an add is still pending, so it runs after that add.
   */
  public void hide()
  {
      if (this.windowManager != null) {
          handler.post(new Runnable() {
              @Override
              public void run() {
                  if (!FloatWindowManager.this.added) {
                      return;
                  }
                  try {
                      FloatWindowManager.this.windowManager.removeView(FloatWindowManager.this.floatView);

                      FloatWindowManager.this.added = false;
                  }catch (Exception e) {
                      Log.e("FloatWindow","exception" +e.getMessage());
                  }
              }
          });
      }
  }
}
