/*
 * Draws a grey track ring, then an A4-coloured arc over it whose sweep is set by progress;
 * setProgress stores the value and redraws.
 */
package com.telvevik.cleaner.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telvevik.cleaner.R;

/**
 * A ring whose arc shows a percentage from 0 to 100.
 */
public class RoundJindu extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private float strokeWidth = getResources().getDimension(R.dimen.d4);
    private int progress;

    public RoundJindu(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half the stroke width on each
        // side to keep the whole ring inside the view.
        rect.set(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        paint.setColor(getResources().getColor(R.color.white_15));
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.A4));
        // The arc starts at -90 degrees, the top, and sweeps clockwise. For example, progress 25
        // gives 25 * 360 / 100f = 90 degrees, a quarter ring.
        canvas.drawArc(rect, -90, progress * 360 / 100f, false, paint);
    }
}
