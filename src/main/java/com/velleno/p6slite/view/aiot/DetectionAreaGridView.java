/*
 * Draws a light 16-by-12 line grid with no outer border as a backdrop of cells. onMeasure works
 * out the cell spacing and onDraw reads it, and both prefer the parent's laid-out size, falling
 * back to this view's measured size when the parent has none yet.
 */
package com.velleno.p6slite.view.aiot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DetectionAreaGridView extends View {

    //x轴上格子的数量
    public static final int X_COUNT = 16;
    //y轴上格子的数量
    public static final int Y_COUNT = 12;
    private int mWidth;
    private int mHeight;
    private int mParentWidth;
    private int mParentHeight;
    //x轴上方格间隔
    private float intervalX;
    //y轴上方格间隔
    private float intervalY;

    public DetectionAreaGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's getWidth and getHeight are still 0 before its first layout, so the fallback
        // below covers that pass. A pass in which neither size is known leaves the previous
        // spacing unchanged.
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            mParentWidth = parent.getWidth();
            mParentHeight = parent.getHeight();
        }
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        if (mParentWidth > 0 && mParentHeight > 0) {
            // Example: a parent of 800 by 600 gives cells of 50 by 50.
            intervalX = mParentWidth / (float) X_COUNT;
            intervalY = mParentHeight / (float) Y_COUNT;
            postInvalidate();
        } else if (mWidth > 0 && mHeight > 0) {
            intervalX = mWidth / (float) X_COUNT;
            intervalY = mHeight / (float) Y_COUNT;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paintline = new Paint();
        paintline.setColor(Color.parseColor("#dfd7cd"));
        paintline.setStrokeWidth(1);
        paintline.setStyle(Paint.Style.STROKE);
        int w = 0;
        int h = 0;
        // Uses the same order of preference as onMeasure, so each line spans the same extent the
        // spacing was derived from.
        if (mParentWidth > 0 && mParentHeight > 0) {
            w = mParentWidth;
            h = mParentHeight;
        } else if (mWidth > 0 && mHeight > 0) {
            w = mWidth;
            h = mHeight;
        }
        //画竖向分割线
        for (int i = 1; i < X_COUNT; i++) {
            canvas.drawLine(intervalX * i, 0, intervalX * i, h, paintline);
        }

        //画横向分割线
        for (int i = 1; i < Y_COUNT; i++) {
            canvas.drawLine(0, intervalY * i, w, intervalY * i, paintline);
        }
    }
}
