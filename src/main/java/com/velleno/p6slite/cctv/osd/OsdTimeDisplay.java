/*
 * Shows a ticking clock in a TextView that starts from a time string reported by the device rather
 * than the phone's clock. The constructor parses that string and displays it at once. start then
 * advances the shown time by one second every second until stop cancels the timer, so stop should
 * run before the view is discarded.
 */
package com.velleno.p6slite.cctv.osd;

import android.text.TextUtils;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class OsdTimeDisplay {


    private static final String FORMAT_YYMMDD = "yyyy-MM-dd HH:mm:ss";
    private TextView tvTime;
    private Timer mTimer;
    private long mStartTime;

    public OsdTimeDisplay(TextView tvTime, String strDate) {
        this.tvTime = tvTime;
        mStartTime = parseTime(strDate);
        tvTime.setText(formatTime(mStartTime));
    }

    public void start() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so the increment and setText are posted to the
                // view's thread. After construction, mStartTime changes only there.
                tvTime.post(() -> {
                    mStartTime += 1000;
                    tvTime.setText(formatTime(mStartTime));
                });
            }
        }, 1000, 1000);
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public static long parseTime(String strDate) {
        // 设备：20230807T163340
        Date date;
        // Empty or unparseable input falls back to the current phone time instead of failing.
        if (TextUtils.isEmpty(strDate)) {
            date = new Date();
        } else {
            try {
                DateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);
                date = format.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
        }
        return date.getTime();
    }

    private String formatTime(long time) {
        DateFormat format = new SimpleDateFormat(FORMAT_YYMMDD, Locale.ENGLISH);
        return format.format(time);
    }
}
