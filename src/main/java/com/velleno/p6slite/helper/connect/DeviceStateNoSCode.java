/*
 * Polls with the same HTTP fallback as DeviceStateHasSCode, except that the fallback fetches an
 * sCode from the device with WifiAddHttpGetSCode instead of sending one. Failed polls are counted
 * by the shared WifiAddHttpConnect singleton. After the limit, isHttpConnect drops any later
 * polling replies. The HTTP callback is read when the fallback starts, so it must be set before
 * then.
 */
package com.velleno.p6slite.helper.connect;

import android.content.Context;
import android.os.Handler;

import com.velleno.p6slite.lib.cmd.CmdManager;

public class DeviceStateNoSCode extends DeviceStateForAdd {

    private boolean isHttpConnect;
    private WifiAddHttpGetSCode mHttpGetSCode;
    private OnHttpConnectCallback mHttpConnectCallback;

    public DeviceStateNoSCode(Context context, CmdManager manager, Handler handler) {
        super(context, manager, handler);
    }

    @Override
    protected void handleState(int state) {
        if (isStop || isHttpConnect) {
            stopP2PConnect();
            return;
        }
        if (state == 0) {
            stopP2PConnect();
            if (mCallback != null) {
                mCallback.onStateOnline();
            }
        } else {
            LogAdd.write("连接设备失败", LogAdd.link(mDid, state));
            WifiAddHttpConnect.getInstance().connectFailed();
            if (WifiAddHttpConnect.isMaxFailedTimes()) {
                isHttpConnect = true;
                stopP2PConnect();
                startGetSCodeByHttp();
            }
        }
    }

    private void startGetSCodeByHttp() {
        mHttpGetSCode = new WifiAddHttpGetSCode(mDid);
        mHttpGetSCode.startGetSCode(mHttpConnectCallback);
    }

    /**
     * Cancels only the timer, so the fallback started in handleState keeps running.
     */
    private void stopP2PConnect() {
        isStop = true;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Also stops an HTTP fetch that is in progress, which the parent's stop() knows nothing about.
     */
    public void stop() {
        stopP2PConnect();
        if (mHttpGetSCode != null) {
            mHttpGetSCode.stop();
        }
    }

    /**
     * Returns 0 until the HTTP fallback has been created; after that it returns whatever
     * WifiAddHttpGetSCode holds.
     */
    public long getDBid() {
        if (mHttpGetSCode != null) {
            return mHttpGetSCode.getDBid();
        }
        return 0;
    }

    public void setHttpConnectCallback(OnHttpConnectCallback callback) {
        mHttpConnectCallback = callback;
    }
}
