package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Buffer class for horizontal bar rendering.
 */
public class HorizontalBarBuffer extends BarBuffer {

    public HorizontalBarBuffer(int size, int dataSetCount, boolean containsStacks) {
        super(size, dataSetCount, containsStacks);
    }

    /**
     * Uses the same bar and stack computation as BarBuffer. Only the order in which each rect is written
     * differs.
     */
    @Override
    public void feed(IBarDataSet data) {

        float size = data.getEntryCount()* phaseX;

        float barWidthHalf = mBarWidth / 2f;

        for (int i = 0; i < size; i++) {

            BarEntry e = data.getEntryForIndex(i);

            if(e == null)
                continue;

            float x = e.getX();
            float y = e.getY();

            float[] vals = e.getYVals();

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

                // Value coordinates go into the first and third slots and the x span into the
                // second and fourth, with right before left. For x 3, width 0.8, y 5 and phaseY 1,
                // BarBuffer writes 2.6, 5, 3.4, 0 while this writes 0, 3.4, 5, 2.6.
                addBar(bottom, right, top, left);

            } else {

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

                    // Each stack segment uses the same slot mapping as a single bar.
                    addBar(bottom, right, top, left);
                }
            }
        }

        reset();
    }
}
