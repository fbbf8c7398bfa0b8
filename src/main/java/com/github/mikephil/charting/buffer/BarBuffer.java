package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Fills the float buffer with four values per bar, in the order left, top, right, bottom.
 */
public class BarBuffer extends AbstractBuffer<IBarDataSet> {

    // index of the data set
    protected int mDataSetIndex = 0;
    // number of data sets
    protected int mDataSetCount = 1;
    // whether entries may hold stacked values
    protected boolean mContainsStacks = false;
    // whether the bars are drawn inverted
    protected boolean mInverted = false;

    /**
     * width of the bar on the x-axis, in values (not pixels)
     */
    protected float mBarWidth = 1f;

    public BarBuffer(int size, int dataSetCount, boolean containsStacks) {
        super(size);
        this.mDataSetCount = dataSetCount;
        this.mContainsStacks = containsStacks;
    }

    public void setBarWidth(float barWidth) {
        this.mBarWidth = barWidth;
    }

    public void setDataSet(int dataSetIndex) {
        this.mDataSetIndex = dataSetIndex;
    }

    public void setInverted(boolean inverted) {
        this.mInverted = inverted;
    }

    /**
     * Appends one rect and advances index by 4, so the buffer must have room for four more floats.
     */
    protected void addBar(float left, float top, float right, float bottom) {
        buffer[index++] = left;
        buffer[index++] = top;
        buffer[index++] = right;
        buffer[index++] = bottom;
    }

    public void feed(IBarDataSet data) {

        // The bound is a float, so a fractional product still admits the next index. For example,
        // getEntryCount() of 10 times phaseX of 0.55 gives 5.5, and i runs from 0 to 5.
        float size = data.getEntryCount()* phaseX;

        float barWidthHalf = mBarWidth / 2f;

        for (int i = 0; i < size; i++) {

            BarEntry e = data.getEntryForIndex(i);

            if(e == null)
                continue;

            float x = e.getX();
            float y = e.getY();

            float[] vals = e.getYVals();

            // Entries without a value array are drawn as a single bar from 0 to y.
            if (!mContainsStacks || vals == null) {

                float left = x - barWidthHalf;
                float right = x + barWidthHalf;
                float bottom, top;

                if (mInverted) {
                    bottom = y >= 0 ? y : 0;
                    top = y <= 0 ? y : 0;
                } else {
                    top = y >= 0 ? y : 0;
                    bottom = y <= 0 ? y : 0;
                }

                // scale the height of the rect
                if (top > 0)
                    top *= phaseY;
                else
                    bottom *= phaseY;

                addBar(left, top, right, bottom);

            } else {

                // Positive values stack upward from 0 and negative values upward from
                // -e.getNegativeSum(). With vals {2, -1, 3} and a negative sum of 1, the segments
                // are 0..2, -1..0 and 2..5.
                float posY = 0f;
                float negY = -e.getNegativeSum();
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

                    if (mInverted) {
                        bottom = y >= yStart ? y : yStart;
                        top = y <= yStart ? y : yStart;
                    } else {
                        top = y >= yStart ? y : yStart;
                        bottom = y <= yStart ? y : yStart;
                    }

                    // scale the height of the rect
                    top *= phaseY;
                    bottom *= phaseY;

                    addBar(left, top, right, bottom);
                }
            }
        }

        reset();
    }
}
