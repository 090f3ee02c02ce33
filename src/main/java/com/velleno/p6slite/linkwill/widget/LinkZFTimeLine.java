/*
 * A horizontal, zoomable playback timeline view that keeps one instant, mValue, under a fixed
 * centre line and draws recorded segments, time ticks and labels relative to it at SECOND_WIDTH
 * pixels per second. Dragging, pinching, flinging or setValue change mValue; each change is
 * reported through PlaybackViewListener, and after movement stops a delayed message runs
 * moveToNearbyVideo, which may animate towards the next segment through moveToValue and
 * autoMoving. The two Handlers serialise this work: one drives the stepped animation and the
 * nearby-video check, the other asks OnTimeSeeklistener to resume playback after a lift.
 * TimeAlgorithm wraps a microsecond timestamp and does the calendar arithmetic in the default time
 * zone.
 */
package com.velleno.p6slite.linkwill.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.velleno.p6slite.linkwill.model.LinkTsProgressBean;
import com.velleno.p6slite.utils.LogUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LinkZFTimeLine extends View {

    private static String TAG = "PlaybackView>>";

    public static int VIEW_BACKGROUND_LAND_COLOR = 0x7F000000;

    public static int VIEW_BACKGROUND_PORTRAIT_COLOR = 0xFFA9A9A9;
    /**
     * Painted over the whole canvas first in dispatchDraw, so segments, ticks and the centre line
     * sit on top of it.
     */
    private int VIEW_BACKGROUND_COLOR = 0xFFA9A9A9;
    private static final float HOUR_SCALE_HEIGHT = 15;
    private static final float TEN_MIN_SCALE_HEIGHT = 10;
    private static final float TWO_MIN_SCALE_HEIGHT = 5;
    private static final int SCALE_TEXT_SIZE = 12;
    private static final int SCALE_COLOR = 0xFF7C7C7C;
    private static final int VIDEO_COLOR = 0xFFFFAB8A;

    private static final int MID_BACKGROUND_COLOR = 0x557C7C7C;
    private static final int MID_COLOR = 0xFF039BE5;

    protected Paint mPaint;
    private float mDensity;
    private VelocityTracker mVelocityTracker;
    private Scroller mScroller;
    private int mMinVelocity;
    protected float mWidth;
    protected float mHeight;

    private float widthTimes = 1.5f;//字符串宽度倍数,用以防止文字覆盖

    protected TimeAlgorithm mValue; // 当前时间
    /**
     * Target of the stepped animation started by moveToValue; autoMoving stops once mValue equals
     * it.
     */
    private TimeAlgorithm selectValue;

    /**
     * Segments drawn by drawVideos and searched by moveToNearbyVideo; the search takes the first
     * later-starting entry in list order, so it finds the nearest one only when the list is sorted
     * by start.
     */
    protected List<LinkTsProgressBean> videos = new ArrayList<>();

    /**
     * Pixels per second of timeline, the zoom level; it stays 30 until onSizeChanged first sets it
     * to MAX_SECOND_WIDTH, and pinching keeps it within MIN_SECOND_WIDTH and MAX_SECOND_WIDTH.
     */
    protected float SECOND_WIDTH = 30; //以秒为单位
    private float MIN_SECOND_WIDTH = 5; //以秒为单位
    private float MAX_SECOND_WIDTH = 30; //以秒为单位

    /**
     * Tick spacing in seconds chosen by getScaleMode on each drawScale.
     */
    private int scaleMode;

    private int midBackgroundWidth = 5;//中间矩形的宽度
    /**
     * Time of the last ACTION_DOWN and the number of presses counted within 200 ms, used to detect
     * a double tap.
     */
    private long clickTime;
    private int clickCount;

    private PlaybackViewListener listener;

    private static final int TWENTY_MINUTE_SCALE_INTERVAL = 20 * 60;
    private static final int FIVE_MINUTE_SCALE_INTERVAL = 5 * 60;
    private static final int TEN_MINUTE_SCALE_INTERVAL = 10 * 60;
    private static final int TWO_MINUTE_SCALE_INTERVAL = 2 * 60;
    private static final int ONE_MINUTE_SCALE_INTERVAL = 1 * 60;
    private static final int TWO_HOUR_SCALE_INTERVAL = 60 * 60 * 2;
    private static final int ONE_HOUR_SCALE_INTERVAL = 60 * 60;

    /**
     * Only checked for being non-zero in ACTION_UP, where both must be set before a playback
     * update is scheduled.
     */
    private long sTime = 0, eTime = 0;

    /**
     * 手机按下的位置
     */
    private float downOneX, downTwoX;
    private float downOneY, downTwoY;

    /**
     * What codes for the two Handlers: RILEVIEW_UPDATE_PLAY goes to handlers, the other two to
     * handler.
     */
    private static final int RILEVIEW_UPDATE_PLAY = 100;
    private static final int SET_VALUE = 0;
    private static final int DELAY_MOVE_TO_NEARBY_VIDEO = 1;

    /**
     * The animation posts its steps every SET_VALUE_AUTO_MOVE_TIME / SET_VALUE_AUTO_MOVE_COUNT =
     * 10 ms and aims to cover the distance in about SET_VALUE_AUTO_MOVE_COUNT steps.
     */
    private int SET_VALUE_AUTO_MOVE_TIME = 100;

    private  int SET_VALUE_AUTO_MOVE_COUNT = 10;

    /**
     * Pixels moved per animation step, set by moveToValue and consumed by autoMoving.
     */
    private float moveX = 0;


    /**
     * Quiet period after movement before moveToNearbyVideo runs; any new message to handler or a
     * new touch cancels the pending one.
     */
    private int delayMoveToNearbyVideoMs = 1000;
    /**
     * Finger spacing of the previous pinch sample, used as the divisor in move and zeroed when a
     * pointer lifts.
     */
    private float distance;

    /**
     * Record type codes that drawVideos matches against each segment's getT() to pick a fill
     * color.
     */
    private static final String RECORD_TRIGGER = "00"; //触发录像
    private static final String RECORD_HUMAN = "01";//人形录像
    private static final String RECORD_MOTION = "02";//移动录像
    private static final String RECORD_PLAN = "03";//计划录像
    private static final String MOTION_DETECTION = "04";//智能移动侦测
    private static final String DOORBELL_CALL = "05";//呼叫
    private static final String ALARM_PIR = "06";//PIR呼叫

    // 颜色
    private static final String COLOR_PLAY_RECT = "#998AD1F6";
    private static final String COLOR_MOTION = "#99BF06FB";
    private static final String COLOR_MANUAL = "#FFFF00";
    private static final String COLOR_ALARM = "#99CC0000";
    /**
     * Any message here ends the touching state and cancels a pending nearby-video check first, so
     * an animation step also postpones that check until movement settles again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isTouching = false;
            if (hasMessages(DELAY_MOVE_TO_NEARBY_VIDEO))
                removeMessages(DELAY_MOVE_TO_NEARBY_VIDEO);
            switch (msg.what) {
                case SET_VALUE:
                    autoMoving();
                    break;
                case DELAY_MOVE_TO_NEARBY_VIDEO:
                    moveToNearbyVideo();
                    break;
            }
        }
    };

    protected int VIDEO_PADDING = 1;

    private OnTimeSeeklistener onTimeSeeklistener;

    public LinkZFTimeLine(Context context) {
        this(context, null);
    }

    public LinkZFTimeLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkZFTimeLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * mValue starts at the current wall-clock time, converted from milliseconds to the
     * microseconds TimeAlgorithm stores.
     */
    private void init(Context context) {
        mScroller = new Scroller(context);
        mVelocityTracker = VelocityTracker.obtain();
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint = new Paint();
        mPaint.setColor(SCALE_COLOR);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mValue = new TimeAlgorithm(System.currentTimeMillis() * 1000);

        // Platform threshold in pixels per second that autoScroll compares fling speed with.
        mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Animates the centre to a microsecond timestamp in steps instead of jumping, but only when
     * the target lies within mValue's current day; otherwise nothing moves and no callback fires.
     */
    public void moveToValue(long time) {
        if (time == this.mValue.getTimeInMicros())
            return;
        Message m = Message.obtain();
        m.what = SET_VALUE;
        selectValue = new TimeAlgorithm(time);

        if (isCurrentDay(mValue, selectValue)) {
            // Step size is the whole pixel distance divided by the step count; e.g. with
            // SECOND_WIDTH 1, a 50 s jump gives moveX 5, so 5 s per step over 10 steps.
            moveX = (selectValue.getTimeInSecond() - mValue.getTimeInSecond()) * SECOND_WIDTH /  SET_VALUE_AUTO_MOVE_COUNT;
            // A step narrower than one second would truncate to zero seconds in autoMoving, so it
            // is replaced by SECOND_WIDTH; e.g. a 5 s jump at SECOND_WIDTH 1 gives 0.5, becomes 1,
            // and takes 5 steps.
            if (Math.abs(moveX) < SECOND_WIDTH && moveX != 0)
                moveX = SECOND_WIDTH * moveX / moveX;
            handler.sendMessage(m);
        }
    }

    /**
     * Jumps straight to a microsecond timestamp, dropping any running animation or pending check,
     * reports the new value and schedules the nearby-video check after the usual delay.
     */
    public void setValue(long time) {
        removeAllMessage();
        this.mValue = new TimeAlgorithm(time);

        postInvalidate();
        if (listener != null) {
            listener.onValueChanged(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
        }

        // 延时执行移动到附近视频的回调
        handler.sendEmptyMessageDelayed(DELAY_MOVE_TO_NEARBY_VIDEO, delayMoveToNearbyVideoMs);
    }

    private void removeAllMessage() {
        handler.removeMessages(DELAY_MOVE_TO_NEARBY_VIDEO);
        handler.removeMessages(SET_VALUE);
    }

    /**
     * 设置视图的背景颜色
     *
     * @param color
     */
    public void setViewBackgroundColor(int color) {
        this.VIEW_BACKGROUND_COLOR = color;
        invalidate();
    }

    /**
     * Replaces the segment list and range and snaps to a timestamp given in microseconds, then
     * checks for a nearby segment at once; a null or empty list is ignored and the previous state
     * kept.
     */
    @SuppressWarnings({"SuspiciousNameCombination", "WeakerAccess"})
    public void setVideos(long time, List<LinkTsProgressBean> videos, long sTime, long eTime) {
        if (videos == null || videos.size() == 0) {
            return;
        }
        this.videos = videos;
        this.sTime = sTime;
        this.eTime = eTime;
        this.mValue = new TimeAlgorithm(time);
        moveToNearbyVideo();
    }

    /**
     * Zoom limits follow the view width: at MAX_SECOND_WIDTH the width spans 20 minutes, at
     * MIN_SECOND_WIDTH 12 hours; e.g. a 1200 px view gives 1 and about 0.028 px per second. Each
     * resize also resets the zoom to the maximum.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.mWidth = w;
        this.mHeight = h;
        MAX_SECOND_WIDTH = mWidth / TWENTY_MINUTE_SCALE_INTERVAL;
        MIN_SECOND_WIDTH = mWidth / (TWENTY_MINUTE_SCALE_INTERVAL * 36);
        SECOND_WIDTH = MAX_SECOND_WIDTH;
        Log.e("tanyi", "MAX_SECOND_WIDTH :"+MAX_SECOND_WIDTH+"--------MIN_SECOND_WIDTH ："+MIN_SECOND_WIDTH+"------SECOND_WIDTH"+SECOND_WIDTH);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * One animation step: move by moveX, or snap to selectValue when the next step would pass it,
     * then either schedule the next step or, once there, report onVideoStart.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void autoMoving() {
        // Predicts where this step lands so an overshoot in the direction of travel can be
        // replaced by the exact target.
        TimeAlgorithm va = mValue.addOrSub((int) (moveX / SECOND_WIDTH));
        if (moveX > 0) {
            if (va.getTimeInMicros() > selectValue.getTimeInMicros()) {
                mValue = new TimeAlgorithm(selectValue.getTimeInMicros());
                invalidate();
                handler.removeMessages(SET_VALUE);
            }
        } else if (moveX < 0) {
            if (va.getTimeInMicros() < selectValue.getTimeInMicros()) {
                mValue = new TimeAlgorithm(selectValue.getTimeInMicros());
                invalidate();
                handler.removeMessages(SET_VALUE);
            }
        }
        // Not yet there: moveX shifts and clamps mValue to the current day, and the next step is
        // posted 10 ms later.
        if (this.mValue.getTimeInMicros() != selectValue.getTimeInMicros()) {
            moveX(moveX);
            handler.sendEmptyMessageDelayed(SET_VALUE, SET_VALUE_AUTO_MOVE_TIME / SET_VALUE_AUTO_MOVE_COUNT);
        } else {
            if (listener != null) {
                listener.onVideoStart(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
            }
        }
    }

    /**
     * All drawing is done here, after children, in back-to-front order: background, segments,
     * ticks and labels, then the centre line on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawColor(VIEW_BACKGROUND_COLOR);
        canvas.drawColor(Color.TRANSPARENT);

        drawVideos(canvas);
        drawScale(canvas);
        drawMidLine(canvas);
    }

    /**
     * Each segment becomes a rectangle in the upper half of the view, placed by its offset in
     * seconds from mValue times SECOND_WIDTH around the centre.
     */
    protected void drawVideos(Canvas canvas) {
        if (videos == null || videos.size() == 0) {
            return;
        }
        canvas.save();

        for (LinkTsProgressBean video : videos) {
            // getS() and getE() are scaled by 1000 before TimeAlgorithm reads them as
            // microseconds, then reduced to whole seconds, so sub-second edges are dropped.
            float left = mWidth / 2 + (new TimeAlgorithm(video.getS() * 1000).getTimeInSecond() - mValue.getTimeInSecond()) * SECOND_WIDTH;
            float right = mWidth / 2 + (new TimeAlgorithm(video.getE() * 1000).getTimeInSecond() - mValue.getTimeInSecond()) * SECOND_WIDTH;

            // Segments entirely off either edge are skipped.
            if (right < 0 || left > mWidth) continue;
            RectF rect = new RectF(left, VIDEO_PADDING, right, mHeight / 2 - VIDEO_PADDING);

            // Each test asks whether the constant contains the segment's code, and the first match
            // wins; the first four types and unmatched codes all share the play color.
            if (RECORD_TRIGGER.contains(video.getT())) {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            } else if (RECORD_HUMAN.contains(video.getT())) {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            } else if (RECORD_MOTION.contains(video.getT())) {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            } else if (RECORD_PLAN.contains(video.getT())) {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            } else if (MOTION_DETECTION.contains(video.getT())) {
                mPaint.setColor(Color.parseColor(COLOR_MOTION));
            } else if (DOORBELL_CALL.contains(video.getT())) {
                mPaint.setColor(Color.parseColor(COLOR_MANUAL));
            } else if (ALARM_PIR.contains(video.getT())) {
                mPaint.setColor(Color.parseColor(COLOR_ALARM));
            } else {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            }
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, mPaint);
        }


        canvas.restore();
    }

    /**
     * Draws tick lines and HH:mm labels along the bottom edge, one tick to the right and one to
     * the left of the centre per loop pass, at multiples of scaleMode seconds within the hour.
     */
    private void drawScale(Canvas canvas) {
        canvas.save();
        mPaint.setColor(SCALE_COLOR);

        scaleMode = getScaleMode();

        //绘制滚动的刻度,从中线向两侧同时绘制
        mPaint.setStrokeWidth(mDensity);
        // delta is how far mValue is past the last tick; e.g. at 10:07:30 with 300 s ticks it is
        // 450 % 300 = 150.
        int delta = mValue.mod(scaleMode);

        float offset = 0;
        // Each side advances scaleMode * SECOND_WIDTH per pass and offset grows by twice that, so
        // the loop stops once each side reaches about 0.55 of the width, just past its edge.
        for (int i = 0; offset < mWidth * 1.1; i++) {
            // Right-hand ticks start at the next boundary; in the 10:07:30 example the first is
            // 150 s ahead at 10:10. When delta is 0 this starts one interval ahead and the left
            // side draws the tick under the centre.
            float leftX = mWidth / 2 + (scaleMode - delta + scaleMode * i) * SECOND_WIDTH;
            TimeAlgorithm rtv = mValue.addOrSub(scaleMode - delta + scaleMode * i);
            String time = rtv.getStringTimeInMinute();
            Rect rect = new Rect();
            mPaint.setColor(Color.WHITE);
            // Ticks are drawn only from the start of mValue's day up to the following midnight,
            // which this check still admits.
            if (isCurrentDayContainZero(mValue, rtv)) {
                mPaint.setTextSize(SCALE_TEXT_SIZE * mDensity);
                mPaint.getTextBounds(time, 0, time.length(), rect);
                float yHour = mHeight - getScaleHeight(rtv, rect.width() * widthTimes) * mDensity;

                if (isDrawScaleLine(rtv))
                    canvas.drawLine(leftX, mHeight, leftX, yHour, mPaint);

                if (isDrawText(rtv, rect.width() * widthTimes)) {
                    // The following midnight formats as 00:00, so it is relabelled to mark the end
                    // of the day.
                    if ("00:00".equals(time)) {
                        time = "24:00";
                    }
                    canvas.drawText(time, leftX - rect.width() / 2, yHour - 2 * mDensity, mPaint);
                }
            }

            // Left-hand ticks run backwards from the last boundary; in the 10:07:30 example the
            // first is 150 s back at 10:05.
            float rightX = mWidth / 2 - (scaleMode * i + delta) * SECOND_WIDTH;
            TimeAlgorithm ltv = mValue.addOrSub(-(scaleMode * i + delta));
            time = ltv.getStringTimeInMinute();
            mPaint.getTextBounds(time,
                    0,
                    time.length(),
                    rect);

            float yMin = mHeight - getScaleHeight(ltv, rect.width() * widthTimes) * mDensity;
            if (isCurrentDayContainZero(mValue, ltv)) {
                if (isDrawScaleLine(ltv))
                    canvas.drawLine(rightX, mHeight, rightX, yMin, mPaint);

                if (isDrawText(ltv, rect.width() * widthTimes)) {
                    canvas.drawText(time,
                            rightX - rect.width() / 2,
                            yMin - 2 * mDensity, mPaint);
                }
            }
            // Grows by the span both sides covered in this pass, ending the loop once the view is
            // filled.
            offset += 2 * scaleMode * SECOND_WIDTH;
        }
        canvas.restore();


    }

    /**
     * A translucent band midBackgroundWidth dp wide with a white 1.5 dp line down its middle marks
     * the position of mValue.
     */
    private void drawMidLine(Canvas canvas) {
        canvas.save();
        mPaint.setColor(MID_BACKGROUND_COLOR);
        mPaint.setStyle(Paint.Style.FILL);
        RectF r = new RectF((mWidth - midBackgroundWidth * mDensity) / 2, 0, (mWidth + midBackgroundWidth * mDensity) / 2, mHeight);
        canvas.drawRect(r, mPaint);

        //指针
        mPaint.setStrokeWidth(1.5F * mDensity);
        mPaint.setColor(MID_COLOR);
        mPaint.setColor(Color.WHITE);
        canvas.drawLine(mWidth / 2, 0, mWidth / 2, mHeight, mPaint);
        canvas.restore();
    }

    /**
     * True from 00:00:00 of time's day through the following midnight; the extra second on the
     * upper bound lets the end-of-day tick through.
     */
    private boolean isCurrentDayContainZero(TimeAlgorithm time, TimeAlgorithm checkTime) {
        if (time.getCurrentMaxTimeInMillis() / 1000 + 1 < checkTime.getTimeInMillis() / 1000)
            return false;
        return time.getCurrentMinTimeInMillis() <= checkTime.getTimeInMillis();
    }

    /**
     * True from 00:00:00 through 23:59:59 of time's day, compared at whole-second precision on the
     * upper end.
     */
    private boolean isCurrentDay(TimeAlgorithm time, TimeAlgorithm checkTime) {
        if (time.getCurrentMaxTimeInMillis() / 1000 < checkTime.getTimeInMillis() / 1000)
            return false;
        return time.getCurrentMinTimeInMillis() <= checkTime.getTimeInMillis();
    }

    /**
     * Tick spacing from zoom as a fraction of MAX_SECOND_WIDTH: up to 1/60 hourly, up to 1/20
     * twenty minutes, up to 1/5 five minutes, up to 0.4 ten minutes, else one minute. E.g. with
     * MAX 1: 0.3 gives 10-minute ticks, 0.1 five-minute ticks.
     */
    private int getScaleMode() {
        if (SECOND_WIDTH * ONE_HOUR_SCALE_INTERVAL <= MAX_SECOND_WIDTH * ONE_MINUTE_SCALE_INTERVAL) {
            return ONE_HOUR_SCALE_INTERVAL;
        } else if (SECOND_WIDTH * TWENTY_MINUTE_SCALE_INTERVAL <= MAX_SECOND_WIDTH * ONE_MINUTE_SCALE_INTERVAL) {
            return TWENTY_MINUTE_SCALE_INTERVAL;
        } else if (SECOND_WIDTH * FIVE_MINUTE_SCALE_INTERVAL <= MAX_SECOND_WIDTH * ONE_MINUTE_SCALE_INTERVAL) { // 5分钟刻度
            return FIVE_MINUTE_SCALE_INTERVAL;
        } else if (SECOND_WIDTH * TEN_MINUTE_SCALE_INTERVAL <= MAX_SECOND_WIDTH * 4 * ONE_MINUTE_SCALE_INTERVAL) { // 10分钟刻度
            return TEN_MINUTE_SCALE_INTERVAL;
        } else {
            return ONE_MINUTE_SCALE_INTERVAL;
        }
    }

    /**
     * Whether a tick gets a line depends on its own rank and the zoom: whole minutes above 0.4 of
     * MAX, five-minute marks above 0.1, twenty-minute marks above 1/15, other ten-minute marks
     * above 0.075, hours above 1/60 or on any even hour.
     */
    private boolean isDrawScaleLine(TimeAlgorithm time) {
        switch (time.getScaleMode()) {
            case TimeAlgorithm.MODE_TWO_MINUTE:
                return SECOND_WIDTH * TEN_MINUTE_SCALE_INTERVAL > MAX_SECOND_WIDTH * ONE_MINUTE_SCALE_INTERVAL * 4;
            case TimeAlgorithm.MODE_FIVE_MINUTE:
                return SECOND_WIDTH * TEN_MINUTE_SCALE_INTERVAL > MAX_SECOND_WIDTH * ONE_MINUTE_SCALE_INTERVAL;
            case TimeAlgorithm.MODE_TEN_MINUTE:
                if (time.isTwentyMinuteMultiple()) {
                    return SECOND_WIDTH * ONE_HOUR_SCALE_INTERVAL > MAX_SECOND_WIDTH * ONE_MINUTE_SCALE_INTERVAL * 4
                            ;
                } else {
                    return SECOND_WIDTH * TWENTY_MINUTE_SCALE_INTERVAL > MAX_SECOND_WIDTH * 90.0;
                }
            case TimeAlgorithm.MODE_HOUR:
                return SECOND_WIDTH * ONE_HOUR_SCALE_INTERVAL > MAX_SECOND_WIDTH * ONE_MINUTE_SCALE_INTERVAL ||
                        time.isTwoHourMultiple();
            default:
                return false;
        }
    }

    /**
     * Labels only five-, ten-minute and hour ticks, when the gap at that rank is wider than the
     * label; width is already the label width times widthTimes. E.g. a 60 px scaled label at
     * SECOND_WIDTH 0.1: 10 minutes are exactly 60 px, not wider, but 20 minutes are 120 px, so
     * only twenty-minute multiples get text.
     */
    private boolean isDrawText(TimeAlgorithm time, float width) {

        if (time.getScaleMode() < 1) return false;

        return SECOND_WIDTH * FIVE_MINUTE_SCALE_INTERVAL > width || SECOND_WIDTH * TEN_MINUTE_SCALE_INTERVAL > width ||
                SECOND_WIDTH * TWENTY_MINUTE_SCALE_INTERVAL > width && time.isTwentyMinuteMultiple() ||
                time.getScaleMode() == TimeAlgorithm.MODE_HOUR && SECOND_WIDTH * ONE_HOUR_SCALE_INTERVAL > width ||
                time.isTwoHourMultiple();
    }

    /**
     * Ticks with both a line and a label are drawn taller than unlabelled ones; the value is in dp
     * and scaled by mDensity.
     */
    private float getScaleHeight(TimeAlgorithm time, float width) {
        if (isDrawScaleLine(time) && isDrawText(time, width))
            return TEN_MIN_SCALE_HEIGHT;
        else return TWO_MIN_SCALE_HEIGHT;
    }

    /**
     * Drives panning, pinch zoom, double-tap zoom reset and fling; the seek overlay is shown while
     * the finger moves and hidden on lift.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While recording, all touches are consumed and the timeline cannot move.
        if (isRecording) {
            return true;
        }
        mVelocityTracker.addMovement(event);
        lastX = 0;
        // Any touch stops a running fling, and lastX is reset so the next fling computes its
        // deltas from zero.
        mScroller.forceFinished(true);
        Log.d(TAG, "onTouchEvent: " + event.getAction());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN://手指按下
                if (onTimeSeeklistener != null) {
                    onTimeSeeklistener.setVisibility(true, mValue.getStringTimeInSecond());
                }
                is_update_play = false;
                isTouching = true;
                handlers.removeMessages(RILEVIEW_UPDATE_PLAY);
                handler.removeMessages(DELAY_MOVE_TO_NEARBY_VIDEO);
                handler.removeMessages(SET_VALUE);
                downOneX = event.getX(0);
                downOneY = event.getY(0);

                // 计数连续点击
                clickCount++;
                // A second press counts as a double tap only if it comes within the 200 ms before
                // the count resets and more than 100 ms after the first; e.g. presses 150 ms apart
                // reset zoom to maximum, 80 ms apart do not.
                if (clickCount == 2 && System.currentTimeMillis() - clickTime > 100) {
                    //双击事件
                    SECOND_WIDTH = MAX_SECOND_WIDTH;
                    invalidate();
                }
                clickTime = System.currentTimeMillis();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickCount = 0;
                    }
                }, 200);


                // Returning true here claims the gesture so later MOVE and UP events arrive.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN://多点按下

                // Once a second finger goes down, the lift that ends this gesture does not
                // schedule a playback update.
                is_update_play = true;
                if (event.getPointerCount() > 1) {
                    downTwoX = event.getX(1);
                    downTwoY = event.getY(1);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                distance = 0;
                autoScroll();
                needDelay = false;
                break;
            case MotionEvent.ACTION_POINTER_UP://多点松开
                distance = 0;
                // For 200 ms after one finger of a pinch lifts, the remaining finger does not pan
                // and autoScroll skips the fling.
                needDelay = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        needDelay = false;
                    }
                }, 200);
                break;
            case MotionEvent.ACTION_MOVE:
                if (onTimeSeeklistener != null) {
                    onTimeSeeklistener.setVisibility(true, mValue.getStringTimeInSecond());
                }
                move(event);
                break;
            case MotionEvent.ACTION_UP:
                if (onTimeSeeklistener != null) {
                    onTimeSeeklistener.setVisibility(false, mValue.getStringTimeInSecond());
                }
                //手指松开
                if (sTime != 0 && eTime != 0 && !is_update_play) {
                    // A playback update is scheduled 1 s after a plain drag ends, if the range is
                    // set and a seek listener exists; a new touch cancels it.
                    if (onTimeSeeklistener != null)
                        handlers.sendEmptyMessageDelayed(RILEVIEW_UPDATE_PLAY, 1000);
                } else {
                    LogUtils.e("tanyiyi", "MotionEvent.ACTION_UP  not error ");
                }
                distance = 0;
                // Must run before needDelay is cleared, since autoScroll reads it to decide
                // between fling and a delayed check.
                autoScroll();
                needDelay = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Set for 200 ms after a pinch finger lifts, so the leftover finger's motion does not pan the
     * timeline.
     */
    private boolean needDelay;

    /**
     * 手指抬起后,时间轴自动滚动
     */
    private void autoScroll() {
        // Right after a pinch, no fling is started; only the nearby-video check is scheduled.
        if (needDelay) {
            handler.sendEmptyMessageDelayed(DELAY_MOVE_TO_NEARBY_VIDEO, delayMoveToNearbyVideoMs);
            return;
        }

        // Velocity is measured in pixels per mWidth milliseconds and then compared with the
        // platform minimum.
        mVelocityTracker.computeCurrentVelocity((int) mWidth, Float.MAX_VALUE);
        float xVelocity = mVelocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > mMinVelocity) {
            mScroller.forceFinished(false);
            // The fling starts at 0 with no bounds; computeScroll turns its position changes into
            // time shifts.
            mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            postInvalidate();//回调computeScroll()
        } else {
            if (listener != null) {
                handler.sendEmptyMessageDelayed(DELAY_MOVE_TO_NEARBY_VIDEO, delayMoveToNearbyVideoMs);
            } else {
                LogUtils.e("tanyiyi", "MotionEvent.ACTION_CANCEL  autoScroll ");
            }

        }
    }

    /**
     * Two pointers zoom, one pointer pans; both re-base the stored positions on every event so
     * each step is measured from the previous sample.
     */
    private synchronized void move(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            float distanceNow = Math.abs(event.getX(1) - event.getX(0));
            float distancePass = Math.abs(downTwoX - downOneX);
            distance = distancePass;
            // Scales zoom by the ratio of new to old finger spacing; e.g. fingers moving from 200
            // px to 220 px apart multiply SECOND_WIDTH by 1.1, then it is clamped.
            float width = SECOND_WIDTH * (1 + (distanceNow - distancePass) / distance);
            if (width > MAX_SECOND_WIDTH) width = MAX_SECOND_WIDTH;
            else if (width < MIN_SECOND_WIDTH) width = MIN_SECOND_WIDTH;
            if (width != SECOND_WIDTH) {
                Log.e("tanyi", "ZFTime width " + width);
                SECOND_WIDTH = width;
                invalidate();
            }
            downOneX = event.getX(0);
            downOneY = event.getY(0);

            downTwoX = event.getX(1);
            downTwoY = event.getY(1);
            distance = distanceNow;
        } else {
            // While needDelay is set, positions are updated without moving, so panning resumes
            // without a jump when it clears.
            if (needDelay) {
                downOneX = event.getX(0);
                downOneY = event.getY(0);
                return;
            }
            // Dragging left gives a positive distance and moves to later time; e.g. 30 px left at
            // SECOND_WIDTH 1 adds 30 s.
            float moveOneX = downOneX - event.getX(0);
            moveX(moveOneX);

            downOneX = event.getX(0);
            downOneY = event.getY(0);
        }
    }

    /**
     * 移动scale
     *
     * @param moveOneX
     */
    private void moveX(float moveOneX) {
        // Pixels become whole seconds by truncation, so a move narrower than one second is
        // dropped; e.g. 0.5 px at SECOND_WIDTH 1 gives 0.
        int second = (int) (moveOneX / SECOND_WIDTH);
        TimeAlgorithm rtv = this.mValue.addOrSub(second);
        // Keeps the value within the current day, 00:00:00 to 23:59:59, and stops any fling that
        // hits either bound.
        if (rtv.getTimeInMillis() < mValue.getCurrentMinTimeInMillis()) {
            if (mScroller != null) {
                mScroller.forceFinished(true);
            }
            rtv.setTimeInMillis(mValue.getCurrentMinTimeInMillis());
        } else if (rtv.getTimeInMillis() > mValue.getCurrentMaxTimeInMillis()) {
            if (mScroller != null) {
                mScroller.forceFinished(true);
            }
            rtv.setTimeInMillis(mValue.getCurrentMaxTimeInMillis());
        }
        // No change means no listener call and no redraw.
        if (rtv.getTimeInMillis() == mValue.getTimeInMillis()) return;
        rtv.getStringTimeInSecond();
        this.mValue = rtv;

        if (listener != null) {
            listener.onValueChanged(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
        }
        postInvalidate();
    }

    /**
     * Scroller position seen on the previous computeScroll, used to turn fling progress into pixel
     * deltas.
     */
    private int lastX = 0;

    /**
     * 实时更新的代码
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // Called during drawing; each fling step's moveX ends in postInvalidate, which brings the
        // next call.
        if (mScroller.computeScrollOffset()) {
            if (mScroller.getCurrX() == mScroller.getFinalX()) {// over
                lastX = 0;
                handler.sendEmptyMessageDelayed(DELAY_MOVE_TO_NEARBY_VIDEO, delayMoveToNearbyVideoMs);
            } else {
                int currX = mScroller.getCurrX();

                // The quotient is zero only when the scroller has not moved since the last frame,
                // which is treated like the fling ending.
                if ((lastX - currX) / SECOND_WIDTH == 0) {
                    handler.sendEmptyMessageDelayed(DELAY_MOVE_TO_NEARBY_VIDEO, delayMoveToNearbyVideoMs);
                } else {
                    // lastX - currX is negative for a rightward fling, so flinging right moves to
                    // earlier time, matching the drag direction.
                    moveX((lastX - currX));
                }
                lastX = currX;
            }
        }
    }

    /**
     * 移动到附近的视频
     */
    private void moveToNearbyVideo() {
        // Reports onNoneVideo when there are no segments, onVideoStart when mValue lies strictly
        // inside one, or animates to the first segment starting after mValue.
        if (videos == null || videos.size() == 0) {
            if (listener != null)
                listener.onNoneVideo(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
            return;
        }

        long time_nearby_video_ms = 0;
        for (LinkTsProgressBean video : videos) {
            // Both bounds are strict, so a value exactly on a start or end is not inside and the
            // scan continues.
            if (video.getS() < mValue.getTimeInMicros() && video.getE() > mValue.getTimeInMicros()) {
                if (listener != null)
                    listener.onVideoStart(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
                return;
            } else if (video.getS() > mValue.getTimeInMicros()) {
                time_nearby_video_ms = video.getS();
                break;
            }
        }

        // Zero stands for no later segment found.
        if (time_nearby_video_ms != 0)
            moveToValue(time_nearby_video_ms);
        else if (listener != null) {
            listener.onNoneVideo(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
        }
    }

    /**
     * 获取移动时 绝对值最大的距离
     *
     * @param oneX
     * @param twoX
     * @return
     */
    private float getMaxAbs(float oneX, float twoX) {
        // Returns the larger of the two magnitudes.
        if (Math.abs(oneX) > Math.abs(twoX)) {
            return Math.abs(oneX);
        } else {
            return Math.abs(twoX);
        }
    }

    /**
     * The listener is called at once with the current value, so it must not be null.
     */
    public void setOnPlaybackViewListener(PlaybackViewListener l) {
        this.listener = l;
        listener.onValueChanged(mValue.getStringTimeInSecond(), mValue.getTimeInMicros());
    }

    /**
     * Each callback receives the centre time as HH:mm:ss and as microseconds.
     */
    public interface PlaybackViewListener {

        void onValueChanged(String strtime, long vatime);

        void onNoneVideo(String strtime, long vatime);

        void onVideoStart(String strtime, long vatime);
    }


    /**
     * Cleared on ACTION_DOWN and set on a second pointer; when set, ACTION_UP schedules no
     * playback update.
     */
    private boolean is_update_play;        //是否更新播放

    /**
     * Asks the seek listener to resume playback at the centre time if the last segment's end lies
     * after it, then ends the touching state.
     */
    private Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RILEVIEW_UPDATE_PLAY:
                    String date = mValue.getStringTimeInSecond();
                    if (!(videos == null || videos.size() <= 0)) {
                        if (videos.get(videos.size() - 1).getE() > mValue.getTimeInMillis()) {
                            if (onTimeSeeklistener != null) {
                                onTimeSeeklistener.updatePlay(mValue.getTimeInMillis(), false);
                            }
                        }

                    }
                    isTouching = false;
                    break;
            }
        }
    };

    /**
     * When true, onTouchEvent ignores all input.
     */
    public boolean isRecording;

    /**
     * Unlike setVideos, takes a time that is scaled by 1000 into microseconds, accepts any list
     * including null, and only redraws without a nearby-video check.
     */
    public void setCalstuff(long time, List<LinkTsProgressBean> mcalstuff, long sTime, long eTime) {
        this.mValue = new TimeAlgorithm(time * 1000);
        this.videos = mcalstuff;
        this.sTime = sTime;
        this.eTime = eTime;
        invalidate();
    }

    public void setOnTimeSeeklistener(OnTimeSeeklistener onTimeSeeklistener) {
        this.onTimeSeeklistener = onTimeSeeklistener;
    }

    /**
     * Receives playback resume requests and show or hide requests for the seek overlay with the
     * current time text.
     */
    public interface OnTimeSeeklistener {
        void updatePlay(long time, boolean isFirst);

        void setVisibility(boolean isVisibility, String time);

    }


    /**
     * True from ACTION_DOWN until either Handler handles its next message.
     */
    private boolean isTouching;

    public boolean getIsTouching() {
        return isTouching;
    }


    /**
     * An immutable-by-default microsecond timestamp; every calendar query reduces it to
     * milliseconds and reads fields in the default time zone.
     */
    public static class TimeAlgorithm {
        public static final int MODE_TWO_MINUTE = 0;
        public static final int MODE_FIVE_MINUTE = 1;
        public static final int MODE_TEN_MINUTE = 2;
        public static final int MODE_HOUR = 3;

        private long time; // micro 微秒

        public TimeAlgorithm(long time) { //time:microsecond 微秒
            this.time = time;
        }

        /**
         * @param timeInMillis ms
         */
        public void setTimeInMillis(long timeInMillis) {
            // Stores milliseconds as microseconds; the only setter, used by moveX to clamp.
            time = timeInMillis * 1000;
        }

        public String getStringTimeInSecond() {
            // Formats in the default time zone as 24-hour HH:mm:ss.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            return sdf.format(new Date(this.time / 1000));
        }

        public String getStringTimeInMinute() {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(new Date(this.time / 1000));
        }

        /**
         * True at :00, :20 and :40 past each hour with zero seconds; milliseconds are ignored.
         */
        public boolean isTwentyMinuteMultiple() {
            Date date = new Date(time / 1000);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return (cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND))
                    % TWENTY_MINUTE_SCALE_INTERVAL == 0;
        }

        /**
         * 当天的最大时间
         *
         * @return
         */
        public long getCurrentMaxTimeInMillis() {
            Date date = new Date(time / 1000);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Hour 24 rolls over to midnight of the next day in the lenient Calendar, and
            // subtracting one second gives 23:59:59.000 of the same day.
            c.set(Calendar.HOUR_OF_DAY, 24);  //时
            c.set(Calendar.MINUTE, 0);    //分
            c.set(Calendar.SECOND, 0);      //秒
            c.set(Calendar.MILLISECOND, 0);

            long time1 = c.getTimeInMillis() - 1000;
            return time1;
        }

        /**
         * Midnight at the start of this timestamp's day in the default time zone.
         */
        public long getCurrentMinTimeInMillis() {
            Date date = new Date(time / 1000);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.set(Calendar.HOUR_OF_DAY, 0);  //时
            c.set(Calendar.MINUTE, 0);    //分
            c.set(Calendar.SECOND, 0);      //秒
            c.set(Calendar.MILLISECOND, 0);

            return c.getTimeInMillis();
        }

        public boolean isTwoHourMultiple() {
            Date date = new Date(time / 1000);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Uses the 12-hour HOUR field, which is still true exactly on every even hour of the
            // day, since 12 is even.
            return (cal.get(Calendar.HOUR) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND)) % TWO_HOUR_SCALE_INTERVAL == 0;
        }

        /**
         * True at every five-minute boundary with zero seconds.
         */
        public boolean isFiveMinute() {
            Date date = new Date(time / 1000);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return (cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND)) % FIVE_MINUTE_SCALE_INTERVAL == 0;
        }

        /**
         * Ranks a time by the coarsest boundary it sits on: hour, ten minutes, five minutes, any
         * whole minute, or -1 when seconds are non-zero.
         */
        public int getScaleMode() {
            Date date = new Date(time / 1000);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int h = cal.get(Calendar.HOUR_OF_DAY);
            int m = cal.get(Calendar.MINUTE);
            int s = cal.get(Calendar.SECOND);


            // The first matching test wins, so an hour is never also ranked as ten-minute.
            if ((cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND))
                    % ONE_HOUR_SCALE_INTERVAL == 0) {
                return TimeAlgorithm.MODE_HOUR;
            } else if ((cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND)) % TEN_MINUTE_SCALE_INTERVAL == 0) {
                return TimeAlgorithm.MODE_TEN_MINUTE;
            } else if ((cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND)) % FIVE_MINUTE_SCALE_INTERVAL == 0) {
                return TimeAlgorithm.MODE_FIVE_MINUTE;
            } else if ((cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND)) % ONE_MINUTE_SCALE_INTERVAL == 0) {
                return TimeAlgorithm.MODE_TWO_MINUTE;
            } else {
                return -1;
            }
        }

        /**
         * Returns a new instance shifted by whole seconds, negative to go back; this instance is
         * unchanged.
         */
        public TimeAlgorithm addOrSub(int _sec) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(time / 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.SECOND, _sec);
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
            // Rebuilt from milliseconds, so any sub-millisecond part of the original is lost.
            return new TimeAlgorithm(calendar.getTimeInMillis() * 1000);
        }

        public long getTimeInMicros() {
            return time;
        }

        /**
         * Truncates to whole seconds; drawing positions are computed from these.
         */
        public long getTimeInSecond() {
            return time / (1000 * 1000);
        }

        public long getTimeInMillis() {
            return time / 1000;
        }


        /**
         * Seconds past the hour modulo the interval; for intervals that divide an hour this is the
         * distance back to the previous tick.
         */
        public int mod(int _timeInterval) {
            Date date = new Date(time / 1000);
            Calendar cal = Calendar.getInstance(Locale.CHINA);
            cal.setTime(date);
            return (cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND)) % _timeInterval;
        }
    }

    /**
     * Holds one recording's start, end, size and type, with TimeAlgorithm wrappers built from
     * start and end.
     */
    public static class PlaybackVo implements Serializable {
        private long startTime;
        private long endTime;
        private long size;
        private byte type;

        private TimeAlgorithm endTA;
        private TimeAlgorithm startTA;

        public PlaybackVo(long startTime, long endTime, long size, byte type) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.size = size;
            this.type = type;

            // The timestamps are passed as microseconds, the unit TimeAlgorithm stores.
            this.startTA = new TimeAlgorithm(startTime);
            this.endTA = new TimeAlgorithm(endTime);
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public byte getType() {
            return type;
        }

        public void setType(byte type) {
            this.type = type;
        }

        public TimeAlgorithm getStartTA() {
            return startTA;
        }

        public TimeAlgorithm getEndTA() {
            return endTA;
        }
    }

}
