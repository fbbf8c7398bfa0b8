/*
 * Lets the tween engine animate an ImageView's x, y, scale and alpha together as tween type 1,
 * reading the current values in getValues and writing interpolated ones in setValues.
 */
package com.telvevik.cleaner.myview;

import android.widget.ImageView;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;

public class ImageViewAccessor implements TweenAccessor<ImageView> {

    static {
        // Type 1 tweens four values at once; the engine allows three unless told otherwise.
        Tween.setCombinedAttributesLimit(4);
    }

    @Override
    public int getValues(ImageView target, int tweenType, float[] returnValues) {
        // Fills slots 0 to 3 and returns 4, the number of values the engine interpolates; slot 2
        // ends up holding the Y scale. Any other type trips the assertion and returns -1.
        switch (tweenType) {
            case 1:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                returnValues[2] = target.getScaleX();
                returnValues[2] = target.getScaleY();
                returnValues[3] = target.getAlpha();
                return 4;

            default: assert false; return -1;
        }
    }
    @Override
    public void setValues(ImageView target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case 1:
                target.setX(newValues[0]);
                target.setY(newValues[1]);
                // The one scale value drives both axes, so the view scales uniformly.
                target.setScaleX(newValues[2]);
                target.setScaleY(newValues[2]);
                target.setAlpha(newValues[3]);
                break;
            default: break;
        }
    }
}
