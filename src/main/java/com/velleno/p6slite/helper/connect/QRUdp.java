/*
 * Waits for a UDP reply whose S value matches a given key and reports the DID and IP it carries.
 * start hands a main-looper Handler and a port to UDPReceiverUtil, and each received text arrives
 * as message 20. handleReceiveInfo parses that text and, on a key match, fires the callback and
 * calls stop. The isStop flag set by stop makes the handler drop every later message.
 */
package com.velleno.p6slite.helper.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.UDPReceiverUtil;

public class QRUdp {

    private Handler mHandler;
    private OnQrSearchDidCallback mCallback;
    private String mKey;

    /**
     * Set by stop; while it is true, handleMessage returns before looking at any message.
     */
    private boolean isStop;

    public QRUdp(String key) {
        mKey = key;
        initUdpHandler();
    }

    private void initUdpHandler() {
        // Bound to the main looper, so parsing and the result callback run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isStop) {
                    return;
                }
                // Only what == 20 is handled, and its obj is cast to String as the received text.
                switch (msg.what) {
                    case 20: {
                        String udpMsg = (String) msg.obj;
                        handleReceiveInfo(udpMsg);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Text that is empty, lacks DID, or arrives while mKey is null is ignored; on a key match the
     * callback (if set) gets did and ip, then stop drops any further replies.
     */
    private void handleReceiveInfo(String msg) {
        LogUtils.e("QRConnect", "QRUdp setUpListeners handleReceiveInfo: msg" + msg);
        if (!CommonUtils.isEmpty(msg)) {
            if (msg.contains("DID")) {
                String key = getKey(msg);
                String did = getDid(msg);
                String ip = getIp(msg);
                if (mKey != null) {
                    if (mKey.equals(key)) {
                        LogAdd.e("QRUdp UDP单播获取Did成功，did: " + did);
                        if (mCallback != null) {
                            mCallback.onResult(did, ip);
                        }
                        stop();
                    }
                }
            }
        }
    }

    private String getKey(String msg) {
        String regex = "(?<=(S=)).*?(?=&)";
        return RegexUtil.getValue(regex, msg);
    }

    private String getDid(String msg) {
        String regex = "(?<=(DID=)).*?(?=&)";
        return RegexUtil.getValue(regex, msg);
    }

    private String getIp(String msg) {
        // No closing & is required, so the IP value runs to the end of the text and IP has to be
        // the last field.
        String regex = "(?<=(IP=)).*";
        return RegexUtil.getValue(regex, msg);
    }

    public void start(int port) {
        if (mHandler == null) {
            initUdpHandler();
        }
        UDPReceiverUtil.getInstance().searching(mHandler, port);
    }

    public void stop() {
        isStop = true;
        UDPReceiverUtil.getInstance().stopSearching();
    }

    public void setOnUdpResultCallback(OnQrSearchDidCallback callback) {
        mCallback = callback;
    }
}
