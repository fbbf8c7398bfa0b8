/*
 * Draws a white rounded bar whose width follows a battery percentage, at full width for 100.
 * startAnimation runs a background thread that repeatedly sweeps animatedLevel up to level and
 * redraws through postInvalidate, while setLevel and stopAnimation are called from the UI thread.
 * The volatile animating flag and the sweeps counter coordinate the two threads.
 */
package com.telvevik.module.charge.saver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.telvevik.module.charge.saver.AppResources;

public class LevelView extends View
{

    int viewWidth;
    int viewHeight;
    Paint paint;
    /**
     * Target percent from setLevel. The sweep thread reads it on every step, so a new level
     * changes the bound of the sweep in progress.
     */
    int level;
    /**
     * Percent actually drawn below 100, written by the sweep thread.
     */
    int animatedLevel;

    volatile boolean animating;
    /**
     * Counts started sweeps; each thread keeps its own number and stops once a newer sweep has
     * started.
     */
    private volatile int sweeps;

    Context context;

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private void initPaint()
    {
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, AppResources.ColorRes.white_100));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the spec sizes as they are, so with wrap_content the bar gets the largest size the
        // parent allows.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (level != 100)
        {
            RectF rectF = new RectF();
            rectF.left = 0;
            // Multiplying before dividing keeps integer precision: 300 px at 45 gives 135 px.
            rectF.right = (viewWidth * animatedLevel) / 100;
            rectF.top = 0;
            rectF.bottom = viewHeight;
            canvas.drawRoundRect(rectF,3f,3f,paint);
        }
        else
        {
            RectF rectF = new RectF();
            rectF.left = 0;
            rectF.right = viewWidth;
            rectF.top = 0;
            rectF.bottom = viewHeight;
            canvas.drawRoundRect(rectF,3f,3f,paint);
        }
    }

    /**
     * Stores the target without redrawing; it appears through the sweep or the next draw.
     */
    public void setLevel(int level)
    {
        this.level = level;
    }

    /**
     * Sweeps animatedLevel from 0 to level on a background thread at 30 ms per step, so level 50
     * takes about 1.5 s, and repeats until stopAnimation. Redraws go through postInvalidate
     * because invalidate is UI-thread only. Nothing runs at level 100.
     */
    public void startAnimation()
    {
        Log.e("levelview","==yunxing0");
        if (!animating)
        {
            animating = true;
            Log.e("levelview","==yunxing1");
            // A sweep thread from before a stop keeps running only until it sees that it is no
            // longer the current one.
            final int sweep = ++sweeps;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // animating is checked only between passes, so a stop takes effect after the
                    // current pass, up to level × 30 ms later.
                    while (level < 100 && animating && sweep == sweeps) {
                        for (int i = 0; i <= level; i++) {
                            animatedLevel = i;
                            postInvalidate();
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.e("levelview", "==yunxing2");
                    }
                    // Only the current thread clears the flag, so an old thread exiting late
                    // cannot stop a newer sweep.
                    if (sweep == sweeps) {
                        animating = false;
                    }
                }
            }).start();
        }
    }

    public void stopAnimation()
    {
        // Only clears the flag: the running thread ends after its pass, and a start before then
        // begins a new sweep that retires the old thread.
        animating = false;
    }
}
