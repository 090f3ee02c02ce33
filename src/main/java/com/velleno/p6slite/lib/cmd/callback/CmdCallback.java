/*
 * Base class for command callbacks that can time out. Given a Handler, the constructor posts a
 * delayed runnable that calls onTimeOut. onResponse cancels that runnable before handing the reply
 * to the subclass's onSuccess. isTimeOut can also be polled, and that check works even without a
 * Handler.
 */
package com.velleno.p6slite.lib.cmd.callback;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public abstract class CmdCallback {

    protected Handler mHandler;
    protected Runnable mTimeOutRunnable;
    protected long mTimeOut;
    private boolean isTimeOut = false;
    /**
     * Set during field initialization, before the constructor body runs, so elapsed time counts
     * from construction.
     */
    private long mStartTime = System.currentTimeMillis();

    public CmdCallback(Handler handler) {
        this(handler, 12000L);
    }

    public CmdCallback(Handler handler, long timeOut) {
        mHandler = handler;
        mTimeOut = timeOut;

        initTimeOut();
    }

    public CmdCallback() {
        // With no Handler no timer is posted, so only the elapsed-time check in isTimeOut applies,
        // using the 12000 ms default.
        this(null);
    }

    protected void initTimeOut() {
        if (null == mHandler) {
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
        if (null != mHandler) {
            mHandler.removeCallbacks(mTimeOutRunnable);
        }
    }

    protected void onTimeOut() {
        isTimeOut = true;
        Log.e("CmdCallback", "onTimeOut...");
    }

    public boolean isTimeOut() {
        // A missed timer still counts as a timeout: with the default, a check made 12001 ms after
        // construction returns true even if onTimeOut never ran.
        if (isTimeOut) {
            return true;
        } else if (System.currentTimeMillis() - mStartTime > mTimeOut) {
            return true;
        }

        return false;
    }

    public boolean onResponse(String cmd, Intent intent) {
        removeTimeOut();
        return onSuccess(cmd, intent);
    }

    public abstract boolean onSuccess(String cmd, Intent intent);
}
