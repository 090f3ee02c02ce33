// Stand-in for MPAndroidChart (not served): draws a line chart's lines, fills, points and values.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws only straight segments and no highlight lines; MPAndroidChart also has cubic,
 * horizontal-bezier and stepped modes.
 */
public class LineChartRenderer extends DataRenderer {

    protected LineChart mChart;
    private final Path mPath = new Path();
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mCirclePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void initBuffers() {
        // points are converted per draw, nothing to keep
    }

    /** Pixel positions of the visible part (by phase) of the set, as x,y pairs. */
    private float[] pixels(ILineDataSet set) {
        int count = Math.min((int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX()), set.getEntryCount());
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            pts[2 * i] = e.getX();
            pts[2 * i + 1] = e.getY() * mAnimator.getPhaseY();
        }
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getData();
        if (data == null) {
            return;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet set) {
        float[] pts = pixels(set);
        int n = pts.length / 2;
        if (n == 0) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        mPath.reset();
        mPath.moveTo(pts[0], pts[1]);
        for (int i = 1; i < n; i++) {
            mPath.lineTo(pts[2 * i], pts[2 * i + 1]);
        }
        if (set.isDrawFilledEnabled() && n > 1) {
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            // The fill reaches down to the left axis minimum, capped at the content bottom;
            // MPAndroidChart takes the fill line from each set's fill formatter.
            float base = Math.min(content.bottom, trans.yToPixel(mChart.getAxisLeft().getAxisMinimum()));
            Path fill = new Path(mPath);
            fill.lineTo(pts[2 * (n - 1)], base);
            fill.lineTo(pts[0], base);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                c.save();
                c.clipPath(fill);
                drawable.setBounds((int) pts[0], (int) content.top, (int) Math.ceil(pts[2 * (n - 1)]), (int) base);
                drawable.draw(c);
                c.restore();
            } else {
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getColor());
                // Alpha is fixed at 85 and the colour is the line colour; MPAndroidChart reads
                // both from the set's fill alpha and fill colour.
                mRenderPaint.setAlpha(85);
                c.drawPath(fill, mRenderPaint);
            }
        }
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(set.getLineWidth());
        mRenderPaint.setColor(set.getColor());
        c.drawPath(mPath, mRenderPaint);
        mRenderPaint.setStyle(Paint.Style.FILL);

        if (set.isDrawCirclesEnabled()) {
            float r = set.getCircleRadius();
            for (int i = 0; i < n; i++) {
                float x = pts[2 * i], y = pts[2 * i + 1];
                if (!mViewPortHandler.isInBoundsLeft(x) || !mViewPortHandler.isInBoundsRight(x)) {
                    continue;
                }
                mCirclePaint.setColor(set.getCircleColor());
                c.drawCircle(x, y, r, mCirclePaint);
                if (set.isDrawCircleHoleEnabled()) {
                    // Holes are always white at half the radius; MPAndroidChart uses the set's
                    // circle hole colour and hole radius.
                    mCirclePaint.setColor(Color.WHITE);
                    c.drawCircle(x, y, r / 2f, mCirclePaint);
                }
            }
        }
    }

    /** Each value above its point. */
    @Override
    public void drawValues(Canvas c) {
        LineData data = mChart.getData();
        if (!isDrawingValuesAllowed(mChart)) {
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (!shouldDrawValues(set)) {
                continue;
            }
            applyValueTextStyle(set);
            float offset = (set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f) + Utils.convertDpToPixel(3f);
            float[] pts = pixels(set);
            for (int k = 0; k < pts.length / 2; k++) {
                float x = pts[2 * k], y = pts[2 * k + 1];
                if (!mViewPortHandler.isInBoundsRight(x)) {
                    break;
                }
                if (!mViewPortHandler.isInBoundsLeft(x) || !mViewPortHandler.isInBoundsY(y)) {
                    continue;
                }
                Entry e = set.getEntryForIndex(k);
                drawValue(c, set.getValueFormatter(), e.getY(), e, i, x, y - offset, set.getValueTextColor(k));
            }
        }
    }
}
