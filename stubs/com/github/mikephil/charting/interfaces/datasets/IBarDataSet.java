// Stand-in for com.github.mikephil.charting.interfaces.datasets.IBarDataSet, the chart library's
// (MPAndroidChart) bar data set interface, with the members the app's bar buffers (BarBuffer and
// HorizontalBarBuffer) use.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

    /** Number of entries. */
    int getEntryCount();

    /** Entry at the given index. */
    BarEntry getEntryForIndex(int index);
}
