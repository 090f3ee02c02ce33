// Stand-in for MPAndroidChart (not served): the chart's content area and its zoom/scroll state.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * Keeps the content rectangle (the chart minus its axis/legend margins) and the horizontal and
 * vertical zoom and scroll. A scale of 3 shows a third of the data width; the translation is the
 * pixel shift of the zoomed content and stays between -(zoomed width - width) and 0.
 */
public class ViewPortHandler {

    private final RectF mContentRect = new RectF();
    private float mChartWidth;
    private float mChartHeight;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mTransX;
    private float mTransY;
    private float mMinScaleX = 1f;
    private float mMaxScaleX = Float.MAX_VALUE;
    private float mMinScaleY = 1f;
    private float mMaxScaleY = Float.MAX_VALUE;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, Math.max(offsetLeft, mChartWidth - offsetRight),
                Math.max(offsetTop, mChartHeight - offsetBottom));
        clamp();
    }

    /** Takes the scale and translation of the given matrix, kept within the limits. */
    public void refresh(Matrix newMatrix, View chart, boolean invalidate) {
        float[] v = new float[9];
        newMatrix.getValues(v);
        mScaleX = v[Matrix.MSCALE_X];
        mScaleY = v[Matrix.MSCALE_Y];
        mTransX = v[Matrix.MTRANS_X];
        mTransY = v[Matrix.MTRANS_Y];
        clamp();
        if (invalidate && chart != null) {
            chart.invalidate();
        }
    }

    public void setMinimumScaleX(float xScale) {
        mMinScaleX = Math.max(1f, xScale);
        clamp();
    }

    public void setMaximumScaleX(float xScale) {
        mMaxScaleX = xScale == 0f ? Float.MAX_VALUE : xScale;
        clamp();
    }

    /** Zoom by the factors around the pixel (px, py). */
    public void zoom(float factorX, float factorY, float px, float py) {
        float oldX = mScaleX, oldY = mScaleY;
        mScaleX *= factorX;
        mScaleY *= factorY;
        clampScale();
        float fx = mScaleX / oldX, fy = mScaleY / oldY;
        mTransX = (mTransX - (px - mContentRect.left)) * fx + (px - mContentRect.left);
        mTransY = (mTransY - (py - mContentRect.top)) * fy + (py - mContentRect.top);
        clamp();
    }

    public void translate(float dx, float dy) {
        mTransX += dx;
        mTransY += dy;
        clamp();
    }

    public void setTranslationX(float transX) {
        mTransX = transX;
        clamp();
    }

    public void fitScreen() {
        mScaleX = 1f;
        mScaleY = 1f;
        mTransX = 0f;
        mTransY = 0f;
        clamp();
    }

    private void clampScale() {
        mScaleX = Math.min(Math.max(mScaleX, mMinScaleX), Math.max(mMinScaleX, mMaxScaleX));
        mScaleY = Math.min(Math.max(mScaleY, mMinScaleY), Math.max(mMinScaleY, mMaxScaleY));
    }

    private void clamp() {
        clampScale();
        float maxTx = mContentRect.width() * (mScaleX - 1f);
        float maxTy = mContentRect.height() * (mScaleY - 1f);
        mTransX = Math.min(Math.max(mTransX, -maxTx), 0f);
        mTransY = Math.min(Math.max(mTransY, -maxTy), 0f);
    }

    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x + 1f;
    }

    public boolean isInBoundsRight(float x) {
        x = (float) ((int) (x * 100f)) / 100f;
        return mContentRect.right >= x - 1f;
    }

    public boolean isInBoundsY(float y) {
        return mContentRect.top <= y + 1f && mContentRect.bottom >= y - 1f;
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public boolean canScrollX() {
        return mScaleX > 1f;
    }
}
