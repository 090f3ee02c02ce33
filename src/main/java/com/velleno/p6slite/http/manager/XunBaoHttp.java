/*
 * Queries a card-data service for one SIM card by ICCID and passes the first card record to a
 * XunBaoCallback. Each request puts the app id, a timestamp from TimeUtils and a 32-character
 * nonce into a map and signs it with sign. Only then does it add the signature and signType 2, so
 * neither is part of the signed text. Signing sorts the keys, concatenates each key with its value
 * without separators, wraps that text in the secret on both ends, and renders the MD5 digest as
 * uppercase hex through getMD5Digests and byte2hex. App id, secret and host are static fields
 * shared by every call.
 */
package com.velleno.p6slite.http.manager;

import android.text.TextUtils;

import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.model.XunBaoCardInfo;
import com.velleno.p6slite.model.XunBaoInfo;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XunBaoHttp {

    private static String APP_ID = "YOUR_XUNBAO_APP_ID";
    /**
     * Never put into the request map; it only wraps the signed text.
     */
    private static String APP_SECRET = "YOUR_XUNBAO_APP_SECRET";
    public static String HOST = "https://api.xunbao.cloud";
    /**
     * 36 symbols, ten digits and 26 lowercase letters, with each nonce character drawn uniformly
     * from them.
     */
    private static final String ALLOWED_CHARACTERS="0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * A null callback makes the call a no-op, and an empty or null ICCID reports success with a
     * null record and sends nothing.
     */
    public static void getCardInfo(String did, String iccid, XunBaoCallback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(iccid)) {
            callback.onSuccess(null);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appId", APP_ID);
        params.put("timestamp", TimeUtils.getCurrentTimeStr());
        params.put("nonceStr", getRandomString(32));
        // The card goes under the key target here, while getCardPackage uses iccid; with appId=A,
        // nonceStr=N, target=T, timestamp=S the signed text is the secret, then
        // appIdAnonceStrNtargetTtimestampS, then the secret again.
        params.put("target", iccid);
        String sign = sign(params);
        params.put("signature", sign);
        params.put("signType", "2");
        String url = HOST + "/smartiot/api/v1/getCardInfoFast.json";
        EasyHttp.getInstance().postJsonWithRawCallback(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("dev", "result: " + response);
                XunBaoCardInfo xunBaoCardInfo = EasyGson.fromJson(response, XunBaoCardInfo.class);
                // Requires code 0 and a non-empty body; otherwise the failure is reported as -1
                // with a null message.
                if (xunBaoCardInfo == null || xunBaoCardInfo.code != 0 || xunBaoCardInfo.body == null || xunBaoCardInfo.body.isEmpty()) {
                    callback.onFail(-1, null);
                    return;
                }
                // Only the first record is used, even when the body holds more.
                XunBaoInfo xunBaoInfo = xunBaoCardInfo.body.get(0);
                if (xunBaoInfo == null) {
                    return;
                }
                callback.onSuccess(xunBaoInfo);
            }

            @Override
            public boolean onFail(int code, String msg) {
                callback.onFail(code, msg);
                return true;
            }
        });
    }

    public static void getCardPackage(String did, String iccid, XunBaoCallback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(iccid)) {
            callback.onSuccess(null);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appId", APP_ID);
        params.put("timestamp", TimeUtils.getCurrentTimeStr());
        params.put("nonceStr", getRandomString(32));
        params.put("iccid", iccid);
        // Signs appId, iccid, nonceStr and timestamp, in that sorted order.
        String sign = sign(params);
        params.put("signature", sign);
        params.put("signType", "2");
        String url = HOST + "/smartiot/api/v1/getCardPackage.json";
        EasyHttp.getInstance().postJsonWithRawCallback(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("dev", "result: " + response);
            }

            @Override
            public boolean onFail(int code, String msg) {
                callback.onFail(code, msg);
                return true;
            }
        });
    }

    /**
     * Creates a new SecureRandom per call; a size of 0 gives an empty string.
     */
    private static String getRandomString(final int sizeOfRandomString) {
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder(sizeOfRandomString);
        for(int i=0; i < sizeOfRandomString; ++i)
            builder.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return builder.toString();
    }



    /**
     * 生成签名数据
     *
     * @param paramValues     请求参数
     * @return 返回字符类型的签名信息
     */
    private static String sign(Map<String, Object> paramValues) {
        // Wraps the text in APP_SECRET with no ignored keys.
        return sign(paramValues, null, APP_SECRET);
    }


    /**
     * 生成签名数据
     *
     * @param paramValues     请求参数
     * @param ignoreParamNames 忽略参数名
     * @param secret          密钥
     * @return 返回字符类型的签名信息
     */
    public static String sign(Map<String, Object> paramValues, List<String> ignoreParamNames, String secret) {
        try {
            StringBuilder paramNameValue = new StringBuilder();// 原始字符串
            // Copies the keys, so ignoring and sorting leave the caller's map intact.
            List<String> paramNames = new ArrayList<String>(paramValues.size());
            paramNames.addAll(paramValues.keySet());
            if (ignoreParamNames != null && ignoreParamNames.size() > 0) {
                for (String ignoreParamName : ignoreParamNames) {
                    paramNames.remove(ignoreParamName);
                }
            }
            // Sorting is case-sensitive by UTF-16 code unit, so a key starting with an uppercase
            // letter would precede all lowercase ones.
            Collections.sort(paramNames);
            // The secret argument, not the field, is placed at both ends of the text.
            paramNameValue.append(secret);
            for (String paramName : paramNames) {// 拼接字符串
                // Every value must be non-null, because toString on null throws
                // NullPointerException, which is not caught here.
                paramNameValue.append(paramName).append(paramValues.get(paramName).toString());
            }
            paramNameValue.append(secret);
            // The 16-byte MD5 digest becomes 32 uppercase hex characters.
            String sign = byte2hex(getMD5Digests(paramNameValue.toString()));// 生成签名
            LogUtils.i("sign success", "calc sign: {" + sign + "}");
            return sign;
        } catch (IOException e) {
            LogUtils.e("sign error", e.getMessage());
            return null;
        }
    }

    /**
     * 获取SHA-1摘要
     */
    private static byte[] getSHA1Digest(String data) throws IOException {
        byte[] bytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            bytes = md.digest(data.getBytes("UTF-8"));
        } catch (GeneralSecurityException gse) {
            throw new IOException(gse);
        }
        return bytes;
    }

    /**
     * 获取MD5摘要
     */
    private static byte[] getMD5Digests(String data) throws IOException {
        byte[] bytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            bytes = md.digest(data.getBytes("UTF-8"));
        } catch (GeneralSecurityException gse) {
            // Wrapping in IOException lets sign handle both failure kinds in one catch clause.
            throw new IOException(gse);
        }
        return bytes;
    }

    /**
     * 将二进制转换成16进制
     */
    private static String byte2hex(byte[] b) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255, e.g. -1 becomes 255, printed
            // as ff and then uppercased to FF.
            String stmp = Integer.toHexString(b[i] & 0XFF);
            // Pads one-digit values so every byte takes two characters, e.g. 0x0A gives 0A.
            if (stmp.length() == 1)
                builder.append("0");
            stmp = stmp.toUpperCase();
            builder.append(stmp);
        }
        return builder.toString();
    }

    /**
     * Result sink for both requests; onFail gets the transport code, or -1 with a null message
     * when the response was unusable.
     */
    public interface XunBaoCallback {
        void onSuccess(XunBaoInfo info);

        void onFail(int code, String msg);
    }
}
