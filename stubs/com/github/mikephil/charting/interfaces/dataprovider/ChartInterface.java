// Stand-in for MPAndroidChart (not served): what renderers read from any chart.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.ChartData;

public interface ChartInterface {
    ChartData<?> getData();

    /** Above this many visible entries no value texts are drawn. */
    int getMaxVisibleCount();
}
