/*
 * Draws a scrollable, zoomable vertical timeline of one day: a bar whose top stands for the end of
 * the day (MAX_PROGRESS seconds) and whose bottom stands for zero, with colored TimeValue spans,
 * tick labels and, per tick segment, a badge counting the spans that end in it. curShowProgress,
 * in seconds before the end of the day, shifts the bar so that the moment it encodes sits on a
 * fixed horizontal line beside a pill showing that time. Touch handling turns a one-finger
 * vertical drag into a new curShowProgress, and a tap in the right-hand badge column into a list
 * of spans for onTimeLineClick. setScale, called from outside, changes the bar's pixel height and
 * with it the tick density that drawValue chooses.
 */
package com.velleno.p6slite.view.timelineview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class TimeLineView extends View {

    /**
     * Static, so every TimeLineView shares it and setMaxProgress on one instance changes all of
     * them; the tick grid divides it with integer division, so the default 86400 gives exact 7200,
     * 3600, 1800 or 600 second segments.
     */
    public static long MAX_PROGRESS = 24 * 60 * 60;//总长（精确到秒）
    private Paint mBarPaint, mValuePaint, mScalePaint, mScaleTextPaint;
    private Paint mCurLinePaint, mCurTextPaint, mCurRecordTextPaint;
    private Paint mPicturePaint;
    private List<TimeValue> mTimeValues = new ArrayList<>();
    /**
     * Seconds from the end of the day back to the shown moment: 0 puts 24:00 on the current line
     * and MAX_PROGRESS puts 00:00 there; drags clamp it to that range.
     */
    private long curShowProgress = 0;
    private float barWidth = 40;
    /**
     * Bar height in pixels at zoom 1; curBarHeight is the zoomed height, and curBarHeight /
     * barHeight picks the tick level.
     */
    private float barHeight = 5000;
    private float curBarHeight = barHeight;
    private float mFirstTouchX, mFirstTouchY;
    private float mSecondTouchX, mSecondTouchY;
    private float mWidth, mHeight;
    private double firstPointerLength, secondPointerLength;
    private Bitmap bitmap = null;
    private float curTimePaddingTop = 200;
    private float curTextSize = 24;
    private float curTimeTextPadding = 30;
    /**
     * Horizontal gap between the time pill's right edge and the bar's left edge.
     */
    private float barAndLineWidth = barWidth + 10;
    /**
     * True while a one-finger drag is moving the bar; setCurShowProgress ignores outside updates
     * until the finger lifts.
     */
    private boolean isTouch = false;
    private int magnification = 2;//刻度级别，默认2  1表示12格 2表示24格 3表示48格 4表示144格
    private int count = 0;
    private ScheduledExecutorService mTimer = null;
    private boolean isZoom = false;
    /**
     * Set on ACTION_DOWN and compared on MOVE and UP to tell a tap (short, small movement) from a
     * drag.
     */
    private long clickStartTime = 0;
    /**
     * curShowProgress at ACTION_DOWN; each drag step adds its total distance to this anchor rather
     * than to the running value.
     */
    private long startProgress = 0;
    /**
     * Raised on each UP or CANCEL and cleared 200 ms later by a posted Runnable; while it is set,
     * moves and the drag branch of UP are ignored.
     */
    private boolean needDelay = false;

    private OnTimeLineViewCallback callback;

    public void setCallback(OnTimeLineViewCallback callback) {
        this.callback = callback;
    }

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        init();
    }

    private void init() {

        mBarPaint = new Paint();
        mBarPaint.setAntiAlias(true);
        mBarPaint.setStyle(Paint.Style.FILL);
        mBarPaint.setColor(0xFFA3A1A1);

        mValuePaint = new Paint();

        mCurLinePaint = new Paint();
        mCurLinePaint.setColor(0xFF5F8ADE);
        mCurLinePaint.setStyle(Paint.Style.FILL);
        mCurLinePaint.setStrokeWidth(5);

        mPicturePaint = new Paint();

        mCurTextPaint = new Paint();
        mCurTextPaint.setColor(0xFFFFFFFF);
        mCurTextPaint.setTextSize(24);
        mCurTextPaint.setAntiAlias(true);
        mCurTextPaint.setTextAlign(Paint.Align.CENTER);

        mCurRecordTextPaint = new Paint();
        mCurRecordTextPaint.setColor(0xFFFFFFFF);
        mCurRecordTextPaint.setTextSize(26);
        mCurRecordTextPaint.setAntiAlias(true);
        mCurRecordTextPaint.setTextAlign(Paint.Align.LEFT);

        mScalePaint = new Paint();
        mScalePaint.setColor(Color.GRAY);
        mScalePaint.setAntiAlias(true);
        mScalePaint.setStrokeWidth(2);

        mScaleTextPaint = new Paint();
        mScaleTextPaint.setColor(0xFF5E5E60);
        mScaleTextPaint.setTextSize(24);
        mScaleTextPaint.setAntiAlias(true);

        //设置图片绘制
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_zw_bg);
    }

    /**
     * Multiplies the bar height by a pinch factor (shrinking 0.04 faster when the factor is 0.98
     * or less), clamps it between barHeight / 2 and 200 * mHeight from onSizeChanged, then maps
     * the height ratio to a tick level. Example: factor 1.2 on 5000 px gives 6000 px, ratio 1.2,
     * level 2 (24 ticks); factor 0.9 becomes 0.86 and gives 4300 px, ratio 0.86, level 1.
     */
    public void setScale(float scaleFactor) {
        LogUtils.e("TAG", "scaleFactor =  " + scaleFactor);
        if (scaleFactor <= 0.98f) {
            scaleFactor = scaleFactor - 0.04f;
        }
        curBarHeight = scaleFactor * curBarHeight;
        if (curBarHeight > 200 * mHeight) {
            curBarHeight = 200 * mHeight;
        } else if (curBarHeight < barHeight / 2) {
            curBarHeight = barHeight / 2;
        }
        float scale = curBarHeight / barHeight;
        if (scale < 1) {
            magnification = 1;
        } else if (scale >= 1 && scale < 3) {
            magnification = 2;
        } else if (scale >= 3 && scale < 6) {
            magnification = 3;
        } else {
            magnification = 4;
        }
        postInvalidate();
    }

    public void setMaxProgress(int max) {
        MAX_PROGRESS = max;
        postInvalidate();
    }

    /**
     * Converts a millisecond time into seconds before the end of the day: a moment 36000 s after
     * the day start from TimeUtils.getDailyStartTime yields 86400 - 36000 = 50400.
     */
    public void setCurShowProgress(long msec) {
        if (!isTouch) {
            long dailyStartTime = TimeUtils.getDailyStartTime(msec) / 1000;
            long curMsec = msec / 1000;
            curShowProgress = MAX_PROGRESS - (curMsec - dailyStartTime);
            postInvalidate();
        }
    }

    public void updateView() {
        // Restores the unzoomed bar height.
        curBarHeight = barHeight;
        postInvalidate();
    }

    /**
     * Keeps the caller's list itself, so later changes to it show on the next redraw; null is
     * accepted and draws only the empty bar. drawValue expects the latest-ending span at the last
     * index.
     */
    public void setTimeValues(List<TimeValue> timeValues) {
        this.mTimeValues = timeValues;
        postInvalidate();
    }

    public List<TimeValue> getTimeValues() {
        return mTimeValues;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        // The pill width is measured on the text for MAX_PROGRESS - 1 seconds, so the pill, bar
        // and badges keep fixed x positions whatever time is shown.
        float curTimeTextWidth = getTextSize(TimeUtils.getCurTime(MAX_PROGRESS-1));

        drawValue(canvas, curTimeTextWidth);

        // Drawn after the bar so the current-time pill and line lie on top of it.
        drawCurLine(canvas, curTimeTextWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The width places the right-aligned badge column; the height sets the zoom ceiling in
        // setScale.
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void drawValue(Canvas canvas, float curTimeTextWidth) {

        // Shifts the bar up so the moment MAX_PROGRESS - curShowProgress lands on the current
        // line; e.g. 50400 of 86400 s on a 5000 px bar moves it up about 2917 px.
        float offset = curShowProgress / (float) MAX_PROGRESS * curBarHeight;
        float left = getPaddingLeft() + curTimeTextWidth + 2 * curTimeTextPadding + barAndLineWidth;
        // The pill's vertical centre from drawCurLine minus the offset; top is 24:00 and bottom is
        // 00:00.
        float top = curTimePaddingTop + getPaddingTop() + (curTextSize + curTimeTextPadding) / 2 - offset;
        float right = left + barWidth;
        float bottom = top + curBarHeight;
        canvas.drawRect(left, top, right, bottom, mBarPaint);

        if (mTimeValues != null && !mTimeValues.isEmpty()) {
            // Spans are consumed from the last index backwards; each segment call returns the
            // first index it did not consume, and the next segment resumes there.
            int index = mTimeValues.size() - 1;
            if (magnification == 1) {//12格，每格2小时
                // i runs to 12 inclusive to draw the closing tick at 0:00; that final pass's
                // segment lies below the bar's start of day.
                for (int i = 0; i <= 12; i++) {
                    canvas.drawLine(right, curBarHeight / 12 * i + top + mValuePaint.getStrokeWidth(), right + 20,
                            curBarHeight / 12 * i + top + mValuePaint.getStrokeWidth(), mScalePaint);
                    canvas.drawText((24 - i * 2) + ":00", right + 35, i * (curBarHeight / 12) + top +
                            mValuePaint.getStrokeWidth() + mValuePaint.getTextSize() / 2, mScaleTextPaint);
                    // Segment i covers [end - MAX_PROGRESS / 12, end] seconds, walked from the top
                    // of the day downwards in the same order as the ticks.
                    long end = MAX_PROGRESS - MAX_PROGRESS / 12 * i;
                    long start = end - MAX_PROGRESS / 12;
                    index = drawValue(canvas, start, end, index, left, top, right, bottom);
                }
            } else if (magnification == 2) {
                for (int i = 0; i <= 24; i++) {
                    canvas.drawLine(right, curBarHeight / 24 * i + top + mValuePaint.getStrokeWidth(), right + 20,
                            curBarHeight / 24 * i + top + mValuePaint.getStrokeWidth(), mScalePaint);
                    canvas.drawText((24 - i) + ":00", right + 35, curBarHeight / 24 * i + top +
                            mValuePaint.getStrokeWidth() + mValuePaint.getTextSize() / 2, mScaleTextPaint);
                    long end = MAX_PROGRESS - MAX_PROGRESS / 24 * i;
                    long start = end - MAX_PROGRESS / 24;
                    index = drawValue(canvas, start, end, index, left, top, right, bottom);
                }
            } else if (magnification == 3) {
                for (int i = 0; i <= 48; i++) {
                    canvas.drawLine(right, curBarHeight / 48 * i + top + mValuePaint.getStrokeWidth(), right + 20,
                            curBarHeight / 48 * i + top + mValuePaint.getStrokeWidth(), mScalePaint);
                    String m = "";
                    if (i % 2 == 0) {
                        // Even ticks are whole hours and odd ticks half hours: i = 1 gives 23:30,
                        // i = 2 gives 23:00.
                        m = (24 - i / 2) + ":00";
                    } else {
                        m = (23 - i / 2) + ":30";
                    }
                    canvas.drawText(m, right + 35, curBarHeight / 48 * i + top +
                            mValuePaint.getStrokeWidth() + mValuePaint.getTextSize() / 2, mScaleTextPaint);
                    long end = MAX_PROGRESS - MAX_PROGRESS / 48 * i;
                    long start = end - MAX_PROGRESS / 48;
                    index = drawValue(canvas, start, end, index, left, top, right, bottom);
                }
            } else if (magnification == 4) {
                for (int i = 0; i <= 144; i++) {
                    canvas.drawLine(right, curBarHeight / 144 * i + top + mValuePaint.getStrokeWidth(), right + 20,
                            curBarHeight / 144 * i + top + mValuePaint.getStrokeWidth(), mScalePaint);
                    String m = "";
                    if (i % 6 == 0) {
                        m = (24 - i / 6) + ":00";
                    } else {
                        // Ten-minute ticks between hours: i = 1 gives 23:50, i = 5 gives 23:10, i
                        // = 7 gives 22:50.
                        m = (23 - i / 6) + ":" + (6 - (i % 6)) + "0";
                    }
                    canvas.drawText(m, right + 35, curBarHeight / 144 * i + top +
                            mValuePaint.getStrokeWidth() + mValuePaint.getTextSize() / 2, mScaleTextPaint);
                    long end = MAX_PROGRESS - MAX_PROGRESS / 144 * i;
                    long start = end - MAX_PROGRESS / 144;
                    index = drawValue(canvas, start, end, index, left, top, right, bottom);
                }
            }
        }
    }

    /**
     * Draws spans from index downwards, each as a colored rect from its end-of-day to its
     * start-of-day seconds, and counts those whose end lies in [start, end] (both ends included),
     * stopping at the first span that ends outside it. That stopping span is drawn but not
     * consumed, so the next segment draws it again. Returns the first unconsumed index, or -1 once
     * all are consumed; if any were counted, a badge with the count and the segment's time range
     * is drawn at the segment's upper edge.
     */
    private int drawValue(Canvas canvas, long start, long end, int index, float left, float top, float right, float bottom) {
        int count = 0;
        if (mTimeValues != null && !mTimeValues.isEmpty()) {
            for (int i = index; i >= 0; i--) {
                TimeValue value = mTimeValues.get(i);
                mValuePaint.setColor(value.getColor());
                // Later seconds sit nearer the top: a span ending at 37800 s on a 5000 px bar
                // starts (86400 - 37800) / 86400 * 5000 = 2812.5 px below top.
                float top1 = top + ((MAX_PROGRESS - value.getEndTimeByCurDay()) / (float) MAX_PROGRESS * curBarHeight);
                float bottom1 = top + ((MAX_PROGRESS - value.getStartTimeByCurDay()) / (float) MAX_PROGRESS * curBarHeight);
                canvas.drawRect(left, top1, right, bottom1, mValuePaint);
                if (value.getEndTimeByCurDay() >= start && value.getEndTimeByCurDay() <= end) {
                    count++;
                    index--;
                } else {
                    break;
                }
            }
            if (count > 0) {
                float top1 = top + ((MAX_PROGRESS - end) / (float) MAX_PROGRESS * curBarHeight);
                // The badge image is right-aligned inside the padding; the tap test in
                // isMultiPointerZoom uses the same left edge.
                canvas.drawBitmap(bitmap, mWidth - getPaddingRight() - bitmap.getWidth(), top1, mPicturePaint);
                // playback_have_records is used as a format string that receives the span count.
                canvas.drawText(String.format(getContext().getString(R.string.playback_have_records), count),
                        mWidth - getPaddingRight() - bitmap.getWidth() + 20, top1 + 50, mCurRecordTextPaint);
                canvas.drawText(getTimeString(start) + " ~ " + getTimeString(end),
                        mWidth - getPaddingRight() - bitmap.getWidth() + 20, top1 + 55 + mCurTextPaint.getTextSize(), mCurRecordTextPaint);
            }
        } else {
            return index;
        }
        return index;
    }

    /**
     * Formats seconds as zero-padded HH:mm, dropping the seconds: 45000 gives 12:30 and 86400
     * gives 24:00.
     */
    private String getTimeString(long val) {
        StringBuffer sb = new StringBuffer();
        long seconds = val % 60;//秒
        val /= 60;
        long minute = val % 60;//分
        val /= 60;
        long hour = val % 60;//时
        if (hour < 10) {
            sb.append("0").append(hour).append(":");
        } else {
            sb.append(hour).append(":");
        }
        if (minute < 10) {
            sb.append("0").append(minute);
        } else {
            sb.append(minute);
        }
        return sb.toString();
    }

    /**
     * Draws the pill (corner radius 50) at the left with the time MAX_PROGRESS - curShowProgress
     * centred in it, then a line from the pill's right edge to the badge column at the pill's
     * vertical centre, the same y that drawValue aligns the shown moment to.
     */
    private void drawCurLine(Canvas canvas, float curTimeTextWidth) {
        float left = getPaddingLeft();
        float top = curTimePaddingTop + getPaddingTop();
        float right = getPaddingLeft() + curTimeTextWidth + 2 * curTimeTextPadding;
        float bottom = curTimePaddingTop + getPaddingTop() + curTextSize + curTimeTextPadding;
        RectF rectF = new RectF(left, top, right, bottom);

        canvas.drawRoundRect(rectF, 50, 50, mCurLinePaint);

        String curTimeStr = TimeUtils.getCurTime(MAX_PROGRESS - curShowProgress);
        Paint.FontMetrics fontMetrics = mCurTextPaint.getFontMetrics();
        float top1 = fontMetrics.top;//基线到字体上边框的距离
        float bottom1 = fontMetrics.bottom;//基线到字体下边框的距离
        // FontMetrics top is negative and bottom positive, so this centres the glyph box on the
        // pill's centre line.
        int baseLineY = (int) (rectF.centerY() - top1 / 2 - bottom1 / 2);//基线中间点的y轴计算公式
        canvas.drawText(curTimeStr, rectF.centerX(), baseLineY, mCurTextPaint);

        canvas.drawLine(left + curTimeTextWidth + 2 * curTimeTextPadding, top + (curTextSize + curTimeTextPadding) / 2,
                mWidth - bitmap.getWidth() - getPaddingRight(), top + (curTextSize + curTimeTextPadding) / 2, mCurLinePaint);
    }

    private float getTextSize(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        } else {
            return mCurTextPaint.measureText(text);
        }
    }

    /**
     * Every event is first offered to the callback, with isDown true only on ACTION_DOWN; a true
     * return consumes it and skips the view's own handling. Otherwise returning true keeps the
     * view receiving the rest of the gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callback != null) {
            boolean uu = callback.onTimeLineMove(event.getAction() == MotionEvent.ACTION_DOWN);
            if (uu) {
                return true;
            }
        }
        isMultiPointerZoom(event);
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void isMultiPointerZoom(MotionEvent event) {
        int action = event.getAction();
        // Equals getActionMasked(), since the masked value's bits are a subset of getAction()'s.
        int maskedAction = action & event.getActionMasked();
        switch (maskedAction) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger marks the gesture as a zoom, which blocks drag and tap handling
                // until the release.
                if (event.getActionIndex() == 1) {//表示第二根手指按下
                    isZoom = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float ux = event.getX();
                float uy = event.getY();
                // A tap on the badge column: the press began right of its left edge, with one
                // pointer, no zoom, under 500 ms and within 50 px each way.
                if (mFirstTouchX > (mWidth - bitmap.getWidth() - getPaddingRight()) &&
                        event.getPointerCount() == 1 && !isZoom && System.currentTimeMillis() - clickStartTime < 500
                        && !((Math.abs(ux - mFirstTouchX) > 50)) && !((Math.abs(uy - mFirstTouchY) > 50))) {
                    float offset = curShowProgress / (float) MAX_PROGRESS * curBarHeight;
                    float top1 = curTimePaddingTop + getPaddingTop() + (curTextSize + curTimeTextPadding) / 2 - offset;
                    // Inverts the drawing mapping to turn the tap's y into seconds of the day.
                    // Example with 24 ticks: 37000 s matches i = 13, the segment from 36000 to
                    // 39600 (10:00 to 11:00).
                    long second = (long) (MAX_PROGRESS - ((event.getY() - top1) / curBarHeight * MAX_PROGRESS));
                    long start = 0;
                    long end = 0;
                    List<TimeValue> timeValues = new ArrayList<>();
                    if (mTimeValues != null && !mTimeValues.isEmpty()) {
                        // Same segment grid as drawValue; if no segment matches, start and end
                        // keep the values from the last pass.
                        if (magnification == 1) {//12格，每格2小时
                            for (int i = 0; i <= 12; i++) {
                                end = MAX_PROGRESS - MAX_PROGRESS / 12 * i;
                                start = end - MAX_PROGRESS / 12;
                                if (second >= start && second <= end) {
                                    break;
                                }
                            }
                        } else if (magnification == 2) {
                            for (int i = 0; i <= 24; i++) {
                                end = MAX_PROGRESS - MAX_PROGRESS / 24 * i;
                                start = end - MAX_PROGRESS / 24;
                                if (second >= start && second <= end) {
                                    break;
                                }
                            }
                        } else if (magnification == 3) {
                            for (int i = 0; i <= 48; i++) {
                                end = MAX_PROGRESS - MAX_PROGRESS / 48 * i;
                                start = end - MAX_PROGRESS / 48;
                                if (second >= start && second <= end) {
                                    break;
                                }
                            }
                        } else if (magnification == 4) {
                            for (int i = 0; i <= 144; i++) {
                                end = MAX_PROGRESS - MAX_PROGRESS / 144 * i;
                                start = end - MAX_PROGRESS / 144;
                                if (second >= start && second <= end) {
                                    break;
                                }
                            }
                        }
                        // Unlike drawing, this scans every span whatever its order.
                        for (TimeValue value : mTimeValues) {
                            if (value.getEndTimeByCurDay() >= start && value.getEndTimeByCurDay() <= end) {
                                timeValues.add(value);
                            }
                        }
                        // An empty segment produces no callback.
                        if (callback != null && !timeValues.isEmpty()) {
                            callback.onTimeLineClick(timeValues);
                        }
                    }
                } else if (!isZoom && !needDelay && !(System.currentTimeMillis() - clickStartTime <= 200 && (Math.abs(ux - mFirstTouchX) <= 20) && (Math.abs(uy - mFirstTouchY) <= 20))
                        && !(ux == mFirstTouchX) && !(uy == mFirstTouchY)) {
                    // Drag release: skipped during a zoom, within 200 ms of the previous release,
                    // for a short tap (200 ms or less, 20 px or less), or when x or y equals the
                    // press point exactly. Moving the finger up raises curShowProgress and shows
                    // an earlier time: 100 px up on a 5000 px bar adds 100 * 86400 / 5000 = 1728
                    // s.
                    float tt = (mFirstTouchY - event.getY());  //移动的距离
                    curShowProgress = (long) (startProgress + tt * (MAX_PROGRESS / curBarHeight));
                    if (curShowProgress > MAX_PROGRESS) {
                        curShowProgress = MAX_PROGRESS;
                    } else if (curShowProgress < 0) {
                        curShowProgress = 0;
                    }
                    // Only the release reports the new position, and only when spans are loaded;
                    // moves just redraw.
                    if (callback != null && mTimeValues != null && !mTimeValues.isEmpty()) {
                        callback.onTimeLineSelect(curShowProgress);
                    }
                    invalidate();
                }
                // Clears the gesture state for the next press.
                isTouch = false;
                isZoom = false;
                mFirstTouchX = 0;
                mFirstTouchY = 0;
                mSecondTouchX = 0;
                mSecondTouchY = 0;
                firstPointerLength = 0;
                secondPointerLength = 0;
                needDelay = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        needDelay = false;
                    }
                }, 200);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Same drag rule as on release, with the extra need for a single pointer.
                if (event.getPointerCount() < 2 && !needDelay && !isZoom && !(System.currentTimeMillis() - clickStartTime <= 200 && (Math.abs(x - mFirstTouchX) <= 20) && (Math.abs(y - mFirstTouchY) <= 20))
                        && !(x == mFirstTouchX) && !(y == mFirstTouchY)) {
                    isTouch = true;
                    float tt = (mFirstTouchY - event.getY());  //移动的距离
                    curShowProgress = (long) (startProgress + tt * (MAX_PROGRESS / curBarHeight));
                    if (curShowProgress > MAX_PROGRESS) {
                        curShowProgress = MAX_PROGRESS;
                    } else if (curShowProgress < 0) {
                        curShowProgress = 0;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mFirstTouchX = event.getX();
                mFirstTouchY = event.getY();
                clickStartTime = System.currentTimeMillis();
                // Anchor for the drag: each move adds its distance from the press point to this
                // value, so repeated moves do not accumulate.
                startProgress = curShowProgress;
                break;
        }
    }

    /**
     * Distance in pixels between pointers 0 and 1; the event must hold at least two pointers.
     */
    private double spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    private void initAttrs(Context context, AttributeSet attrs) {

    }

    /**
     * Hooks for the host: onTimeLineMove can consume any touch event, onTimeLineClick gets the
     * spans that end in a tapped segment, and onTimeLineSelect gets curShowProgress after a drag.
     */
    public interface OnTimeLineViewCallback {
        boolean onTimeLineMove(boolean isDown);

        void onTimeLineClick(List<TimeValue> timeValuesByClick);

        void onTimeLineSelect(long progress);
    }
}
