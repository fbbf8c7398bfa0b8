/*
 * ImageView that fits its image centered and draws an opaque red dot at the top right while
 * visible is true. The radius comes from AppUtil.dpToPx(context, 3) and is stored in a static
 * field, so all instances share the value from the most recent construction.
 */
package com.telvevik.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import security.telvevik.com.commonlib.AppUtil;

public class SecurityDotImage extends ImageView {
    public static int dotRadius;
    boolean visible = true;
    Paint paint = new Paint();

    public SecurityDotImage(Context context) {
        super(context);
        initDot(context);
    }

    public SecurityDotImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDot(context);
    }

    private void initDot(Context context){
        dotRadius = AppUtil.dpToPx(context,3);
        paint.setARGB(255, 255, 0, 0);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (visible) {
            // The center sits at x = width - paddingRight and y = radius + paddingTop: width 100,
            // padding 8 and radius 6 give a center of (92, 14). The dot's right half therefore
            // lies inside the right padding.
            canvas.drawCircle(getWidth() - getPaddingRight(), dotRadius + getPaddingTop(), dotRadius, paint);
        }
    }
}
