/*
 * Extends ProgressBar so that each setProgress also records the fraction and percentage text that
 * onDraw uses. onDraw either passes the text position to whichever activity was attached or draws
 * the text itself. When drawing itself and the text would not fit, it notifies the exceed listener
 * instead of drawing.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.LiveOrBackActivity;

public class TextProgressBar extends ProgressBar {
    private String text;
    private Paint mPaint;
    private float rate;
    private int color;
    private DeviceEditActivity activity;
    private LiveOrBackActivity liveActivity;
    private OnProgressTextExceedListener mExceedListener;

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = context.getResources().getColor(R.color.get_code);
        initView();
    }

    public TextProgressBar(Context context) {
        super(context);
        color = context.getResources().getColor(R.color.get_code);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true); //抗锯齿
        mPaint.setColor(color);
    }

    @Override
    public synchronized void setProgress(int progress) {
        setText(progress);

        super.setProgress(progress);
    }

    private void setText(int progress) {
        // Fraction used to place the label. For example, progress 30 with max 100 gives 0.3.
        rate = (float) progress / (float) getMax();
        // The label is the raw progress value with a percent sign, even when max is not 100.
        text = String.valueOf(progress) + "%";
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
        // Puts the label 9 px to the right of the filled end. For example, a 300 px width at rate
        // 0.3 gives x=99.
        int x = (int) (getWidth() * rate) + 9;
        // rect.top is negative for text above the baseline, so this moves the baseline below the
        // vertical middle.
        int y = getHeight() / 2 - rect.top / 2;
        mPaint.setTextSize(24);
        // The DeviceEditActivity takes precedence over the LiveOrBackActivity. The bar draws the
        // text itself only when neither is set.
        if (activity != null) {
            activity.setPro(x, text);
        } else if (liveActivity != null) {
            liveActivity.setPro(x, text);
        } else {
            // I must control the text position myself
            // else the text could overflow out of the bar
            if (rect.width() + x < getWidth()) {
                canvas.drawText(text, x, y, this.mPaint);
            } else {
                if (mExceedListener != null) {
                    mExceedListener.onExceed();
                }
            }
        }
    }

    public interface OnProgressTextExceedListener{
        void onExceed();
    }

    public void setActivity(DeviceEditActivity activity) {
        this.activity = activity;
    }

    public void setActivity(LiveOrBackActivity activity) {
        this.liveActivity = activity;
    }

    public void setOnExceedListener(OnProgressTextExceedListener listener) {
        this.mExceedListener = listener;
    }
}
