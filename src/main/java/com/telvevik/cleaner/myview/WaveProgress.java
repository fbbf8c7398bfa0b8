/*
 * Draws a square progress gauge. A two-wave texture is painted once per size into a bitmap and
 * wrapped in a horizontally repeating shader. Each frame a matrix scales and shifts that texture
 * to show the water level, wave height and drift, and the percentage text and an icon are drawn on
 * top. While the view is attached, an endless ObjectAnimator moves waveShiftRatio through its
 * setter, which redraws the view. setProgress sets the level from progress over progressMax, and
 * the animate methods step it on background threads that stop once the view detaches.
 */
package com.telvevik.cleaner.myview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.telvevik.cleaner.AppResources;

import java.util.ArrayList;
import java.util.List;

public class WaveProgress extends View {
    public static enum ShapeType {
        CIRCLE, SQUARE    }

    public static final ShapeType DEFAULT_SHAPE = ShapeType.CIRCLE;

    private Context context;
    private String progressText;
    /**
     * Smaller of the two measured sizes, used for text centring and iconRect; it stays 0 until
     * onMeasure runs.
     */
    public int size;
    private AnimatorSet animatorSet;
    private BitmapShader waveShader; private Matrix matrix;
    private Paint textPaint, wavePaint, borderPaint, backgroundPaint; private double waveFrequency; private float waveWidth;
    /**
     * The ratios are fractions of the view size. The defaults 0.05, 1.0 and 0.5 are the ones the
     * texture is baked with, so onDraw maps them to an unscaled, unshifted shader.
     */
    private float amplitudeRatio = 0.05f, waveLengthRatio = 1.0f, waterLevelRatio = 0.5f, waveShiftRatio = 0f; private float amplitude; private float waterLevel;
    /**
     * Written by the window callbacks and read by the progress threads after each step.
     */
    boolean attached; private int borderWidth = 0, borderColor = 0; private ShapeType shapeType = DEFAULT_SHAPE;
    private Bitmap icon;
    private RectF iconRect;
    /**
     * animDuration is the time in ms the wave takes to drift one full width.
     */
    private int progress; private int progressMax = 100; private int animDuration = 1000;
    StopListener stopListener;

    public interface StopListener {
        void onStop();
    }
//============================================================================
    public WaveProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init reads colours, text size and the icon through this field, so it must be set before
        // init runs; the same holds in the other constructors.
        this.context = context;
        init();
    }

    //============================================================================

    public WaveProgress(Context context) {
        super(context);
        this.context = context;
        init();
    }

    //============================================================================

    public WaveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    //============================================================================

    private void init() {
        matrix = new Matrix();

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(ContextCompat.getColor(context, AppResources.ColorRes.black_100));
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(ContextCompat.getColor(context, AppResources.ColorRes.white_100));
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(AppResources.DimenRes.s12));

        icon = BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes.icon);
        // size is still 0 here, so the icon rect stays empty until onMeasure widens it.
        iconRect = new RectF();
        iconRect.left = 0;
        iconRect.bottom = size; //top +height и right +width
        iconRect.right = size;
        iconRect.top = 0;

        createAnimators();
    }
