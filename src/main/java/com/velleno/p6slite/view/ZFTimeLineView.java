/*
 * Draws a horizontally scrollable, zoomable timeline of recorded clips, where the centre of the
 * view always marks the current time held in mValue and each second spans SECOND_WIDTH pixels.
 * Drags, flings (Scroller plus computeScroll) and two-finger pinches change mValue or SECOND_WIDTH
 * and report new times to the PlaybackViewListener. Once motion stops, a delayed
 * DELAY_MOVE_TO_NEARBY_VIDEO message runs moveToNearbyVideo, which reports a hit, animates to the
 * next clip through repeated SET_VALUE steps, or reports no video. A second handler sends a
 * delayed play request to the OnTimeSeeklistener after a finger lifts. dispatchDraw paints the
 * background, clip bars, scale ticks and centre marker in that order, all from the shared mValue,
 * SECOND_WIDTH and videos state.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom View; the listener and seek-listener interfaces and the TimeAlgorithm time wrapper come
 * from ZFTimeLine, and the clip list is a list of RemoteFile.
 */
public class ZFTimeLineView extends View {
    protected static final int MID_COLOR = 0xFF039BE5;
    protected static final int MID_BACKGROUND_COLOR = 0xFF5586F6;
    protected static final int BG_COLOR = 0xFF4A4C50;
    protected static final int SCALE_COLOR = 0xFF7C7C7C;
    protected static final int VIDEO_COLOR= 0xFFFFAB8A;
    protected static final int SCALE_TEXT_SIZE =12;
    /**
     * Scale intervals are counts of seconds; getScaleMode picks one of them as the spacing between
     * drawn ticks.
     */
    protected static final int TWO_HOUR_SCALE_INTERVAL = 7200;
    protected static final int ONE_HOUR_SCALE_INTERVAL = 3600;
    protected static final int TWENTY_MINUTE_SCALE_INTERVAL = 20 * 60;
    protected static final int TEN_MINUTE_SCALE_INTERVAL = 10 * 60;
    protected static final int TWO_MINUTE_SCALE_INTERVAL = 2 * 60;
    /**
     * Tick lengths in dp; drawScale multiplies them by mDensity.
     */
    protected static final float TWO_MIN_SCALE_HEIGHT = 10;
    protected static final float TEN_MIN_SCALE_HEIGHT = 20;
    protected static final float HOUR_SCALE_HEIGHT = 15;
    /**
     * What codes: SET_VALUE and DELAY_MOVE_TO_NEARBY_VIDEO go to handler, RILEVIEW_UPDATE_PLAY
     * goes to handlers.
     */
    protected static final int SET_VALUE = 0;
    protected static final int RILEVIEW_UPDATE_PLAY = 100;
    protected static final String COLOR_MOTION = "#ffffcc00";
    protected static final String COLOR_PEOPLE = "#D85DFF";
    protected static final String COLOR_PIR = "#CE31FF";
    protected static final String COLOR_PET = "#9FA8FC";
    protected static final String COLOR_FALL = "#57EEAF";
    protected static final String COLOR_FACE_CHECK = "#E38BFF";
    protected static final String COLOR_FACE_KNOW = "#EBADFF";
    protected static final String COLOR_ALARM = "#BF06FB";
    protected static final String ALARM_COLOR_NEW = "#FF0000";
    protected static final String COLOR_PLAY_RECT = "#8ad1f6";
    protected static final String COLOR_MANUAL = "#71c297";
    /**
     * Record-type strings compared against RemoteFile.recordType in drawVideos; the LOW_ set
     * applies while isLowPower() is true and the RECORD_ set otherwise, and RECORD_ALARM and
     * LOW_AI hold the same string.
     */
    protected static final String RECORD_MOTION = "motion";
    protected static final String RECORD_ALARM =  "ai";
    protected static final String RECORD_TIME = "time";
    protected static final String RECORD_MANUAL = "manaul";
    protected static final String LOW_AI = "ai";
    protected static final String LOW_MOTION = "motion";
    protected static final String LOW_PIR = "pir";
    protected static final String LOW_ALARM = "alarm";
    protected static final String LOW_NORMAL = "normal";
    protected static final String LOW_MOTION_COLOR= "#FFFF00";
    protected static final String LOW_PIR_COLOR= "#4B7902";
    protected static final String LOW_AI_COLOR= "#BF06FB";
    protected static final String LOW_ALARM_COLOR= "#F59A32";
    protected static final String LOW_NORMAL_COLOR= "#8AD1F6";

    protected static String TAG ="PlaybackView>>";

    /**
     * Background fill for the area below VIDEO_PADDING; setViewBackgroundColor changes it and
     * takes effect on the next draw.
     */
    protected int VIEW_BACKGROUND_COLOR = BG_COLOR;
    /**
     * Pixels per second of time; every x position is centre plus a seconds difference times this
     * value, and zoom, pinch, double tap and onSizeChanged all rewrite it.
     */
    protected float SECOND_WIDTH = 30;

    protected float mViewHeight;
    /**
     * Time shown under the centre line; drawing, touch handling and both handlers read and replace
     * it.
     */
    protected ZFTimeLine.TimeAlgorithm mValue;
    protected float mWidth;
    protected Scroller mScroller ;
    protected VelocityTracker mVelocityTracker;
    protected int mMinVelocity;
    protected Paint mPaint;
    protected float mDensity;
    protected float mHeight;
    /**
     * Factor applied to a label's measured width before deciding whether the label fits between
     * ticks.
     */
    protected float widthTimes =1.5f;

