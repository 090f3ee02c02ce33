/*
 * Works out a device's cloud storage status through a chain of asynchronous server calls and
 * reports one int code (0, 1 or 3) to the caller's ObsStatusCallback. getObsStatus and
 * getObsStatusFromSdcard pick a path by server region and by whether a storage deviceId is already
 * known. European/YL or American servers go through mac registration and queryEquDevice; others go
 * through ObsApi's deviceId, buy-info and due-info lookups. Each step's callback either starts the
 * next step or reports to the shared statusCallback field, which each entry call sets before any
 * request starts. The two entry paths differ only in which due-info flag they report on.
 */
package com.velleno.p6slite.helper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.interfaces.obs.ObsBuyCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDeviceIdCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDueCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.interfaces.ObsStatusCallback;
import com.velleno.p6slite.linkwill.model.GetNewDeviceIDBean;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.obsreturn.OBS_CHANNEL_STATUS;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsServerApi;

import java.util.HashMap;
import java.util.Map;

public class ObsStatusManager {

    protected ObsStatusCallback  statusCallback;
    /**
     * The device did from the constructor, sent with mMac to obtain a storage deviceId when the
     * caller passes none.
     */
    protected String mDid;
    private long mUserId;
    private String mMac;
    protected Handler mCmdHandler;
    protected int mChannel;
    /**
     * Looked up once in the constructor; when it is null, both entry methods return without any
     * request or callback.
     */
    public DeviceInfo mDeviceInfo;
    protected boolean obsNotBuy = false;

    public ObsStatusManager(long userId, String did, String mac, int channel){
        mUserId = userId;
        mDid = did;
        mMac = mac;
        mChannel = channel;
        mDeviceInfo = FList.getInstance().getDeviceInfoById(did);
    }