//============================================================================

    /* Use this within a ObjectAnimator to move the wave Up and Down */
    public void setWaterLevelRatio(float ratio) {
        // Equal values skip the redraw. postInvalidate, unlike invalidate, may be called off the
        // UI thread, which is where the animate methods reach this through setProgress.
        if (waterLevelRatio != ratio) {
            waterLevelRatio = ratio;
            this.postInvalidate();
        }
    }

    //============================================================================

    /* Use this within a ObjectAnimator to move the wave Up and Down */
    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    //============================================================================

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    //============================================================================

    public void setWaveShiftRatio(float waveShiftRatio) {
        // ObjectAnimator finds this setter by the property name "waveShiftRatio" given in
        // createAnimators, so renaming it stops the drift.
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    //============================================================================

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the smaller spec size whatever the mode; for example, a 300 by 500 slot gives a
        // 300 by 300 view.
        size = (width < h) ? width : h;
        setMeasuredDimension(size, size);

        // The icon rect follows the new size. The paints and the wave animators stay, so a wave
        // started on attach is the one stopped on detach.
        iconRect.bottom = size;
        iconRect.right = size;
    }

    //============================================================================

    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    //============================================================================

    public void setAmplitudeRatio(float amplitudeRatio) {
        if (this.amplitudeRatio != amplitudeRatio) {
            // onDraw divides this by 0.05 to get the vertical scale; for example, 0.1 doubles the
            // wave height.
            this.amplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    //============================================================================

    public float getWaveLengthRatio() {
        return waveLengthRatio;
    }

    //============================================================================

    public void setWaveLengthRatio(float waveLengthRatio) {
        // No redraw is requested here; the new length shows at the next onDraw, which the running
        // shift animation triggers.
        this.waveLengthRatio = waveLengthRatio;
    }


    //============================================================================
    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }


    //============================================================================

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // getWidth and getHeight already hold the new size here, so the texture is rebuilt on
        // every change, including the first layout. A zero width or height makes
        // Bitmap.createBitmap throw.
        createWaveShader();
    }

    //============================================================================

    private void createWaveShader() {
        // One full sine period spans the width, so the two edges meet and the repeating shader
        // tiles without a seam. For a 200 by 200 view, column 50 gives sin(pi/2) = 1 and y = 100 +
        // 10 = 110.
        waveFrequency = 2 * Math.PI / getWidth();
        amplitude = getHeight() * 0.05f;
        waterLevel = getHeight() * 0.5f;
        waveWidth = getWidth();

        Bitmap mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        Paint wavePaint = new Paint();
        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);

        // Draw default waves into the bitmap
        final int endX = getWidth() + 1, endY = getHeight() + 1;

        float[] waveY = new float[endX];

        wavePaint.setColor(ContextCompat.getColor(context, AppResources.ColorRes.A15));
        // Each column is a vertical line from the curve down to the bottom, filling the area under
        // the wave and leaving the rest transparent.
        for (int beginX = 0; beginX < endX; beginX++) {
            double wx = beginX * waveFrequency;
            float beginY = (float) (waterLevel + amplitude * Math.sin(wx));
            canvas.drawLine(beginX, beginY, beginX, endY, wavePaint);
            waveY[beginX] = beginY;
        }
        wavePaint.setColor(ContextCompat.getColor(context, AppResources.ColorRes.A13));
        // Draw the second wave, shifted by a quarter of the width

        final int wave2Shift = (int) (waveWidth / 4);
        // The second wave reads the first wave's heights a quarter width ahead, wrapping with %
        // endX, and paints over it; for width 200 the shift is 50, so column 180 reads waveY[29].
        for (int beginX = 0; beginX < endX; beginX++) {
            canvas.drawLine(beginX, waveY[(beginX + wave2Shift) % endX], beginX, endY, wavePaint);
        }

        // Use the bitmap to create the shader
        waveShader = new BitmapShader(mBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        // REPEAT lets onDraw's horizontal translation scroll the wave without end, and CLAMP
        // extends the edge rows. The shader goes on the member paint, because the local wavePaint
        // above only draws into the bitmap.
        this.wavePaint.setShader(waveShader);
    }

    @Override
    public void setBackgroundColor(int color) {
        // For a circle the colour only goes into backgroundPaint and a redraw is requested, so the
        // view gets no rectangular background; other shapes use View's own background.
        backgroundPaint.setColor(color);
        if (shapeType == ShapeType.CIRCLE) invalidate();
        else super.setBackgroundColor(color);
    }
    //============================================================================


    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first onSizeChanged there is no shader, and only the text and icon are drawn.
        // The matrix scales around the baked water line and then shifts the texture. For height
        // 200 and waterLevelRatio 0.8, the shift is (0.5 - 0.8) * 200 = -60, raising the line from
        // 100 to 40 so 80% is filled; a ratio of 0 puts the line at the bottom and 1 at the top.
        if (waveShader != null) {
            // first call after sizechanged
            if (wavePaint.getShader() == null) wavePaint.setShader(waveShader);

            // sacle you wave where do you want
            matrix.setScale(
                    waveLengthRatio / 1.0f,
                    amplitudeRatio / 0.05f,
                    0,
                    waterLevel
            );
            // translate you wave as you want
            matrix.postTranslate(
                    waveShiftRatio * getWidth(),
                    (0.5f - waterLevelRatio) * getHeight()
            );
            // assign matrix to the shader
            waveShader.setLocalMatrix(matrix);


            // With borderPaint null the width is 0, so the circle fills the view and the square
            // skips its outline.
            float borderWidth = borderPaint == null ? 0 : borderPaint.getStrokeWidth();
            switch (shapeType) {

                case CIRCLE:
                /*Drawing the Cirle*/
                    float radius = getWidth() / 2f - borderWidth;
                    // The radius uses the width alone, relying on onMeasure having asked for a
                    // square.
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, wavePaint);
                    break;

                case SQUARE:
                /*Drawing the Square*/
                    if (borderWidth > 0) {
                        canvas.drawRect(
                                borderWidth / 2f,
                                borderWidth / 2f,
                                getWidth() - borderWidth / 2f - 0.5f,
                                getHeight() - borderWidth / 2f - 0.5f,
                                borderPaint);
                    }
                    canvas.drawRect(
                            borderWidth,
                            borderWidth,
                            getWidth() - borderWidth,
                            getHeight() - borderWidth,
                            wavePaint);
                    break;
            }
        } else {
            wavePaint.setShader(null);
        }
        // size/2 is integer division. The baseline drops by half of descent plus ascent; for
        // example, ascent -30 and descent 8 in a 300 square give y = 150 + 11 = 161.
        float textWidth = textPaint.measureText(progressText);
        float textX = size/2 - textWidth/2;
        float textY = size/2 - (textPaint.getFontMetrics().descent+textPaint.getFontMetrics().ascent)/2;
        canvas.drawText(progressText, textX, textY, textPaint);
        canvas.drawBitmap(icon, null, iconRect, null);
    }

    //============================================================================

    private void createAnimators() {

        /* Wave Shift Animation */
        List<Animator> animatorList = new ArrayList<Animator>();

        // The shift runs from 0 to 1 of the width, linearly and endlessly. Because the texture
        // repeats every width, the jump from 1 back to 0 cannot be seen.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(this, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(animDuration);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(waveShiftAnim);


        /* AmplitudeRatio Animation */
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(this, "amplitudeRatio", 0.03f, 0.03f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(1500);
        amplitudeAnim.setInterpolator(new LinearInterpolator());

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
    }

    //============================================================================

    public void setWaveSpeed(int milliseconds) {
        // Child 0 is the shift animator, the first one put in the set. A shorter duration drifts
        // faster; for example, 500 moves one full width twice a second.
        Animator shift = animatorSet.getChildAnimations().get(0);
        shift.setDuration(milliseconds);
    }

    public void setProgressMax(int max) {
        progressMax = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // For example, progress 30 of 100 gives "30%" and ratio 0.3. Progress above max pushes the
        // level past the top, and a max of 0 gives an infinite or NaN ratio.
        progressText = progress +"%";
        setWaterLevelRatio((float)progress/(float)progressMax);
    }

    public void animateProgressDown() {
        // Steps down one unit every 25 ms from the current progress to 0; for example, 80 takes 81
        // steps, about 2 s. A detach ends it early without calling stopListener, and an interrupt
        // is logged while the countdown goes on.
        Thread iconAnimUpThread = new Thread(new Runnable() {
            public void run() {
                for (int progressChange = progress; progressChange >= 0 ; progressChange--) {
                    setProgress(progressChange);
                    if (!attached)
                        return;
                    try {
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (stopListener != null)
                    stopListener.onStop();
            }
        });
        iconAnimUpThread.start();
    }

    public void setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    public void animateProgressTo(int targetProgress) {
        final int newProgress = targetProgress;
        // Counts up from 0, not from the current progress, one unit every 20 ms; for example, 75
        // takes 76 steps, about 1.5 s. A negative target changes nothing, and a detach ends the
        // count.
        Thread iconAnimUpThread = new Thread(new Runnable() {
            public void run() {
                for (int progressChange = 0; progressChange <= newProgress ; progressChange++) {
                    setProgress(progressChange);
                    if (!attached)
                        break;
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        iconAnimUpThread.start();
    }

    public int getProgress() {
        return progress;
    }

    public void startWave() {
        if (animatorSet != null)
            animatorSet.start();
    }

    public void stopWave() {
        if (animatorSet != null) {
            // Halts the endless shift so it stops asking the view to redraw.
            animatorSet.cancel();
            animatorSet.end();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set before the wave starts, so progress threads started from here on keep stepping.
        attached = true;
        startWave();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        stopWave();
    }
}
