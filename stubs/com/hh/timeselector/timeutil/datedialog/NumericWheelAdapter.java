// Stand-in for the hh time-selector wheel (not served): the whole numbers from min to max as wheel items.
package com.hh.timeselector.timeutil.datedialog;

public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;
    /** String.format pattern for an item, or null for the plain number. */
    private final String format;
    /** The index a wheel starts at. */
    protected final int currentItem;

    /** 0 to 9. */
    public NumericWheelAdapter() {
        this(0, 9);
    }

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null, 0);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format, int currentItem) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.currentItem = currentItem;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /** Null outside 0..count-1. */
    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getMaximumLength() {
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int len = Integer.toString(max).length();
        return minValue < 0 ? len + 1 : len;
    }
}
