// Stand-in for MPAndroidChart (not served): the left/top/right/bottom values of each bar segment.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * feed() writes four values per bar, or per stack value of a stacked bar (zero values included),
 * in entry order: left, top, right, bottom in data units, top being the higher value.
 */
public class BarBuffer {

    public float[] buffer;
    private int mIndex;
    private float mPhaseX = 1f;
    private float mPhaseY = 1f;
    private int mDataSetIndex;
    private boolean mInverted;
    private float mBarWidth = 1f;

    public BarBuffer(int size) {
        buffer = new float[size];
    }

    public void setPhases(float phaseX, float phaseY) {
        mPhaseX = phaseX;
        mPhaseY = phaseY;
    }

    public void setDataSet(int index) {
        mDataSetIndex = index;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public void feed(IBarDataSet data) {
        int count = (int) Math.ceil(data.getEntryCount() * mPhaseX);
        int needed = 0;
        for (int i = 0; i < count; i++) {
            BarEntry e = data.getEntryForIndex(i);
            needed += 4 * (e == null || e.getYVals() == null ? 1 : e.getYVals().length);
        }
        // The array grows here when it is too small, whereas the library's buffer keeps the size
        // it was built with.
        if (buffer.length < needed) {
            buffer = new float[needed];
        }
        mIndex = 0;
        float half = mBarWidth / 2f;
        for (int i = 0; i < count; i++) {
            BarEntry e = data.getEntryForIndex(i);
            // A null entry still takes four zeros here, whereas the library skips it.
            if (e == null) {
                add(0f, 0f, 0f, 0f);
                continue;
            }
            float left = e.getX() - half;
            float right = e.getX() + half;
            float[] vals = e.getYVals();
            if (vals == null) {
                float y = e.getY();
                add(left, Math.max(y, 0f), right, Math.min(y, 0f));
            } else {
                float pos = 0f;
                float neg = 0f;
                for (float v : vals) {
                    if (v >= 0f) {
                        add(left, pos + v, right, pos);
                        pos += v;
                    } else {
                        add(left, neg, right, neg + v);
                        neg += v;
                    }
                }
            }
        }
    }

    private void add(float left, float top, float right, float bottom) {
        if (mInverted) {
            float t = top;
            top = bottom;
            bottom = t;
        }
        buffer[mIndex++] = left;
        buffer[mIndex++] = top * mPhaseY;
        buffer[mIndex++] = right;
        buffer[mIndex++] = bottom * mPhaseY;
    }

    /**
     * Gives the count of values written by the last feed, whereas the library's size() gives the
     * array length.
     */
    public int size() {
        return mIndex;
    }
}
