/*
 * Draws a storage-usage bar: a full-size rounded rectangle in the line colour, overlaid from the
 * left by a rounded rectangle in the used colour whose width is the progress percentage of the
 * view width. setProgress stores the value and redraws. Every constructor ends in the
 * three-argument one, so the paints are created once.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velleno.p6slite.R;

/**
 * sd卡利用率view
 */

public class SDCardView extends View {

    /**
     * Treated as a percentage of the width; values outside 0..100 are not clamped.
     */
    private int progress = 0;
    private Paint mUsedPaint, mPaint;

    public SDCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SDCardView(Context context) {
        this(context, null);
    }

    public SDCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.view_line));
        mPaint.setAntiAlias(true);
        mUsedPaint = new Paint();
        mUsedPaint.setStyle(Paint.Style.FILL);
        mUsedPaint.setColor(getResources().getColor(R.color.color_sdcard_used));
        mUsedPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRoundRect(new RectF(0, 0, width, height), 20, 15, mPaint);
        // Progress 35 on a 400 px wide view gives a used bar 140 px wide; both shapes use corner
        // radii 20 by 15.
        canvas.drawRoundRect(new RectF(0, 0, width * (progress / 100f), height), 20, 15, mUsedPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
