// Stand-in for MPAndroidChart's IBarDataSet (MPAndroidChart is not served by a registry): what the chart reads from a set of bars.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The colour of the entry at that index; the colours repeat when there are fewer. */
    int getColor(int index);

    boolean isDrawValuesEnabled();

    String getLabel();
}
