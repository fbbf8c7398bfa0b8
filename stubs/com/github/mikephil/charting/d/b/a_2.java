// Stand-in for com.github.mikephil.charting.d.b.a_2, the chart library's (MPAndroidChart, renamed) bar
// data set interface, with the members the app's bar buffers (charting.a.b and c) use.
package com.github.mikephil.charting.d.b;

import com.github.mikephil.charting.data.BarEntry;

public interface a_2 {

    /** Number of entries. */
    int q();

    /** Entry at the given index. */
    BarEntry c(int index);
}
