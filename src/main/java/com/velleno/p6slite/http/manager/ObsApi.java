/*
 * Static helpers that call a cloud storage backend and turn its replies into typed callbacks. Most
 * methods build a parameter map and send it through the ObsHttp singleton; ad lookups may go
 * through EasyHttp or MsgHttp with a full URL instead. Several requests look up the device in
 * FList and add a channel count taken from its cloud storage channel string, falling back to 1.
 * The static currentUrl is written by the ad methods just before their request is sent. Playback
 * queries are passed to DevicesManage with a wrapped listener that stores ObsOkhttpManager.token
 * through ObsTokenSaveInterceptor before relaying each result, and logout clears that stored token
 * once the server accepts it.
 */
package com.velleno.p6slite.http.manager;

import android.content.Context;
import android.text.TextUtils;

import com.welteren.gcd10000.core.P2PInterface.obs.ObsNetCallback;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.http.interfaces.obs.ObsBuyCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsCloudDeviceCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsComboStatusCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDeviceIdCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDueCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsServerStatusCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.OBS_SERVER_STATUS;
import com.velleno.p6slite.model.ObsBuyInfo;
import com.velleno.p6slite.model.obsreturn.OBS_CHANNEL_STATUS;
import com.velleno.p6slite.model.obsreturn.OBS_DEVICEID;
import com.velleno.p6slite.model.obsreturn.ObsCloudDeviceCombo;
import com.velleno.p6slite.model.obsreturn.ObsCloudDeviceParam;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.utils.CountryUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsServerApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class ObsApi {

    /**
     * Written by getAdsInfo and getMsgAdsInfo just before each request. It holds a full URL when
     * the request goes through EasyHttp or MsgHttp, and only the bare path when it goes through
     * ObsHttp, so readers must handle both forms.
     */
    public static String currentUrl;

    /**
     * Registers a device for storage and reports its server-side device id. With a null callback
     * nothing is sent. A result counts as success only when the parsed code is 200 and the id is
     * non-empty; any other code goes to onFail with an empty message.
     */
    public static void getDeviceId(long erpId, String did, String mac, ObsDeviceIdCallback callback) {
        if (callback == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", erpId);
        params.put("did", did);
        params.put("mac", mac);
        // channelNum is sent only for devices known to FList; for unknown ones the key is left out
        // entirely rather than sent as 1.
        DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
        if (deviceInfo != null) {
            int intChannelNum = 1;
            // A channel string of "2" gives 2, while null or "abc" makes parseInt throw and the
            // value falls back to 1. The same parse-with-fallback pattern recurs in the methods
            // below.
            try {
                intChannelNum = Integer.parseInt(deviceInfo.getCloudStorageChannel());
            } catch (Exception ex) {
                intChannelNum = 1;
            }
            params.put("channelNum", intChannelNum);
        }

        ObsHttp.getInstance().get("/api/v1/storages/register", params, new EasyCallBack() {

            @Override
            public void onSuccess(String result) {
                OBS_DEVICEID obs_deviceid = ObsJsonParser.parseOBSDEVICEIDByGet(result);
                if (obs_deviceid.code == 200 && !TextUtils.isEmpty(obs_deviceid.deviceId)) {
                    callback.onResult(obs_deviceid.deviceId);
                } else {
                    callback.onFail(obs_deviceid.code, "");
                }
            }

            @Override
            public boolean onFail(int errorCode, String error) {
                callback.onFail(errorCode, error);
                return true;
            }
        });
    }


    /**
     * Queries order state for one channel of a device. The parsed code is passed to onResult
     * whatever its value, so the caller has to interpret it; only transport errors reach onFail.
     */
    public static void getBuyInfo(long erpId, String deviceId, int channel_index, ObsBuyCallback callback) {
        if (callback == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", erpId);
        params.put("deviceId", deviceId);
        params.put("channel", channel_index);
        ObsHttp.getInstance().get("/api/v1/order/app/query-device-channel", params, new EasyCallBack() {

            @Override
            public void onSuccess(String result) {
                OBS_CHANNEL_STATUS obs_channel_status = ObsJsonParser.parseOBSORDER(result);
                callback.onResult(obs_channel_status.code);
            }

            @Override
            public boolean onFail(int errorCode, String error) {
                callback.onFail(errorCode, error);
                return true;
            }
        });
    }

    /**
     * Fetches the storage and due flags for a device. A body that cannot be parsed gives
     * onFail(-1, ""). A parsed body whose data is null reports the server's own code and error
     * text.
     */
    public static void getDueInfo(String devId, ObsDueCallback callback) {
        if (callback == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", devId);
        ObsHttp.getInstance().get("/api/v3/device/combo-status", params, new EasyCallBack() {

            @Override
            public void onSuccess(String result) {
                BaseBean<ObsBuyInfo> obsBuyInfoBaseBean = EasyGson.fromJsonObject(result, ObsBuyInfo.class);
                if (obsBuyInfoBaseBean != null) {
                    ObsBuyInfo obsBuyInfo = obsBuyInfoBaseBean.getData();
                    if (obsBuyInfo != null) {
                        callback.onResult(obsBuyInfo.storeStatus, obsBuyInfo.dueStatus);
                    } else {
                        callback.onFail(obsBuyInfoBaseBean.getCode(), obsBuyInfoBaseBean.getError());
                    }
                } else {
                    callback.onFail(-1, "");
                }
            }

            @Override
            public boolean onFail(int errorCode, String error) {
                callback.onFail(errorCode, error);
                return true;
            }
        });
    }

    /**
     * Hits the same endpoint as getDueInfo but never reports an error. Transport failures,
     * unparseable bodies and missing data all become onResult(false, false). A null callback or
     * device returns without any callback.
     */
    public static void getComboStatus(DeviceInfo deviceInfo, ObsComboStatusCallback callback) {
        if (callback == null || deviceInfo == null) {
            return;
        }
        // A device without a deviceId is answered synchronously with (false, false) and no request
        // is made.
        if (TextUtils.isEmpty(deviceInfo.deviceId)) {
            callback.onResult(false, false);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceInfo.deviceId);
        // Unlike getDueInfo, this request passes an explicit timeout value of 3 to ObsHttp.
        ObsHttp.getInstance().getWithTimeout("/api/v3/device/combo-status", params, 3, new EasyCallBack() {

            @Override
            public void onSuccess(String result) {
                BaseBean<ObsBuyInfo> obsBuyInfoBaseBean = EasyGson.fromJsonObject(result, ObsBuyInfo.class);
                if (obsBuyInfoBaseBean != null) {
                    ObsBuyInfo obsBuyInfo = obsBuyInfoBaseBean.getData();
                    if (obsBuyInfo != null) {
                        callback.onResult(obsBuyInfo.storeStatus, obsBuyInfo.dueStatus);
                    } else {
                        callback.onResult(false, false);
                    }
                } else {
                    callback.onResult(false, false);
                }
            }

            @Override
            public boolean onFail(int errorCode, String error) {
                callback.onResult(false, false);
                return true;
            }
        });
    }

    /**
     * Asks which cloud offer applies to a device. The area mark comes from CountryUtils, and
     * deviceType and deviceVersion are added only when non-empty. The raw JSON is passed to the
     * callback unparsed.
     */
    public static void getCloudDevice(Context context, String did, String deviceType, ObsCloudDeviceCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        if (!TextUtils.isEmpty(deviceType)) {
            params.put("deviceType", deviceType);
        }
        params.put("areaMark", CountryUtils.getCountry(context));
        //设置通道
        DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
        if (deviceInfo != null) {
            int intChannelNum = 1;
            try {
                intChannelNum = Integer.parseInt(deviceInfo.getCloudStorageChannel());
            } catch (Exception ex) {
                intChannelNum = 1;
            }
            params.put("channelNum", intChannelNum);
            if (!TextUtils.isEmpty(deviceInfo.version)) {
                params.put("deviceVersion", deviceInfo.version);
            }
        }


        // onFail here logs the error and returns false, while getDeviceId, getBuyInfo and
        // getDueInfo return true; what that flag changes is decided inside EasyCallBack.
        ObsHttp.getInstance().get("/api/v3/device/query-cloud-device", params, new EasyCallBack() {

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
                ObsCloudDeviceCombo combo = EasyGson.fromJson(result, ObsCloudDeviceCombo.class);
            }

            @Override
            public boolean onFail(int errorCode, String error) {
                LogUtils.e("obs_", "getCloudDevice fail status:" + errorCode + " msg:" + error);
                callback.onFail(errorCode, error);
                return false;
            }
        });
    }


    /**
     * Same style of lookup as getCloudDevice, but only did is sent. The raw result is logged and
     * forwarded unchanged.
     */
    public static void getCloudDeviceAll(String did, ObsCloudDeviceCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);

        ObsHttp.getInstance().get("/api/v3/device/query-cloud-ipc", params, new EasyCallBack() {

            @Override
            public void onSuccess(String result) {
                LogUtils.e("obs_", "getCloudDeviceAll success result:" + result);
                callback.onSuccess(result);
            }

            @Override
            public boolean onFail(int errorCode, String error) {
                LogUtils.e("obs_", "getCloudDeviceAll fail status:" + errorCode + " msg:" + error);
                callback.onFail(errorCode, error);
                return false;
            }
        });
    }

    /**
     * Sends a single did under the plural key "dids". It goes through getCloudServer rather than
     * get, so the request is built by a different ObsHttp entry point than the other queries.
     */
    public static void getCloudDeviceTF(String did, ObsCloudDeviceCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("dids", did);

        ObsHttp.getInstance().getCloudServer("/api/v1/device/app/tf-status", params, new EasyCallBack() {

            @Override
            public void onSuccess(String result) {
                LogUtils.e("obs_", "getCloudDeviceTF success result:" + result);
                callback.onSuccess(result);
            }

            @Override
            public boolean onFail(int errorCode, String error) {
                LogUtils.e("obs_", "getCloudDeviceTF fail status:" + errorCode + " msg:" + error);
                callback.onFail(errorCode, error);
                return false;
            }
        });
    }

    /**
     * Batch request keyed by did with the server device id as value. Each map entry becomes one
     * DidDevId element of paramArray, in the map's iteration order.
     */
    public static void postCloudDeviceGuideAll(Context context, String lag, Map<String, String> didWitdevid, ObsCloudDeviceCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // Any language that does not contain "zh" is sent as is. A null, empty or Chinese value is
        // sent as "zh_CN": "en" stays "en", while "zh_TW" and "" both become "zh_CN".
        if (!TextUtils.isEmpty(lag) && !lag.contains("zh")) {
            params.put("lag", lag);
        } else {
            params.put("lag", "zh_CN");
        }
        List<ObsCloudDeviceParam.DidDevId> didMacs = new ArrayList<>();
        for (Map.Entry<String, String> entry : didWitdevid.entrySet()) {
            ObsCloudDeviceParam.DidDevId obsCloudDeviceParam = new ObsCloudDeviceParam.DidDevId();
            obsCloudDeviceParam.did = entry.getKey();
            obsCloudDeviceParam.deviceId = entry.getValue();
            DeviceInfo deviceInfo = FList.getInstance().getDevice(obsCloudDeviceParam.did);
            // For devices missing from FList, channelNum and deviceVersion keep whatever defaults
            // DidDevId gives them; no fallback of 1 is applied.
            if (deviceInfo != null) {
                int intChannelNum = 1;
                try {
                    intChannelNum = Integer.parseInt(deviceInfo.getCloudStorageChannel());
                } catch (Exception ex) {
                    intChannelNum = 1;
                }
                obsCloudDeviceParam.channelNum = intChannelNum;
                obsCloudDeviceParam.deviceVersion = deviceInfo.version;
            }
            didMacs.add(obsCloudDeviceParam);
        }
        params.put("paramArray", didMacs);
        params.put("areaMark", CountryUtils.getCountry(context));
        ObsHttp.getInstance().postJson("/api/v1/activit-home/index-guide", params, new EasyCallBack() {

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public boolean onFail(int errorCode, String error) {
                callback.onFail(errorCode, error);
                return false;
            }
        });
    }

    /**
     * Batch registration counterpart of getDeviceId. Each did and mac pair becomes one DidMac
     * element. channelNum is filled only for devices found in FList, and no version is sent.
     */
    public static void postCloudDeviceRegisterAll(Map<String, String> didWitthMac, ObsCloudDeviceCallback callback) {
        Map<String, Object> params = new HashMap<>();

        List<ObsCloudDeviceParam.DidMac> didMacs = new ArrayList<>();
        for (Map.Entry<String, String> entry : didWitthMac.entrySet()) {
            ObsCloudDeviceParam.DidMac obsCloudDeviceParam = new ObsCloudDeviceParam.DidMac();
            obsCloudDeviceParam.did = entry.getKey();
            obsCloudDeviceParam.mac = entry.getValue();
            DeviceInfo deviceInfo = FList.getInstance().getDevice(obsCloudDeviceParam.did);
            if (deviceInfo != null) {
                int intChannelNum = 1;
                try {
                    intChannelNum = Integer.parseInt(deviceInfo.getCloudStorageChannel());
                } catch (Exception ex) {
                    intChannelNum = 1;
                }
                obsCloudDeviceParam.channelNum = intChannelNum;
            }
            didMacs.add(obsCloudDeviceParam);
        }
        params.put("paramArray", didMacs);

        ObsHttp.getInstance().postJson("/api/v1/storages/batch-register", params, new EasyCallBack() {

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public boolean onFail(int errorCode, String error) {
                callback.onFail(errorCode, error);
                return false;
            }
        });
    }

    /**
     * Reads a status file from a separate root URL. When that root is empty, or the callback is
     * null, the method returns without calling back at all.
     */
    public static void getObsServerStatus(ObsServerStatusCallback callback) {
        if (callback == null || TextUtils.isEmpty(ObsServerApi.OBS_STATUS_ROOT)) {
            return;
        }
        String url = ObsServerApi.OBS_STATUS_ROOT + "/static/opt/main.json";
        // The URL is already absolute and no parameters are passed.
        ObsHttp.getInstance().get(url, null, new EasyCallBack() {

            @Override
            public void onSuccess(String result) {
                List<OBS_SERVER_STATUS> status = ObsJsonParser.parseOBSServer(result);
                // Any entry with status true marks an outage, even when its serverName matches
                // none of the three known names. Only the known names record a "start-end" window,
                // matched case-insensitively, and a later entry with the same name overwrites an
                // earlier one. For example, a single store-server entry with startTime S and
                // endTime E gives onFail("", "", "S-E").
                boolean obsErrorStatus = false;
                String sale_server_status = "";
                String indexes_server_status = "";
                String store_server_status = "";
                for (OBS_SERVER_STATUS obs_server_status : status) {
                    if (obs_server_status.status) {
                        obsErrorStatus = true;
                        String statusTime = obs_server_status.startTime + "-" + obs_server_status.endTime;
                        if ("sale-server".equalsIgnoreCase(obs_server_status.serverName)) {
                            sale_server_status = statusTime;
                        } else if ("indexes-server".equalsIgnoreCase(obs_server_status.serverName)) {
                            indexes_server_status = statusTime;
                        } else if ("store-server".equalsIgnoreCase(obs_server_status.serverName)) {
                            store_server_status = statusTime;
                        }
                    }
                }

                if (!obsErrorStatus) {
                    callback.onSuccess();
                } else {
                    callback.onFail(sale_server_status, indexes_server_status, store_server_status);
                }
            }

            @Override
            public boolean onFail(int errorCode, String error) {
                // Nulls, rather than the empty strings used for outages, let the caller tell a
                // failed request apart from a reported outage.
                callback.onFail(null, null, null);
                return true;
            }
        });
    }

    //获取广告
    public static void getAdsInfo(Context context, String devId, String versionNo, String productCode, String productAlias, String areaMark, EasyCallBack easyCallBack) {
        // Without a callback no request is made. productCode is sent under the key deviceId and
        // productAlias under deviceType, each only when non-empty.
        if (easyCallBack == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("did", devId);
        params.put("ability", versionNo);
        if (!TextUtils.isEmpty(productCode)) {
            params.put("deviceId", productCode);
        }
        if (!TextUtils.isEmpty(productAlias)) {
            // '#' is swapped for its percent-encoded form before being put in the map, so "A#1" is
            // sent as "A%231"; other characters are left as they are.
            if (productAlias.contains("#")) {
                productAlias = productAlias.replace("#", "%23");
            }
            params.put("deviceType", productAlias);
        }

        params.put("areaMark", CountryUtils.getCountry(context));
        //通道
        DeviceInfo deviceInfo = FList.getInstance().getDevice(devId);
        if (deviceInfo != null) {
            int intChannelNum = 1;
            try {
                intChannelNum = Integer.parseInt(deviceInfo.getCloudStorageChannel());
            } catch (Exception ex) {
                intChannelNum = 1;
            }
            params.put("channelNum", intChannelNum);
            if (!TextUtils.isEmpty(deviceInfo.version)) {
                params.put("deviceVersion", deviceInfo.version);
            }
        }

        // European, YL or American servers use a full sale URL through EasyHttp, which also
        // receives the context. All other servers send the bare path through ObsHttp. currentUrl
        // records whichever form was used.
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            currentUrl = ObsHttp.getObsSaleUrl("/api/v1/activit-home/get-device-activity-page");
            EasyHttp.getInstance().get(context, ObsHttp.getObsSaleUrl("/api/v1/activit-home/get-device-activity-page"), params, easyCallBack);
        } else {
            currentUrl = "/api/v1/activit-home/get-device-activity-page";
            ObsHttp.getInstance().get("/api/v1/activit-home/get-device-activity-page", params, easyCallBack);
        }
    }

    //获取消息广告
    public static void getMsgAdsInfo(Context context, String devId, EasyCallBack easyCallBack) {
        // Returns silently, with no callback, when the callback is null or the push root is empty.
        // Otherwise it sends did and area mark to the push sale URL through MsgHttp.
        if (easyCallBack == null) {
            return;
        }
        if (ObsHttp.isObsPushRootEmpty()) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("did", devId);
        params.put("areaMark", CountryUtils.getCountry(context));
        currentUrl = ObsHttp.getObsPushSaleUrl("/api/v2/activit-home/get-device-activity-page");
        MsgHttp.getInstance().get(context, ObsHttp.getObsPushSaleUrl("/api/v2/activit-home/get-device-activity-page"), params, easyCallBack);
    }

    /**
     * 消息广告已读
     */
    public static void adsHasShown(String did, long homeId, EasyCallBack easyCallBack) {
        // Marks a message ad as seen by posting the device did and the homeId of the ad.
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("homeId", homeId);
        ObsHttp.getInstance().postJson("/api/v1/activit-home/modify-home-tip-info", params, easyCallBack);
    }

    /**
     * The deviceId argument is sent under the key "did".
     */
    public static void displayStore(String deviceId, String deviceType, EasyCallBack callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("did", deviceId);
        params.put("deviceType", deviceType);
        ObsHttp.getInstance().postJson("/api/v1/deviceType/displayStore", params, callback);
    }


    /**
     * The stored token is cleared only in onSuccess; if the logout request fails, the token stays
     * saved.
     */
    public static void logout() {
        String url = ObsHttp.getObsUserUrl("/api/v1/userCenter/logout");
        ObsHttp.getInstance().postJson(url, null, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                //清空token
                ObsTokenSaveInterceptor.clearObsToken();
            }
        });
    }

    public static void obsClear(String did, int channel, EasyCallBack callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", did);
        // The delete request carries the did under the key deviceId and goes to the index server
        // URL as form data.
        String url = ObsHttp.getObsIndexUrl("/api/v1/clear/device-index");
        ObsHttp.getInstance().deleteForm(url, params, callback);
    }

    //region OBS回放
    public static void obsGetRecordInfoByDay(String startTime, String endTime, String mDID, String obsChannel, String alarm, long userID, ObsRetListener listener) {
        // An alarm filter of "0" is sent as "all"; any other value is passed unchanged. The
        // listener is wrapped so that the token is saved before results arrive.
        if ("0".equals(alarm)) {
            alarm = "all";
        }
        DevicesManage.getInstance().obsGetRecordInfoByDay(startTime, endTime, mDID, obsChannel, alarm, userID, getObsRetListener(listener));
    }

    /**
     * This overload relays raw OkHttp responses instead of parsed records. Its wrapper only guards
     * against a null callback and does not save the token, unlike the ObsRetListener path.
     */
    public static void obsGetRecordInfoByDay(String startTime, String endTime, String mDID, String obsChannel, String alarm, long userID, ObsNetCallback obsNetCallback) {
        if ("0".equals(alarm)) {
            alarm = "all";
        }
        DevicesManage.getInstance().obsGetRecordInfoByDay(startTime, endTime, mDID, obsChannel, alarm, userID, new ObsNetCallback() {
            @Override
            public void onFail(int errorCode) {
                if (obsNetCallback != null) {
                    obsNetCallback.onFail(errorCode);
                }
            }

            @Override
            public void onSuccess(Response okHttpResponse) {
                if (obsNetCallback != null) {
                    obsNetCallback.onSuccess(okHttpResponse);
                }
            }
        });
    }

    /**
     * Same as obsGetRecordInfoByDay with an extra type filter passed through unchanged.
     */
    public static void obsGetRecordInfoByDayWithType(String startTime, String endTime, String mDID, String obsChannel, String type, String alarm, long userID, ObsRetListener listener) {
        if ("0".equals(alarm)) {
            alarm = "all";
        }
        DevicesManage.getInstance().obsGetRecordInfoByDayWithType(startTime, endTime, mDID, obsChannel, type, alarm, userID, getObsRetListener(listener));
    }

    /**
     * Only alarmType is changed from "0" to "all"; alarm_all is passed as given.
     */
    public static void obsGetRecordInfoByMonth(String year_month, String timezoneID, String mDID, String obsChannel, String alarm_all, String alarmType, ObsRetListener listener) {
        if ("0".equals(alarmType)) {
            alarmType = "all";
        }
        DevicesManage.getInstance().obsGetRecordInfoByMonth(year_month, timezoneID, mDID, obsChannel, alarm_all, alarmType, getObsRetListener(listener));
    }

    /**
     * Requests an I-frame at startTime, passing both a date timezone and a record timezone.
     * alarmType "0" becomes "all".
     */
    public static void obsGetIFrameByTime(String mDID, String recordChannel, String alarmType, String startTime, String dateTimezoneID, String recordTimezoneID, long userID, ObsRetListener listener) {
        if ("0".equals(alarmType)) {
            alarmType = "all";
        }
        DevicesManage.getInstance().obsGetIFrameByTime(mDID, recordChannel, alarmType, startTime, dateTimezoneID, recordTimezoneID, userID, getObsRetListener(listener));
    }

    /**
     * Every one of the three callbacks first saves ObsOkhttpManager.token, read at the moment the
     * result arrives, and then forwards to the listener if it is non-null. A null listener still
     * causes the token to be saved.
     */
    public static ObsRetListener getObsRetListener(ObsRetListener listener) {
        ObsRetListener obsRetListener = new ObsRetListener() {
            @Override
            public void retObsRecordList(List<RecordListVO> list) { //OBS回放--返回查询到的list结果；
                ObsTokenSaveInterceptor.saveObsToken(ObsOkhttpManager.token);
                if (listener != null) {
                    listener.retObsRecordList(list);
                }
            }

            @Override
            public void retObsFile(OBS_FILE obs_file) {  //OBS文件播放
                ObsTokenSaveInterceptor.saveObsToken(ObsOkhttpManager.token);
                if (listener != null) {
                    listener.retObsFile(obs_file);
                }
            }

            @Override
            public void getInfoByMonth(String strResult) { //OBS回放--返回查询的月的天列表
                ObsTokenSaveInterceptor.saveObsToken(ObsOkhttpManager.token);
                if (listener != null) {
                    listener.getInfoByMonth(strResult);
                }
            }
        };
        return obsRetListener;
    }

    //endregion
}
