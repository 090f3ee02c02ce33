// Stand-in for the hh time-selector wheel (not served): the items a wheel view shows.
package com.hh.timeselector.timeutil.datedialog;

public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    /** Length in characters of the longest item, for the wheel's width. */
    int getMaximumLength();
}