    /**
     * Clip list read by drawVideos, moveToNearbyVideo and the play handler, which treat index 0 as
     * the earliest clip and the last index as the latest.
     */
    protected List<RemoteFile> videos = new ArrayList<RemoteFile>();
    protected ZFTimeLine.PlaybackViewListener listener;
    /**
     * Placeholder zoom limits; onSizeChanged replaces both from the view width.
     */
    protected float MIN_SECOND_WIDTH = 5;
    protected float MAX_SECOND_WIDTH = 30;
    protected int midBackgroundWidth = 3; //单位dp
    /**
     * When true, dispatchDraw leaves a 5 dp strip at the top outside the background and clip bars,
     * while the centre line still spans the full height.
     */
    private boolean isMidOutSide = true;

    /**
     * Volatile so that a write from any thread is seen by the next draw that picks the palette.
     */
    protected volatile boolean lowPower = false;

    /**
     * Range bounds stored by setVideos and setCalstuff; ACTION_UP only schedules a play update
     * when both are non-zero.
     */
    protected long sTime = 0;
    protected long eTime = 0;

    public ZFTimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setMidOutSide(boolean midOutSide) {
        isMidOutSide = midOutSide;
    }

    public ZFTimeLineView(Context context) {
        this(context,null);
    }

    public ZFTimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The starting value is the current wall-clock time times 1000, the same scale setValue builds
     * from its argument; mMinVelocity is the platform's minimum fling speed used by autoScroll.
     */
    protected void init(Context context) {
        mScroller = new Scroller(context);
        mVelocityTracker = VelocityTracker.obtain();
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint = new Paint();
        mPaint.setColor(SCALE_COLOR);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mValue = new ZFTimeLine.TimeAlgorithm(System.currentTimeMillis()*1000);
        mMinVelocity = ViewConfiguration.get(context)
                .getScaledMinimumFlingVelocity();
    }

    /**
     * moveToValue splits an animated jump into SET_VALUE_AUTO_MOVE_COUNT steps spaced
     * SET_VALUE_AUTO_MOVE_TIME / SET_VALUE_AUTO_MOVE_COUNT ms apart, 10 ms with these values.
     */
    protected int SET_VALUE_AUTO_MOVE_TIME = 100;
    protected int SET_VALUE_AUTO_MOVE_COUNT = 10;
    protected float moveX = 0;
    /**
     * Target of the running animation; autoMoving stops once mValue reaches it.
     */
    protected ZFTimeLine.TimeAlgorithm selectValue;
    
    /**
     * Quiet time after touch, fling or setValue before the nearby-video search runs.
     */
    protected int delayMoveToNearbyVideoMs = 1000;

    /**
     * Starts an animated move only when the target falls inside mValue's day per isCurrentDay;
     * otherwise nothing happens. Example: current second 1000, target 1600, SECOND_WIDTH 0.5 gives
     * moveX = 600 * 0.5 / 10 = 30 px, so each step advances 60 seconds.
     */
    public void moveToValue(long selectTime) {
        if(selectTime == mValue.getTimeInMicros()) {
            return;
        }
        Message message = Message.obtain();
        message.what = SET_VALUE;
        selectValue = new ZFTimeLine.TimeAlgorithm(selectTime);
        if(isCurrentDay(mValue,selectValue)) {
            moveX = (selectValue.getTimeInSecond()-mValue.getTimeInSecond())*SECOND_WIDTH/SET_VALUE_AUTO_MOVE_COUNT;
            float absOneMoveX = Math.abs(moveX);
            // Steps shorter than one second's width are raised to SECOND_WIDTH so that (int)(moveX
            // / SECOND_WIDTH) in autoMoving is never zero.
            if(absOneMoveX<SECOND_WIDTH && moveX!=0) {
                moveX = SECOND_WIDTH*moveX/moveX;
            }
            handler.sendMessage(message);
        }
    }

    /**
     * Jumps straight to the given time, scaled by 1000 before wrapping, cancels pending animation
     * and search messages so they cannot override the jump, notifies the listener, then schedules
     * a nearby-video search after delayMoveToNearbyVideoMs.
     */
    public void setValue(long selectTime) {
        removeAllMessage();
        mValue = new ZFTimeLine.TimeAlgorithm(selectTime*1000);
        postInvalidate();
        if(listener != null) {
            listener.onValueChanged(mValue.getStringTimeInSecond(),mValue.getTimeInMicros());
        }
        handler.sendEmptyMessageDelayed(DELAY_MOVE_TO_NEARBY_VIDEO, delayMoveToNearbyVideoMs);
    }

    protected void removeAllMessage() {
        handler.removeMessages(DELAY_MOVE_TO_NEARBY_VIDEO);
        handler.removeMessages(SET_VALUE);
    }

    public void setViewBackgroundColor(int color){
        VIEW_BACKGROUND_COLOR = color;
    }

    /**
     * A null or empty list is ignored, keeping the previous clips and time. The list is stored by
     * reference, and selectTime is wrapped without the *1000 that setValue and setCalstuff apply;
     * the nearby-video search then runs immediately rather than after a delay.
     */
    public void setVideos(long selectTime, List<RemoteFile> videos, long sTime, long eTime) {
        if(videos==null || videos.size()==0) {
            return;
        }
        this.videos = videos;
        this.sTime = sTime;
        this.eTime = eTime;
        mValue = new ZFTimeLine.TimeAlgorithm(selectTime);
        moveToNearbyVideo();
    }

