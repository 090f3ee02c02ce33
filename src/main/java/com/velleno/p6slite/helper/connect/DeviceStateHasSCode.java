/*
 * Polls device state like its parent, but after enough failed polls it stops polling and sends the
 * stored sCode to the device over HTTP instead. Each non-zero state is counted by the
 * WifiAddHttpConnect singleton. Once isMaxFailedTimes is true, isHttpConnect blocks further
 * polling results, and WifiAddHttpPutSCode reports through the HTTP callback.
 * setHttpConnectCallback must be called before the fallback starts, because the callback is read
 * at that moment.
 */
package com.velleno.p6slite.helper.connect;

import android.content.Context;
import android.os.Handler;

import com.velleno.p6slite.lib.cmd.CmdManager;

public class DeviceStateHasSCode extends DeviceStateForAdd {

    private String mSCode;
    private boolean isHttpConnect;
    private WifiAddHttpPutSCode mHttpPutSCode;
    private OnHttpConnectCallback mHttpConnectCallback;

    public DeviceStateHasSCode(Context context, String sCode, CmdManager manager, Handler handler) {
        super(context, manager, handler);
        mSCode = sCode;
    }

    @Override
    protected void handleState(int state) {
        // Drops replies that were still in flight when polling stopped or HTTP took over.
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
                startPutSCodeByHttp();
            }
        }
    }

    private void startPutSCodeByHttp() {
        mHttpPutSCode = new WifiAddHttpPutSCode(mDid);
        mHttpPutSCode.startPutSCode(mSCode, mHttpConnectCallback);
    }

    public void setHttpConnectCallback(OnHttpConnectCallback callback) {
        mHttpConnectCallback = callback;
    }

    /**
     * Stops only the timer. This lets handleState end polling without also cancelling the HTTP
     * request, which the overridden stop() would do.
     */
    private void stopP2PConnect() {
        isStop = true;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void stop() {
        stopP2PConnect();
        if (mHttpPutSCode != null) {
            mHttpPutSCode.stop();
        }
    }
}
