/*
 * Draws a 32 by 18 grid of thin lines. onMeasure and retMeasure compute the cell size from a width
 * and height, preferring the parent's size over the view's own, then request a redraw. onDraw
 * draws the lines from the stored sizes and intervals.
 */
package com.velleno.p6slite.view.linkwill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LinkWillDetectionAreaGridView extends View {

    public static final int X_COUNT = 32;
    public static final int Y_COUNT = 18;

    public LinkWillDetectionAreaGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    private int mParentWidth, mParentHeight;
    private int mWidth, mHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            mParentWidth = viewGroup.getWidth();
            mParentHeight = viewGroup.getHeight();
        }
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // The parent may still report 0 before its own layout, so the view's measured size is the
        // fallback. Example: 640 by 360 gives intervals of 20 by 20.
        if (mParentWidth > 0 && mParentHeight > 0) {
            intervalX = mParentWidth / (float) X_COUNT;
            intervalY = mParentHeight / (float) Y_COUNT;
            this.postInvalidate();
        } else if (mWidth > 0 && mHeight > 0) {
            intervalX = mWidth / (float) X_COUNT;
            intervalY = mHeight / (float) Y_COUNT;
            this.postInvalidate();
        }
    }

    private float intervalX, intervalY;

    /**
     * 绘制背景
     * * 横：32个格子
     * * 竖：18个格子
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Paint mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#dfd7cd"));
        mPaint.setStrokeWidth(1);
        mPaint.setStyle(Paint.Style.STROKE);
        // Both stay 0 when no size is known, so every line then has zero length.
        float maxWidth = 0, maxHeight = 0;
        if (mParentWidth > 0 && mParentHeight > 0) {
            maxWidth = mParentWidth;
            maxHeight = mParentHeight;
        } else if (mWidth > 0 && mHeight > 0) {
            maxWidth = mWidth;
            maxHeight = mHeight;
        }

        //绘制竖直方向的线
        for (int i = 1; i < X_COUNT; i++) {
            canvas.drawLine(intervalX * i, 0, intervalX * i, maxHeight, mPaint);
        }
        //绘制水平方向的线
        for (int i = 1; i < Y_COUNT; i++) {
            canvas.drawLine(0, intervalY * i, maxWidth, intervalY * i, mPaint);
        }


    }

    /**
     * Sets the parent size directly, which then takes precedence over the measured size in
     * onMeasure and onDraw. It uses postInvalidate, so it may be called off the UI thread.
     */
    public void retMeasure(int parentWidth, int parentHeight) {
        mParentWidth = parentWidth;
        mParentHeight = parentHeight;

        intervalX = 1.0f * mParentWidth / X_COUNT;
        intervalY = 1.0f * mParentHeight / Y_COUNT;
        postInvalidate();
    }


}
