// Stand-in for MPAndroidChart (not served): maps data values to pixels and back for one axis pair.
package com.github.mikephil.charting.utils;

public class Transformer {

    private final ViewPortHandler mViewPortHandler;
    private float mXMin;
    private float mXRange = 1f;
    private float mYMin;
    private float mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Sets the value window that fills the content rectangle at scale 1. */
    public void prepareMatrixValuePx(float xMin, float xRange, float yMin, float yRange) {
        mXMin = xMin;
        mXRange = xRange == 0f ? 1f : xRange;
        mYMin = yMin;
        mYRange = yRange == 0f ? 1f : yRange;
    }

    /** Converts x,y value pairs in place into pixel positions. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = xToPixel(pts[i]);
            pts[i + 1] = yToPixel(pts[i + 1]);
        }
    }

    public float xToPixel(float x) {
        ViewPortHandler h = mViewPortHandler;
        return h.getContentRect().left + (x - mXMin) / mXRange * h.getContentRect().width() * h.getScaleX()
                + h.getTransX();
    }

    public float yToPixel(float y) {
        ViewPortHandler h = mViewPortHandler;
        return h.getContentRect().bottom - (y - mYMin) / mYRange * h.getContentRect().height() * h.getScaleY()
                - h.getTransY();
    }

    public float pixelToX(float px) {
        ViewPortHandler h = mViewPortHandler;
        float w = h.getContentRect().width() * h.getScaleX();
        if (w <= 0f) {
            return mXMin;
        }
        return mXMin + (px - h.getContentRect().left - h.getTransX()) / w * mXRange;
    }
}
