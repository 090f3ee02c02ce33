// Stand-in for MPAndroidChart (not served): x/y chart base: axes, grid, viewport, scrolling and zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoomEnabled;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mDrawGridBackground;
    private boolean mDrawBorders;
    private boolean mAutoScaleMinMaxEnabled;
    private Float mPendingMoveX;
    private final Paint mGridBackgroundPaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBarLine();
    }

    private void initBarLine() {
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mChartTouchListener = new ChartTouchListener(this);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            invalidate();
            return;
        }
        calcMinMax();
        calculateOffsets();
        if (mRenderer != null) {
            mRenderer.initBuffers();
        }
        invalidate();
    }

    /** Sets the axis ranges from the data (or from the ranges the caller set). */
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    private void prepareTransformers() {
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.getAxisRange(),
                mAxisLeft.mAxisMinimum, mAxisLeft.getAxisRange());
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.getAxisRange(),
                mAxisRight.mAxisMinimum, mAxisRight.getAxisRange());
    }

    private float yLabelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        axis.computeEntries(axis.mAxisMinimum, axis.mAxisMaximum);
        mLabelPaint.setTextSize(axis.getTextSize());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < axis.mEntries.length; i++) {
            labels.add(axis.getFormattedLabel(i));
        }
        return Utils.measure(mLabelPaint, labels)[0] + axis.getXOffset() * 2f;
    }

    @Override
    protected void calculateOffsets() {
        if (mAxisLeft == null) {
            return;
        }
        // The 10 dp here is added on every side on top of the legend, label and extra space.
        // MPAndroidChart instead uses the larger of a 15 dp minimum offset and the computed offset
        // for each side.
        float min = Utils.convertDpToPixel(10f);
        float left = min + mExtraLeftOffset;
        float top = min + mExtraTopOffset;
        float right = min + mExtraRightOffset;
        float bottom = min + mExtraBottomOffset;
        if (mData != null) {
            float legend = getLegendHeight();
            if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                top += legend;
            } else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                bottom += legend;
            }
            left += yLabelWidth(mAxisLeft);
            right += yLabelWidth(mAxisRight);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mLabelPaint.setTextSize(mXAxis.getTextSize());
            float h = Utils.calcTextHeight(mLabelPaint, "Q") + mXAxis.getYOffset();
            // Any position other than BOTTOM reserves label space at the top here. MPAndroidChart
            // reserves space at both edges for BOTH_SIDED and none for the inside positions.
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += h;
            } else {
                top += h;
            }
        }
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        prepareTransformers();
        if (mPendingMoveX != null && mViewPortHandler.getContentRect().width() > 0f) {
            float x = mPendingMoveX;
            mPendingMoveX = null;
            moveViewToX(x);
        }
    }

    /** Y range of the entries inside the visible x range, for auto scaling. */
    private void autoScale() {
        float low = getLowestVisibleX(), high = getHighestVisibleX();
        float[] l = {Float.MAX_VALUE, -Float.MAX_VALUE}, r = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            float[] mm = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? l : r;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() >= low && e.getX() <= high) {
                    mm[0] = Math.min(mm[0], e.getY());
                    mm[1] = Math.max(mm[1], e.getY());
                }
            }
        }
        if (l[0] <= l[1]) {
            mAxisLeft.calculate(l[0], l[1]);
        }
        if (r[0] <= r[1]) {
            mAxisRight.calculate(r[0], r[1]);
        }
        prepareTransformers();
    }

    @Override
    protected void drawChart(Canvas c) {
        prepareTransformers();
        if (mAutoScaleMinMaxEnabled) {
            autoScale();
        }
        RectF content = mViewPortHandler.getContentRect();
        mXAxis.computeEntries(getLowestVisibleX(), getHighestVisibleX());
        mAxisLeft.computeEntries(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRight.computeEntries(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);

        if (mDrawGridBackground) {
            c.drawRect(content, mGridBackgroundPaint);
        }
        c.save();
        c.clipRect(content);
        drawGrid(c, mXAxis, mLeftAxisTransformer, true);
        drawGrid(c, mAxisLeft, mLeftAxisTransformer, false);
        drawGrid(c, mAxisRight, mRightAxisTransformer, false);
        if (mRenderer != null) {
            mRenderer.drawData(c);
        }
        c.restore();

        drawAxisLines(c);
        drawXLabels(c);
        drawYLabels(c, mAxisLeft, mLeftAxisTransformer, true);
        drawYLabels(c, mAxisRight, mRightAxisTransformer, false);
        if (mDrawBorders) {
            c.drawRect(content, mBorderPaint);
        }
        if (mRenderer != null) {
            mRenderer.drawValues(c);
        }
        drawLegend(c);
        drawDescription(c);
    }

    private void drawGrid(Canvas c, AxisBase axis, Transformer trans, boolean vertical) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        if (axis.isDrawGridLinesEnabled()) {
            mLinePaint.setColor(axis.getGridColor());
            // Grid lines are always 1 dp wide here, whatever grid line width the axis holds.
            // MPAndroidChart draws them with the axis's grid line width.
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
            mLinePaint.setPathEffect(axis.getGridDashPathEffect());
            for (float v : axis.mEntries) {
                if (vertical) {
                    float x = trans.xToPixel(v);
                    c.drawLine(x, content.top, x, content.bottom, mLinePaint);
                } else {
                    float y = trans.yToPixel(v);
                    c.drawLine(content.left, y, content.right, y, mLinePaint);
                }
            }
        }
        if (!vertical && ((YAxis) axis).isDrawZeroLineEnabled()) {
            mLinePaint.setPathEffect(null);
            mLinePaint.setColor(((YAxis) axis).getZeroLineColor());
            float y = trans.yToPixel(0f);
            c.drawLine(content.left, y, content.right, y, mLinePaint);
        }
        mLinePaint.setPathEffect(null);
    }

    private void drawAxisLines(Canvas c) {
        RectF content = mViewPortHandler.getContentRect();
        // Axis lines are always 1 dp wide here. MPAndroidChart uses each axis's own axis line
        // width.
        mLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(mXAxis.getAxisLineColor());
            mLinePaint.setPathEffect(mXAxis.getAxisLineDashPathEffect());
            // Any position other than BOTTOM draws the x axis line only at the top here.
            // MPAndroidChart draws it at both edges for BOTH_SIDED.
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
            c.drawLine(content.left, y, content.right, y, mLinePaint);
        }
        YAxis[] axes = {mAxisLeft, mAxisRight};
        for (YAxis axis : axes) {
            if (axis.isEnabled() && axis.isDrawAxisLineEnabled()) {
                mLinePaint.setColor(axis.getAxisLineColor());
                mLinePaint.setPathEffect(axis.getAxisLineDashPathEffect());
                float x = axis == mAxisLeft ? content.left : content.right;
                c.drawLine(x, content.top, x, content.bottom, mLinePaint);
            }
        }
        mLinePaint.setPathEffect(null);
    }

    private void drawXLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        mLabelPaint.setTextSize(mXAxis.getTextSize());
        mLabelPaint.setColor(mXAxis.getTextColor());
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        float textH = Utils.calcTextHeight(mLabelPaint, "Q");
        // Any position other than BOTTOM puts the labels above the content area here, unrotated.
        // MPAndroidChart draws BOTH_SIDED labels at both edges, draws the inside positions within
        // the content area, and applies the label rotation angle.
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? content.bottom + mXAxis.getYOffset() + textH
                : content.top - mXAxis.getYOffset();
        int n = mXAxis.mEntries.length;
        for (int i = 0; i < n; i++) {
            float x = mLeftAxisTransformer.xToPixel(mXAxis.mEntries[i]);
            if (!mViewPortHandler.isInBoundsLeft(x) || !mViewPortHandler.isInBoundsRight(x)) {
                continue;
            }
            String label = mXAxis.getFormattedLabel(i);
            if (label == null || label.isEmpty()) {
                continue;
            }
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float half = Utils.calcTextWidth(mLabelPaint, label) / 2f;
                if (i == n - 1 && x + half > getWidth()) {
                    x = getWidth() - half;
                } else if (i == 0 && x - half < 0f) {
                    x = half;
                }
            }
            c.drawText(label, x, y, mLabelPaint);
        }
    }

    private void drawYLabels(Canvas c, YAxis axis, Transformer trans, boolean left) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        mLabelPaint.setTextSize(axis.getTextSize());
        mLabelPaint.setColor(axis.getTextColor());
        mLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float half = Utils.calcTextHeight(mLabelPaint, "8") / 2f;
        // Y labels always sit outside the content area here. MPAndroidChart also supports the
        // INSIDE_CHART label position.
        float x = left ? content.left - axis.getXOffset() : content.right + axis.getXOffset();
        for (int i = 0; i < axis.mEntries.length; i++) {
            float y = trans.yToPixel(axis.mEntries[i]);
            if (y < content.top - 1f || y > content.bottom + 1f) {
                continue;
            }
            c.drawText(axis.getFormattedLabel(i), x, y + half, mLabelPaint);
        }
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    /** No caller turns an axis upside down. */
    public boolean isInverted(YAxis.AxisDependency axis) {
        // This stub always returns false. MPAndroidChart returns the inverted flag of the chosen y
        // axis.
        return false;
    }

    /** Smallest x value visible on the left edge of the content area. */
    public float getLowestVisibleX() {
        return Math.max(mXAxis.mAxisMinimum, mLeftAxisTransformer.pixelToX(mViewPortHandler.getContentRect().left));
    }

    public float getHighestVisibleX() {
        return Math.min(mXAxis.mAxisMaximum, mLeftAxisTransformer.pixelToX(mViewPortHandler.getContentRect().right));
    }

    /** Shows everything: zoom and scroll back to the start (within the zoom limits). */
    public void fitScreen() {
        mViewPortHandler.fitScreen();
        invalidate();
    }

    /** At most this many x units are visible: the chart can't be zoomed out further. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mViewPortHandler.setMinimumScaleX(mXAxis.getAxisRange() / maxXRange);
        invalidate();
    }

    /** At least this many x units are visible: the chart can't be zoomed in further. */
    public void setVisibleXRangeMinimum(float minXRange) {
        mViewPortHandler.setMaximumScaleX(mXAxis.getAxisRange() / minXRange);
        invalidate();
    }

    /** Scrolls so that x is on the left edge (as far as the data reaches). */
    public void moveViewToX(float xValue) {
        if (mViewPortHandler.getContentRect().width() <= 0f) {
            mPendingMoveX = xValue;
            return;
        }
        prepareTransformers();
        float px = mLeftAxisTransformer.xToPixel(xValue);
        mViewPortHandler.setTranslationX(mViewPortHandler.getTransX() + mViewPortHandler.getContentRect().left - px);
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    /** Pinch zooms both axes alike; otherwise each axis follows the fingers' spread along it. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }

    /** Fits the y axes to the entries in view on every draw. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }
}
