/*
 * Supplies a fixed string array to a wheel picker, with the item count, the item at each index,
 * and the longest string length.
 */
package com.velleno.p6slite.view;

import com.hh.timeselector.timeutil.datedialog.WheelAdapter;

public class StringWheelAdapter implements WheelAdapter {

    public String[] array;

    public StringWheelAdapter(String[] arr) {
        this.array = arr;
    }

    @Override
    public int getItemsCount () {
        return array.length;
    }

    @Override
    public String getItem (int i) {
        return array[i];
    }

    @Override
    public int getMaximumLength () {
        int max = 0;

        // Returns 0 for an empty array. A null element would throw here.
        for (int i = 0; i < array.length; i++) {
            max = Math.max(max, array[i].length());
        }

        return max;
    }
}
