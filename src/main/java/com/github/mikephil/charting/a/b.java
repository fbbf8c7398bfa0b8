package com.github.mikephil.charting.a;

import com.github.mikephil.charting.data.BarEntry;

/**
 * Fills the float buffer with four values per bar, in the order left, top, right, bottom.
 */
public class b extends a_2<com.github.mikephil.charting.d.b.a_2> {

    // index of the data set
    protected int g = 0;
    // number of data sets
    protected int h = 1;
    // whether entries may hold stacked values
    protected boolean i = false;
    // whether the bars are drawn inverted
    protected boolean j = false;

    /**
     * width of the bar on the x-axis, in values (not pixels)
     */
    protected float k = 1f;

    public b(int size, int dataSetCount, boolean containsStacks) {
        super(size);
        this.h = dataSetCount;
        this.i = containsStacks;
    }

    /**
     * These overloads differ only by parameter type. An int argument selects a(int), so passing 1
     * sets the data set index, not a width of 1f.
     */
    public void a(float barWidth) {
        this.k = barWidth;
    }

    public void a(int dataSetIndex) {
        this.g = dataSetIndex;
    }

    public void a(boolean inverted) {
        this.j = inverted;
    }

    /**
     * Appends one rect and advances a by 4, so the buffer must have room for four more floats.
     */
    protected void a(float left, float top, float right, float bottom) {
        b[a++] = left;
        b[a++] = top;
        b[a++] = right;
        b[a++] = bottom;
    }

    public void a(com.github.mikephil.charting.d.b.a_2 data) {

        // The bound is a float, so a fractional product still admits the next index. For example,
        // q() of 10 times c of 0.55 gives 5.5, and i runs from 0 to 5.
        float size = data.q()* c;

        float barWidthHalf = k / 2f;

        for (int i = 0; i < size; i++) {

            BarEntry e = data.c(i);

            if(e == null)
                continue;

            float x = e.h();
            float y = e.b();

            float[] vals = e.a();

            // this.i names the field because the loop counter i shadows it. Entries without a
            // value array are drawn as a single bar from 0 to y.
            if (!this.i || vals == null) {

                float left = x - barWidthHalf;
                float right = x + barWidthHalf;
                float bottom, top;

                if (j) {
                    bottom = y >= 0 ? y : 0;
                    top = y <= 0 ? y : 0;
                } else {
                    top = y >= 0 ? y : 0;
                    bottom = y <= 0 ? y : 0;
                }

                // scale the height of the rect
                if (top > 0)
                    top *= d;
                else
                    bottom *= d;

                a(left, top, right, bottom);

            } else {

                // Positive values stack upward from 0 and negative values upward from -e.f(). With
                // vals {2, -1, 3} and e.f() of 1, the segments are 0..2, -1..0 and 2..5.
                float posY = 0f;
                float negY = -e.f();
                float yStart = 0f;

                // fill the stack
                for (int k = 0; k < vals.length; k++) {

                    float value = vals[k];

                    if (value >= 0f) {
                        y = posY;
                        yStart = posY + value;
                        posY = yStart;
                    } else {
                        y = negY;
                        yStart = negY + Math.abs(value);
                        negY += Math.abs(value);
                    }

                    float left = x - barWidthHalf;
                    float right = x + barWidthHalf;
                    float bottom, top;

                    if (j) {
                        bottom = y >= yStart ? y : yStart;
                        top = y <= yStart ? y : yStart;
                    } else {
                        top = y >= yStart ? y : yStart;
                        bottom = y <= yStart ? y : yStart;
                    }

                    // scale the height of the rect
                    top *= d;
                    bottom *= d;

                    a(left, top, right, bottom);
                }
            }
        }

        a();
    }
}
