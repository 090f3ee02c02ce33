/*
 * Draws a horizontal playback timeline centred on a time string, with hour labels spread so the
 * full view width covers four hours and coloured bars for recorded segments. setMiddleTime
 * supplies the centre time, the range and the recording list, then redraws. onDraw works out the
 * scale from the view size on its first call, then draws the centre line, the hour ticks, the
 * baseline and the segment bars in that order. Dragging shifts the centre time by the finger's
 * pixel movement converted to seconds and reports each step to the listener. Releasing schedules a
 * final report one second later, and dragging is ignored while isRecording is set.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.EntityConversionTime;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.List;
import java.util.Locale;

/**
 * 回放时间轴
 */
public class RuleView extends View {
    private Paint mPaint;
    private Paint m_clearPaint;
    private Canvas mCanvas;
    public int mViewHeight;
    public int mViewWidth;
    private float startX, endX;
    private long sTime = 0, eTime = 0;
    private static final String RECORD_ALARM = "alarm";
    private static final String RECORD_MOTION = "motion";
    private static final String RECORD_TIME = "time";
    private static final String RECORD_MANUAL = "manaul";
    private static final String COLOR_PLAY_RECT = "#03A9F4";
    private static final String COLOR_MOTION = "#ffffcc00";
    private static final String COLOR_MANUAL = "#71c297";
    private static final String COLOR_ALARM = "#FF4081";
    /**
     * Colour used for hour labels, tick marks, the baseline and, by default, segment bars before
     * their own colour is chosen.
     */
    private static final int m_RuleDegResource = (int) 0xffffffff;
    private static final int RILEVIEW_UPDATE_PLAY = 100;
    private static final int COLOR_PLAY_RECT_ID = Color.parseColor("#03A9F4");
    /**
     * Resolved once, when the class loads, from the application context, so it does not follow the
     * view's own context.
     */
    private static final int m_middleLineResource =
            ContextCompat.getColor(MyApplication.app, R.color.window_frame_selected_color);
    /**
     * Set on ACTION_DOWN and cleared only when the delayed update message is handled, so it stays
     * true for about a second after the finger lifts.
     */
    private boolean isTouching = false;
    private OnTimeSeeklistener onTimeSeeklistener;
    private final static int NUM = 4;
    private RectF rectF = new RectF();
    private RectF StartAndEndRectF = new RectF();
    public boolean isRecording = false;
    /**
     * Centre time in milliseconds, captured on move and release, and read later by the handler
     * when the delayed message arrives.
     */
    private long currentTime;
    /**
     * Delivers the release update one second after ACTION_UP; a new ACTION_DOWN removes a pending
     * message, so the player is not moved in the middle of a new drag.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RILEVIEW_UPDATE_PLAY:
                    onTimeSeeklistener.updatePlay(currentTime, false);
                    isTouching = false;
                    break;
            }

        }
    };

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_clearPaint = new Paint();
        m_clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));

    }

    /**
     * Centre time kept as a formatted string and converted back to milliseconds with
     * TimeUtils.string2long whenever arithmetic is needed; it starts at the construction time.
     */
    private String middleTime = TimeUtils.long2String(System.currentTimeMillis());
    /**
     * 每秒占宽度长度的大小
     */
    private double millsWidthPrecent;
    /**
     * Seconds per pixel, the inverse of millsWidthPrecent; for a 1440 px wide view it is 10 s/px,
     * against 0.1 px/s.
     */
    private double timePrecent;

    /**
     * Runs only once, on the first onDraw when mPaint is still null, so later size changes keep
     * the first measured scale; a width set beforehand through the public field takes precedence
     * over getWidth().
     */
    private void initData() {
        mPaint = new Paint();
        mViewHeight = getHeight();
        if (mViewWidth == 0) {
            mViewWidth = getWidth();
        }
        millsWidthPrecent = ((double) mViewWidth) / (4 * 60 * 60);
        timePrecent = ((double) (4 * 60 * 60)) / ((double) mViewWidth);
        mPaint.setTextSize(mViewHeight / 4);//设置刻度文字大小
    }

    private void drawView(Canvas canvas) {
        mCanvas = canvas;
        drawMiddleLine();//绘制中间线条
        drawRuleDeg();//绘制时间轴
    }

    private List<RemoteFile> remoteFileList;

