/*
 * Static helpers that look up and register SIM data-flow information for a device, each reporting
 * through a P6SFlowCallback or a CommonSimInfoCallback. The flow-server calls build their URL from
 * the shared HOST, so setUrl4g must run before bind or getCardInfo. The international lookups and
 * the support checks fetch fixed JSON files named by ICCID, IMEI, or did plus card id. The two
 * support checks resolve a numeric user id and read a per-device file. When that fetch fails, or
 * the file's owner is blank or different, they hand off to bindForeign or bindForeignByImei, whose
 * result then completes the callback. Cloud calls pick a /cloud or /feign route from the ErpCustom
 * server checks.
 */
package com.velleno.p6slite.http.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.sim.SimUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.P6SFlowInfo;
import com.velleno.p6slite.model.P6SFlowSupportedImeiInfo;
import com.velleno.p6slite.model.P6SFlowSupportedInfo;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

public class P6SFlowHttp {
    /**
     * Base address read by getUrl; it stays empty until setUrl4g assigns it, so URLs built earlier
     * start directly with PATH_BASE.
     */
    public static String HOST = "";
    private static String PATH_BASE = "/flow-server/api/v1/app";
    private static String PATH_BIND = "/bind";
    private static String PATH_CARD_INFO = "/query";
    private static String PATH_IMEI_CARD_INFO = "/card-residual-flow";

    /**
     * Compared with BaseBean.getCode() to accept a response; CODE_DATA_ERROR is the status this
     * class gives callbacks for parse or content failures it detects itself.
     */
    public static int CODE_SUCCESS = 200;
    public static int CODE_DATA_ERROR =201;
    public static int CODE_NOT_EXIST = 1103;
    private  static int CODE_NO_SUPPLIER = 1001;
    public static int CODE_NOT_ALLOW_OTHER_CARD = 1111;

    /**
     * 必须初始化
     */
    public static  void setUrl4g(String url){
        HOST = url;
    }

    /**
     * IPC绑定ICCID
     */
    public static void bind(String did, String iccid, String account, EasyCallBack callBack) {
        // The account argument is sent under the key userId; the map goes as a JSON body to the
        // flow-server bind path and the given callback receives the raw outcome.
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("iccid", iccid);
        params.put("userId", account);
        String url = getUrl(PATH_BIND);
        ObsHttp.getInstance().postJson(url, params, callBack);
    }

