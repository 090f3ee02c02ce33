/*
 * Searches for a device's DID in two ways at once, by QRUdp on the given port and by QRShake, both
 * matching the same key. Whichever reports first wins: hasGotDid is set, both searches are stopped
 * and the callback receives the DID and IP. Later results are ignored and the flag is never reset,
 * so each instance finds only one device.
 */
package com.velleno.p6slite.helper.connect;

import android.content.Context;

public class QRSearchDid {

    private QRUdp mUdp;
    private QRShake mShake;
    private OnQrSearchDidCallback mCallback;

    private boolean hasGotDid;

    public void start(Context context, int port, String key) {

        mUdp = new QRUdp(key);
        mUdp.start(port);
        mUdp.setOnUdpResultCallback((did, ip) -> {
            gotDid(did, ip);
        });

        mShake = new QRShake(key);
        mShake.start(context);
        mShake.setOnShakeResultCallback((did, ip) -> {
            gotDid(did, ip);
        });

    }

    private void gotDid(String did, String ip) {
        if (!hasGotDid) {
            hasGotDid = true;
            stop();
            LogAdd.e("QRSearchDid 获取Did成功，did: " + did + ", ip: " + ip);
            // mCallback is read when a result arrives, so it may be set after start().
            if (mCallback != null) {
                mCallback.onResult(did, ip);
            }
        }
    }

    public void stop() {
        if (mUdp != null) {
            mUdp.stop();
        }
        if (mShake != null) {
            mShake.stop();
        }
    }

    public void setOnQrSearchDidCallback(OnQrSearchDidCallback callback) {
        mCallback = callback;
    }
}