    public List<RemoteFile> getVideos() {
        return videos;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mViewHeight = h;
        // MAX_SECOND_WIDTH fits 1800 seconds across the width and MIN_SECOND_WIDTH fits 86400
        // seconds, and the start is one eighth of the maximum. Example for 1080 px: max 0.6, min
        // 0.0125, start 0.075 px/s, so about four hours are visible.
        MAX_SECOND_WIDTH = mWidth/1800f;
        MIN_SECOND_WIDTH = mWidth/(24*ONE_HOUR_SCALE_INTERVAL);
        SECOND_WIDTH =MAX_SECOND_WIDTH/8;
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
     * One animation step: shifts a copy of mValue by moveX / SECOND_WIDTH seconds. If that copy
     * would pass selectValue in the direction of travel, it lands exactly on the target and
     * cancels further steps. Otherwise moveX applies the pixel move and another SET_VALUE is
     * queued. On arrival the listener gets onVideoStart.
     */
    protected void autoMoving(){
        ZFTimeLine.TimeAlgorithm o = mValue.addOrSub((int) (moveX/SECOND_WIDTH));
        if(moveX>0) {
            if(o.getTimeInMicros()>selectValue.getTimeInMicros()) {
                mValue = new ZFTimeLine.TimeAlgorithm(selectValue.getTimeInMicros());
                invalidate();
                handler.removeMessages(SET_VALUE);
            }
        }else if(moveX<0) {
            if(o.getTimeInMicros()<selectValue.getTimeInMicros()) {
                mValue = new ZFTimeLine.TimeAlgorithm(selectValue.getTimeInMicros());
                invalidate();
                handler.removeMessages(SET_VALUE);
            }
        }
        if(mValue.getTimeInMicros() != selectValue.getTimeInMicros()) {
            moveX(moveX);
            handler.sendEmptyMessageDelayed(SET_VALUE,SET_VALUE_AUTO_MOVE_TIME/SET_VALUE_AUTO_MOVE_COUNT);
        }else{
            if(listener != null)
                listener.onVideoStart(mValue.getStringTimeInSecond(),mValue.getTimeInMicros());
        }
    }

    /**
     * Main-thread handler for animation and search messages. Any message clears isTouching and
     * drops a still-queued search, so an animation step cancels a search that is waiting.
     */
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isTouching = false;
            if(hasMessages(DELAY_MOVE_TO_NEARBY_VIDEO)) {
                removeMessages(DELAY_MOVE_TO_NEARBY_VIDEO);
            }
            switch (msg.what) {
                case DELAY_MOVE_TO_NEARBY_VIDEO:
                    moveToNearbyVideo();
                    break;
                case SET_VALUE:
                    autoMoving();
                    break;
            }
        }
    };
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // VIDEO_PADDING is recalculated on each draw, so setMidOutSide takes effect on the next
        // invalidate; mHeight is the height below that strip, used to centre the ticks.
        super.dispatchDraw(canvas);
        if(isMidOutSide){
            VIDEO_PADDING = (int) (5 * mDensity);
        }else{
            VIDEO_PADDING = 0;
        }
        mHeight = mViewHeight - VIDEO_PADDING;
        RectF backGround = new RectF(0,VIDEO_PADDING,mWidth,mViewHeight);
        mPaint.setColor(VIEW_BACKGROUND_COLOR);
        canvas.drawRect(backGround, mPaint);
        drawVideos(canvas);
        drawScale(canvas);
        drawMidLine(canvas);
    }

    /**
     * Each clip is placed by its start and end times converted through TimeAlgorithm after *1000
     * scaling. Example: a clip starting 100 s after the centre time at 0.5 px/s begins 50 px right
     * of centre. Clips lying wholly outside 0..mWidth are skipped, and min/max keeps the rectangle
     * valid if end precedes start.
     */
    protected void drawVideos(Canvas canvas) {
        if(videos==null || videos.size()==0) {
            return;
        }
        canvas.save();
        for(int i =0;i< videos.size();i++) {
            RemoteFile video = videos.get(i);
            float sXPosition = mWidth/2 + (new ZFTimeLine.TimeAlgorithm(video.getStartT()* 1000).getTimeInSecond()-mValue.getTimeInSecond())*SECOND_WIDTH;
            float eXPosition = mWidth/2 + (new ZFTimeLine.TimeAlgorithm(video.getEndT()* 1000).getTimeInSecond()-mValue.getTimeInSecond())*SECOND_WIDTH;
            float lPosition = Math.min(sXPosition,eXPosition);
            float rPosition = Math.max(sXPosition,eXPosition);
            if(rPosition<0 || lPosition>mWidth){
                continue;
            }

            RectF rect = new RectF(lPosition,VIDEO_PADDING,rPosition,mViewHeight);
            // Colour precedence: the palette chosen by lowPower first, then the "alarm" string,
            // then the numeric codes below; a numeric code not listed keeps the colour already
            // chosen.
            if(isLowPower()) {
                if(LOW_AI.equals(video.recordType)) {
                    mPaint.setColor(Color.parseColor(LOW_AI_COLOR));
                }else if(LOW_NORMAL.equals(video.recordType)) {
                    mPaint.setColor(Color.parseColor(LOW_NORMAL_COLOR));
                }else if(LOW_MOTION.equals(video.recordType)) {
                    mPaint.setColor(Color.parseColor(LOW_MOTION_COLOR));
                }else if(LOW_PIR.equals(video.recordType)) {
                    mPaint.setColor(Color.parseColor(LOW_PIR_COLOR));
                }else {
                    mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
                }
            }else {
                if(RECORD_MOTION.equals(video.recordType)) {
                    mPaint.setColor(Color.parseColor(LOW_MOTION_COLOR));
                } else if(RECORD_TIME.equals(video.recordType)) {
                    mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
                }else if(RECORD_MANUAL.equals(video.recordType)) {
                    mPaint.setColor(Color.parseColor(COLOR_MANUAL));
                }else if(RECORD_ALARM.equals(video.recordType)) {
                    mPaint.setColor(Color.parseColor(COLOR_ALARM));
                }else {
                    mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
                }
            }
            if(LOW_ALARM.equals(video.recordType)) {
                mPaint.setColor(Color.parseColor(ALARM_COLOR_NEW));
            }

            // 数字录像类型优先于上面的颜色
            if("0".equals(video.recordType) || "1".equals(video.recordType) || "2".equals(video.recordType)){
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            }else if ("3".equals(video.recordType)){
                mPaint.setColor(Color.parseColor(LOW_MOTION_COLOR));
            }else if ("4".equals(video.recordType)){
                mPaint.setColor(Color.parseColor(LOW_MOTION_COLOR));
            }else if ("5".equals(video.recordType)){
                mPaint.setColor(Color.parseColor(COLOR_ALARM));
            }else if ("6".equals(video.recordType)){
                mPaint.setColor(Color.parseColor(COLOR_ALARM));
            }else if ("7".equals(video.recordType)){
                mPaint.setColor(Color.parseColor(COLOR_ALARM));
            }else if ("8".equals(video.recordType)){
                mPaint.setColor(Color.parseColor(COLOR_ALARM));
            }else if ("10101".equals(video.recordType)){
                mPaint.setColor(Color.parseColor(COLOR_FALL));
            }else if ("10102".equals(video.recordType)){
                mPaint.setColor(Color.parseColor(COLOR_PET));
            }else if ("10110".equals(video.recordType)){
                mPaint.setColor(Color.parseColor("#c4c7d4"));
            }else if ("10111".equals(video.recordType)){
                mPaint.setColor(Color.parseColor("#BF06FB"));
            }else if ("9".equals(video.recordType)
                    ||"10".equals(video.recordType)
                    ||"11".equals(video.recordType)
                    ||"12".equals(video.recordType)
                    ||"13".equals(video.recordType)
                    ||"14".equals(video.recordType)
                    ||"26".equals(video.recordType)
                    ||"10117".equals(video.recordType)
                    ||"10136".equals(video.recordType)
            ){
                mPaint.setColor(Color.parseColor("#BF06FB"));
            }

            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, mPaint);

        }
        canvas.restore();
    }

    /**
     * Draws ticks outward from the centre in pairs. For each i, one tick lies scaleMode - mod
     * seconds plus i intervals to the right and one lies mod seconds plus i intervals to the left,
     * so ticks sit on multiples of scaleMode as reported by mValue.mod. j grows by two intervals
     * of pixels per pass until it reaches 1.1 times the width. Example: 1080 px in ten-minute mode
     * at 0.075 px/s adds 90 px per pass, which gives 14 passes covering 8400 seconds on each side.
     */
    protected void drawScale(Canvas canvas) {
        canvas.save();

        mPaint.setColor(SCALE_COLOR);
        mPaint.setStrokeWidth(mDensity);
        int scaleMode = getScaleMode();
        int mod = mValue.mod(scaleMode);
        float j = 0;
        for (int i = 0; j < mWidth* 1.1; i++) { //绘制刻度
            int index = i*scaleMode+scaleMode-mod;
            float xPosition = mWidth/2 + index *SECOND_WIDTH;
            //绘制刻度线
            ZFTimeLine.TimeAlgorithm timeAlgorithm = mValue.addOrSub(index);

            //刻度线上的文字
            String timeText = timeAlgorithm.getStringTimeInMinute();
            Rect textBounds = new Rect();
            mPaint.setColor(Color.WHITE);

            // Ticks outside mValue's day are not drawn; the check allows one extra second, so the
            // midnight tick ending the day still appears and is relabelled as 24:00 below.
            if(isCurrentDayContainZero(mValue,timeAlgorithm)) {

                mPaint.setTextSize(SCALE_TEXT_SIZE*mDensity);
                mPaint.getTextBounds(timeText,0,timeText.length(),textBounds);
                float length = getScaleHeight(timeAlgorithm, textBounds.width() * widthTimes);

                if(isDrawScaleLine(timeAlgorithm)) {
                    canvas.drawLine(xPosition,VIDEO_PADDING + mHeight /2 - length *mDensity/2,xPosition, VIDEO_PADDING + mHeight/2 + length *mDensity/2,mPaint);
                }

                if(isDrawText(timeAlgorithm,textBounds.width()*widthTimes)) {
                    if("00:00".equals(timeText)) {
                        timeText = "24:00";
                    }
                    canvas.drawText(timeText,xPosition -textBounds.width()/2,VIDEO_PADDING + mHeight/2+length* mDensity /2 + 10*mDensity,mPaint);
                }
            }

            int negativeIndex = i*scaleMode+mod;
            float xNegatinePotion = mWidth/2 - negativeIndex*SECOND_WIDTH;
            //绘制刻度线
            ZFTimeLine.TimeAlgorithm timeAlgorithmNegative = mValue.addOrSub(-negativeIndex);
            //刻度线上的文字
            String timeTextNegative = timeAlgorithmNegative.getStringTimeInMinute();
            // Measures the left label with the text size already set on the paint by the
            // right-hand branch.
            mPaint.getTextBounds(timeTextNegative,0,timeTextNegative.length(),textBounds);
            float negativeLength  = getScaleHeight(timeAlgorithmNegative,textBounds.width()*widthTimes);

            if(isCurrentDayContainZero(mValue,timeAlgorithmNegative)) {
                if(isDrawScaleLine(timeAlgorithmNegative)){
                    canvas.drawLine(xNegatinePotion,VIDEO_PADDING + mHeight/2 - negativeLength * mDensity/2,xNegatinePotion, VIDEO_PADDING + mHeight/2 + negativeLength * mDensity/2,mPaint);
                }
                if(isDrawText(timeAlgorithmNegative,textBounds.width()*widthTimes)) {
                    canvas.drawText(timeTextNegative,xNegatinePotion-textBounds.width()/2,VIDEO_PADDING + mHeight/2+negativeLength * mDensity /2 + 10* mDensity,mPaint);
                }
            }

            j += scaleMode*2*SECOND_WIDTH;
        }

        canvas.restore();
    }

    /**
     * Centre marker: a midBackgroundWidth dp wide full-height bar plus a 10 dp wide, 5 dp tall
     * upward triangle at the bottom edge, drawn last so it stays on top of the clip bars and
     * ticks.
     */
    protected void drawMidLine(Canvas canvas) {
        canvas.save();
        mPaint.setColor(MID_BACKGROUND_COLOR);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF((mWidth - midBackgroundWidth*mDensity)/2,0,(mWidth + midBackgroundWidth*mDensity)/2,mViewHeight),mPaint);
        Path path = new Path();
        path.moveTo(mWidth/2 - 5*mDensity,mViewHeight);
        path.lineTo(mWidth/2+5*mDensity,mViewHeight);
        path.lineTo(mWidth/2,mViewHeight -5*mDensity);
        path.close();
        canvas.drawPath(path,mPaint);
        canvas.restore();
    }

    /**
     * 计算日期晚上24：00 最大右边值是否大于等于用户选中的时间
     */
    protected boolean isCurrentDayContainZero(ZFTimeLine.TimeAlgorithm value,ZFTimeLine.TimeAlgorithm user){
        // The max bound is compared in whole seconds plus one, so a time up to one second past the
        // day's end still counts.
        if(value.getCurrentMaxTimeInMillis()/1000+1<user.getTimeInMillis()/1000) {
            return false;
        }else if(value.getCurrentMinTimeInMillis()>user.getTimeInMillis()) {
            return false;
        }
        return true;
    }

    /**
     * 比较用户选中的时间是否是我们一天的时间
     */
    protected boolean isCurrentDay(ZFTimeLine.TimeAlgorithm value,ZFTimeLine.TimeAlgorithm user){
        // Same range test without the extra second; moveToValue and moveToNearbyVideo use it to
        // keep moves inside the current day.
        if(value.getCurrentMaxTimeInMillis() /1000 < user.getTimeInMillis()/1000) {
            return false;
        }else if(value.getCurrentMinTimeInMillis()>user.getTimeInMillis()) {
            return false;
        }
        return true;
    }

    /**
     * Chooses the coarsest tick spacing allowed by the current zoom, measured against
     * MAX_SECOND_WIDTH * 120. Example with max 0.6 and SECOND_WIDTH 0.075: 270 > 72, 90 > 72, but
     * 45 <= 144, so ten-minute ticks are drawn.
     */
    protected int getScaleMode() {
        if(SECOND_WIDTH * ONE_HOUR_SCALE_INTERVAL<= MAX_SECOND_WIDTH*TWO_MINUTE_SCALE_INTERVAL) {
            //一小时刻度
            return ONE_HOUR_SCALE_INTERVAL;
        }else if(SECOND_WIDTH*TWENTY_MINUTE_SCALE_INTERVAL<=MAX_SECOND_WIDTH*TWO_MINUTE_SCALE_INTERVAL) {
            //二十分钟刻度
            return TWENTY_MINUTE_SCALE_INTERVAL;
        }else if(SECOND_WIDTH*TEN_MINUTE_SCALE_INTERVAL<=MAX_SECOND_WIDTH*2*TWO_MINUTE_SCALE_INTERVAL) {
            //十分钟刻度
            return TEN_MINUTE_SCALE_INTERVAL;
        }else{
            return TWO_MINUTE_SCALE_INTERVAL;
        }
    }

    /**
     * Shows the tick line depending on the category returned by timeAlgorithm.getScaleMode().
     * Example with max 0.6: category 0 lines appear once SECOND_WIDTH * 600 > 144, that is above
     * 0.24 px/s. Any other category returns false.
     */
    protected boolean isDrawScaleLine(ZFTimeLine.TimeAlgorithm timeAlgorithm) {
        switch (timeAlgorithm.getScaleMode()){
            case 0:
                return SECOND_WIDTH*TEN_MINUTE_SCALE_INTERVAL > 2*MAX_SECOND_WIDTH*TWO_MINUTE_SCALE_INTERVAL;
            case 1:
                return (timeAlgorithm.isTwentyMinuteMultiple() && SECOND_WIDTH*ONE_HOUR_SCALE_INTERVAL > 2*MAX_SECOND_WIDTH*TWO_MINUTE_SCALE_INTERVAL)
                        || (!timeAlgorithm.isTwentyMinuteMultiple() && SECOND_WIDTH*TWENTY_MINUTE_SCALE_INTERVAL > 1.5*MAX_SECOND_WIDTH*TWO_MINUTE_SCALE_INTERVAL);
            case 2:
                return SECOND_WIDTH * ONE_HOUR_SCALE_INTERVAL > MAX_SECOND_WIDTH * TWO_MINUTE_SCALE_INTERVAL || timeAlgorithm.isTwoHourMultiple();
        }
        return false;
    }

    /**
     * Category 0 never gets a label. Otherwise a label is drawn when the spacing at ten, twenty
     * (for twenty-minute multiples) or sixty minutes (category 2) is wider than the padded text
     * width, or always on a two-hour multiple.
     */
    protected boolean isDrawText(ZFTimeLine.TimeAlgorithm timeAlgorithm, float textWidth) {
        if(timeAlgorithm.getScaleMode()<1) {
            return false;
        }
        return SECOND_WIDTH* TEN_MINUTE_SCALE_INTERVAL > textWidth
                || (SECOND_WIDTH*TWENTY_MINUTE_SCALE_INTERVAL > textWidth && timeAlgorithm.isTwentyMinuteMultiple())
                || (timeAlgorithm.getScaleMode() == 2 && SECOND_WIDTH*ONE_HOUR_SCALE_INTERVAL > textWidth)
                || timeAlgorithm.isTwoHourMultiple();
    }

    /**
     * A tick with both line and label uses the longer length so its label sits clear of
     * neighbouring short ticks.
     */
    protected float getScaleHeight(ZFTimeLine.TimeAlgorithm timeAlgorithm,float textWidth){
        if(isDrawScaleLine(timeAlgorithm) && isDrawText(timeAlgorithm,textWidth)) {
            return TEN_MIN_SCALE_HEIGHT;
        }else{
            return TWO_MIN_SCALE_HEIGHT;
        }
    }

    protected float distance ;
    protected float downOneX;
    protected float downOneY;
    protected float downTwoX;
    protected float downTwoY;
    /**
     * Set for 200 ms after one finger of a pinch lifts so the remaining finger does not pan the
     * timeline, and so autoScroll skips the fling.
     */
    protected boolean needDelay;
    protected long clickTime;
    /**
     * While true, onTouchEvent consumes every event without acting on it.
     */
    public boolean isRecording;
    /**
     * Top inset in pixels; dispatchDraw overwrites it before each draw.
     */
    protected int VIDEO_PADDING = 20;

    protected ZFTimeLine.OnTimeSeeklistener onTimeSeeklistener;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every other event is recorded for velocity. lastX is reset so a fling starts from offset
        // zero, and any running fling is stopped, so a new touch halts scrolling.
        if(isRecording) {
            return true;
        }
        mVelocityTracker.addMovement(event);
        lastX = 0;
        mScroller.forceFinished(true);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // On a new touch the pending animation, search and delayed play update are
                // cancelled so none of them moves the timeline under the finger.
                notifyTimeSeekVisibility(true);
                notifyTimeSeekRemoveCallback();
                is_update_play = false;
                isTouching = true;
                handlers.removeMessages(RILEVIEW_UPDATE_PLAY);
                handler.removeMessages(DELAY_MOVE_TO_NEARBY_VIDEO);
                handler.removeMessages(SET_VALUE);
                downOneX = event.getX(0);
                downOneY = event.getY(0);
                clickCount++;
                // Double tap: clickCount resets 200 ms after each down. A second down inside that
                // window, but more than 100 ms after the first, jumps to maximum zoom. Example:
                // downs at 0 and 150 ms zoom in; downs at 0 and 80 ms do not.
                if (clickCount == 2 && System.currentTimeMillis() - clickTime > 100) {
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
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                distance = 0;
                needDelay = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        needDelay = false;
                    }
                }, 200);
                break;

            case MotionEvent.ACTION_MOVE:
                notifyTimeSeekVisibility(true);
                move(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                distance = 0;
                autoScroll();
                needDelay = false;
                break;

            case MotionEvent.ACTION_UP:
                notifyTimeSeekVisibility(false);
                notifyTimeSeekAddCallback();
                // The delayed play update is skipped after a pinch, because is_update_play is set
                // by ACTION_POINTER_DOWN, and it is also skipped when no seek listener is set.
                if(sTime!=0 && eTime!=0){
                    if(!is_update_play && onTimeSeeklistener!=null){
                        handlers.sendEmptyMessageDelayed(RILEVIEW_UPDATE_PLAY,1000);
                    }
                }
                distance = 0;
                autoScroll();
                needDelay = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Marks the gesture as a pinch and stores the second finger's start for move().
                is_update_play = true;
                if(event.getPointerCount() > 1) {
                    downTwoX = event.getX(1);
                    downTwoY = event.getY(1);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Seek-listener helpers; each does nothing when no OnTimeSeeklistener is set.
     */
    protected void notifyTimeSeekVisibility(boolean visible) {
        if(onTimeSeeklistener != null) {
            onTimeSeeklistener.setVisibility(visible,mValue.getStringTimeInSecond());
        }
    }

    protected void notifyTimeSeekRemoveCallback() {
        if(onTimeSeeklistener != null) {
            onTimeSeeklistener.removeCallback();
        }
    }

    protected void notifyTimeSeekAddCallback(){
        if(onTimeSeeklistener != null) {
            onTimeSeeklistener.addCallback();
        }
    }

    /**
     * After a finger lifts, a fling starts when the horizontal speed beats the platform minimum;
     * otherwise the nearby-video search is scheduled, but only if a PlaybackViewListener is set.
     * The velocity is measured in pixels per mWidth milliseconds, with no upper cap.
     */
    protected void autoScroll() {
        if(needDelay) {
            handler.sendEmptyMessageDelayed(DELAY_MOVE_TO_NEARBY_VIDEO,delayMoveToNearbyVideoMs);
            return;
        }
        mVelocityTracker.computeCurrentVelocity((int)mWidth,Float.MAX_VALUE);
        float flingVelocity = mVelocityTracker.getXVelocity();

        if(Math.abs(flingVelocity) > mMinVelocity) {
            mScroller.forceFinished(false);
            // The fling starts at 0 with an unbounded range; computeScroll turns each change in
            // position into a time move.
            mScroller.fling(0,0,(int) flingVelocity,0,Integer.MIN_VALUE,Integer.MAX_VALUE,0,0);
            postInvalidate();
        }else if(listener != null){
            handler.sendEmptyMessageDelayed(DELAY_MOVE_TO_NEARBY_VIDEO,delayMoveToNearbyVideoMs);
        }
    }

    /**
     * @param isEnlarge 是否放大
     */
    public void zoom(float distance,boolean isEnlarge) {
        if(isEnlarge) {
            //放大
            SECOND_WIDTH *=(1+distance);
            if (SECOND_WIDTH>MAX_SECOND_WIDTH) {
                SECOND_WIDTH = MAX_SECOND_WIDTH;
            } else if (SECOND_WIDTH<MIN_SECOND_WIDTH) {
                SECOND_WIDTH = MIN_SECOND_WIDTH;
            }
        } else{
            //缩小
            SECOND_WIDTH /=(1+distance);
            if (SECOND_WIDTH>MAX_SECOND_WIDTH) {
                SECOND_WIDTH = MAX_SECOND_WIDTH;
            } else if (SECOND_WIDTH<MIN_SECOND_WIDTH) {
                SECOND_WIDTH = MIN_SECOND_WIDTH;
            }
        }
        invalidate();
    }

    protected int clickCount = 0;
    protected int lastX = 0;
    /**
     * With two fingers, SECOND_WIDTH is multiplied by the ratio of the new finger spacing to the
     * previous one. Example: the spacing grows from 200 to 220 px, so 0.3 becomes 0.33. The stored
     * positions are then refreshed so the next move compares against this event. With one finger,
     * the horizontal delta pans unless needDelay is set.
     */
    protected synchronized void move(MotionEvent event) {
        if(event.getPointerCount() > 1) {
            float length = Math.abs(event.getX(1) - event.getX(0));
            float lastLenth = Math.abs(downTwoX - downOneX);
            // 双指缩放
            distance = lastLenth;
            float differVal = length - distance;
            float lengthTime;
            lengthTime = differVal/distance;
            float secondWidth = SECOND_WIDTH*(1+lengthTime);
            if (secondWidth>MAX_SECOND_WIDTH) {
                secondWidth =MAX_SECOND_WIDTH;
            } else if (secondWidth<MIN_SECOND_WIDTH) {
                secondWidth = MIN_SECOND_WIDTH;
            }
            // 两指距离始终为0时比例无意义
            if(secondWidth != SECOND_WIDTH && !Float.isNaN(secondWidth)) {
                SECOND_WIDTH = secondWidth;
                invalidate();
            }
            downOneX = event.getX(0);
            downOneY = event.getY(0);
            downTwoX = event.getX(1);
            downTwoY = event.getY(1);
            distance = length;
        }else{
            if(!needDelay)
                moveX(downOneX - event.getX(0));

            downOneX = event.getX(0);
            downOneY = event.getY(0);
        }
    }


    protected boolean is_update_play;

    /**
     * Converts a pixel delta to whole seconds, truncated toward zero. Example: 10 px at 0.6 px/s
     * moves 16 seconds, and a delta under one second's width does nothing. A positive delta, from
     * a leftward drag, moves to a later time. The result is clamped to mValue's min and max
     * bounds, and hitting a bound stops any fling. Listeners hear only of real changes.
     */
    protected void moveX(float moveX) {
        int changeX = (int) (moveX/SECOND_WIDTH);

        ZFTimeLine.TimeAlgorithm tempValue = mValue.addOrSub(changeX);
        if(tempValue.getTimeInMillis() < mValue.getCurrentMinTimeInMillis()) {
            //最小值
            if(mScroller != null) {
                mScroller.forceFinished(true);
            }
            tempValue.setTimeInMillis(mValue.getCurrentMinTimeInMillis());
        }else if(tempValue.getTimeInMillis() > mValue.getCurrentMaxTimeInMillis()) {
            //最大值
            if(mScroller != null) {
                mScroller.forceFinished(true);
            }
            tempValue.setTimeInMillis(mValue.getCurrentMaxTimeInMillis());
        }
        if(tempValue.getTimeInMillis()!= mValue.getTimeInMillis()) {
            tempValue.getStringTimeInSecond();
            mValue = tempValue;
            if(listener != null) {
                listener.onValueChanged(tempValue.getStringTimeInSecond(),mValue.getTimeInMicros());
            }
            postInvalidate();
        }
    }
    protected boolean isTouching = false;
    /**
     * Second handler, used only for the delayed play request after a finger lifts.
     */
    protected Handler handlers = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RILEVIEW_UPDATE_PLAY:
                    mValue.getStringTimeInSecond();
                    if(videos != null && !videos.isEmpty()){
                        // If mValue lies between the start of the first clip's day and the last
                        // clip's end, it is first moved forward to the first clip's start when
                        // earlier, then played from there.
                        if(videos.get(videos.size()-1).getEndT()>mValue.getTimeInMillis() && TimeUtils.getStartOfDayTimestamp(videos.get(0).getStartT())<=mValue.getTimeInMillis()){
                            if(mValue.getTimeInMillis()<videos.get(0).getStartT()){
                                mValue.setTimeInMillis(videos.get(0).getStartT());
                            }
                            if(onTimeSeeklistener!=null){
                                onTimeSeeklistener.updatePlay(mValue.getTimeInMillis(),false);
                            }
                        }
                        // Past the last clip's end, playback targets ten minutes before now if a
                        // clip covers that moment, and the last clip's start otherwise.
                        if(videos.get(videos.size()-1).getEndT()<mValue.getTimeInMillis()){
                            long min = System.currentTimeMillis() - 10*60*1000;
                            boolean mPlaySucc = false;
                            for(RemoteFile video : videos){
                                if(video.getStartT()<=min && video.getEndT()>=min){
                                    if(onTimeSeeklistener!=null){
                                        onTimeSeeklistener.updatePlay(min,false);
                                    }
                                    mPlaySucc = true;
                                    break;
                                }
                            }
                            if(!mPlaySucc){
                                if(onTimeSeeklistener!=null){
                                    onTimeSeeklistener.updatePlay(videos.get(videos.size()-1).getStartT(),false);
                                }
                            }
                        }
                    }
                    isTouching = false ;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void computeScroll() {
        super.computeScroll();
        if(mScroller.computeScrollOffset()) {
            if(mScroller.getCurrX() == mScroller.getFinalX()) {
                lastX = 0;
                handler.sendEmptyMessageDelayed(DELAY_MOVE_TO_NEARBY_VIDEO,delayMoveToNearbyVideoMs);
            }else{
                int rawX = mScroller.getCurrX();
                if((lastX-rawX)/SECOND_WIDTH==0) {
                    handler.sendEmptyMessageDelayed(DELAY_MOVE_TO_NEARBY_VIDEO,delayMoveToNearbyVideoMs);
                }else{
                    moveX(lastX - rawX);
                }
                lastX = rawX;
            }
        }
    }

    protected final static int DELAY_MOVE_TO_NEARBY_VIDEO = 1;
    /**
     * Walks the clips in list order. A clip containing mValue triggers onVideoStart. The first
     * later-starting clip in the same day is animated to via moveToValue, and the walk stops
     * there, which relies on the list being sorted. With no such clip, or an empty list, the
     * listener gets onNoneVideo.
     */
    protected void moveToNearbyVideo() {
        if(videos ==null || videos.size() ==0) {
            if(listener != null) {
                listener.onNoneVideo(mValue.getStringTimeInSecond(),mValue.getTimeInMicros());
            }
            return;
        }
        long noneFuzzyTime = 0;
        for(int i = 0;i< videos.size();i++) {
            RemoteFile video = videos.get(i);
            if(video.getStartT()< mValue.getTimeInMicros()&&video.getEndT()> mValue.getTimeInMicros()) {
                if(listener != null) {
                    listener.onVideoStart(mValue.getStringTimeInSecond(),mValue.getTimeInMicros());
                }
                return;
            }
            // 取下一个最近的录像开始时间
            if(video.getStartT()> mValue.getTimeInMicros() && isCurrentDay(mValue,video.getStartTA())){
                noneFuzzyTime = video.getStartT();
                break;
            }
        }
        if(noneFuzzyTime != 0) {
            moveToValue(noneFuzzyTime);
        }else{
            if(listener != null) {
                listener.onNoneVideo(mValue.getStringTimeInSecond(),mValue.getTimeInMicros());
            }
        }

    }

    /**
     * Returns the larger magnitude, and |y| when they are equal.
     */
    protected float getMaxAbs(float x,float y) {
        if(Math.abs(x)>Math.abs(y)) {
            return Math.abs(x);
        }else{
            return Math.abs(y);
        }
    }


    /**
     * Immediately reports the current value to the new listener, so passing null throws a
     * NullPointerException.
     */
    public void setOnPlaybackViewListener(ZFTimeLine.PlaybackViewListener listener) {
        this.listener = listener;
        this.listener.onValueChanged(mValue.getStringTimeInSecond(),mValue.getTimeInMicros());
    }

    /**
     * Replaces time, clips and bounds and redraws, scaling the time by 1000 like setValue but with
     * no nearby-video search and no listener callback; a null list is stored as is.
     */
    public void setCalstuff(long timeInMicros, List<RemoteFile> videos,long start,long end) {
        this.mValue = new ZFTimeLine.TimeAlgorithm(timeInMicros* 1000);
        this.videos = videos;
        this.sTime = start;
        this.eTime = end;

        invalidate();
    }


    /**
     * Clears the stored list in place, which also empties the list the caller passed to setVideos
     * or setCalstuff.
     */
    public void clearTimeLine() {
        videos.clear();
        invalidate();
    }

    public boolean isEmpty() {
        return videos==null || videos.size()<1;
    }

    public void setOnTimeSeeklistener(ZFTimeLine.OnTimeSeeklistener onTimeSeeklistener){
        this.onTimeSeeklistener = onTimeSeeklistener;
    }

    /**
     * True from a touch down until the next message either handler processes.
     */
    public boolean getIsTouching(){
        return isTouching ;
    }
    
    

    public boolean isLowPower() {
        return lowPower;
    }

    public void setLowPower(boolean lowPower) {
        this.lowPower = lowPower;
    }

}
