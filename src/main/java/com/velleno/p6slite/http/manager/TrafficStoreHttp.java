/*
 * Builds signed URLs and requests for a traffic store service keyed by device id, ICCID and
 * customer account. init picks the host and the app id and key pair, and until it runs host is
 * empty, so every URL is only a path. Each public method fills a parameter map and passes it
 * through appendCommonParams, which adds app id, nonce and timestamp and then a sign computed by
 * createSign. It then either turns the map into a URL or posts it through EasyHttp. The signature
 * is the lowercase hex MD5 of the sorted key=value pairs followed by appkey and the key.
 */
package com.velleno.p6slite.http.manager;

import android.content.Context;

import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.model.Check4GCardInfo;
import com.velleno.p6slite.utils.DeviceUtils;

import java.security.MessageDigest;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class TrafficStoreHttp {
    /**
     * Empty until init runs; uploadBindData checks for an http prefix and fails early while it is
     * still empty, and the other methods do not check.
     */
    public static String host = "";
    private static String appId = "YOUR_TRAFFIC_STORE_APP_ID";
    private static String appKey = "YOUR_TRAFFIC_STORE_APP_KEY";

    /**
     * Reassigns all three static fields, so a later call with the other flag switches every
     * following request; true selects the test id and key pair.
     */
    public static void init(boolean isPreview) {
        host = JinRuiUtils.getHost(isPreview);
        if (isPreview) {
            appId = "YOUR_TRAFFIC_STORE_TEST_APP_ID";
            appKey = "YOUR_TRAFFIC_STORE_TEST_APP_KEY";
        } else {
            appId = "YOUR_TRAFFIC_STORE_APP_ID";
            appKey = "YOUR_TRAFFIC_STORE_APP_KEY";
        }
    }

    /**
     * 获取流量商城首页url
     *
     * @param customerAccount 用户账号
     */
    public static String get4GIndexUrl(Context context, String did, String iccid, String customerAccount) {
        // Values may be String or Boolean; createSign turns each into text with String.valueOf, so
        // the install flags are signed as true or false.
        Map<String, Object> params = new HashMap<>();
        // 设备唯一标识
        params.put("device_did", did);
        // ICCID
        params.put("iccid", iccid);
        //用户账号
        params.put("customer_account", customerAccount);
        //随机序列号
        params.put("serial_number", UUID.randomUUID().toString());
        //是否安装微信
        params.put("has_wechat", DeviceUtils.isWeixinInstalled(context));

        //是否安装支付宝
        params.put("has_alipay", DeviceUtils.isAlipayInstalled(context));
        // Each call yields a different URL because serial_number, nonce and timestamp change every
        // time.
        params = appendCommonParams(params);
        return EasyRequest.getUrl(host + "/api/mno/rs/shop/v1/index", params);
    }

    /**
     * 获取流量商城报告页url
     */
    public static String get4GReportUrl(String did, String customerAccount) {
        Map<String, Object> params = new HashMap<>();
        // 设备唯一标识
        params.put("device_did", did);
        //用户账号
        params.put("customer_account", customerAccount);
        params = appendCommonParams(params);
        return EasyRequest.getUrl(host + "/api/mno/rs/shop/v1/report", params);
    }

    /**
     * 请求流量商城首页url
     *
     * @param customerAccount 用户账号
     */
    public static void toHome(Context context, String did, String iccid, String customerAccount, EasyCallBack callback) {
        // A fresh signed URL is built per call, so the signed timestamp is taken just before the
        // GET starts.
        String url = get4GIndexUrl(context, did, iccid, customerAccount);
        System.out.println(String.format(Locale.ENGLISH, "url:%s", url));
        // The signed query already sits in the URL, so null is passed for the parameter map.
        EasyHttp.getInstance().get(null, url, null, callback);
    }

    /**
     * 添加公共参数及签名
     */
    private static Map<String, Object> appendCommonParams(Map<String, Object> params) {
        // Mutates and returns the caller's map rather than a copy.
        params.put("appid", appId);
        params.put("nonce", UUID.randomUUID().toString());
        // Unix time in whole seconds, e.g. 12345678 ms becomes 12345.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // sign is put last so it covers the business fields plus appid, nonce and timestamp;
        // createSign also skips any key named sign, so it never signs itself.
        params.put("sign", createSign(appKey, params));
        return params;
    }

    /**
     * 接口签名
     *
     * @param appkey  调用者appkey
     * @param paramMap 业务参数
     * @return 返回签名
     */
    static String createSign(final String appkey, Map<String, Object> paramMap) {
        // TreeMap gives ascending keys, e.g. appid, customer_account, device_did, nonce, timestamp
        // for a bind upload.
        Map<String, Object> sortMap = sortMapByKey(paramMap);//把参数按字段进行升序排序
        Iterator<String> iter = sortMap.keySet().iterator();
        StringBuffer sb = new StringBuffer();
        while (iter.hasNext()) {
            String key = iter.next();
            // A null value becomes the text null and is signed; only pairs with an empty value and
            // the sign key are left out.
            String value = String.valueOf(sortMap.get(key));
            if (value != null && !"".equals(value) && !"sign".equals(key)) {
                sb.append(key).append("=").append(value).append("&");
            }
        }
        // Every pair ends with '&', so the key follows directly. For example:
        // "appid=A&device_did=D&nonce=N&timestamp=T&appkey=" followed by the key.
        sb.append("appkey=").append(appkey);
        return MD5Encode(sb.toString(), "UTF-8");
    }

    static Map<String, Object> sortMapByKey(Map<String, Object> oriMap) {
        // A null or empty input yields an empty sorted map, not an error; keys must be non-null
        // because the comparator calls compareTo on them.
        Map<String, Object> sortedMap = new TreeMap<>(new MapKeyComparator());
        if (oriMap != null && !oriMap.isEmpty()) {
            sortedMap.putAll(oriMap);
        }
        return sortedMap;
    }

    static class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {

            // Same as natural String order by UTF-16 code unit, so uppercase keys sort before
            // lowercase ones.
            return str1.compareTo(str2);
        }
    }

    public static String MD5Encode(String origin, String charsetname) {
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null or empty charset name falls back to the platform default encoding.
            if (charsetname == null || "".equals(charsetname))
                resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
            else
                resultString = byteArrayToHexString(md.digest(resultString.getBytes(charsetname)));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return resultString;
    }

    /**
     * Two lowercase hex characters per byte, so a 16-byte MD5 digest gives 32 characters.
     */
    public static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    /**
     * Indexed by a value from 0 to 15, each entry being that value as one lowercase hex digit.
     */
    private static final String[] hexDigIts = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public static String byteToHexString(byte b) {
        int n = b;
        // Maps a signed byte into 0 to 255, e.g. -86 becomes 170, which splits into 10 and 10 and
        // prints as aa.
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigIts[d1] + hexDigIts[d2];
    }

    /**
     * 设备绑定，上传用户账号记录
     */
    public static void uploadBindData(String did, String customerAccount, long bindTime, long registerTime, EasyCallBack callback) {
        Map<String, Object> params = new HashMap<>();
        // 设备唯一标识
        params.put("device_did", did);
        params.put("customer_account", customerAccount);
        params.put("bind_time", bindTime);
        params.put("register_time", registerTime);
        params = appendCommonParams(params);
        String url = host + "/api/mno/rs/v1/customer_bind_data";
        // Fails with -1 before any request when init has not set a host with a scheme; the
        // callback must be non-null for this path.
        if (!url.startsWith("http")) {
            callback.onFail(-1, "Expected URL scheme 'http' or 'https' but no scheme was found");
            return;
        }
        EasyHttp.getInstance().postWithRawCallback(url, params, callback);
    }

    /**
     * 设备解绑，上传用户账号记录
     */
    public static void uploadUnbindData(String did, String customerAccount, EasyCallBack callback) {
        Map<String, Object> params = new HashMap<>();
        // 设备唯一标识
        params.put("device_did", did);
        params.put("customer_account", customerAccount);
        params = appendCommonParams(params);
        String url = host + "/api/mno/rs/v1/customer_unbind_data";
        EasyHttp.getInstance().postWithRawCallback(url, params, callback);
    }

    /**
     * 查询是否内部卡
     */
    public static void getIsInsideCard(String iccid, EasyCallBack callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("iccid", iccid);
        params = appendCommonParams(params);
        String url = host + "/api/mno/rs/v1/get_is_inside_card";
        // Hands the raw response to the caller; checkInsideCard sends the same request but parses
        // it.
        EasyHttp.getInstance().postWithRawCallback(url, params, callback);
    }

    /**
     * 检查是否内部卡，解析失败时按外部卡、无剩余流量处理
     */
    public static void checkInsideCard(String iccid, InsideCardCallback insideCardCallback) {
        // A null callback skips the request entirely.
        if (insideCardCallback == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("iccid", iccid);
        params = appendCommonParams(params);
        String url = host + "/api/mno/rs/v1/get_is_inside_card";
        EasyHttp.getInstance().postWithRawCallback(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                Check4GCardInfo cardInfo = EasyGson.fromJson(response, Check4GCardInfo.class);
                // Only code 0 with a data block passes the server's flags, external card first and
                // surplus flow second; any other code or an unparsable body goes to the else
                // branch.
                if (cardInfo != null && cardInfo.getCode() == 0 && cardInfo.getData() != null) {
                    Check4GCardInfo.DataBean data = cardInfo.getData();
                    insideCardCallback.onSuccess(data.isIsExternalCard(), data.isIsHaveSurplusFlow());
                } else {
                    insideCardCallback.onSuccess(true, false);
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                // Transport failures are forwarded unchanged, whereas an unusable body still ends
                // in onSuccess.
                insideCardCallback.onFail(code, msg);
                return true;
            }
        });
    }

    /**
     * Receives either the two card flags or the transport failure from checkInsideCard.
     */
    public interface InsideCardCallback {
        void onSuccess(boolean isExternalCard, boolean isHaveSurplusFlow);

        void onFail(int code, String msg);
    }



}
