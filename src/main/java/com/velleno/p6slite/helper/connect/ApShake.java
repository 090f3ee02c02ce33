/*
 * Listens for LAN replies through QRShake and reports the IP of one expected device. It passes
 * null to the parent constructor and sets the inherited callback itself. Each reply is JSON with
 * "ip" and "DID", and onResult fires only when DID equals the id given at construction.
 */
package com.velleno.p6slite.helper.connect;

import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.LogUtils;

import org.json.JSONObject;

public class ApShake extends QRShake{
    private String mDid;
    public ApShake(String did, OnQrSearchDidCallback shakeCallback){
        super(null);
        mDid = did;
        mShakeCallback = shakeCallback;
    }

    @Override
    protected void handleReceiveInfo(String info) {
        LogUtils.e("QRConnect", "QRShake handleReceiveInfo msg: " + info);
        // Empty messages are ignored; malformed JSON or missing keys are only logged, and replies
        // with another DID are dropped silently.
        if(CommonUtils.isEmpty(info)) return;
        try {
            JSONObject objSet = new JSONObject(info);
            String ip = objSet.getString("ip");
            String did = objSet.getString("DID");
            LogUtils.e("QRConnect", "QRShake handleReceiveInfo ip: " + ip + ", did: " + did);
            if(mDid != null && mDid.equals(did) && mShakeCallback != null) {
                LogUtils.e("ApShake", "局域网获取IP成功，ip: " + ip + ", did: " + did);
                mShakeCallback.onResult(did, ip);
            }
        } catch (Exception e) {
            LogUtils.e("TAG", e.getMessage());
        }
    }
}
