package com.velleno.p6slite.cmd.record;

import android.os.Handler;
import android.util.Log;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.List;

/**
 * A listener for day record queries that adds an optional timeout. When built with a Handler, it
 * posts a runnable that calls onTimeOut after mTimeOut milliseconds. onSuccess and onFail cancel
 * that runnable, so subclasses that override them must call super or a late timeout can still
 * fire.
 */
public abstract class PlaybackQueryDayCallback implements DevRetCallback.GetRecordInfoByDayListener {

    protected long mTimeOut = 12 * 1000L;
    protected Runnable mTimeOutRunnable;
    protected Handler mHandler;
    private boolean isTimeOut = false;

    private long mStartTime;

    public PlaybackQueryDayCallback() {

    }

    public PlaybackQueryDayCallback(Handler handler, long timeOut) {
        // The start time is recorded so isTimeOut can also judge elapsed time before the posted
        // runnable has run.
        mStartTime = System.currentTimeMillis();
        this.mHandler=handler;
        mTimeOut = timeOut;
        initTimeOut();
    }

    public PlaybackQueryDayCallback(Handler handler) {
        this(handler,12 * 1000L);
    }


    protected void initTimeOut() {
        // Without a Handler, no runnable is created, and the null check in removeTimeOut keeps it
        // from touching the Handler.
        if (mHandler == null) {
            return;
        }
        mTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                onTimeOut();
            }
        };
        mHandler.postDelayed(mTimeOutRunnable, mTimeOut);
    }

    public void removeTimeOut() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimeOutRunnable);
        }
    }

    protected void onTimeOut() {
        isTimeOut = true;
        Log.e("CmdCallback","onTimeOut...");
    }

    public boolean isTimeOut() {
        if(isTimeOut) {
            return true;
        }

        // Falls back on elapsed time when the flag is unset; for example, with a 5000 ms timeout,
        // this returns true 6000 ms after construction even if onTimeOut has not run.
        long cur = System.currentTimeMillis();
        long dur = cur - mStartTime;

        if(dur > mTimeOut) {
            return true;
        }

        return false;
    }

    @Override
    public void onSuccess(List<RecordListVO> list) {
        removeTimeOut();
    }

    @Override
    public void onFail(String errString) {
        removeTimeOut();
    }
}
