/*
 * Floating view added directly to the WindowManager as a system-alert window, attached by show and
 * removed by hide. In pass-through mode, touches reach the child views and normal click handling.
 * Otherwise the container takes every touch: once the finger moves past a threshold it drags the
 * window, and a touch with no movement counts as a click. Any key event hides the window, and
 * releases of back or menu go to an optional WidgetListener. Drag positions rely on params and
 * screenHeight, both set in the constructor.
 */
package security.telvevik.com.commonlib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class WidgetContainer extends FrameLayout implements View.OnClickListener
{
    /**
     * Tracks whether the view is in the window manager, so repeated show or hide calls do nothing.
     */
    boolean attached = false;
    WindowManager.LayoutParams params;
    WindowManager windowManager;
    public WidgetListener listener;
    boolean passThrough;

    public interface WidgetListener
    {
        void onClick();

        boolean onBackPressed();

        boolean onMenuPressed();
    }

    public void setWidgetListener(WidgetListener listener)
    {
        this.listener = listener;
    }

    public WidgetContainer(Context context, int gravity, int width, int height, boolean passThrough)
    {
        super(context);
        this.passThrough = passThrough;
        if (Build.VERSION.SDK_INT >= 19)
        {
        }

        // The window flags depend on passThrough; TRANSLUCENT allows transparent areas in the
        // window.
        params = new WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, passThrough ? 4194304 : 2080, PixelFormat.TRANSLUCENT);

        params.gravity = gravity;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen height is read once here, and every drag position is computed against it.
        screenHeight = getScreenSize(context).y;
        setOnClickListener(this);
    }

    public static Point getScreenSize(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= 13)
        {
            // getSize exists from API 13; older versions use the deprecated width and height
            // getters.
            display.getSize(size);
        }
        else
        {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    @Override
    public void onClick(View v)
    {
        if (listener != null)
        {
            listener.onClick();
        }
    }

    public void show()
    {
        if (!attached && windowManager != null)
        {
            try
            {
                windowManager.addView(this, params);
                // Set only after addView succeeds, so a failed add can be tried again.
                attached = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void hide()
    {
        if (attached && windowManager != null)
        {
            try
            {
                // Cleared before removal, so the view counts as detached even if
                // removeViewImmediate throws.
                attached = false;
                windowManager.removeViewImmediate(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Every key event hides the window first, whatever the key.
        hide();
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_MENU:
                // Only the release of menu or back goes to the listener; a true return consumes
                // it, otherwise default dispatch continues.
                if (event.getAction() == KeyEvent.ACTION_UP && listener != null && listener.onMenuPressed())
                {
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP && listener != null && listener.onBackPressed())
                {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Without passThrough the container intercepts every touch, so children never receive them
        // and onTouchEvent handles drag and tap.
        return !passThrough;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event)
    {
        if (passThrough)
        {
            return super.onTouchEvent(event);
        }

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                // Returning true on down is what makes the view receive the move and up events
                // that follow.
                return true;

            case MotionEvent.ACTION_UP:
                // A release with no drag counts as a tap; after a drag, or with no listener,
                // default handling follows.
                if (!moved && listener != null)
                {
                    listener.onClick();
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // drag the window once the finger moved far enough
                float moveX = event.getRawX() - downX;
                float moveY = event.getRawY() - downY;
                // Threshold is 20 px on either axis; each drag step resets the reference point, so
                // the next step is measured from here.
                if (Math.abs(moveX) > 20 || Math.abs(moveY) > 20)
                {
                    moved = true;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // The window is centred on the finger, with y computed from the screen bottom:
                    // screenHeight 1920, rawY 1000 and height 200 give 1920 − 1000 − 100 = 820;
                    // rawX 540 and width 100 give x 490.
                    params.x = ((int) downX) - getWidth() / 2;
                    params.y = screenHeight - (int) downY - getHeight() / 2;
                    windowManager.updateViewLayout(this, params);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Raw screen coordinates of the last down event or drag step.
     */
    float downX;
    float downY;
    int screenHeight;
    /**
     * Set when a drag begins and cleared on each down, so a touch that dragged is never reported
     * as a tap.
     */
    boolean moved = false;
}
