// Stand-in for MPAndroidChart (not served): drag, fling, pinch and tap handling of a bar/line chart.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * One class here does the dragging, zooming and deceleration itself and never highlights a value,
 * whereas MPAndroidChart splits this into an abstract ChartTouchListener and a
 * BarLineChartTouchListener subclass.
 */
public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    /**
     * MPAndroidChart's enum also has Y_ZOOM and ROTATE; here a zoom is only ever reported as
     * X_ZOOM or PINCH_ZOOM.
     */
    public enum ChartGesture {NONE, DRAG, X_ZOOM, PINCH_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING}

    protected ChartGesture mLastGesture = ChartGesture.NONE;
    private final BarLineChartBase<?> mChart;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private MotionEvent mCurrentEvent;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;
    private float mDecelerationVelocity;
    private long mDecelerationLastTime;

    public ChartTouchListener(BarLineChartBase<?> chart) {
        mChart = chart;
        mGestureDetector = new GestureDetector(chart.getContext(), this);
        mScaleDetector = new ScaleGestureDetector(chart.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                return performZoom(d);
            }
        });
        mTouchSlop = ViewConfiguration.get(chart.getContext()).getScaledTouchSlop();
    }

    private OnChartGestureListener listener() {
        return mChart.getOnChartGestureListener();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mCurrentEvent = event;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        if (mChart.isScaleXEnabled() || mChart.isScaleYEnabled()) {
            mScaleDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDecelerationVelocity = 0f;
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                if (listener() != null) {
                    listener().onChartGestureStart(event, mLastGesture);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
                    break;
                }
                float totalX = event.getX() - mDownX;
                float totalY = event.getY() - mDownY;
                if (!mDragging && mChart.isDragEnabled()
                        && Math.abs(totalX) > mTouchSlop && Math.abs(totalX) >= Math.abs(totalY)) {
                    mDragging = true;
                    mLastGesture = ChartGesture.DRAG;
                    ViewParent parent = mChart.getParent();
                    if (parent != null && mChart.getViewPortHandler().canScrollX()) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    float dx = event.getX() - mLastX;
                    float dy = event.getY() - mLastY;
                    // A drag moves the view along x only, while MPAndroidChart's drag translates
                    // by both dx and dy.
                    mChart.getViewPortHandler().translate(dx, 0f);
                    mChart.invalidate();
                    if (listener() != null) {
                        listener().onChartTranslate(event, dx, dy);
                    }
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging && mChart.isDragDecelerationEnabled() && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    mDecelerationVelocity = mVelocityTracker.getXVelocity();
                    mDecelerationLastTime = android.os.SystemClock.uptimeMillis();
                    mChart.postInvalidateOnAnimation();
                }
                mDragging = false;
                if (listener() != null) {
                    listener().onChartGestureEnd(event, mLastGesture);
                }
                mLastGesture = ChartGesture.NONE;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private boolean performZoom(ScaleGestureDetector d) {
        float fx = 1f, fy = 1f;
        if (mChart.isPinchZoomEnabled()) {
            fx = mChart.isScaleXEnabled() ? d.getScaleFactor() : 1f;
            fy = mChart.isScaleYEnabled() ? d.getScaleFactor() : 1f;
        } else {
            if (mChart.isScaleXEnabled() && d.getPreviousSpanX() > 0f) {
                fx = d.getCurrentSpanX() / d.getPreviousSpanX();
            }
            if (mChart.isScaleYEnabled() && d.getPreviousSpanY() > 0f) {
                fy = d.getCurrentSpanY() / d.getPreviousSpanY();
            }
        }
        mLastGesture = fy == 1f ? ChartGesture.X_ZOOM : ChartGesture.PINCH_ZOOM;
        mChart.getViewPortHandler().zoom(fx, fy, d.getFocusX(), d.getFocusY());
        mChart.invalidate();
        if (listener() != null && mCurrentEvent != null) {
            listener().onChartScale(mCurrentEvent, fx, fy);
        }
        return true;
    }

    /** Carries on a released drag, slowed by the chart's friction each frame. */
    public void computeScroll() {
        if (mDecelerationVelocity == 0f) {
            return;
        }
        long now = android.os.SystemClock.uptimeMillis();
        mDecelerationVelocity *= mChart.getDragDecelerationFrictionCoef();
        float dx = mDecelerationVelocity * ((now - mDecelerationLastTime) / 1000f);
        mDecelerationLastTime = now;
        ViewPortHandler h = mChart.getViewPortHandler();
        float before = h.getTransX();
        h.translate(dx, 0f);
        if (listener() != null) {
            MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, mLastX + dx, mLastY, 0);
            listener().onChartTranslate(e, dx, 0f);
            e.recycle();
        }
        // Deceleration stops below 10 pixels per second or once the view no longer moves;
        // MPAndroidChart keeps going until both velocity components fall below 0.01.
        if (Math.abs(mDecelerationVelocity) < 10f || h.getTransX() == before) {
            mDecelerationVelocity = 0f;
        }
        mChart.invalidate();
        if (mDecelerationVelocity != 0f) {
            mChart.postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap here only reports to the listener and performs a click; MPAndroidChart's tap also
        // highlights the touched value when highlighting per tap is on.
        mLastGesture = ChartGesture.SINGLE_TAP;
        if (listener() != null) {
            listener().onChartSingleTapped(e);
        }
        mChart.performClick();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mLastGesture = ChartGesture.DOUBLE_TAP;
        if (listener() != null) {
            listener().onChartDoubleTapped(e);
        }
        if (mChart.isDoubleTapToZoomEnabled()) {
            mChart.getViewPortHandler().zoom(mChart.isScaleXEnabled() ? 1.4f : 1f,
                    mChart.isScaleYEnabled() ? 1.4f : 1f, e.getX(), e.getY());
            mChart.invalidate();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        if (listener() != null) {
            listener().onChartLongPressed(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        if (listener() != null) {
            listener().onChartFling(e1, e2, velocityX, velocityY);
        }
        return false;
    }
}
