package com.velleno.p6slite.view;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Playback time line: the ruler, the recorded segments and the dragged time are drawn and handled
 * by ZFTimeLineView. This class carries the types the time line works with: the time value
 * (TimeAlgorithm) and the listeners for seeking and for the value under the centre line.
 */
public class ZFTimeLine extends ZFTimeLineView {

    public ZFTimeLine(Context context) {
        super(context);
    }

    public ZFTimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZFTimeLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The value under the centre line while it changes, and whether a recording starts there.
     */
    public interface PlaybackViewListener {

        void onValueChanged(String strtime, long vatime);

        void onNoneVideo(String strtime, long vatime);

        void onVideoStart(String strtime, long vatime);
    }

    /**
     * Seeking by dragging the time line.
     */
    public interface OnTimeSeeklistener {
        /**
         * Play from time (milliseconds) once the drag has settled.
         */
        void updatePlay(long time, boolean isFirst);

        /**
         * Show or hide the time bubble while dragging, with the time under the centre line.
         */
        void setVisibility(boolean isVisibility, String time);

        /**
         * Dragging started: stop the player's own updates of the time line.
         */
        void removeCallback();

        /**
         * Dragging ended: the player may update the time line again.
         */
        void addCallback();
    }

    /**
     * One instant, held in microseconds. Calendar fields use the default time zone.
     */
    public static class TimeAlgorithm {
        private long time; // 微秒

        public TimeAlgorithm(long time) {
            this.time = time;
        }

        public void setTimeInMillis(long timeInMillis) {
            time = timeInMillis * 1000;
        }

        public long getTimeInMicros() {
            return time;
        }

        public long getTimeInMillis() {
            return time / 1000;
        }

        public long getTimeInSecond() {
            return time / (1000 * 1000);
        }

        public String getStringTimeInSecond() {
            return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date(getTimeInMillis()));
        }

        public String getStringTimeInMinute() {
            return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(getTimeInMillis()));
        }

        private Calendar calendar() {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(getTimeInMillis());
            return cal;
        }

        private int secondsInHour() {
            Calendar cal = calendar();
            return cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
        }

        private int secondsInDay() {
            Calendar cal = calendar();
            return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
        }

        public boolean isTwentyMinuteMultiple() {
            return secondsInHour() % TWENTY_MINUTE_SCALE_INTERVAL == 0;
        }

        public boolean isTwoHourMultiple() {
            return secondsInDay() % TWO_HOUR_SCALE_INTERVAL == 0;
        }

        /**
         * 2 on a whole hour, 1 on a ten-minute mark, 0 on a two-minute mark, -1 otherwise.
         */
        public int getScaleMode() {
            int s = secondsInHour();
            if (s % ONE_HOUR_SCALE_INTERVAL == 0) {
                return 2;
            } else if (s % TEN_MINUTE_SCALE_INTERVAL == 0) {
                return 1;
            } else if (s % TWO_MINUTE_SCALE_INTERVAL == 0) {
                return 0;
            }
            return -1;
        }

        /**
         * 当天 23:59:59 的毫秒时间
         */
        public long getCurrentMaxTimeInMillis() {
            return getCurrentMinTimeInMillis() + 24L * 3600 * 1000 - 1000;
        }

        /**
         * 当天 00:00:00 的毫秒时间
         */
        public long getCurrentMinTimeInMillis() {
            Calendar c = calendar();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        }

        /**
         * A new value _sec seconds later (negative: earlier); this one is unchanged.
         */
        public TimeAlgorithm addOrSub(int _sec) {
            return new TimeAlgorithm((getTimeInMillis() + _sec * 1000L) * 1000);
        }

        /**
         * Seconds past the last multiple of _timeInterval (seconds) within the hour.
         */
        public int mod(int _timeInterval) {
            return secondsInHour() % _timeInterval;
        }
    }
}
