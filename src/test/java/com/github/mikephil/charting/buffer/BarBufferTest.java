/*
 * Checks the rectangles the chart's bar buffers write for each entry by feeding them a small data
 * set built from plain entries and comparing the whole output array.
 */
package com.github.mikephil.charting.buffer;

import static org.junit.Assert.assertArrayEquals;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Test;

/** J32: the bar buffers hold left, top, right, bottom (the horizontal one: its own order) for each bar. */
public class BarBufferTest {

    private static IBarDataSet dataSet(final BarEntry... entries) {
        return new IBarDataSet() {
            @Override
            public int getEntryCount() {
                return entries.length;
            }

            @Override
            public BarEntry getEntryForIndex(int index) {
                return entries[index];
            }
        };
    }

    @Test
    public void plainBarsFillFourValuesEach() {
        IBarDataSet bars = dataSet(new BarEntry(0f, 3f), new BarEntry(1f, -2f));

        BarBuffer vertical = new BarBuffer(8, 1, false);
        vertical.setBarWidth(0.5f);
        vertical.phaseY = 0.5f;
        vertical.feed(bars);
        // With width 0.5 and phaseY 0.5, entry (0, 3) gives left -0.25, top 1.5, right 0.25,
        // bottom 0, while the negative entry (1, -2) puts 0 on top and -1 at the bottom.
        assertArrayEquals(new float[]{-0.25f, 1.5f, 0.25f, 0f, 0.75f, 0f, 1.25f, -1f}, vertical.buffer, 1e-6f);

        HorizontalBarBuffer horizontal = new HorizontalBarBuffer(8, 1, false);
        horizontal.setBarWidth(0.5f);
        horizontal.feed(bars);
        // Entry (0, 3) comes out as 0, 0.25, 3, -0.25: y spans the horizontal, and x plus or minus
        // half the width spans the vertical.
        assertArrayEquals(new float[]{0f, 0.25f, 3f, -0.25f, -2f, 1.25f, 0f, 0.75f}, horizontal.buffer, 1e-6f);
    }

    @Test
    public void stackedBarFillsOneRectPerValue() {
        BarBuffer stacked = new BarBuffer(12, 1, true);
        stacked.feed(dataSet(new BarEntry(3f, new float[]{2f, -1f, 3f})));
        // With no width set the bar runs from 2.5 to 3.5; 2 fills 0 to 2, -1 starts its own run
        // from 0 down to -1, and 3 continues the positive run from 2 to 5.
        assertArrayEquals(new float[]{2.5f, 2f, 3.5f, 0f, 2.5f, 0f, 3.5f, -1f, 2.5f, 5f, 3.5f, 2f},
                stacked.buffer, 1e-6f);
    }
}