    /**
     * A null callback or missing device info ends here with no report. Otherwise the callback is
     * stored, so a later call replaces the callback that pending responses from an earlier call
     * will report to.
     */
    public void getObsStatus(String deviceId,ObsStatusCallback callback){
        if(callback == null) {
            return;
        }
        if(mDeviceInfo == null){
            return;
        }


        statusCallback = callback;

        // A known deviceId skips the lookup or registration step and goes straight to the status
        // query.
        if (!TextUtils.isEmpty(deviceId)) {
            if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()  ) {
                queryEquDevice(MyApplication.app, deviceId);
            } else {
                getBuyInfo(mUserId, deviceId, mChannel);
            }

        } else {
            if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica() ){
                getDevIdByEuropeMac(MyApplication.app,mDid,mMac);
            } else {
                getDeviceId(mUserId, mDid, mMac);
            }

        }

    }

    /**
     * @param userId 用户标识
     * @param did 设备did
     */
    protected void getDeviceId(long userId, String did, String mac){
        // A failed lookup reports 1 without trying buy info; a found deviceId is checked with the
        // channel given to the constructor.
        ObsApi.getDeviceId(userId,did,mac, new ObsDeviceIdCallback() {
            @Override
            public void onResult(String deviceId) {
                getBuyInfo(userId,deviceId,mChannel);
            }

            @Override
            public void onFail(int code, String message) {
                statusCallback.onResult(1);
            }
        });
    }

    /**
     * mac注册新设备接口
     *
     * @param did
     * @param mac
     */
    public void getDevIdByEuropeMac(final Context context, final String did, String mac) {

        // With no server address the method returns without calling statusCallback, so the caller
        // never gets a result.
        if (ObsServerApi.OBS_SERVER_IP.length() == 0) {
            return;
        }

        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("did", did);
        hashMap.put("mac", mac);
        // 云存储接口参数channelNum，解析失败时默认为1
        DeviceInfo deviceInfoById = FList.getInstance().getDevice(did);
        if (deviceInfoById != null) {
            try {
                hashMap.put("channelNum", Integer.parseInt(deviceInfoById.getCloudStorageChannel()));
            } catch (Exception e) {
                hashMap.put("channelNum", 1);

            }
        }

        final String url = ObsServerApi.OBS_SERVER_IP + "/sale-server/api/v1/storages/register";
        EasyHttp.getInstance().get(context, url, hashMap, new EasyCallBack() {
            @Override
            public boolean onFail(int errorCode, String msg) {
                Log.e("obsdebug", "注册设备失败 " + msg);
                statusCallback.onResult(1);
                return true;
            }

            @Override
            public void onSuccess(String result) {
                Log.e("obsdebug", "注册DEVICE id 成功 " + result);
                GetNewDeviceIDBean bean = GsonUtils.fromJson(result, GetNewDeviceIDBean.class);
                // Only a response with code 200 and a non-empty deviceId goes on to
                // queryEquDevice; anything else, including a null parse result, reports 1.
                if (bean != null && 200 == bean.getCode() && bean.getData() != null && !TextUtils.isEmpty(bean.getData().getDeviceId())) {
                    queryEquDevice(MyApplication.app, bean.getData().getDeviceId());
                } else {
                    statusCallback.onResult(1);
                }
            }
        });
    }

    /**
     * 查询设备购买信息，返回1008时继续检查到期时间
     * @param deviceId
     */
    protected void getBuyInfo(long userId, String deviceId, int channel){
        ObsApi.getBuyInfo(userId,deviceId,channel,new ObsBuyCallback() {
            @Override
            public void onResult(int code) {
                // Only code 1008 leads to the expiry check; every other buy-info code reports 1.
                if(code == 1008){
                    getDueInfo(userId,deviceId,channel);/*检查到期时间*/
                }else{
                    statusCallback.onResult(1);
                }
            }
        });
    }

    /**
     * 获取设备的云存储记录
     */
    protected void getDueInfo(long userId, String deviceId, int channel){
        ObsApi.getDueInfo(deviceId,new ObsDueCallback() {
            @Override
            public void onResult(boolean isNormal, boolean isObsBuy) {
                // Reports 0 when the due info is normal and 3 otherwise; isObsBuy is ignored on
                // this path.
                if (isNormal) {
                    statusCallback.onResult(0);
                }else{
                    statusCallback.onResult(3);
                }
            }
        });
    }

    /**
     * 查询云存储状态
     *
     * @param deviceId
     */
    public void queryEquDevice(Context context, final String deviceId) {
        // Returns without calling statusCallback when no storage root is configured.
        if (ObsHttp.isObsRootEmpty()) {
            return;
        }
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("deviceId", deviceId);
        final String url = ObsHttp.getObsSaleUrl("/api/v1/order/app/query-device-channel");
        EasyHttp.getInstance().get(context, url, hashMap, new EasyCallBack() {
            @Override
            public boolean onFail(int errorCode, String msg) {
                // Code 2422 maps to 0 whether it arrives as a failure code or in a parsed success
                // body; every other outcome, including a null parse result, reports 3.
                if (errorCode == 2422) {
                    statusCallback.onResult(0);
                } else {
                    statusCallback.onResult(3);
                }
                return true;
            }

            @Override
            public void onSuccess(String result) {
                Log.e("obsdebug", "查询云存储成功 " + result);
                OBS_CHANNEL_STATUS status = ObsJsonParser.parseOBSORDER(result);
                if (status != null && status.code == 2422) {
                    statusCallback.onResult(0);
                } else {
                    statusCallback.onResult(3);
                }
            }
        });
    }


    /**
     * Routes like getObsStatus, but the ObsApi path ends in getDueInfoFromSdcard; on European/YL
     * or American servers it uses the same queryEquDevice path, so results match getObsStatus
     * there.
     */
    public void getObsStatusFromSdcard(String deviceId,ObsStatusCallback callback){
        if(callback == null) {
            return;
        }
        if(mDeviceInfo == null){
            return;
        }


        statusCallback = callback;

        if (!TextUtils.isEmpty(deviceId)) {
            if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()  ) {
                queryEquDevice(MyApplication.app, deviceId);
            } else {
                getBuyInfoFromSdcard(mUserId, deviceId, mChannel);
            }

        } else {
            if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica() ){
                getDevIdByEuropeMac(MyApplication.app,mDid,mMac);
            } else {
                getDeviceIdFromSdcard(mUserId, mDid, mMac);
            }
        }
    }

    protected void getBuyInfoFromSdcard(long userId, String deviceId, int channel){
        ObsApi.getBuyInfo(userId,deviceId,channel,new ObsBuyCallback() {
            @Override
            public void onResult(int code) {
                if(code == 1008){
                    getDueInfoFromSdcard(userId,deviceId,channel);/*检查到期时间*/
                }else{
                    statusCallback.onResult(1);
                }
            }
        });
    }

    protected void getDueInfoFromSdcard(long userId, String deviceId, int channel){
        ObsApi.getDueInfo(deviceId,new ObsDueCallback() {
            @Override
            public void onResult(boolean isNormal, boolean isObsBuy) {
                // Unlike getDueInfo, this reports 0 when isObsBuy is set and 3 otherwise, whatever
                // isNormal is.
                if (isObsBuy) {
                    statusCallback.onResult(0);
                }else{
                    statusCallback.onResult(3);
                }
            }
        });
    }

    protected void getDeviceIdFromSdcard(long userId, String did, String mac){
        // Same as getDeviceId, except that the found deviceId continues into the sdcard variants.
        ObsApi.getDeviceId(userId,did,mac, new ObsDeviceIdCallback() {
            @Override
            public void onResult(String deviceId) {
                getBuyInfoFromSdcard(userId,deviceId,mChannel);
            }

            @Override
            public void onFail(int code, String message) {
                statusCallback.onResult(1);
            }
        });
    }

}
