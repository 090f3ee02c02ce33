/*
 * Seek bar that marks the two ends of its track with short vertical strokes and snaps progress to
 * 0, 50 or 100 on touch. Each constructor builds the paints through initPaint, and onMeasure
 * stores the measured size that onTouchEvent uses to place the touch. onTouchEvent sets paint
 * alpha by where the finger sits relative to the thumb width, snaps progress, then passes the
 * event to the base seek bar. onDraw reads the progress to decide which end marks appear.
 */
package com.velleno.p6slite.linkwill.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.velleno.p6slite.R;

public class RingSeekBar extends AppCompatSeekBar {
    private int mRingRadius = 8;
    private int mStrokeWidth = 8;
    private int mProgress = 0;;
    private Paint mStartPaint;
    private Paint mEndPaint;
    private Paint mMiddlePaint;
    private boolean isShowMiddleRing = false;
    private int mWidth;
    private int mHeight;

    public RingSeekBar(Context context) {
        super(context);
        initPaint();
    }
    public RingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }
    public RingSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.RingSeekBar, defStyleAttr, 0);
        // Index 0 is the first attribute of the RingSeekBar styleable; only this constructor reads
        // it, so the other two keep false.
        isShowMiddleRing = obtainStyledAttributes.getBoolean(0, false);
        obtainStyledAttributes.recycle();
        initPaint();
    }
    private void initPaint() {
        mStartPaint = new Paint();
        mStartPaint.setAntiAlias(true);
        mStartPaint.setColor(Color.parseColor("#E6E6E6"));
        mStartPaint.setStyle(Paint.Style.STROKE);
        mStartPaint.setStrokeWidth(mStrokeWidth);
        mEndPaint = new Paint();
        mEndPaint.setAntiAlias(true);
        mEndPaint.setColor(Color.parseColor("#E6E6E6"));
        mEndPaint.setStyle(Paint.Style.STROKE);
        mEndPaint.setStrokeWidth(mStrokeWidth);
        mMiddlePaint = new Paint();
        mMiddlePaint.setAntiAlias(true);
        mMiddlePaint.setColor(Color.parseColor("#C7C7CC"));
        mMiddlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mMiddlePaint.setStrokeWidth(mStrokeWidth);
    }
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getSize returns the spec's size whatever its mode, so mWidth can differ from the
        // laid-out width; the touch zones rely on it.
        mWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        mHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        // Each mark is 20 pixels tall, centred vertically; a height of 40 gives top 10 and bottom
        // 30.
        float top = (getHeight()/2.0f)-10;
        float bottom = (getHeight()/2.0f)+10;

        // The start mark is hidden for progress 0 to 5 and the end mark for 95 and up; after
        // snapping, 0 shows only the end mark, 50 shows both, and 100 shows only the start mark.
        if(getProgress() > 5) canvas.drawLine(getPaddingLeft(), top, getPaddingLeft(), bottom, mStartPaint);
        if(getProgress() < 95) canvas.drawLine((getWidth()-getPaddingRight()), top, (getWidth()-getPaddingRight()), bottom, mEndPaint);
    }

    public void setmProgress(int mProgress) {
        this.mProgress = mProgress;
    }

    public void setIsShowMiddleRing(boolean isShowMiddleRing) {
        this.isShowMiddleRing = isShowMiddleRing;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int middleLocationX = mWidth/2;
        // Signed offset of the touch from the horizontal centre; with mWidth 400 and x 210 this is
        // 10.
        int eventLocationX = (int) event.getX()-middleLocationX;
        int abs = Math.abs(eventLocationX);
        //滑动最左端，逻辑
        if((int) event.getX() < getThumb().getIntrinsicWidth()){
            mStartPaint.setAlpha(0);
            mEndPaint.setAlpha(255);
            if(isShowMiddleRing) mMiddlePaint.setAlpha(255);
        }else if((mWidth-(int) event.getX()) <= getThumb().getIntrinsicWidth()){
            mEndPaint.setAlpha(0);
            mStartPaint.setAlpha(255);
            if(isShowMiddleRing) mMiddlePaint.setAlpha(255);
        }else if(abs <= getThumb().getIntrinsicWidth()/2 && isShowMiddleRing){
            mMiddlePaint.setAlpha(0);
            mEndPaint.setAlpha(255);
            mStartPaint.setAlpha(255);
        }else{
            if(isShowMiddleRing) mMiddlePaint.setAlpha(255);
            mEndPaint.setAlpha(255);
            mStartPaint.setAlpha(255);
        }

        // Snapping reads the progress before the base class handles this event: 25 becomes 0, 30
        // becomes 50, and 75 becomes 100.
        if(getProgress()<=25){
            setProgress(0);
        }else if(getProgress()>25&&getProgress()<75){
            setProgress(50);
        }else setProgress(100);

        return super.onTouchEvent(event);
    }
}
