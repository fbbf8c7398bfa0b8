/*
 * Draws a pattern bitmap centered and scaled to the view, then fills it from the bottom with a
 * horizontally tiled wave bitmap up to startProgress of its height. The wave is painted with
 * SRC_ATOP inside an offscreen layer, so it shows only where the pattern has pixels. Bitmaps set
 * by callers are used when present; otherwise loadBitmaps, called from both onMeasure and onDraw,
 * decodes the built-in wave and filling drawables. onMeasure computes the pattern's drawn size,
 * which onDraw then uses to scale the pattern once and to place the wave.
 */
package com.telvevik.module.charge.saver.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.telvevik.module.charge.saver.AppResources;

public class ChargeWaveProgressView extends View {

    public ChargeWaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * waveBitmap is the tiled fill and patternBitmap the shape it is confined to. scaleBitmap and
     * shader are built from them on the first draw and then reused, so later setter calls or
     * remeasures do not change what is drawn.
     */
    private Bitmap waveBitmap, patternBitmap;
    private Bitmap scaleBitmap;
    private BitmapShader shader;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width, height;

    private STATE state = STATE.IDLE;
    /**
     * Filled fraction of the pattern height, from 0 to 1; 0.5 fills the lower half.
     */
    private float startProgress = 0.5f;
    private int waveWidth, waveHeight, patternWidth, patternHeight;
    private int finalWidth, finalHeight;
    private float waveOffset = 0f;
    private float extraOffset = 0;
    private float horizontalShift = 0;

    /**
     * SRC_ATOP keeps the destination's alpha, so the wave covers only the pattern's opaque pixels.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    enum STATE {
        IDLE,
        RESTART,
        RUNNING
    }

    public void setWaveResBitmap(Bitmap inputBitmap) {
        waveBitmap = inputBitmap;
    }

    public void setPatternResBitmap(Bitmap inputBitmap) {
        patternBitmap = inputBitmap;
    }

    /**
     * The pattern is scaled to patternScaleFactor of the shorter side, keeping its aspect ratio.
     * E.g. a 400×800 view at 0.95 with a 200×300 pattern gives 380×570. The default pattern is
     * loaded here when none was set, so its ratio is used too.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        loadBitmaps();
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        float ratio = 1;
        if (patternBitmap != null && !patternBitmap.isRecycled()) {
            patternWidth = patternBitmap.getWidth();
            patternHeight = patternBitmap.getHeight();
            ratio = (float) patternWidth / (float) patternHeight; // 图片长宽比
        }

        if (width < height) {
            finalWidth = (int) (width * patternScaleFactor);
            finalHeight = (int) (finalWidth / ratio);
        } else {
            finalHeight = (int) (height * patternScaleFactor);
            finalWidth = (int) (finalHeight * ratio);
        }

        int realW = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int realH = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(realW, realH);
    }

    // hook drawn before the wave layer
    protected void drawBeforeWave(Canvas canvas) {}
    // hook drawn after the wave layer
    protected void drawAfterWave(Canvas canvas) {}


    @Override
    protected void onDraw(Canvas canvas) {

        loadBitmaps();
        if (scaleBitmap == null) {
            scaleBitmap = Bitmap.createScaledBitmap(patternBitmap, finalWidth, finalHeight, true);
        }

        // create a shader for the wave image repeatx
        if (shader == null) {
            shader = new BitmapShader(waveBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        }

        drawBeforeWave(canvas);

        // The offscreen layer makes SRC_ATOP composite against the pattern alone, rather than
        // against whatever is drawn under this view.
        int count = canvas.saveLayer(0, 0, this.width, this.height, null, Canvas.ALL_SAVE_FLAG);

        // center pattern
        canvas.drawBitmap(scaleBitmap, centerX(finalWidth), centerY(finalHeight), paint);
        paint.setXfermode(xfermode);
        paint.setShader(shader);
        float shift = horizontalShift * finalWidth;
        // With waveOffset and horizontalShift at 0, the top edge sits waveHeight above the fill
        // line. A 570 px pattern at top 115 with startProgress 0.5 fills from 400 down, and a 40
        // px wave puts the edge at 360.
        canvas.translate(centerX(finalWidth) - shift,
                centerY(finalHeight) + finalHeight - waveHeight - finalHeight * startProgress - finalHeight * (1.0f - startProgress) * waveOffset);
        // CLAMP repeats the wave bitmap's bottom row downward, so the rect below the crest fills
        // solid down to the pattern's bottom edge.
        canvas.drawRect(0, 0, finalWidth + shift, finalHeight + waveHeight, paint);
        paint.setXfermode(null);
        // Composites the layer onto the canvas and undoes the translate, so drawAfterWave draws in
        // view coordinates.
        canvas.restoreToCount(count);

        drawAfterWave(canvas);
    }

    // load bitmap
    private void loadBitmaps() {
        // wave
        if (waveBitmap == null || waveBitmap.isRecycled()) {
            // A missing or recycled bitmap is replaced by the resource default; the sizes are read
            // only when that default is decoded.
            waveBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes.battery_charge_saver_wave);
            waveWidth = waveBitmap.getWidth();
            waveHeight = waveBitmap.getHeight();
        }

        if ((patternBitmap == null) || patternBitmap.isRecycled()) {
            patternBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes.battery_charge_saver_wave_filling);
            patternWidth = patternBitmap.getWidth();
            patternHeight = patternBitmap.getHeight();
        }
    }

    // center pattern x position
    private float centerX(int finalWidthTemp) {
        // Left edge that centers a box of the given width, truncated to whole pixels: a 400 px
        // view with a 380 px pattern gives 10.
        return (int) (width / 2f - finalWidthTemp/2f);
    }

    // center pattern y position
    private float centerY(int finalHeightTemp) {
        return (int) (height / 2f - finalHeightTemp/2f);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Hides the view on detach; if it is attached again, it stays GONE until something makes
        // it visible.
        setVisibility(View.GONE);
        super.onDetachedFromWindow();
    }

    /**
     * set initial progress
     * @param progress initial progress
     */
    public void setStartProgress(float progress) {
        // Does not invalidate, so the new level shows on the next draw.
        this.startProgress = progress;
    }

    /**
     * Applied in the next onMeasure; 0.95 leaves a 5 % margin along the shorter side.
     */
    private float patternScaleFactor = 0.95f;

    public void setPatternScaleFactor(float scaleFactor) {
        patternScaleFactor = scaleFactor;
    }

    /**
     * Spec sizes from the last onMeasure, or 0 before the first one.
     */
    public int getLayoutWidth() {
        return width;
    }
    public int getLayoutHeight() {
        return height;
    }
}
