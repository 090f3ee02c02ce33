/*
 * Finds a device on the local network through the ShakeManager singleton and accepts only a reply
 * whose qrKey equals the key given to the constructor. start() gives ShakeManager a main-looper
 * handler and a multicast lock, then schedules the first search after 10 seconds. Each search
 * message schedules the next one 20 seconds later while the search is not stopped. Replies arrive
 * at that handler as message 18, and their JSON is checked before it is passed to the callback.
 */
package com.velleno.p6slite.helper.connect;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.welteren.gcd10000.core.shake.ShakeManager;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.LogUtils;

import org.json.JSONObject;

public class QRShake {

    /**
     * Never cleared once set, so after stop() the handler ignores every message, including any
     * searches already queued.
     */
    protected boolean isStop;
    protected String mKey;

    protected Handler mShakeHandler;
    protected OnQrSearchDidCallback mShakeCallback;
    protected static final int CODE_SHAKING = 1;

    public QRShake(String key) {
        initShakeHandler();
        mKey = key;
    }

    private void initShakeHandler() {
        // The handler runs on the main looper, so searches and reply parsing happen on the UI
        // thread.
        mShakeHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isStop) {
                    return;
                }
                int what = msg.what;
                if (what == CODE_SHAKING) {
                    ShakeManager.getInstance().shaking();
                    // Schedules itself again: with the first search at 10 s after start, the later
                    // ones run at 30 s, 50 s and so on.
                    mShakeHandler.sendEmptyMessageDelayed(CODE_SHAKING, 20 * 1000);
                } else if (what == 18) {
                    String info = msg.obj.toString();
                    handleReceiveInfo(info);
                }
            }
        };
    }

    protected void handleReceiveInfo(String msg) {
        LogUtils.e("QRConnect", "QRShake handleReceiveInfo msg: " + msg);
        if (CommonUtils.isEmpty(msg)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String ip = jsonObject.getString("ip");
            String did = jsonObject.getString("DID");
            // getString throws when ip or DID is missing, and the catch below swallows that. qrKey
            // is read with optString, so a missing key does not throw but is still compared with
            // mKey.
            String key = jsonObject.optString("qrKey");
            LogUtils.e("QRConnect", "QRShake handleReceiveInfo ip: " + ip + ", did: " + did + ", key: " + key);
            LogUtils.e("dev_", "search result:" + key);
            if (TextUtils.isEmpty(did) || TextUtils.isEmpty(ip)) {
                return;
            }
            // Rejects a DID that fails DIDUtils.isDID or is exactly 20 characters long, and any IP
            // longer than 15 characters.
            if (!DIDUtils.isDID(did) || did.length() == 20 || ip.length() > 15) {
                return;
            }
            if (key != null && key.equals(mKey)) {
                LogUtils.e("QRConnect", "QRShake mShakeCallback.onResult did: " + did);
                // Without a callback the match is ignored and searching goes on, because stop()
                // runs only after the result has been delivered.
                if (mShakeCallback != null) {
                    LogAdd.e("QRShake 局域网获取Did成功，did: " + did);
                    mShakeCallback.onResult(did, ip);
                    stop();
                }
            }
        } catch (Exception e) {
            LogUtils.e("TAG", e.getMessage());
        }

    }

    public void start(Context context) {
        if (mShakeHandler == null) {
            initShakeHandler();
        }
        // The handler is registered on the shared ShakeManager instance, so message 18 replies
        // come back to it.
        ShakeManager.getInstance().setHandler(mShakeHandler);
        ShakeManager.getInstance().setSearchTime(15 * 1000L);
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The lock is only created here, not acquired.
        WifiManager.MulticastLock multicastLock = manager.createMulticastLock("localWifi");
        if (multicastLock != null) {
            ShakeManager.getInstance().setLock(multicastLock);
        }
        mShakeHandler.sendEmptyMessageDelayed(CODE_SHAKING, 10 * 1000);
    }

    /**
     * Queued messages are not removed; isStop makes the handler ignore them instead.
     */
    public void stop() {
        isStop = true;
        ShakeManager.getInstance().stopShaking();
    }

    public void setOnShakeResultCallback(OnQrSearchDidCallback callback) {
        mShakeCallback = callback;
    }

}
