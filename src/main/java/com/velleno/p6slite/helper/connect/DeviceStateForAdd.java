/*
 * Polls whether a device added over Wi-Fi is online, until the first zero state or until it is
 * stopped. getState stores the DID and callback and starts a Timer. The Timer calls
 * getDeviceStatus at once and then every four seconds on its own thread. Each poll asks
 * DevicesManage for the state and posts the answer to mCmdHandler, where handleState runs. isStop
 * is checked at each stage, so a poll or reply that arrives after stop() does nothing. Subclasses
 * override handleState and stop to add an HTTP fallback.
 */
package com.velleno.p6slite.helper.connect;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.lib.cmd.CmdManager;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceStateForAdd {

    /**
     * Once set by stop() or setStop(true), initTimer will not start, so a later getState does
     * nothing until setStop(false) is called.
     */
    protected boolean isStop;
    protected String mDid;

    protected Context mContext;
    protected OnStateCallback mCallback;
    protected CmdManager mCmdManager;
    protected Handler mCmdHandler;
    protected Timer mTimer;
    protected static final long GET_STATE_INTERVAL = 4 * 1000;

    public DeviceStateForAdd(Context context, CmdManager manager, Handler handler) {
        mContext = context;
        mCmdManager = manager;
        mCmdHandler = handler;
    }

    /**
     * An empty DID or a null callback returns at once, leaving any running poll untouched.
     */
    public void getState(String did, OnStateCallback callback) {
        if (TextUtils.isEmpty(did) || callback == null) {
            return;
        }
        mDid = did;
        mCallback = callback;
        initTimer();
    }

    private void initTimer() {
        if (isStop) {
            return;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getDeviceStatus();
            }
        }, 0, GET_STATE_INTERVAL);
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    public void stop() {
        isStop = true;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    protected void getDeviceStatus() {
        if (isStop) {
            stop();
            return;
        }
        // Posting to mCmdHandler makes handleState run on that handler's looper rather than on the
        // Timer thread.
        DevicesManage.getInstance().checkStatusByWifiAdd(mDid, status -> mCmdHandler.post(() -> handleState(status)));
    }

    /**
     * A state of zero means online. Polling stops before the callback fires, so the callback is
     * called once. Any other value is only logged as did_state, e.g. abc_3, and the next tick
     * polls again.
     */
    protected void handleState(int state) {
        if (isStop) {
            stop();
            return;
        }
        if (state == 0) {
            stop();
            if (mCallback != null) {
                mCallback.onStateOnline();
            }
        } else {
            LogAdd.write("连接设备失败", LogAdd.link(mDid, state));
        }
    }

    public interface OnStateCallback {
        void onStateOnline();
    }
}
