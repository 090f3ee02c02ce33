/*
 * Wraps a numeric wheel adapter so that each item has at least two characters, with an optional
 * text label appended. For example, 7 with label "h" shows as "07h". The width the wheel reserves
 * grows with the label. Only the three-argument constructor sets a label, so the other
 * constructors produce padded numbers with no suffix.
 */
package com.velleno.p6slite.adapter;

import android.text.TextUtils;

import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;

public class WheelAdapter extends NumericWheelAdapter {
    private String label;
    public WheelAdapter() {
        super();
    }

    public WheelAdapter(int minValue, int maxValue) {
        super(minValue, maxValue);
    }

    public WheelAdapter(int minValue, int maxValue, String label) {
        super(minValue, maxValue);
        this.label = label;
    }

    public WheelAdapter(int minValue, int maxValue, String format, int currentItem) {
        super(minValue, maxValue, format, currentItem);
    }

    @Override
    public String getItem(int index) {
        String temp = super.getItem(index);
        // Only a one-character value is padded: "7" becomes "07", while "12" and "-5" stay as they
        // are.
        if(temp.length() < 2) {
            temp = "0" + temp;
        }
        return !TextUtils.isEmpty(label) ? temp + label : temp;
    }

    @Override
    public int getMaximumLength() {
        // With a label, each label character adds 3 to the base length. For example, a base of 2
        // with label "h" gives 5.
        if(!TextUtils.isEmpty(label)) {
            int maxLen = super.getMaximumLength();
            maxLen += label.length() * 3;
            return maxLen;
        } else {
            return super.getMaximumLength();
        }
    }
}
