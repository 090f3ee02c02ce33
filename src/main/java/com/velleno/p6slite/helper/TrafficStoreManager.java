/*
 * Reports 4G device binding and unbinding to the traffic platform through TrafficStoreHttp and
 * reacts to the JSON reply. A bind reply with code 0 marks the device as 4G-bound in FList; any
 * other code only logs msg. A reply that is not valid JSON raises JSONException, which each
 * callback catches and prints.
 */
package com.velleno.p6slite.helper;

import android.content.Context;
import android.text.TextUtils;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.TrafficStoreHttp;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知流量平台 绑定操作
 */
public class TrafficStoreManager {

    /**
     * 说明: 绑定
     */
    public static void upload4GBindData(Context ctx, String did) {
        DeviceInfo ipcinfo = FList.getInstance().getDeviceInfoById(did);
        // Sends only for a device already in FList whose attr3 DeviceUtils.isHost accepts;
        // otherwise nothing is sent.
        if (null != ipcinfo && DeviceUtils.isHost(ipcinfo.getAttr3())) {
            long timeStamp = System.currentTimeMillis();
            long expireTime = timeStamp;
            EasyCallBack easyCallBack = new EasyCallBack() {
                @Override
                public void onSuccess(String result) {

                    try {
                        handleBindResult(did, result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            String account = DeviceUtils.getAccount(ctx);
            TrafficStoreHttp.uploadBindData(did, account, timeStamp, expireTime, easyCallBack);
        }
    }

    /**
     * 绑定  把设备分配给你  则调用这个接口
     */
    public static void upload4GBindDataAssignment(Context ctx, String did) {
        // Unlike upload4GBindData, this sends without looking the device up or checking that it is
        // a host.
        long timeStamp = System.currentTimeMillis();
        long expireTime = timeStamp;
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {

                try {
                    handleBindResult(did, result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String account = DeviceUtils.getAccount(ctx);
        TrafficStoreHttp.uploadBindData(did, account, timeStamp, expireTime, easyCallBack);
    }

    private static void handleBindResult(String did, String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        // optInt yields 0 when "code" is absent or not a number, so {"msg":"ok"} counts as success
        // just like {"code":0}.
        int code = json.optInt("code");
        String msg = json.optString("msg");
        if (code == 0) {
            FList.getInstance().set4GBind(did, true);
        }else{
            LogUtils.e("rzk", "msg : " + msg);
        }
    }

    /**
     * 说明: 解除绑定
     */
    public static void upload4GUnbindData(Context ctx, String did) {
        String account = DeviceUtils.getAccount(ctx);
        // Reads the account from the context and delegates; an empty account then stops the
        // request.
        upload4GUnbindData(ctx, did, account);
    }
    /**
     * 说明: 解除绑定
     */
    public static void upload4GUnbindData(Context ctx, String did, String account) {
        // An empty did or account sends nothing, and no callback runs.
        if (TextUtils.isEmpty(did) || TextUtils.isEmpty(account)) return;
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("rzk", "upload4GUnbindData result : " + result);
                try {
                    handleUnbindResult(did, result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        TrafficStoreHttp.uploadUnbindData(did, account, easyCallBack);
    }

    private static void handleUnbindResult(String did, String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code");
        String msg = json.optString("msg");
        // A zero code leaves local state as it is; other codes only log msg.
        if(code == 0){
        } else {
            LogUtils.e("rzk", "msg : " + msg);
        }
    }

}
