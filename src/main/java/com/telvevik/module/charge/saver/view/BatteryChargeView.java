/*
 * Draws a battery image centered horizontally, plus a rounded fill bar whose length is
 * proportional to a level of 0 to 100. When enabled and the level is above 15, five animated
 * bubble particles are drawn too. Nothing appears until setLevel gives a level of 0 or more. The
 * animation is a loop: drawBubbles runs inside onDraw and posts frameCallback about 50 ms later,
 * which only calls invalidate and so triggers onDraw again. Removing the callback, or skipping
 * drawBubbles, ends the loop.
 */
package com.telvevik.module.charge.saver.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import com.telvevik.module.charge.saver.AppResources;

public class BatteryChargeView extends View {

    private int width;
    private int height;

    /**
     * -1 means no level yet, and onDraw draws nothing while it is negative.
     */
    private int level = -1;

    private boolean bubblesEnabled = false;
    private Bitmap batteryBitmap;
    private Bitmap levelBackBitmap = null;

    private Particle[] bubbles;

    private long lastFrameTime;

    private RectF levelRect;

    private Paint paint = null;
    /**
     * Created on the thread that builds the view, so frame callbacks run on that thread's looper.
     */
    private Handler handler = new Handler();
    private Runnable frameCallback;

    private int bubbleLeft;
    private int canvasHeight;
    private int levelX;

    private static final int defaultBubbleColor = Color.parseColor("#ffffff");
    /**
     * Read only when the particles are created, so a value restored later does not recolor
     * existing bubbles.
     */
    private int bubbleColor = defaultBubbleColor; // color reference for #saveState/#restoreState;

