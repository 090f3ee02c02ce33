/*
 * Draws a horizontal slider with evenly spaced stops between the left and right padding: a line, a
 * tick per stop, optional labels under each tick and a circular thumb. The view's size is captured
 * after its first global layout, and nothing is drawn until that size and a segment count are
 * known. setSegmentIndex and touch both move the thumb: dragging places it freely inside the
 * padded range, and lifting the finger snaps it to the nearest stop and reports that index to the
 * listener.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velleno.p6slite.utils.ScreenUtils;

/**
 * 分段view
 */

public class SegmentView extends View {

    private CharSequence[] mNames;
    /**
     * Holds the number of intervals, one less than the number of stops, and is used as the divisor
     * in every position calculation.
     */
    private int mSegmentNum;
    private int mSegmentIndex;
    private int mSegmentHeight;
    private float mPadding;
    private int LINE_WIDTH = 2;
    private int TEXT_SIZE = 14;
    private int SEGMENT_HEIGHT = 7;
    private int POINT_RADIUS = 9;
    private int POINT_COLOR = 0xFF5F8ADE;
    private int TEXT_COLOR = 0xFF303030;
    private int PADDING = 36;
    private float mPointRadius;
    private float mWidth, mHeight;
    /**
     * Thumb x in pixels; 0 means it has not been placed, and drawPoint then derives it from
     * mSegmentIndex.
     */
    private float mPointX;
    /**
     * When true, ticks rise only above the line; when false they extend both above and below it.
     */
    private boolean isSegmentHalf = true;
    private OnSelectedListener mOnSelectedListener;
    private Paint mPaint, mPointPaint, mTextPaint;
    private Context mContext;

    public SegmentView(Context context) {
        super(context);
        mContext = context;
        initData();
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
    }

    private void initData() {
        mPaint = new Paint();
        mPaint.setColor(0xFFE1E1E1);
        mPaint.setStrokeWidth(ScreenUtils.dip2px(mContext, LINE_WIDTH));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        mPointPaint = new Paint();
        mPointPaint.setColor(POINT_COLOR);
        mPointPaint.setShadowLayer(5.0f, 0, 1, POINT_COLOR);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(ScreenUtils.dip2px(mContext, TEXT_SIZE));

        mSegmentHeight = ScreenUtils.dip2px(mContext, SEGMENT_HEIGHT);
        mPointRadius = ScreenUtils.dip2px(mContext, POINT_RADIUS);
        mPadding = ScreenUtils.dip2px(mContext, PADDING);

        // Removes itself on the first call, so mWidth and mHeight hold the size from the first
        // layout only.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mWidth = getWidth();
                mHeight = getHeight();
                invalidate();
            }
        });
    }

    /**
     * Takes pixels as given, unlike the default, which is converted from dp, and does not redraw.
     */
    public void setPadding(int padding) {
        mPadding = padding;
    }

    /**
     * Only false has an effect: it shortens the ticks to 5 dp and draws them on both sides;
     * passing true leaves the current settings.
     */
    public void setSegmentHalf(boolean segmentHalf) {
        if (!segmentHalf) {
            mSegmentHeight = ScreenUtils.dip2px(mContext, 5.0f);
            isSegmentHalf = false;
        }
    }

    public void setSegmentNum(int segmentNum) {
        // Five stops give four intervals.
        mSegmentNum = segmentNum - 1;
        invalidate();
    }

    public void setSegmentIndex(int index) {
        mSegmentIndex = index;
        if (mSegmentNum > 0) {
            // Position = padding + index × (usable width / intervals); with width 1000, padding
            // 100 and 4 intervals, index 2 lands at 500. With zero intervals the position is left
            // unchanged, avoiding a division by zero.
            mPointX = (mWidth - 2 * mPadding) / mSegmentNum * index + mPadding;
        }
        invalidate();
    }

    public void setValueNames(CharSequence[] names) {
        mNames = names;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until the first layout has supplied a size and a segment count other than
        // one stop has been set.
        if (mWidth != 0f && mHeight != 0f && mSegmentNum != 0) {
            drawSegment(canvas);
            drawPoint(canvas);
        }
    }

    private void drawSegment(Canvas canvas) {
        float startX = mPadding;
        float endX = mWidth - mPadding;
        float baseLine = mHeight / 2;
        canvas.drawLine(startX, baseLine, endX, baseLine, mPaint);
        for (int i = 0; i <= mSegmentNum; i++) {
            float mSegmentX = (mWidth - 2 * mPadding) / mSegmentNum * i + mPadding;
            if (isSegmentHalf) {
                canvas.drawLine(mSegmentX, baseLine, mSegmentX, baseLine - mSegmentHeight, mPaint);
            } else {
                canvas.drawLine(mSegmentX, baseLine - mSegmentHeight, mSegmentX, baseLine + mSegmentHeight, mPaint);
            }
            drawText(canvas, mSegmentX, i);
        }
    }

    private void drawText(Canvas canvas, float x, int i) {
        // Labels are indexed by stop, so a non-empty array needs at least as many entries as
        // stops.
        if (mNames == null || mNames.length == 0) return;
        String text = mNames[i].toString();
        Rect mTextRec = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), mTextRec);
        float textW = mTextRec.width();
        float textH = mTextRec.height();

        // Centres the label on the tick, shifted 4 px left, with its baseline 10 px above the
        // bottom of the view.
        canvas.drawText(text, x - textW / 2 - 4, mHeight - 10, mTextPaint);
    }

    private void drawPoint(Canvas canvas) {
        if (mPointX == 0) {
            mPointX = (mWidth - 2 * mPadding) / mSegmentNum * mSegmentIndex + mPadding;
        }
        canvas.drawCircle(mPointX, mHeight / 2, mPointRadius, mPointPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = 0f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                // Touches outside the padded track are still consumed but do not move the thumb.
                if (x < mPadding || x > mWidth - mPadding) {
                    return true;
                }
                mPointX = x;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                x = event.getX();
                //限制x在左右两端之间
                if (x < mPadding) {
                    x = mPadding;
                }
                if (x > mWidth - mPadding) {
                    x = mWidth - mPadding;
                }
                // Snaps to the nearest stop: with width 1000, padding 100 and 4 intervals each
                // step is 200 px; a release at x = 390 gives 290 / 200 = 1.45, rounded to stop 1
                // at x = 300. Math.rint sends exact halves to the even neighbour.
                x = x - mPadding;
                float sellen = (mWidth - 2 * mPadding) / mSegmentNum;
                int selected = (int) Math.rint(x / sellen);
                mSegmentIndex = selected;
                mPointX = selected * sellen + mPadding;

                invalidate();

                // Called on every release, even when the index has not changed.
                if (mOnSelectedListener != null) {
                    mOnSelectedListener.onSelected(mSegmentIndex);
                }
                break;
            default:
        }
        return true;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    public interface OnSelectedListener {
        void onSelected(int index);
    }
}
