/*
 * Draws a square corner label: either a right triangle that fills one corner, or a diagonal band
 * along one diagonal, with text rotated 45 degrees to lie along that diagonal. readAttributes sets
 * the text, colors, sizes and corner from XML, and the setters change them later but only request
 * a redraw. onMeasure makes the view square from the width spec and sizes it from the text width
 * when the size is not exact. onDraw rebuilds the shared Path and Paints from the fields on every
 * draw, then passes the text to one of two rotated-text helpers.
 */
package com.telvevik.module.charge.saver.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import com.telvevik.module.charge.saver.AppResources;

/**
 * Only the four exact gravity values LEFT|TOP, RIGHT|TOP, LEFT|BOTTOM and RIGHT|BOTTOM draw
 * anything; any other value, such as TOP alone, leaves the view blank.
 */
public class ADLabel extends View {

    private String text;
    private int textColor;
    private float textSize;
    private boolean textBold;
    private boolean fillTriangle;
    private boolean textAllCaps;
    private int bgColor;
    private float minSize;
    private float padding;
    private int gravity;

    /**
     * Reused across draws; onDraw copies the color, size and bold flag into these from the fields
     * each time, so a field change shows only after a redraw.
     */
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path trianglePath = new Path();

    /**
     * Only the XML-inflation constructor exists. Center alignment is set once here, and both text
     * helpers rely on it by passing a horizontal midpoint as x.
     */
    public ADLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);

        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.ADLabel);

        text = a.getString(AppResources.StyleableRes.ADLabel_ad_text);
        textColor = a.getColor(AppResources.StyleableRes.ADLabel_ad_text_color, Color.parseColor("#ffffff"));
        textSize = a.getDimension(AppResources.StyleableRes.ADLabel_ad_text_size, spToPx(11));
        textBold = a.getBoolean(AppResources.StyleableRes.ADLabel_ad_text_bold, true);
        textAllCaps = a.getBoolean(AppResources.StyleableRes.ADLabel_ad_text_all_caps, true);
        fillTriangle = a.getBoolean(AppResources.StyleableRes.ADLabel_ad_fill_triangle, true);
        bgColor = a.getColor(AppResources.StyleableRes.ADLabel_ad_background_color, Color.parseColor("#FF4081"));
        // fillTriangle is read first because it picks this default: 35 dp for a triangle, 50 dp
        // for a band, converted to pixels.
        minSize = a.getDimension(AppResources.StyleableRes.ADLabel_ad_min_size, fillTriangle ? dpToPx(35) : dpToPx(50));
        padding = a.getDimension(AppResources.StyleableRes.ADLabel_ad_padding, dpToPx(3.5f));
        gravity = a.getInt(AppResources.StyleableRes.ADLabel_ad_gravity, Gravity.LEFT | Gravity.TOP);

        a.recycle();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate(); // Update Textcolor
    }

    /**
     * Text width feeds measureSize, but only a redraw is requested, so the measured size changes
     * only on a later layout pass.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextSize(float textSize) {
        // Takes sp and stores pixels, so getTextSize returns a different number: 11 sp at
        // scaledDensity 2 gives 22.
        this.textSize = spToPx(textSize);
        invalidate();
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
        invalidate();
    }

    public void setFillTriangle(boolean fillTriangle) {
        this.fillTriangle = fillTriangle;
        invalidate();
    }

    public void setTextAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
        invalidate();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setMinSize(float minSize) {
        // Converted from dp. With invalidate alone, the new minimum applies only at the next
        // measure.
        this.minSize = dpToPx(minSize);
        invalidate();
    }

    public void setPadding(float padding) {
        this.padding = dpToPx(padding);
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /* Getters */

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getBgColor() {
        return bgColor;
    }

    public float getMinSize() {
        return minSize;
    }

    public float getPadding() {
        return padding;
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The height is the side of the square, because onMeasure sets width and height equal.
        final int measureSize = getHeight();

        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(textBold);
        bgPaint.setColor(bgColor);

        // Full line height from ascent to descent. The band's thickness is this plus padding on
        // both sides.
        float textHeight = (textPaint.descent() - textPaint.ascent());

        if (fillTriangle) {
            // Each triangle keeps its right angle in the chosen corner, with legs along two edges.
            // Its long side is the diagonal through the center, and the ±45 degree rotation makes
            // the text run parallel to it.
            if (gravity == (Gravity.LEFT | Gravity.TOP)) {
                trianglePath.reset();
                trianglePath.moveTo(0, 0);
                trianglePath.lineTo(0, measureSize);
                trianglePath.lineTo(measureSize, 0);
                trianglePath.close();

                canvas.drawPath(trianglePath, bgPaint);
                drawCornerText(measureSize, -45, canvas, true);
            } else if (gravity == (Gravity.RIGHT | Gravity.TOP)) {
                trianglePath.reset();
                trianglePath.moveTo(measureSize, 0);
                trianglePath.lineTo(0, 0);
                trianglePath.lineTo(measureSize, measureSize);
                trianglePath.close();

                canvas.drawPath(trianglePath, bgPaint);
                drawCornerText(measureSize, 45, canvas, true);
            } else if (gravity == (Gravity.LEFT | Gravity.BOTTOM)) {
                trianglePath.reset();
                trianglePath.moveTo(0, measureSize);
                trianglePath.lineTo(0, 0);
                trianglePath.lineTo(measureSize, measureSize);
                trianglePath.close();

                canvas.drawPath(trianglePath, bgPaint);
                drawCornerText(measureSize, 45, canvas, false);
            } else if (gravity == (Gravity.RIGHT | Gravity.BOTTOM)) {
                trianglePath.reset();
                trianglePath.moveTo(measureSize, measureSize);
                trianglePath.lineTo(0, measureSize);
                trianglePath.lineTo(measureSize, 0);
                trianglePath.close();

                canvas.drawPath(trianglePath, bgPaint);
                drawCornerText(measureSize, -45, canvas, false);
            }
        } else {
            // The band is textHeight + 2 * padding thick, measured across the diagonal, and each
            // edge cut is sqrt(2) times that. For textHeight 14 and padding 4 this gives 22 *
            // 1.414, about 31.1 pixels.
            double labelWidth = (textHeight + (padding * 2)) * Math.sqrt(2);


            // Band between the anti-diagonal from (0, m) to (m, 0) and the parallel line nearer
            // the top-left corner.
            if (gravity == (Gravity.LEFT | Gravity.TOP)) {
                trianglePath.reset();
                trianglePath.moveTo(0, (float) (measureSize - labelWidth));
                trianglePath.lineTo(0, measureSize);
                trianglePath.lineTo(measureSize, 0);
                trianglePath.lineTo((float) (measureSize - labelWidth), 0);
                trianglePath.close();

                canvas.drawPath(trianglePath, bgPaint);
                drawRotatedText(measureSize, -45, canvas, textHeight, true);
            } else if (gravity == (Gravity.RIGHT | Gravity.TOP)) {
                // Band on the top-right side of the main diagonal from (0, 0) to (m, m).
                trianglePath.reset();
                trianglePath.moveTo(0, 0);
                trianglePath.lineTo((float) labelWidth, 0);
                trianglePath.lineTo(measureSize, (float) (measureSize - labelWidth));
                trianglePath.lineTo(measureSize, measureSize);
                trianglePath.close();

                canvas.drawPath(trianglePath, bgPaint);
                drawRotatedText(measureSize, 45, canvas, textHeight, true);
            } else if (gravity == (Gravity.LEFT | Gravity.BOTTOM)) {
                // Band on the bottom-left side of the main diagonal.
                trianglePath.reset();
                trianglePath.moveTo(0, 0);
                trianglePath.lineTo(0, (float) labelWidth);
                trianglePath.lineTo((float) (measureSize - labelWidth), measureSize);
                trianglePath.lineTo(measureSize, measureSize);
                trianglePath.close();

                canvas.drawPath(trianglePath, bgPaint);
                drawRotatedText(measureSize, 45, canvas, textHeight, false);
            } else if (gravity == (Gravity.RIGHT | Gravity.BOTTOM)) {
                // Band on the bottom-right side of the anti-diagonal.
                trianglePath.reset();
                trianglePath.moveTo(0, measureSize);
                trianglePath.lineTo((float) labelWidth, measureSize);
                trianglePath.lineTo(measureSize, (float) labelWidth);
                trianglePath.lineTo(measureSize, 0);
                trianglePath.close();

                canvas.drawPath(trianglePath, bgPaint);
                drawRotatedText(measureSize, -45, canvas, textHeight, false);
            }
        }
    }

    /**
     * Rotates about the square's center so the baseline runs parallel to the drawn diagonal. The
     * text then shifts by half the band thickness toward the corner, which centers it across the
     * band. Subtracting the mean of descent and ascent centers the glyphs on y rather than putting
     * the baseline there. save and restore keep the rotation out of later drawing.
     */
    private void drawRotatedText(int measureSize, float degrees, Canvas canvas, float textHeight, boolean isTop) {
        canvas.save();
        canvas.rotate(degrees, measureSize / 2.0f, measureSize / 2.0f);
        // Negative for top corners, because in the rotated frame those corners lie above the
        // diagonal; textHeight 14 and padding 4 give a shift of 11 pixels.
        float triangleHeight = isTop ? -(textHeight + (padding * 2)) / 2 : (textHeight + (padding * 2)) / 2;
        float y = (measureSize / 2) - ((textPaint.descent() + textPaint.ascent()) / 2.0f) + triangleHeight;
        // A label without text still draws its corner, with no text on it.
        String label = text == null ? "" : text;
        // x is the midpoint between the view's left and right padding, and Paint.Align.CENTER
        // centers the string on it.
        canvas.drawText(textAllCaps ? label.toUpperCase() : label,
                getPaddingLeft() +
                        (measureSize - getPaddingLeft() - getPaddingRight()) / 2,
                y, textPaint);
        canvas.restore();
    }

    private void drawCornerText(int measureSize, float degrees, Canvas canvas, boolean isTop) {
        canvas.save();
        canvas.rotate(degrees, measureSize / 2.0f, measureSize / 2.0f);
        // A quarter of the side instead of half a band, using integer division. A side of 100
        // gives 25, which puts the text between the diagonal and the corner, about 70.7 pixels
        // from the center, where the triangle is wider.
        float triangleHeight = isTop ? -measureSize / 4 : measureSize / 4;
        float y = (measureSize / 2) - ((textPaint.descent() + textPaint.ascent()) / 2.0f) + triangleHeight;
        // A label without text still draws its corner, with no text on it.
        String label = text == null ? "" : text;
        canvas.drawText(textAllCaps ? label.toUpperCase() : label,
                getPaddingLeft() +
                        (measureSize - getPaddingLeft() - getPaddingRight()) / 2,
                y, textPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; the view is always square.
        int measuredWidth = measureSize(widthMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredWidth);
    }

    /**
     * Determines size of the view (according to given MeasureSpec, minSize and text)
     */
    private int measureSize(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY returns the spec size unchanged, and minSize is not applied.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            final int horizontalPadding = getPaddingLeft() + getPaddingRight();

            // The paint needs the current size before measureText, because measuring can run
            // before any onDraw has set it.
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            int textLength = (int) textPaint.measureText("" + text);

            result = horizontalPadding + textLength;
            // The compound assignment multiplies in double and truncates to int: 40 pixels of text
            // and no view padding give 56.
            result *= Math.sqrt(2); //превращается в диагональ квадрата

            if (specMode == MeasureSpec.AT_MOST) {
                // The cap is applied before minSize, so minSize wins: a 40-pixel cap and a
                // 50-pixel minimum yield 50.
                result = Math.min(result, specSize);
            }

            result = Math.max((int) minSize, result);
        }
        return result;
    }

    protected int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3.5 dp at density 3 gives 10.5 +
        // 0.5, which is 11.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    protected int spToPx(float sp) {
        return (int) (sp * getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
