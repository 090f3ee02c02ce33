// Stand-in for MPAndroidChart (not served): a bar series; stacked entries take one colour per stack value.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    // set by calcMinMax, which the super constructor already runs: no initializer here
    private int mStackSize;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public void calcMinMax() {
        super.calcMinMax();
        mStackSize = 1;
        for (BarEntry e : mValues) {
            if (e != null && e.getYVals() != null) {
                mStackSize = Math.max(mStackSize, e.getYVals().length);
            }
        }
    }

    @Override
    protected float yLow(BarEntry e) {
        return e.getYVals() == null ? e.getY() : e.getNegativeSum();
    }

    @Override
    protected float yHigh(BarEntry e) {
        return e.getYVals() == null ? e.getY() : e.getPositiveSum();
    }

    @Override
    public boolean isStacked() {
        return mStackSize > 1;
    }

    @Override
    public int getStackSize() {
        return mStackSize;
    }

    @Override
    public int getBarBorderColor() {
        return Color.BLACK;
    }

    @Override
    public float getBarBorderWidth() {
        return 0f;
    }
}
