// Stand-in for com.github.mikephil.charting.a.a_2, the chart library's (MPAndroidChart, renamed) base
// buffer: a float array filled with the values of a data set, with the members the app's bar
// buffers (charting.a.b and c) use.
package com.github.mikephil.charting.a;

public abstract class a_2<T> {

    // index of the next value to write
    protected int a = 0;
    // the values
    public final float[] b;
    // animation phase on the x-axis: share of the entries that is written
    protected float c = 1f;
    // animation phase on the y-axis: scale of the values
    protected float d = 1f;

    public a_2(int size) {
        b = new float[size];
    }

    /** Fills the buffer from the given data. */
    public abstract void a(T data);

    /** Sets the write index back to 0. */
    public void a() {
        a = 0;
    }
}
