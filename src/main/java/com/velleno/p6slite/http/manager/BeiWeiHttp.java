/*
 * Builds requests to a card-information service. Static helpers assemble web-page URLs with query
 * parameters, send GET requests to paths under HOST for card info, ordering and per-device config,
 * and send one signed JSON POST to a fixed address. Card-info lookups by did and iccid go through
 * a ten-minute in-memory cache keyed "did_iccid" and a pending-request map, so callers asking for
 * the same key at once share one network call and are all notified when it returns. init must run
 * before any HOST-based call, since HOST starts empty. Results come back through the three
 * callback interfaces declared near the end.
 */
package com.velleno.p6slite.http.manager;

import android.content.Context;
import android.text.TextUtils;

import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.model.BeiWeiConfigInfo;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.P6SFlowInfo;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MD5Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;

/**
 * des:北微接口
 */
public class BeiWeiHttp {
    /**
     * Base address for every path-based call here, and CommonSimHttp also reads it. It stays empty
     * until init picks the test or production address.
     */
    public static String HOST = "";
    /**
     * Success value of respStatus.code inside the response data. It is separate from the outer
     * wrapper code 200, which is checked first.
     */
    public static final String CODE_SUCCESS = "0000";
    /**
     * getCardInfoWithAppId treats this code like success: the data is cached and reported with
     * success true.
     */
    public static final String CODE_TOO_MANY_TIMES = "1005";
    /**
     * Type passed to BeiWeiConfigCallback when getCardConfig recognises one specific appId; every
     * other case passes type 0.
     */
    public static final int TYPE_SEN_YI_YANG = 1;
    /**
     * Credentials read only by getHeaders and getSign for the signed POST in getCardInfo2; init
     * overwrites them.
     */
    private static String APP_ID = "YOUR_APP_ID";
    private static String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * 10 * 60 * 1000 = 600000 ms, so an entry stored at time t is served until t + 599999.
     */
    private static final long CACHE_VALID_DURATION = 10 * 60 * 1000;
    /**
     * Card-info results keyed "did_iccid". They are written only on the success or too-many-times
     * code. Expired entries stay here until overwritten or removed by clearCache.
     */
    private static final ConcurrentHashMap<String, CacheData> sCacheMap = new ConcurrentHashMap<>();
    /**
     * Callbacks waiting on an in-flight card-info request, per cacheKey. A present key means a
     * request is running; the notify methods remove it when the request ends.
     */
    private static final ConcurrentHashMap<String, List<BeiWeiCallback>> sPendingRequests = new ConcurrentHashMap<>();

    /**
     * Chooses the test or production HOST and credentials. Call it before any request; later calls
     * simply overwrite the statics.
     */
    public static void init(boolean isTest) {
        if (isTest) {
            HOST = "https://api-test.example:8860";
            APP_ID = "YOUR_APP_ID";
            APP_SECRET = "YOUR_APP_SECRET";

        } else {
            HOST = "https://api.example:8090";
            APP_ID = "YOUR_APP_ID";
            APP_SECRET = "YOUR_APP_SECRET";
        }
    }

    /**
     * Host and path joined to form the web-page URLs returned by the three get*IndexUrl methods.
     */
    private static String INDEX_HOST = "https://ssc.combmobile.com";
    private static String PATH_INDEX = "/h5/website/page";
    private static String PATH_CARD_INFO = "/query/toc/cardInfo";
    private static String PATH_FENG_CHAO_CARD = "/p6s/api/mgr/lite/v1/safe/fengchao-card";

    /**
     * 企业id
     */
    private static String ENTERPRISE_ID_AN_FANG = "YOUR_SECURITY_ENTERPRISE_ID";
    private static String ENTERPRISE_ID_YUN_RUI = "YOUR_SECURITY_ENTERPRISE_ID";
    private static String ENTERPRISE_ID = "YOUR_4G_ENTERPRISE_ID";

    /**
     * 获取4g网络配置页面
     * @param context Context
     * @return url
     */
    public static String get4GIndexUrl(Context context, String iccid, String account) {
        // These parameters are encoded by EasyRequest.getUrl onto INDEX_HOST + PATH_INDEX; context
        // is not read. page is 5 here and in getAnFangIndexUrl, and 0 in getYunRuiIndexUrl.
        Map<String, Object> params = new HashMap<>();
        params.put("enterpriseId", ENTERPRISE_ID);
        params.put("iccid", iccid);
        params.put("page", 5);
        params.put("userId", account);
        return EasyRequest.getUrl(INDEX_HOST + PATH_INDEX, params);
    }

