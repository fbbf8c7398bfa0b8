/*
 * Draws two concentric rings that grow from a radius of 20 toward maxRadius and fade as they grow,
 * then restart from 20. A background thread started on attach bumps the radii every 10 ms and
 * posts a redraw. Detaching clears the running flag, and a generation count makes an older thread
 * quit once a newer one starts.
 */
package com.telvevik.security.applock.clean.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.telvevik.security.applock.clean.R;

public class ScaleVeiw extends View {

    /**
     * Pixel size from resources; the centre is at maxRadius / 2 on both axes and the largest
     * circle drawn has radius maxRadius / 2.
     */
    private int maxRadius;
    volatile boolean running;
    private volatile int animations;
    private Paint paint;
    private int innerRadius = 20;
    private int outerRadius = 20;

    private Context context;
    public ScaleVeiw(Context context){
        this(context,null);
    }
    public ScaleVeiw(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ScaleVeiw(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.ai));
        paint.setColor(ContextCompat.getColor(context, R.color.hv));
        maxRadius = context.getResources().getDimensionPixelSize(R.dimen.ex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Alpha falls linearly from 128 at radius 0 to 0 at maxRadius with integer division; for
        // maxRadius 200 and innerRadius 20, 20 * 128 / 200 is 12, giving alpha 116.
        paint.setAlpha(128 - innerRadius * 128 / maxRadius);
        canvas.drawCircle(maxRadius / 2, maxRadius / 2, innerRadius / 2, paint);
        paint.setAlpha(128 - outerRadius * 128 / maxRadius);
        canvas.drawCircle(maxRadius / 2, maxRadius / 2, outerRadius / 2, paint);
    }

    private void startAnimation(){
        running = true;
        // A thread from before a quick detach and attach ends once a newer one has started.
        final int generation = ++animations;
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The outer ring moves 3 px per tick and the inner 2 px, so the two drift apart
                // and wrap back to 20 at different times.
                while(running && generation == animations){
                    innerRadius += 2;
                    outerRadius += 3;
                    if(innerRadius>maxRadius){
                        innerRadius = 20;
                    }

                    if(outerRadius>maxRadius){
                        outerRadius = 20;
                    }

                    postInvalidate();

                    try {
                        // An interrupt is only logged; the loop keeps going until running is
                        // cleared or a newer thread starts.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }
        }).start();
    }
    private void stopAnimation(){
        running = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }
}
