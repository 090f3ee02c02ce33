// Stand-in for MPAndroidChart (not served): the drawing phase of a chart (no caller animates, so it stays whole).
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    private final float mPhaseX = 1f;
    private final float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
