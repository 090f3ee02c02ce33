// Stand-in for MPAndroidChart (not served): draws a bar chart's bars (plain or stacked) and their values.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws no highlighted bars or value icons, unlike MPAndroidChart's bar renderer, which draws
 * both.
 */
public class BarChartRenderer extends DataRenderer {

    protected BarDataProvider mChart;
    protected BarBuffer[] mBarBuffers;
    protected Paint mShadowPaint;
    protected Paint mBarBorderPaint;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mShadowPaint = new Paint();
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setColor(Color.rgb(215, 215, 215));
        mBarBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void initBuffers() {
        BarData data = mChart.getBarData();
        int count = data == null ? 0 : data.getDataSetCount();
        mBarBuffers = new BarBuffer[count];
        for (int i = 0; i < count; i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            mBarBuffers[i] = new BarBuffer(set.getEntryCount() * 4 * Math.max(1, set.getStackSize()));
        }
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        if (mBarBuffers == null || mBarBuffers.length != data.getDataSetCount()) {
            initBuffers();
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() > 0) {
                drawDataSet(c, set, i);
            }
        }
    }

    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));
        boolean drawBorder = dataSet.getBarBorderWidth() > 0f;

        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(mAnimator.getPhaseX(), mAnimator.getPhaseY());
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        buffer.feed(dataSet);
        trans.pointValuesToPixel(buffer.buffer);

        RectF content = mViewPortHandler.getContentRect();
        boolean singleColor = dataSet.getColors().size() == 1;
        int visible = Math.min((int) Math.ceil(dataSet.getEntryCount() * mAnimator.getPhaseX()), dataSet.getEntryCount());
        int j = 0;
        for (int i = 0; i < visible; i++) {
            float[] vals = dataSet.getEntryForIndex(i).getYVals();
            int n = vals == null ? 1 : vals.length;
            for (int k = 0; k < n; k++, j += 4) {
                float left = buffer.buffer[j], top = buffer.buffer[j + 1];
                float right = buffer.buffer[j + 2], bottom = buffer.buffer[j + 3];
                if (!mViewPortHandler.isInBoundsLeft(right)) {
                    continue;
                }
                if (!mViewPortHandler.isInBoundsRight(left)) {
                    return;
                }
                if (k == 0 && mChart.isDrawBarShadowEnabled()) {
                    // Shadows always use the fixed grey set in the constructor; MPAndroidChart
                    // paints them in each data set's bar shadow colour.
                    c.drawRect(left, content.top, right, content.bottom, mShadowPaint);
                }
                mRenderPaint.setColor(singleColor ? dataSet.getColor() : dataSet.getColor(vals == null ? i : k));
                c.drawRect(left, top, right, bottom, mRenderPaint);
                if (drawBorder) {
                    c.drawRect(left, top, right, bottom, mBarBorderPaint);
                }
            }
        }
    }

    /** One text per bar, its total, above a positive bar and below a negative one. */
    @Override
    public void drawValues(Canvas c) {
        if (!isDrawingValuesAllowed(mChart)) {
            return;
        }
        BarData data = mChart.getBarData();
        float offset = Utils.convertDpToPixel(4.5f);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            if (!shouldDrawValues(set)) {
                continue;
            }
            applyValueTextStyle(set);
            float textHeight = Utils.calcTextHeight(mValuePaint, "8");
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            int visible = Math.min((int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX()), set.getEntryCount());
            for (int k = 0; k < visible; k++) {
                BarEntry e = set.getEntryForIndex(k);
                float value = e.getY();
                // Each bar gets one text, its y value, at the end of its positive or negative
                // stack sum. MPAndroidChart instead draws each stack segment's own value, can put
                // texts inside bars when values are not drawn above them, and flips the offsets on
                // an inverted axis.
                float end = value >= 0f ? e.getPositiveSum() : e.getNegativeSum();
                float[] pt = {e.getX(), end * mAnimator.getPhaseY()};
                trans.pointValuesToPixel(pt);
                if (!mViewPortHandler.isInBoundsRight(pt[0])) {
                    break;
                }
                if (!mViewPortHandler.isInBoundsLeft(pt[0])) {
                    continue;
                }
                float y = value >= 0f ? pt[1] - offset : pt[1] + offset + textHeight;
                drawValue(c, set.getValueFormatter(), value, e, i, pt[0], y, set.getValueTextColor(k));
            }
        }
    }
}