    /**
     * 云睿
     * @param iccid iccid
     * @return url
     */
    public static String getYunRuiIndexUrl(String iccid, String account) {
        // Same parameters as get4GIndexUrl but with its own enterprise id and page 0.
        Map<String, Object> params = new HashMap<>();
        params.put("enterpriseId", ENTERPRISE_ID_YUN_RUI);
        params.put("iccid", iccid);
        params.put("page", 0);
        params.put("userId", account);
        return EasyRequest.getUrl(INDEX_HOST + PATH_INDEX, params);
    }

    /**
     * 安防联网
     * @return url
     */
    public static String getAnFangIndexUrl(String iccid, String account) {
        // Same parameters as get4GIndexUrl except the enterprise id.
        Map<String, Object> params = new HashMap<>();
        params.put("enterpriseId", ENTERPRISE_ID_AN_FANG);
        params.put("iccid", iccid);
        params.put("page", 5);
        params.put("userId", account);
        return EasyRequest.getUrl(INDEX_HOST + PATH_INDEX, params);
    }

    /**
     * 通过did，iccID获取卡信息
     */
    public static void getCardInfoWithAppId(String did, String iccid, P6SFlowInfo info, BeiWeiCallback beiWeiCallback) {
        // Without a callback no request is made, since nothing could receive the result.
        if (beiWeiCallback == null) {
            return;
        }
        // An empty or null iccid is reported as onSuccess(false, null) without touching the cache
        // or the network.
        if (TextUtils.isEmpty(iccid)) {
            beiWeiCallback.onSuccess(false, null);
            return;
        }
        // The key joins did and iccid: did "A1" with iccid "8986" gives "A1_8986", and a null did
        // gives "null_8986".
        String cacheKey = did + "_" + iccid;
        CacheData cache = sCacheMap.get(cacheKey);
        // A fresh cached entry answers synchronously on the caller's thread. Expired entries fall
        // through to a new request.
        if (cache != null && cache.isValid()) {
            LogUtils.d("BeiWeiHttp", "getCardInfoWithAppId: 使用缓存数据, did=" + did);
            beiWeiCallback.onSuccess(true, cache.data);
            return;
        }
        // The lock makes the check-then-insert on sPendingRequests atomic. Only the first caller
        // for a key starts a request; later callers join its list and return.
        synchronized (BeiWeiHttp.class) {
            List<BeiWeiCallback> callbacks = sPendingRequests.get(cacheKey);
            if (callbacks != null) {
                LogUtils.d("BeiWeiHttp", "getCardInfoWithAppId: 请求进行中，加入等待队列, did=" + did);
                callbacks.add(beiWeiCallback);
                return;
            } else {
                callbacks = new ArrayList<>();
                callbacks.add(beiWeiCallback);
                sPendingRequests.put(cacheKey, callbacks);
            }
        }
        // Runs outside the lock and is reached only by the caller that created the pending list.
        performNetworkRequest(did, iccid, info, cacheKey);
    }

