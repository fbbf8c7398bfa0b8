// Stand-in for com.github.mikephil.charting.buffer.AbstractBuffer, the chart library's
// (MPAndroidChart) base buffer: a float array filled with the values of a data set, with the
// members the app's bar buffers (BarBuffer and HorizontalBarBuffer) use.
package com.github.mikephil.charting.buffer;

public abstract class AbstractBuffer<T> {

    // index of the next value to write
    protected int index = 0;
    // the values
    public final float[] buffer;
    // animation phase on the x-axis: share of the entries that is written
    protected float phaseX = 1f;
    // animation phase on the y-axis: scale of the values
    protected float phaseY = 1f;

    public AbstractBuffer(int size) {
        buffer = new float[size];
    }

    /** Fills the buffer from the given data. */
    public abstract void feed(T data);

    /** Sets the write index back to 0. */
    public void reset() {
        index = 0;
    }
}
