package com.telvevik.cleaner.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.telvevik.cleaner.R;

/**
 * The floating memory ball: a circle showing the used RAM percent, coloured like LineRam
 * (below 40 A4, below 80 A3, else A2).
 */
public class FloatStateView extends View {
    public int viewWidth;
    public int viewHeight;
    private int percent;
    private int dragState = 1;
    private Paint paint;

    public FloatStateView(Context context) {
        super(context);
        viewWidth = (int) (48 * context.getResources().getDisplayMetrics().density + 0.5f);
        viewHeight = viewWidth;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(viewHeight / 3f);
    }

    /**
     * 0 while dragged, 1 at the left edge, 2 at the right edge.
     */
    public void setDragState(int state) {
        dragState = state;
        invalidate();
    }

    public void updateState(int memoryPercent) {
        percent = memoryPercent;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = percent < 40 ? R.color.A4 : (percent < 80 ? R.color.A3 : R.color.A2);
        paint.setColor(getResources().getColor(color));
        // Dragged, the ball is drawn full size; docked at an edge, a little smaller.
        float radius = dragState == 0 ? viewWidth / 2f : viewWidth * 0.45f;
        canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, radius, paint);
        paint.setColor(getResources().getColor(R.color.cleaner5_text_light));
        canvas.drawText(percent + "%", viewWidth / 2f, (viewHeight - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