    private void initFrameCallback() {
        frameCallback = new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        };
    }

    public BatteryChargeView(Context context) {
        super(context);
        initFrameCallback();
    }

    public BatteryChargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFrameCallback();
    }

    public BatteryChargeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFrameCallback();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Measuring needs the bitmap height, so the default resource is decoded if no image was
        // set. The measured height is the bitmap height whatever the height spec says.
        if (batteryBitmap == null) {
            setBatteryContain(null);
        }
        setMeasuredDimension(width, batteryBitmap.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void stopAnimation() {
        if (handler != null && frameCallback != null) {
            handler.removeCallbacks(frameCallback);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (level >= 0) {
            if (batteryBitmap == null) {
                setBatteryContain(null);
            }

            int batteryLeft = (width - batteryBitmap.getWidth()) / 2;

            if (paint == null) {
                paint = new Paint();
            }

            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            // At 15 or below, the pending frame is removed and drawBubbles is skipped, so nothing
            // reposts and the animation stops.
            if (bubblesEnabled) {
                if (level > 15) {
                    // Bubbles are drawn before the battery image, so the image and fill bar paint
                    // over them.
                    drawBubbles(canvas);
                } else {
                    if (handler != null && frameCallback != null) {
                        handler.removeCallbacks(frameCallback);
                    }
                }
            }

            if (batteryBitmap != null) {
                canvas.drawBitmap(batteryBitmap, batteryLeft, 0, null);
            }
            if (this.level <= 30) {
                paint.setColor(getResources().getColor(AppResources.ColorRes.white_100));
            } else {
                paint.setColor(getResources().getColor(AppResources.ColorRes.white_100));
            }

            if (levelRect == null) {
                levelRect = new RectF();
            }

            float pad_left = dpToPx(5);
            float pad_right = dpToPx(14);
            float pad_top = dpToPx(5);
            float pad_bottom = dpToPx(5);

            float radius = dpToPx(3);

            if (levelBackBitmap != null)
                canvas.drawBitmap(levelBackBitmap, batteryLeft, 0, null);

            levelRect.left = batteryLeft + pad_left;
            levelRect.top = pad_top;
            // The track width is the bitmap width minus both insets, scaled by level/100 and
            // offset by the left inset. At density 1, a 200-pixel bitmap has a 181-pixel track, so
            // level 50 ends 95.5 pixels right of batteryLeft, and level 0 gives a zero-width bar.
            levelRect.right = batteryLeft + (batteryBitmap.getWidth() - pad_right - pad_left) * (float) level / 100 + pad_left;
            levelRect.bottom = batteryBitmap.getHeight() - pad_bottom;

            canvas.drawRoundRect(levelRect, radius, radius, paint);
        }
    }

    public void setBatteryContain(Bitmap image) {
        // A supplied image replaces the current one, while null reloads the default resource.
        // Neither path redraws or remeasures.
        if (image != null) {
            this.batteryBitmap = image;
            return;
        }
        this.batteryBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes.battery_charge_saver_parent);
    }

    public void setBatteryLevelBack(Bitmap batteryLevel) {
        this.levelBackBitmap = batteryLevel;
    }

    public void setLevel(int level) {
        // Only redraws; that draw starts the bubble loop if bubbles are enabled and the level
        // exceeds 15.
        this.level = level;
        invalidate();
    }

    public void setBubbles(boolean enabled) {
        this.bubblesEnabled = enabled;

        // Enabling clears any pending frame before invalidating, so the next draw posts a single
        // new one. Disabling does nothing here: the loop ends because onDraw stops calling
        // drawBubbles, the only place that posts frames.
        if (this.bubblesEnabled) {
            if (handler != null && frameCallback != null) {
                handler.removeCallbacks(frameCallback);
            }
            invalidate();
        }
    }

    private void drawBubbles(Canvas canvas) {
        if (batteryBitmap != null) {
            lastFrameTime = SystemClock.uptimeMillis();

            // On the first draw levelRect is still null, because onDraw creates it after the
            // bubbles. At level 0 the bar has no width, so the else branch rebuilds the same bar
            // end from the bitmap geometry. Both branches subtract half of 5 dp by integer
            // division.
            if (levelRect != null && level > 0 && levelRect.right >= 0) {
                levelX = (int) (levelRect.right - dpToPx(5) / 2);
            } else {
                levelX = (int) (((width - batteryBitmap.getWidth()) / 2) + ((batteryBitmap.getWidth() - dpToPx(14) - dpToPx(5)) * (float) level / 100)
                        + dpToPx(5) - dpToPx(5) / 2);
            }

            canvasHeight = canvas.getHeight();
            // Left edge of the fill track, the same as levelRect.left.
            bubbleLeft = (width - batteryBitmap.getWidth()) / 2 + dpToPx(5);

            // The five particles are created once; later frames pass the current bounds to them
            // instead of recreating them.
            if (bubbles == null || bubbles.length != 5) {
                createBubbles(bubbleLeft, canvasHeight, levelX);
            }

            for (Particle bubble : bubbles) {
                bubble.update(20, 0);
                bubble.draw(canvas);

                // A particle reported out of the current bounds is respawned through spawnAt with
                // those same bounds, so the count stays at five.
                boolean isOut = bubble.isOutOfBounds(bubbleLeft, canvasHeight, levelX);
                if (isOut) {
                    bubble.spawnAt(true, bubbleLeft, canvasHeight, levelX);
                }
            }

            // Subtracts the draw time so frames start about 50 ms apart. A frame still pending from
            // an earlier draw is dropped, so only one frame loop runs.
            long spentTime = SystemClock.uptimeMillis() - lastFrameTime;
            if (handler != null && frameCallback != null) {
                handler.removeCallbacks(frameCallback);
                // A draw longer than 50 ms gives a delay at or below zero, which Handler treats as
                // no wait.
                handler.postDelayed(frameCallback, 50 - spentTime); // restart animation
            }
        }
    }

    private void createBubbles(int bubbleLeft, int canvasHeight, int levelX) {
        bubbles = new Particle[5];
        for (int n = 0; n < bubbles.length; n++) {
            bubbles[n] = new Particle(bubbleLeft, canvasHeight, levelX, bubbleColor, true);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is wrapped under a second key, and onRestoreInstanceState must read
        // the same two keys.
        Bundle bundle = new Bundle();
        bundle.putInt("state_bubble_color", this.bubbleColor);

        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable("state_instance", superState);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.bubbleColor = bundle.getInt("state_bubble_color", defaultBubbleColor);

            Parcelable superState = bundle.getParcelable("state_instance");
            super.onRestoreInstanceState(superState);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    protected int dpToPx(float dp) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5, which is 8.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
