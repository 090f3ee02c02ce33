/*
 * Draws a ring arc that shrinks from full to empty over a set number of seconds, driven by a
 * linear ValueAnimator started in start(). Each animation frame turns the animated step into
 * mProgress degrees, reports the remaining whole seconds to the optional OnTimeListener and
 * invalidates the view, so onDraw redraws the arc. To change the default of 15 seconds, call
 * setProgressMaxTime before start(). stop() cancels the animator.
 */
package com.velleno.p6slite.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ScreenUtils;

public class CountDownProgressBar extends View {

    private final Context mContext;
    private Paint mPaint;

    public static final int WIDTH = 130;
    public static final int STROKE_WIDTH = 10;
    /**
     * Milliseconds per step: the animator counts steps, not milliseconds.
     */
    public static final int UPDATE_INTERNAL = 30;

    private int mCountDownTime = 15;
    private ValueAnimator mAnimator;
    private float mProgress;
    private OnTimeListener mListener;

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
    }

    private void initData() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(getResources().getColor(R.color.get_code));
        mPaint.setStrokeWidth(ScreenUtils.dip2px(mContext,STROKE_WIDTH));
    }

    public void setProgressMaxTime(int time) {
        mCountDownTime = time;
    }

    public void start() {
        // Steps in the run: 15 s gives 15 * 1000 / 30 = 500 steps.
        final int maxValue = mCountDownTime * 1000 / UPDATE_INTERNAL;
        mAnimator = ValueAnimator.ofInt(0, maxValue);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                // The division is integer arithmetic before the float store: at step 250 of 500
                // the progress is 250 * 360 / 500 = 180 degrees.
                mProgress = (animatedValue * 360 / maxValue);
                if (mListener != null) {
                    // Elapsed seconds are floored, so with 15 s the listener receives 15 during
                    // the first second, 14 during the next, and so on. It is called on every
                    // frame, so the same value repeats.
                    int playTime = (int) (animation.getCurrentPlayTime() / 1000);
                    int time = mCountDownTime - playTime;
                    mListener.onTime(time);
                }
                invalidate();
            }
        });
        mAnimator.setDuration(mCountDownTime * 1000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
    }

    public void setOnTimeListener(OnTimeListener onTimeListener) {
        mListener = onTimeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        int padding = ScreenUtils.dip2px(mContext, 5);
        int width = ScreenUtils.dip2px(mContext, WIDTH);
        RectF oval = new RectF(padding, padding, width - padding, width - padding);
        // The arc starts at the top (-90°), moved forward by mProgress, and sweeps the remaining
        // 360 - mProgress degrees, so at 180 only the left half is left. The oval is a fixed WIDTH
        // dp square inset by 5dp, not the view's measured size.
        canvas.drawArc(oval, -90 + mProgress, 360 - mProgress, false, mPaint);
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    public interface OnTimeListener {
        void onTime(int time);
    }
}
