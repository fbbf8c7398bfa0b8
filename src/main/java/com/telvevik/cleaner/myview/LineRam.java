/*
 * Draws a horizontal progress bar: a faint full-width track through the vertical centre, then a
 * coloured segment whose length and colour follow progress as a percentage.
 */
package com.telvevik.cleaner.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telvevik.cleaner.R;

//线形ram
public class LineRam extends View {

    private Paint paint;
    /**
     * Field initialisers run after super(), so resources are available here, and initPaint reads
     * this value.
     */
    float strokeWidth = getResources().getDimension(R.dimen.d4);
    private RoundListener roundListener;


    private int viewWidth;
    private int viewHeight;


    //模块间的参数
    private int progress;


    private Context context;

    public LineRam(Context context) {
        this(context,null);
    }

    public LineRam(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LineRam(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    public void setProgress(int progress){
        this.progress = progress;
        // postInvalidate lets setProgress be called from threads other than the UI thread.
        postInvalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as given, so wrap_content gets the full space the parent offers.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth,viewHeight);
    }


    private void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画底层线
        paint.setColor(context.getResources().getColor(R.color.white_15));
        canvas.drawLine(0, viewHeight /2, viewWidth, viewHeight /2, paint);
        //画下面进度线
        if (progress>=0&&progress<40){
            paint.setColor(context.getResources().getColor(R.color.A4));
        }else if (progress>=40&&progress<80){
            paint.setColor(context.getResources().getColor(R.color.A3));
        }else {
            paint.setColor(context.getResources().getColor(R.color.A2));
        }

        // Integer math: width 300 and progress 45 give 13500 / 100 = 135 px. Values above 100 draw
        // past the right edge.
        canvas.drawLine(0, viewHeight /2, viewWidth*progress/100, viewHeight /2, paint);

    }




    public void setCustomRoundListener(RoundListener roundListener) {
        this.roundListener = roundListener;
    }

    public interface RoundListener{

    }
}