    public void setMiddleTime(String middleTime, long sTime, long eTime, List<RemoteFile> remoteFiles) {
        this.middleTime = middleTime;
        this.sTime = sTime;
        this.eTime = eTime;
        this.remoteFileList = remoteFiles;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPaint(m_clearPaint);
        if (mPaint == null) {
            initData();
        }
        drawView(canvas);
        super.onDraw(canvas);
    }

    /**
     * Draws hour ticks for the previous, current, next and following hour, so every tick inside
     * the four-hour window appears whatever the centre minute.
     */
    private void drawRuleDeg() {
        mPaint.setColor(m_RuleDegResource);
        //当前的
        EntityConversionTime entity = TimeUtils.getCurrentTimeEntity(middleTime);
        // next is the number of seconds to the next full hour and pre the number since the last
        // one; for 10:15:30, pre = 930 and next = 2670, summing to 3600.
        int next = (59 - entity.getMinute()) * 60 + (60 - entity.getSecond());
        int pre = entity.getMinute() * 60 + entity.getSecond();
        int hour = entity.getHourOfDay();
        // With a 1440 px width (0.1 px/s) and centre 10:15:30, the ticks land at 267 (09:00), 627
        // (10:00), 987 (11:00) and 1347 (12:00).
        drawLineText((float) (mViewWidth / 2 - (pre + (3600)) * millsWidthPrecent), hour - 1);
        drawLineText((float) (mViewWidth / 2 - pre * millsWidthPrecent), hour);
        drawLineText((float) (mViewWidth / 2 + next * millsWidthPrecent), hour + 1);
        drawLineText((float) (mViewWidth / 2 + (next + 3600) * millsWidthPrecent
        ), hour + 2);
        // Baseline at two thirds of the height; tick marks rise from it and segment bars fill the
        // area below it.
        mCanvas.drawLine(0, mViewHeight * 2 / 3, mViewWidth, mViewHeight * 2 / 3, mPaint);
        if (sTime != 0 && eTime != 0) {
            long midTime = TimeUtils.string2long(middleTime);
            // Edge times in milliseconds: half the width times seconds per pixel, which is always
            // two hours either side of the centre.
            long leftPoint = (long) (midTime - timePrecent * (mViewWidth / 2) * 1000);
            long rightPoint = (long) (midTime + timePrecent * (mViewWidth / 2) * 1000);
            if (remoteFileList != null && remoteFileList.size() > 0) {
                long middleEnd = 0;
                for (int i = 0; i < remoteFileList.size(); i++) {
                    RemoteFile remoteFile = remoteFileList.get(i);
                    long s = remoteFile.getStartT();
                    long e = remoteFile.getEndT();
                    // middleEnd is the previous entry's end in list order; a start within 10
                    // seconds of it is pulled back so adjacent recordings draw as one continuous
                    // bar. For the first entry middleEnd is 0.
                    if (s - middleEnd < 10000) {
                        s = middleEnd;
                    }
                    drawByStartAndEnd(leftPoint, rightPoint, s, e, remoteFile.recordType);
                    middleEnd = e;
                }
            }
        }

    }

