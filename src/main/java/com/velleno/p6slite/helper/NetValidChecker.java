/*
 * Polls once a second, starting one second after construction, whether the phone has a usable
 * network, and reports the result to an OnNetValidListener. A Wi-Fi SSID starting with "ZWAP"
 * counts as not valid, so the check keeps waiting while the phone is on such a network. When the
 * check passes or the try count goes past MAX_TRY_TIMES, setValidResult notifies the listener and
 * cancels the timer. If no listener is set, polling just goes on.
 */
package com.velleno.p6slite.helper;

import android.content.Context;

import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class NetValidChecker {
    private Context mContext;
    private int mTryTime;
    /**
     * With 30, failure is reported on the 32nd tick, about 32 s in: ticks 1 to 31 raise mTryTime
     * from 0 to 31, and tick 32 sees 31 > 30.
     */
    private int MAX_TRY_TIMES = 30;  // 尝试30次没有连接到目标wifi，则默认超时
    private OnNetValidListener mListener;
    private Timer mTimer;

    public NetValidChecker(Context context) {
        mContext = context;
        initTimer();
    }

    /**
     * Calling this again after destroy builds a new Timer; calling it while one runs adds a second
     * task to the same timer.
     */
    public void initTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so the listener is also called from that
                // thread.
                boolean isValid = NetworkUtils.isNetValid(mContext);
                LogUtils.e("NetValidChecker", "mTryTime: " + mTryTime + ", isValid: " + isValid);
                String phoneWifi = NetworkUtils.getSSIDByNetWorkId(mContext);
                if (!CommonUtils.isEmpty(phoneWifi) && phoneWifi.startsWith("ZWAP")) {
                    isValid = false;
                    LogUtils.e("NetValidChecker", "phoneWifi: " + phoneWifi);
                }
                if (isValid) {
                    setValidResult(true);
                    return;
                }
                if (mTryTime > MAX_TRY_TIMES) {
                    setValidResult(false);
                    return;
                }
                mTryTime++;
            }
        }, 1000, 1000);
    }

    private void setValidResult(boolean isValid) {
        if (mListener == null) {
            return;
        }
        mListener.onResult(isValid);
        destroy();
    }

    public void destroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            // The count resets only when a timer existed to cancel.
            mTryTime = 0;
        }
    }

    public void setOnValidListener(OnNetValidListener listener) {
        this.mListener = listener;
    }

    /**
     * Takes effect even mid-check, because each tick reads the field afresh.
     */
    public void setMAX_TRY_TIMES(int time) {
        this.MAX_TRY_TIMES = time;
    }

    public interface OnNetValidListener {

        void onResult(boolean isValid);
    }
}
