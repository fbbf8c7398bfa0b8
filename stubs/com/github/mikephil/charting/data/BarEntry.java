// Stand-in for com.github.mikephil.charting.data.BarEntry, the chart library's (MPAndroidChart) bar
// entry: an x, a y and, for a stacked bar, the stacked values, with the members the app's bar
// buffers (BarBuffer and HorizontalBarBuffer) use.
package com.github.mikephil.charting.data;

public class BarEntry {

    private final float x;
    private final float y;
    private final float[] yVals;
    private float negativeSum;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
        this.yVals = null;
    }

    /** A stacked bar; its y is the sum of the values. */
    public BarEntry(float x, float[] yVals) {
        float sum = 0f;
        for (float value : yVals) {
            sum += value;
            if (value < 0f) {
                negativeSum -= value;
            }
        }
        this.x = x;
        this.y = sum;
        this.yVals = yVals;
    }

    /** x value. */
    public float getX() {
        return x;
    }

    /** y value. */
    public float getY() {
        return y;
    }

    /** Stacked values, or null for a plain bar. */
    public float[] getYVals() {
        return yVals;
    }

    /** Sum of the negative stacked values, as a positive number. */
    public float getNegativeSum() {
        return negativeSum;
    }
}