    /**
     * Sends the GET for one cacheKey. appId and secretKey are added only when non-empty, so a null
     * info sends just cardId, cardType 0 and did.
     */
    private static void performNetworkRequest(String did, String iccid, P6SFlowInfo info, String cacheKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("cardId", iccid);
        params.put("cardType", 0);
        params.put("did", did);
        if (info != null) {
            if (!TextUtils.isEmpty(info.appId)) {
                params.put("appId", info.appId);
            }
            if (!TextUtils.isEmpty(info.secretKey)) {
                params.put("secretKey", info.secretKey);
            }
        }
        String url = HOST + "/ZowellERP/fengchao/card-info";
        EasyHttp.getInstance().getWithRawCallback(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("BeiWeiHttp", "getCardInfoWithAppId result: " + result);
                // Data counts only if the wrapper code is 200 and respStatus is present; otherwise
                // waiters get success false with null data.
                BaseBean<BeiWeiInfo> baseBean = EasyGson.fromJsonObject(result, BeiWeiInfo.class);
                boolean success = false;
                BeiWeiInfo resultData = null;
                if (baseBean != null && baseBean.getCode() == 200
                        && baseBean.getData() != null && baseBean.getData().respStatus != null) {
                    resultData = baseBean.getData();
                    String code = baseBean.getData().respStatus.code;
                    // Other respStatus codes report success false but still pass the parsed data,
                    // and they are not cached.
                    if (TextUtils.equals(CODE_SUCCESS, code) || TextUtils.equals(CODE_TOO_MANY_TIMES, code)) {
                        success = true;
                        // Stored before notifyAllCallbacks removes the pending entry, so a caller
                        // arriving in between is served from the cache instead of starting a
                        // second request.
                        sCacheMap.put(cacheKey, new CacheData(resultData, System.currentTimeMillis()));
                    }
                }
                // Every waiting caller receives the same outcome and the same data object.
                notifyAllCallbacks(cacheKey, success, resultData);
            }

            @Override
            public boolean onFail(int status, String msg) {
                LogUtils.e("BeiWeiHttp", "getCardInfoWithAppId onFail: status=" + status + ", msg=" + msg);
                // Transport failures reach each waiter's onFail. Nothing is cached, so the next
                // call sends a new request.
                notifyAllCallbacksOnFail(cacheKey, status, msg);
                return true;
            }
        });
    }

    private static void notifyAllCallbacks(String cacheKey, boolean success, BeiWeiInfo data) {
        // remove takes the list and clears the in-flight marker in one step. Any call after this
        // starts a new request or hits the cache.
        List<BeiWeiCallback> callbacks = sPendingRequests.remove(cacheKey);
        if (callbacks != null) {
            for (BeiWeiCallback callback : callbacks) {
                if (callback != null) {
                    callback.onSuccess(success, data);
                }
            }
        }
    }

    private static void notifyAllCallbacksOnFail(String cacheKey, int status, String msg) {
        // Same removal and fan-out as notifyAllCallbacks, but for transport failures.
        List<BeiWeiCallback> callbacks = sPendingRequests.remove(cacheKey);
        if (callbacks != null) {
            for (BeiWeiCallback callback : callbacks) {
                if (callback != null) {
                    callback.onFail(status, msg);
                }
            }
        }
    }

    /**
     * 清除所有缓存
     */
    public static void clearCache() {
        // Drops all cached card info. Requests already in flight still complete and may store new
        // entries.
        sCacheMap.clear();
    }

    /**
     * 清除指定设备的缓存
     */
    public static void clearCache(String did, String iccid) {
        // The key must be built exactly as in getCardInfoWithAppId to match the same entry.
        String cacheKey = did + "_" + iccid;
        sCacheMap.remove(cacheKey);
    }

    private static class CacheData {
        final BeiWeiInfo data;
        final long timestamp;

        CacheData(BeiWeiInfo data, long timestamp) {
            this.data = data;
            this.timestamp = timestamp;
        }

        /**
         * Compares elapsed wall-clock time: an entry stored at 1000 ms is valid up to 600999 ms
         * and expired from 601000 ms.
         */
        boolean isValid() {
            return (System.currentTimeMillis() - timestamp) < CACHE_VALID_DURATION;
        }
    }

    /**
     * 立即使用
     *
     * @param did String
     */
    public static void freeOrder(String did, String iccid, String priceId, FreeCallback freeCallback) {
        // A null callback means no request is sent.
        if (freeCallback == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("cardId", iccid);
        params.put("cardType", 0);
        params.put("priceId", priceId);
        params.put("did", did);
        String url = HOST + "/ZowellERP/fengchao/no-password-order";
        EasyHttp.getInstance().getWithRawCallback(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("rzk", "result: " + result);
                BaseBean<BeiWeiInfo> baseBean = EasyGson.fromJsonObject(result, BeiWeiInfo.class);
                // Only the success code counts here. Unlike the card-info lookup, the
                // too-many-times code goes to onFail.
                if (baseBean != null && baseBean.getCode() == 200
                        && baseBean.getData() != null
                        && baseBean.getData().respStatus != null
                        && TextUtils.equals(CODE_SUCCESS, baseBean.getData().respStatus.code)) {
                    //成功
                    freeCallback.onSuccess();
                } else {
                    // Parse or code failures use status -1 and an empty message; transport
                    // failures pass through their own status in onFail below.
                    freeCallback.onFail(-1, "");
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                freeCallback.onFail(status, msg);
                return true;
            }
        });
    }

    /**
     * ICCID获取卡信息
     *
     * @param iccid iccid
     */
    public static void getCardInfo2(String iccid, BeiWeiCallback baseCallback) {
        // A null callback means no request is sent.
        if (baseCallback == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // seqId is the current time in milliseconds.
        params.put("seqId", System.currentTimeMillis());
        params.put("cardId", iccid);
        params.put("cardType", 0);
        // This is a signed JSON POST to a fixed address, not under HOST, carrying the headers from
        // getHeaders.
        post("https://ntf-oc.hb-vpc-prod.bwae.org/open-api/query/toc/cardInfo", getHeaders(), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("rzk", "result: " + result);
                // This response is parsed directly as BeiWeiInfo, without the BaseBean wrapper
                // used by the GET calls.
                BeiWeiInfo baseBean = EasyGson.fromJson(result, BeiWeiInfo.class);
                if (baseBean != null && baseBean.respStatus != null
                        && TextUtils.equals(baseBean.respStatus.code, CODE_SUCCESS)) {
                    //成功
                    baseCallback.onSuccess(true, baseBean);
                } else {
                    // A non-success result still hands back the parsed object, which may be null.
                    baseCallback.onSuccess(false, baseBean);
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                // Transport failures are reported as onSuccess(false, null); the callback's onFail
                // is not called by this method.
                baseCallback.onSuccess(false, null);
                return true;
            }
        });
    }

    /**
     * 获取后台配置的secreKey和appId
     */
    public static void getCardConfig(String did, BeiWeiConfigCallback callback) {
        if (callback == null) {
            return;
        }
        // An empty did reports type 0 with null key and appId, without a request.
        if (TextUtils.isEmpty(did)) {
            callback.onSuccess(0, null, null);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        String url = HOST + "/ZowellERP/fengchao/config";
        EasyHttp.getInstance().getWithRawCallback(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("rzk", "result: " + result);
                BeiWeiConfigInfo baseBean = EasyGson.fromJson(result, BeiWeiConfigInfo.class);
                if (baseBean != null && baseBean.code == 200 && baseBean.data != null) {
                    if (callback != null) {
                        // Only this appId maps to TYPE_SEN_YI_YANG; every other valid response
                        // gives type 0 with the returned key and appId.
                        if ("YOUR_SEN_YI_YANG_APP_ID".equals(baseBean.data.appId)) {
                            //森忆阳
                            callback.onSuccess(TYPE_SEN_YI_YANG, baseBean.data.secreKey, baseBean.data.appId);
                        } else {
                            callback.onSuccess(0, baseBean.data.secreKey, baseBean.data.appId);
                        }
                    }
                } else {
                    if (callback != null) {
                        // A bad wrapper or missing data is reported through onSuccess with type 0
                        // and nulls, while transport failures go to onFail.
                        callback.onSuccess(0, null, null);
                    }
                }
            }

            @Override
            public boolean onFail(int status, String msg) {
                callback.onFail(status, msg);
                return true;
            }
        });
    }

    /**
     * In getCardInfoWithAppId, onSuccess(false, ...) covers an empty iccid and unsuccessful
     * responses, and onFail covers only transport errors.
     */
    public interface BeiWeiCallback {
        void onSuccess(boolean success, BeiWeiInfo baseBean);

        void onFail(int status, String msg);
    }

    public interface FreeCallback {
        void onSuccess();

        void onFail(int status, String msg);
    }

    public interface BeiWeiConfigCallback {
        void onSuccess(int type, String secreKey, String appId);

        void onFail(int status, String msg);
    }

    /**
     * timeStamp is local time in the 14-digit yyyyMMddHHmmss form. sign is computed from that same
     * string, so both headers come from one format call.
     */
    private static Map<String, Object> getHeaders() {
        String pattern = "yyyyMMddHHmmss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        String timeStamp = dateFormat.format(new Date());

        Map<String, Object> headers = new HashMap<>();
        headers.put("appid", APP_ID);
        headers.put("timeStamp", timeStamp);
        headers.put("sign", getSign(timeStamp));
        return headers;
    }

    private static Object getSign(String timeStamp) {
        // MD5 of APP_ID, APP_SECRET and the timestamp, concatenated in that order.
        return MD5Util.getMD5String(APP_ID + APP_SECRET + timeStamp);
    }

    private static void post(String url, Map<String, Object> headers,
                             Map<String, Object> params, final EasyCallBack callBack) {
        // params are serialised to a JSON body. Headers are then added through a rebuilt request,
        // because an OkHttp Request cannot be changed in place.
        Request request = EasyRequest.buildPostJsonRequest(url, GsonUtils.toJson(params));
        request = addHeaders(request, headers);
        EasyHttp.getInstance().requestWithRawCallback(request, callBack);
    }

    private static Request addHeaders(Request request, Map<String, Object> headers) {
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            // addHeader keeps any existing header with the same name; every value is converted
            // with String.valueOf.
            builder.addHeader(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }

}
