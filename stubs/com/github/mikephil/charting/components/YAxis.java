// Stand-in for MPAndroidChart (not served): a vertical axis on the left or right.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis extends AxisBase {

    public enum AxisDependency {LEFT, RIGHT}

    private final AxisDependency mAxisDependency;
    private boolean mDrawZeroLine;
    private final int mZeroLineColor = Color.GRAY;
    /** Extra room above/below the data as a share of the data range, unless min/max are set. */
    private final float mSpacePercent = 0.1f;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }

    public int getZeroLineColor() {
        return mZeroLineColor;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float range = Math.abs(dataMax - dataMin);
        if (range == 0f) {
            range = Math.max(1f, Math.abs(dataMax));
        }
        float min = isAxisMinCustom() ? mAxisMinimum : dataMin - range * mSpacePercent;
        if (!isAxisMinCustom() && dataMin >= 0f && min < 0f) {
            min = 0f;
        }
        float max = isAxisMaxCustom() ? mAxisMaximum : dataMax + range * mSpacePercent;
        super.calculate(min, max);
    }
}
