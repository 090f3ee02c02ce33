/*
 * Queries a card-data service for one SIM card by ICCID and hands the parsed result to a
 * TianJiCallback. Each request builds a parameter map, adds a 32-character random nonce from
 * getRandomString, and signs the map with sign. It stores the result afterwards, so the signature
 * is not part of its own signed text. Signing sorts the keys, joins them as key=value pairs,
 * appends the app secret, and renders the MD5 digest as uppercase hex through getMD5Digests and
 * byte2hex. The app id, secret and host are static fields shared by every call.
 */
package com.velleno.p6slite.http.manager;

import android.text.TextUtils;

import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.model.TianJiCardInfo;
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

public class TianJiHttp {

    /**
     * Sent as the app id in every request, while the secret below is never put into the request
     * map and is only mixed into the signed text.
     */
    private static String APP_ID = "YOUR_TIANJI_APP_ID";
    private static String APP_SECRET = "YOUR_TIANJI_APP_SECRET";
    public static String HOST = "https://api.szlaina.com/Card/cycleCardMealAndUsageTotal";
    /**
     * Ten digits plus the 26 lowercase letters make 36 symbols, so each nonce character is drawn
     * uniformly from 36 choices.
     */
    private static final String ALLOWED_CHARACTERS="0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * A null callback makes the call a silent no-op, and an empty or null ICCID reports success
     * with a null info without sending any request.
     */
    public static void getCardInfo(String iccid, TianJiCallback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(iccid)) {
            callback.onSuccess(null);
            return;
        }
        // Keys here use snake_case, so for app_id=A, iccid=I, nonce_str=N, sign_type=MD5 the
        // signed text is app_id=A&iccid=I&nonce_str=N&sign_type=MD5&access_token= followed by the
        // secret.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", APP_ID);
        params.put("nonce_str", getRandomString(32));
        params.put("iccid", iccid);
        params.put("sign_type", "MD5");
        String sign = sign(params);
        // Added only after signing, so the signature does not cover itself.
        params.put("sign", sign);
        String url = HOST;
        EasyHttp.getInstance().postTianJiJsonWithRawCallback(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.e("dev", "result: " + response);
                TianJiCardInfo tianJiCardInfo = EasyGson.fromJson(response, TianJiCardInfo.class);
                // A body that fails to parse, a status other than 1 and a missing data block are
                // all reported as failure code -1 with a null message, so callers cannot tell
                // these cases apart.
                if (tianJiCardInfo == null || tianJiCardInfo.status != 1 || tianJiCardInfo.data == null) {
                    callback.onFail(-1, null);
                    return;
                }
                callback.onSuccess(tianJiCardInfo);
            }

            @Override
            public boolean onFail(int code, String msg) {
                callback.onFail(code, msg);
                return true;
            }
        });
    }

    /**
     * Uses camelCase keys plus a timestamp, and signType 2 is added after sign runs, so it is sent
     * but not signed.
     */
    public static void getCardPackage(String did, String iccid, TianJiCallback callback) {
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
     * Creates a fresh SecureRandom per call and picks each character independently; a size of 0
     * yields an empty string.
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
        // Always signs with APP_SECRET and with no ignored keys.
        return sign(paramValues, null, APP_SECRET);
    }


    /**
     * 生成签名数据
     *
     * @param paramValues     请求参数
     * @param ignoreParamNames 忽略参数名
     * @param secret          密钥(未使用，始终使用APP_SECRET)
     * @return 返回字符类型的签名信息
     */
    public static String sign(Map<String, Object> paramValues, List<String> ignoreParamNames, String secret) {
        try {
            StringBuilder paramNameValue = new StringBuilder();// 原始字符串
            // Copies the keys so that removing ignored names and sorting leave the caller's map
            // unchanged.
            List<String> paramNames = new ArrayList<String>(paramValues.size());
            paramNames.addAll(paramValues.keySet());
            if (ignoreParamNames != null && ignoreParamNames.size() > 0) {
                for (String ignoreParamName : ignoreParamNames) {
                    paramNames.remove(ignoreParamName);
                }
            }
            // Order is by UTF-16 code unit, so it is case-sensitive, e.g. 'Z' sorts before 'a'.
            Collections.sort(paramNames);
            for (String paramName : paramNames) {// 拼接字符串
                // Every value must be non-null, because toString on null throws
                // NullPointerException, which the IOException handler does not catch; the
                // ampersand is left out only before the first pair.
                paramNameValue.append(paramNameValue.length() < 1 ? "" : "&").append(paramName).append("=").append(paramValues.get(paramName).toString());
            }
            // The secret is appended after the loop, so the access_token pair always comes last
            // whatever the sort order of the other keys.
            paramNameValue.append("&access_token=").append(APP_SECRET);
            // MD5 yields 16 bytes, so the signature is 32 uppercase hex characters.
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
            // Wrapping the checked security exception in IOException lets sign handle both failure
            // kinds in one catch clause.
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
            // Masking with 0xFF maps a negative byte into 0 to 255, e.g. byte -1 becomes 255 and
            // prints as ff before uppercasing.
            String stmp = Integer.toHexString(b[i] & 0XFF);
            // Pads one-digit values so every byte takes two characters, e.g. 0x0A gives 0A, not A.
            if (stmp.length() == 1)
                builder.append("0");
            stmp = stmp.toUpperCase();
            builder.append(stmp);
        }
        return builder.toString();
    }

    /**
     * Result sink for both requests; onFail carries the transport code, or -1 with a null message
     * when the response body was unusable.
     */
    public interface TianJiCallback {
        void onSuccess(TianJiCardInfo info);

        void onFail(int code, String msg);
    }
}