    /**
     * Does nothing without a callback. A parsed response with code 200 and data reports address
     * and supplierSign; code 200 with null data reports two empty strings and null info, which
     * callers must tell apart from a real result; any other code or an unparsable body reports
     * CODE_DATA_ERROR.
     */
    public static void getCardInfo(String key, P6SFlowCallback callback){
        if(callback == null){
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        String url = getUrl(PATH_CARD_INFO);
        ObsHttp.getInstance().get(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String rawData) {
                LogUtils.e("P6SFlowHttp", "getCardInfo: " + rawData);
                BaseBean<P6SFlowInfo> baseBean = EasyGson.fromJsonObject(rawData, P6SFlowInfo.class);
                if (baseBean == null) {
                    callback.onFail(CODE_DATA_ERROR, "数据解析失败");
                    return ;
                }
                if(baseBean.getCode() == CODE_SUCCESS){
                    if(baseBean.getData() != null){
                        P6SFlowInfo flowInfo = baseBean.getData();
                        callback.onSuccess(flowInfo.address, flowInfo.supplierSign, flowInfo);
                    }else{
                        callback.onSuccess("", "", null);
                    }
                }else{
                    callback.onFail(CODE_DATA_ERROR, "数据异常");
                }
            }

            @Override
            public boolean onFail(int errorCode, String msg) {
                // Transport errors reach the caller with their own code before the default
                // EasyCallBack handling runs.
                callback.onFail(errorCode, msg);
                return super.onFail(errorCode, msg);
            }
        });
    }

    /**
     * Reads a static JSON file keyed by the ICCID and parses it straight into P6SFlowInfo, with no
     * BaseBean wrapper; an empty body or a failed parse reports CODE_DATA_ERROR.
     */
    public static void getInternationalCardInfo(String key, P6SFlowCallback callback){
        if(callback == null){
            return;
        }
        String url = "https://cdn.vendor.example/flow-server/iccidFeature/" + key + ".json";
        ObsHttp.getInstance().get(url, null, new EasyCallBack() {
            @Override
            public void onSuccess(String rawData) {
                LogUtils.e("P6SFlowHttp", "getCardInfo: " + rawData);
                if(!TextUtils.isEmpty(rawData)){
                    P6SFlowInfo flowInfo = EasyGson.fromJson(rawData, P6SFlowInfo.class);
                    if (flowInfo == null) {
                        callback.onFail(CODE_DATA_ERROR, "数据解析失败");
                        return ;
                    }
                    callback.onSuccess(flowInfo.address, flowInfo.supplierSign, flowInfo);
                }else{
                    callback.onFail(CODE_DATA_ERROR, "数据异常");
                }
            }

            @Override
            public boolean onFail(int errorCode, String msg) {
                callback.onFail(errorCode, msg);
                return super.onFail(errorCode, msg);
            }
        });
    }

    public static void getInternationalCardInfoByImei(String imei, P6SFlowCallback callback){
        if(callback == null){
            return;
        }

        // Only the text before the first comma names the file, so imei "111,222" fetches 111.json.
        String url = "https://cdn.vendor.example/flow-server/imeiFeature/" + imei.split(",")[0] + ".json";
        ObsHttp.getInstance().get(url, null, new EasyCallBack() {
            @Override
            public void onSuccess(String rawData) {
                LogUtils.e("P6SFlowHttp", "getCardInfo: " + rawData);
                if(!TextUtils.isEmpty(rawData)){
                    P6SFlowInfo flowInfo = EasyGson.fromJson(rawData, P6SFlowInfo.class);
                    if (flowInfo == null) {
                        callback.onFail(CODE_DATA_ERROR, "数据解析失败");
                        return ;
                    }
                    callback.onSuccess(flowInfo.address, flowInfo.supplierSign, flowInfo);
                }else{
                    callback.onFail(CODE_DATA_ERROR, "数据异常");
                }
            }

            @Override
            public boolean onFail(int errorCode, String msg) {
                callback.onFail(errorCode, msg);
                return super.onFail(errorCode, msg);
            }
        });
    }

    /**
     * Compares the owner recorded for this device and card pair with the resolved user id. The url
     * and supplierSign arguments are not sent; they are echoed back to the callback on each
     * success path.
     */
    public static void getDeviceSupportedCardInfo(String url, String supplierSign, Context context, String did, String iccid, P6SFlowCallback callback){
        if(callback == null){
            return;
        }

        String getUrl = "https://cdn.vendor.example/flow-server/did-iccid-site/" + did + "_" + iccid + ".json";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String account = sharedPreferences.getString("username", "");
        // The device is looked up in FList by did; its hostUserId sets the user id here, and its
        // host later sets the bind account.
        DeviceInfo info = FList.getInstance().getDevice(did);
        // Declared final and assigned once in each branch so the anonymous callback below can
        // capture it.
        final long userId;
        // A non-empty hostUserId is parsed, so "4711" gives 4711 while "abc" leaves 0. Otherwise
        // the id saved under the username plus "_userId" is used, defaulting to -1.
        if(!TextUtils.isEmpty(info.hostUserId)){
            long id = 0;
            try {
             id = Long.parseLong(info.hostUserId);
            }catch (Exception e){

            }
            userId = id;
        }else{
            userId = sharedPreferences.getLong(account + "_userId", -1);
        }

        ObsHttp.getInstance().get(getUrl, null, new EasyCallBack() {
            @Override
            public void onSuccess(String rawData) {
                LogUtils.e("P6SFlowHttp", "getCardInfo: " + rawData);
                if(!TextUtils.isEmpty(rawData)){
                    P6SFlowSupportedInfo flowInfo = EasyGson.fromJson(rawData, P6SFlowSupportedInfo.class);
                    if (flowInfo == null) {
                        callback.onFail(CODE_DATA_ERROR, "数据解析失败");
                        return ;
                    }
                    if(flowInfo.matching){
                        // The file's iccidUserId is compared as text with the resolved id, so
                        // userId -1 matches only "-1". A blank or different owner triggers a bind;
                        // an equal one completes at once with null info.
                        if(TextUtils.isEmpty(flowInfo.iccidUserId) || !flowInfo.iccidUserId.equals(""+userId)){
                            bindForeign(url, supplierSign, context, did, iccid, userId, info, callback);
                        }else{
                            callback.onSuccess(url, supplierSign, null);
                        }
                    }else{
                        // A file whose matching flag is false is reported as a failure, and no
                        // bind is attempted.
                        callback.onFail(CODE_DATA_ERROR, "数据异常");
                    }
                }else{
                    callback.onFail(CODE_DATA_ERROR, "数据异常");
                }
            }

            @Override
            public boolean onFail(int errorCode, String msg) {
                // Any failed fetch leads to a bind attempt rather than a failure report, so the
                // caller hears only the bind outcome.
                bindForeign(url, supplierSign, context, did, iccid, userId, info, callback);
                return true;
            }
        });
    }

    /**
     * IMEI form of the check above, with the file named by did and the first comma-separated IMEI.
     * When the callback is null or FList has no such device, nothing is requested and the callback
     * is never invoked.
     */
    public static void getDeviceSupportedCardInfoByImei(String url, String supplierSign, Context context, String did, String imei, P6SFlowCallback callback){
        if(callback != null){
            String getUrl = "https://cdn.vendor.example/flow-server/did-imei-site/" + did + "_" + imei.split(",")[0] + ".json";
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String account = sharedPreferences.getString("username", "");
            DeviceInfo info = FList.getInstance().getDevice(did);
            if(info != null){
                final long userId;
                if(!TextUtils.isEmpty(info.hostUserId)){
                    long id = 0;
                    try {
                        id = Long.parseLong(info.hostUserId);
                    }catch (Exception e){

                    }
                    userId = id;
                }else{
                    userId = sharedPreferences.getLong(account + "_userId", -1);
                }

                ObsHttp.getInstance().get(getUrl, null, new EasyCallBack() {
                    @Override
                    public void onSuccess(String rawData) {
                        LogUtils.e("P6SFlowHttp", "getCardInfo: " + rawData);
                        if(!TextUtils.isEmpty(rawData)){
                            P6SFlowSupportedImeiInfo flowInfo = EasyGson.fromJson(rawData, P6SFlowSupportedImeiInfo.class);
                            if (flowInfo == null) {
                                callback.onFail(CODE_DATA_ERROR, "数据解析失败");
                                return ;
                            }
                            if(flowInfo.matching){
                                // Same ownership test as the ICCID path, applied to imeiUserId.
                                if(TextUtils.isEmpty(flowInfo.imeiUserId) || !flowInfo.imeiUserId.equals(""+userId)){
                                    bindForeignByImei(url, supplierSign, context, did, imei, userId, info, callback);
                                }else{
                                    callback.onSuccess(url, supplierSign, null);
                                }
                            }else{
                                callback.onFail(CODE_DATA_ERROR, "数据异常");
                            }
                        }else{
                            callback.onFail(CODE_DATA_ERROR, "数据异常");
                        }
                    }

                    @Override
                    public boolean onFail(int errorCode, String msg) {
                        bindForeignByImei(url, supplierSign, context, did, imei, userId, info, callback);
                        return true;
                    }
                });
            }

        }
    }

    /**
     * Registers the card under the resolved user id and current country. On success it reports the
     * original url and supplierSign with null info; any failure reports CODE_DATA_ERROR and drops
     * the server's own code.
     */
    private static void bindForeign(String url, String supplierSign, Context context, String did,
        String iccid, long userId, DeviceInfo info, P6SFlowCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("iccid", iccid);
        params.put("userId", userId);
        CountryBean bean = SharedPreferenceUtil.getCurCountry(MyApplication.app);
        params.put("country", bean.getCountryCode());
        // The account is the device host unless that is empty or the literal text "null"; in those
        // cases the logged-in account from UserUtil is used.
        params.put("account", info != null && !TextUtils.isEmpty(info.host) && !"null".equals(info.host) ? info.host : UserUtil.getAccount(context));
        String bindUrl = HttpConst.getUrl("/cloud/bind-foreign");

        // The /feign route replaces /cloud when either server check is true; both are resolved by
        // HttpConst, not by HOST.
        if(ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()){
            bindUrl = HttpConst.getUrl("/feign/bind-foreign");
        }
        EasyHttp.getInstance().postJson(context, bindUrl, params, new EasyCallBack() {
            @Override
            public void onSuccess(String rawData) {
                callback.onSuccess(url, supplierSign, null);
            }

            @Override
            public boolean onFail(int errorCode, String msg) {
                callback.onFail(CODE_DATA_ERROR, "数据异常");
                return true;
            }
        });
    }

    /**
     * Works like bindForeign, but sends the full imei string, commas included, to the imei bind
     * route.
     */
    private static void bindForeignByImei(String url, String supplierSign, Context context, String did,
                                     String imei, long userId, DeviceInfo info, P6SFlowCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("imei", imei);
        params.put("userId", userId);
        CountryBean bean = SharedPreferenceUtil.getCurCountry(MyApplication.app);
        params.put("country", bean.getCountryCode());
        params.put("account", info != null && !TextUtils.isEmpty(info.host) && !"null".equals(info.host) ? info.host : UserUtil.getAccount(context));
        String bindUrl = HttpConst.getUrl("/cloud/bind-foreign-imei");

        if(ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()){
            bindUrl = HttpConst.getUrl("/feign/bind-foreign-imei");
        }
        EasyHttp.getInstance().postJson(context, bindUrl, params, new EasyCallBack() {
            @Override
            public void onSuccess(String rawData) {
                callback.onSuccess(url, supplierSign, null);
            }

            @Override
            public boolean onFail(int errorCode, String msg) {
                callback.onFail(CODE_DATA_ERROR, "数据异常");
                return true;
            }
        });
    }

    /**
     * Fetches residual flow for an IMEI card from the cloud service; the ICCID it sends is derived
     * from the imei by SimUtils.
     */
    public static void getImeiCardDetailInfo(String imei, String supplierSign, String did, CommonSimHttp.CommonSimInfoCallback callback){
        if(callback == null){
            return;
        }
        String iccId = SimUtils.getIccid(imei);
        Map<String, Object> params = new HashMap<>();
        params.put("iccId", iccId);
        params.put("supplierSign", supplierSign);
        String account = SharedPreferenceUtil.getAccount(MyApplication.app);
        String country;
        DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
        // A guest device with its own countryCode wins. Otherwise the country saved for this
        // account is used, then the current country setting, and "CN" only when that setting is
        // null. countryCode is left out only when the chosen value is null.
        if(deviceInfo != null && DeviceUtils.isGuest(deviceInfo.attr3) && !TextUtils.isEmpty(deviceInfo.countryCode)){
            country = deviceInfo.countryCode;
        }else{
            country = SharedPreferenceUtil.getString(MyApplication.app, account + "_country");
            if(TextUtils.isEmpty(country)){
                CountryBean bean = SharedPreferenceUtil.getCurCountry(MyApplication.app);
                country = bean != null ? bean.getCountryCode() : "CN";
            }
        }
        if(country != null){
            params.put("countryCode", country);
        }

        params.put("did", did);
        String url = HttpConst.getUrl("/cloud" + PATH_IMEI_CARD_INFO);
        if(ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()){
            url = HttpConst.getUrl("/feign" + PATH_IMEI_CARD_INFO);
        }
        EasyHttp.getInstance().getWithRawCallback(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String rawData) {
                LogUtils.e("P6SFlowHttp", "getCardDetailInfo: " + rawData);
                BaseBean<CommonSimInfo> baseBean = EasyGson.fromJsonObject(rawData, CommonSimInfo.class);
                // Only a code-200 response with data reaches onSuccess; anything else, an
                // unparsable body included, reports -1 with a null message.
                if(baseBean != null && baseBean.getCode() == CODE_SUCCESS && baseBean.getData() != null){
                    CommonSimInfo cardInfo = baseBean.getData();
                    callback.onSuccess(cardInfo);
                }else{
                    callback.onFail(-1, null);
                }
            }

            @Override
            public boolean onFail(int errorCode, String msg) {
                callback.onFail(errorCode, msg);
                return true;
            }

        });
    }

    /**
     * Joins HOST, PATH_BASE and the path, so HOST "H" with PATH_BIND gives
     * "H/flow-server/api/v1/app/bind".
     */
    public static String getUrl(String path) {
        return HOST + PATH_BASE + path;
    }

    /**
     * url and supplier carry the address and supplierSign of a lookup. info is null on the
     * support-check and bind paths, and for a code-200 card query with no data.
     */
    public interface P6SFlowCallback{
        void onSuccess(String url, String supplier, P6SFlowInfo info);
        void onFail(int status, String msg);
    }

}
