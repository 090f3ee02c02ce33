// Stand-in for MPAndroidChart (not served): base chart view with data, legend, description and no-data text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.ChartInterface;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View
        implements ChartInterface {

    protected T mData;
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected XAxis mXAxis = new XAxis();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected ChartAnimator mAnimator = new ChartAnimator();
    protected DataRenderer mRenderer;
    protected ChartTouchListener mChartTouchListener;
    private OnChartGestureListener mGestureListener;
    private String mNoDataText = "No chart data available.";
    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean mTouchEnabled = true;
    private boolean mHighLightPerTapEnabled = true;
    private boolean mDragDecelerationEnabled = true;
    private float mDragDecelerationFrictionCoef = 0.9f;
    protected float mExtraLeftOffset, mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset;
    /**
     * The count is fixed at 100 here. In MPAndroidChart 100 is only the default, which
     * setMaxVisibleValueCount can change.
     */
    private final int mMaxVisibleCount = 100;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart();
    }

    private void initChart() {
        setWillNotDraw(false);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /** Sets new data and recomputes axes and layout; null clears the chart. */
    public void setData(T data) {
        mData = data;
        if (data == null) {
            invalidate();
            return;
        }
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    /** Call after the data or its sets changed. */
    public abstract void notifyDataSetChanged();

    protected abstract void calculateOffsets();

    protected abstract void drawChart(Canvas canvas);

    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mInfoPaint.setColor(color);
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public DataRenderer getRenderer() {
        return mRenderer;
    }

    public void setRenderer(DataRenderer renderer) {
        mRenderer = renderer;
        if (renderer != null && mData != null) {
            renderer.initBuffers();
        }
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighLightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighLightPerTapEnabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        mDragDecelerationEnabled = enabled;
    }

    public boolean isDragDecelerationEnabled() {
        return mDragDecelerationEnabled;
    }

    /** 0 stops a released drag at once; values close to 1 let it glide longer. */
    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    public float getDragDecelerationFrictionCoef() {
        return mDragDecelerationFrictionCoef;
    }

    /** Extra margins around the chart in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeftOffset = Utils.convertDpToPixel(left);
        mExtraTopOffset = Utils.convertDpToPixel(top);
        mExtraRightOffset = Utils.convertDpToPixel(right);
        mExtraBottomOffset = Utils.convertDpToPixel(bottom);
        calculateOffsets();
    }

    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = Utils.convertDpToPixel(offset);
        calculateOffsets();
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = Utils.convertDpToPixel(offset);
        calculateOffsets();
    }

    /** In px. */
    public float getExtraBottomOffset() {
        return mExtraBottomOffset;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    @Override
    public int getMaxVisibleCount() {
        return mMaxVisibleCount;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mViewPortHandler.setChartDimens(w, h);
        calculateOffsets();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Data that has no entries also shows the no-data text here. MPAndroidChart shows that
        // text only when the data is null.
        if (mData == null || mData.getEntryCount() == 0) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        drawChart(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mChartTouchListener == null || mData == null || !mTouchEnabled) {
            return false;
        }
        return mChartTouchListener.onTouch(this, event);
    }

    @Override
    public void computeScroll() {
        if (mChartTouchListener != null) {
            mChartTouchListener.computeScroll();
        }
    }

    // ---- legend and description ----

    /** One legend line per row: the data sets' first colours and labels, in legend order. */
    private List<int[]> legendRows(List<String> labels, float maxWidth) {
        List<int[]> rows = new ArrayList<>();
        mLegendPaint.setTextSize(mLegend.getTextSize());
        float form = mLegend.getFormSize();
        float gap = Utils.convertDpToPixel(5f);
        float rowWidth = 0f;
        int rowStart = 0;
        for (int i = 0; i < labels.size(); i++) {
            float w = form + gap + Utils.calcTextWidth(mLegendPaint, labels.get(i));
            boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
            if (i > rowStart && (vertical || (mLegend.isWordWrapEnabled() && rowWidth + mLegend.getXEntrySpace() + w > maxWidth))) {
                rows.add(new int[]{rowStart, i});
                rowStart = i;
                rowWidth = 0f;
            }
            rowWidth += (i > rowStart ? mLegend.getXEntrySpace() : 0f) + w;
        }
        if (rowStart < labels.size()) {
            rows.add(new int[]{rowStart, labels.size()});
        }
        return rows;
    }

    private void legendEntries(List<String> labels, List<Integer> colors) {
        if (mData == null) {
            return;
        }
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            // Each data set gives one legend entry with its first colour here. MPAndroidChart
            // gives a stacked bar set one entry per stack label and colour.
            labels.add(set.getLabel() == null ? "" : set.getLabel());
            colors.add(set.getColor());
        }
        if (mLegend.isInverted()) {
            Collections.reverse(labels);
            Collections.reverse(colors);
        }
    }

    private float legendLineHeight() {
        mLegendPaint.setTextSize(mLegend.getTextSize());
        return Math.max(mLegend.getFormSize(), Utils.calcTextHeight(mLegendPaint, "Ag")) + Utils.convertDpToPixel(3f);
    }

    /** Height the legend takes at the top or bottom, 0 when it is off or has nothing to show. */
    protected float getLegendHeight() {
        if (!mLegend.isEnabled() || mData == null || mData.getDataSetCount() == 0) {
            return 0f;
        }
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        legendEntries(labels, colors);
        return legendRows(labels, getWidth()).size() * legendLineHeight() + mLegend.getYOffset();
    }

    protected void drawLegend(Canvas c) {
        if (!mLegend.isEnabled() || mData == null || mData.getDataSetCount() == 0) {
            return;
        }
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        legendEntries(labels, colors);
        List<int[]> rows = legendRows(labels, getWidth());
        float lineH = legendLineHeight();
        float form = mLegend.getFormSize();
        float gap = Utils.convertDpToPixel(5f);
        float total = rows.size() * lineH;
        float y;
        switch (mLegend.getVerticalAlignment()) {
            case TOP:
                y = mLegend.getYOffset();
                break;
            case CENTER:
                y = (getHeight() - total) / 2f;
                break;
            default:
                y = getHeight() - mLegend.getYOffset() - total;
                break;
        }
        Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendPaint.setColor(mLegend.getTextColor());
        mLegendPaint.setTextAlign(Paint.Align.LEFT);
        for (int[] row : rows) {
            float width = 0f;
            for (int i = row[0]; i < row[1]; i++) {
                width += (i > row[0] ? mLegend.getXEntrySpace() : 0f) + form + gap + Utils.calcTextWidth(mLegendPaint, labels.get(i));
            }
            float x;
            switch (mLegend.getHorizontalAlignment()) {
                case CENTER:
                    x = (getWidth() - width) / 2f;
                    break;
                case RIGHT:
                    x = getWidth() - mLegend.getXOffset() - width;
                    break;
                default:
                    x = mLegend.getXOffset();
                    break;
            }
            float mid = y + lineH / 2f;
            for (int i = row[0]; i < row[1]; i++) {
                formPaint.setColor(colors.get(i));
                RectF r = new RectF(x, mid - form / 2f, x + form, mid + form / 2f);
                switch (mLegend.getForm()) {
                    case CIRCLE:
                        c.drawCircle(r.centerX(), r.centerY(), form / 2f, formPaint);
                        break;
                    case ROUND_RECT:
                        c.drawRoundRect(r, form / 4f, form / 4f, formPaint);
                        break;
                    // Every other form, including LINE, NONE and EMPTY, is drawn as a filled
                    // square here. MPAndroidChart draws a line for LINE, nothing for NONE, and
                    // leaves blank space for EMPTY.
                    default:
                        c.drawRect(r, formPaint);
                        break;
                }
                x += form + gap;
                String label = labels.get(i);
                c.drawText(label, x, mid + Utils.calcTextHeight(mLegendPaint, "A") / 2f, mLegendPaint);
                x += Utils.calcTextWidth(mLegendPaint, label) + mLegend.getXEntrySpace();
            }
            y += lineH;
        }
    }

    protected void drawDescription(Canvas c) {
        if (mDescription == null || !mDescription.isEnabled() || mDescription.getText() == null
                || mDescription.getText().trim().isEmpty()) {
            return;
        }
        mDescPaint.setTextSize(mDescription.getTextSize());
        mDescPaint.setColor(mDescription.getTextColor());
        // The position is measured from the view's edges here. MPAndroidChart measures from inside
        // the chart's right and bottom offsets, or uses a custom position when one is set.
        c.drawText(mDescription.getText(), getWidth() - mDescription.getXOffset(),
                getHeight() - mDescription.getYOffset(), mDescPaint);
    }
}
