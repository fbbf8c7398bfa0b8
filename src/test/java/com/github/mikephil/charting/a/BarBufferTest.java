package com.github.mikephil.charting.a;

import static org.junit.Assert.assertArrayEquals;

import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;

/** J32: the bar buffers hold left, top, right, bottom (c: its own order) for each bar. */
public class BarBufferTest {

    private static com.github.mikephil.charting.d.b.a_2 dataSet(final BarEntry... entries) {
        return new com.github.mikephil.charting.d.b.a_2() {
            @Override
            public int q() {
                return entries.length;
            }

            @Override
            public BarEntry c(int index) {
                return entries[index];
            }
        };
    }

    @Test
    public void plainBarsFillFourValuesEach() {
        com.github.mikephil.charting.d.b.a_2 bars = dataSet(new BarEntry(0f, 3f), new BarEntry(1f, -2f));

        b vertical = new b(8, 1, false);
        vertical.a(0.5f);
        vertical.d = 0.5f;
        vertical.a(bars);
        assertArrayEquals(new float[]{-0.25f, 1.5f, 0.25f, 0f, 0.75f, 0f, 1.25f, -1f}, vertical.b, 1e-6f);

        c horizontal = new c(8, 1, false);
        horizontal.a(0.5f);
        horizontal.a(bars);
        assertArrayEquals(new float[]{0f, 0.25f, 3f, -0.25f, -2f, 1.25f, 0f, 0.75f}, horizontal.b, 1e-6f);
    }

    @Test
    public void stackedBarFillsOneRectPerValue() {
        b stacked = new b(12, 1, true);
        stacked.a(dataSet(new BarEntry(3f, new float[]{2f, -1f, 3f})));
        assertArrayEquals(new float[]{2.5f, 2f, 3.5f, 0f, 2.5f, 0f, 3.5f, -1f, 2.5f, 5f, 3.5f, 2f},
                stacked.b, 1e-6f);
    }
}