    /**
     * Converts a segment to a bar below the baseline. A segment that begins before the left edge
     * but ends at or after it is drawn from x = 0; one that begins inside the window is drawn from
     * its own start. A segment starting at or after the right edge, or ending before the left
     * edge, is not drawn. Motion and manual types get their own colours, and any other type, alarm
     * included, uses the time colour.
     */
    private void drawByStartAndEnd(long left, long right, long start, long end, String recordType) {
        //左边特殊情况 起点在left 靠左边 但是终点在left 靠右边  左边可以看到具体的时间
        if ((start >= (left - (end - start)) && start < left && end >= left)) {
            if (RuleView.RECORD_MOTION.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_MOTION));
            } else if (RuleView.RECORD_TIME.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            } else if (RuleView.RECORD_MANUAL.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_MANUAL));
            } else {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            }
            StartAndEndRectF.left = 0;
            StartAndEndRectF.top = mViewHeight * 2 / 3;
            // (end - left) / 1000 is long division, so positions snap to whole seconds; 60 000 ms
            // past the left edge at 0.1 px/s gives x = 6.
            StartAndEndRectF.right = (float) ((end - left) / 1000 * millsWidthPrecent);
            StartAndEndRectF.bottom = mViewHeight;
            mCanvas.drawRect(StartAndEndRectF, mPaint);
        } else if (start >= left && start < right) {
            if (RuleView.RECORD_MOTION.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_MOTION));
            } else if (RuleView.RECORD_TIME.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            } else if (RuleView.RECORD_MANUAL.equals(recordType)) {
                mPaint.setColor(Color.parseColor(COLOR_MANUAL));
            } else {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            }
            // The right edge may lie beyond the view width when the segment runs past the visible
            // window; the canvas clips it.
            StartAndEndRectF.left = (float) ((start - left) / 1000 * millsWidthPrecent);
            StartAndEndRectF.top = mViewHeight * 2 / 3;
            StartAndEndRectF.right = (float) ((end - left) / 1000 * millsWidthPrecent);
            StartAndEndRectF.bottom = mViewHeight;
            mCanvas.drawRect(StartAndEndRectF, mPaint);
        }
    }

    //x横坐标 hour时间
    private void drawLineText(float x, int hour) {
        rectF.left = x - 20;
        rectF.top = mViewHeight / 3;
        rectF.right = x + 20;
        rectF.bottom = mViewHeight / 2;
        // Callers pass hour - 1 through hour + 2, so values run from -1 to 25; these two checks
        // wrap them into 0..23, for example 24 to 00 and -1 to 23.
        if (hour > 23) {
            hour = hour - 24;
        }
        if (hour == -1) {
            hour = 23;
        }
        String perHour = String.format(Locale.ENGLISH, "%02d:00", hour);
        drawCenterView(rectF, mCanvas, mPaint, perHour);
        mCanvas.drawLine(x, mViewHeight * 2 / 3 - 10, x, mViewHeight * 2 / 3, mPaint);
    }

    /**
     * 绘制中间线条
     */
    private void drawMiddleLine() {//绘制中间线条
        // The stroke width of 2 set here stays on the shared paint, so the ticks and baseline
        // drawn afterwards use it too.
        mPaint.setColor(m_middleLineResource);
        mPaint.setStrokeWidth(2);
        mCanvas.drawLine(mViewWidth / 2, 4, mViewWidth / 2, mViewHeight - 4, mPaint);
    }

    private void drawCenterView(RectF rect, Canvas canvas, Paint paint, String tvString) {
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the text's font box vertically in rect: fontMetrics.top is negative, so
        // subtracting it moves the baseline down from the top of the centred box.
        int baseline = (int) (rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
        // 水平居中，drawText传入rect.centerX()
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        canvas.drawText(tvString, rect.centerX(), baseline, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While recording, every touch is consumed and the timeline does not move.
        if (isRecording) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                startX = event.getX();
                //停止更新time信息
                handler.removeMessages(RILEVIEW_UPDATE_PLAY);
                break;
            case MotionEvent.ACTION_MOVE:
                endX = event.getX();
                // Moving the finger left gives a positive moveX and a later time; at 10 s/px a 20
                // px move to the left adds 200 seconds.
                float moveX = startX - endX;
                if (moveX != 0) {
                    long time = (long) (TimeUtils.string2long(middleTime) + (timePrecent * moveX * 1000));
                    middleTime = TimeUtils.long2String(time);
                }
                invalidate();
                // The reference point is reset after each move, so every event applies only its
                // own delta and not the total since ACTION_DOWN.
                startX = event.getX();
                // Seek reports are sent only once a range has been set through setMiddleTime with
                // nonzero start and end.
                if (sTime != 0 && eTime != 0) {
                    currentTime = TimeUtils.string2long(middleTime);
                    if (onTimeSeeklistener != null) {
                        onTimeSeeklistener.updatePlay(currentTime, true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                startX = 0;
                endX = 0;
                if (sTime != 0 && eTime != 0) {
                    currentTime = TimeUtils.string2long(middleTime);
                    if (onTimeSeeklistener != null) {
                        //1S后更新播放器
                        handler.sendEmptyMessageDelayed(RILEVIEW_UPDATE_PLAY, 1000);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnTimeSeeklistener {
        void updatePlay(long time, boolean history);
    }

    public void setOnTimeSeeklistener(OnTimeSeeklistener onTimeSeeklistener) {
        this.onTimeSeeklistener = onTimeSeeklistener;
    }

    /**
     * True from ACTION_DOWN until the delayed release message is handled.
     */
    public boolean getIsTouching() {
        return isTouching;
    }
}
