/*
 * Queries YiLian card info by ICCID against a configured HOST. getToken and getForeignWebUrl
 * differ only in path, and both go through request. It sends a GET with the iccid parameter,
 * parses the raw reply with EasyGson, and reports the card info when the code is 0 or a failure
 * otherwise.
 */
package com.velleno.p6slite.http.manager;

import android.text.TextUtils;

import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.model.YiLianCardInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 移联（YiLian）4G 卡信息查询。
 * 服务地址 HOST 由配置下发，未配置时直接回调失败。
 */
public class YiLianHttp {
    /**
     * Empty until it is set elsewhere, and while it is empty every request fails at once with
     * status -1.
     */
    public static String HOST = "";
    private static final String PATH_TOKEN = "/card/token";
    private static final String PATH_FOREIGN_WEB_URL = "/card/foreign-web-url";

    /**
     * 国内：用 ICCID 获取卡信息（套餐有效期、卡状态、可用流量）
     */
    public static void getToken(String iccid, YiLianCallback callback) {
        request(PATH_TOKEN, iccid, callback);
    }

    /**
     * 海外：用 ICCID 获取卡信息
     */
    public static void getForeignWebUrl(String iccid, YiLianCallback callback) {
        request(PATH_FOREIGN_WEB_URL, iccid, callback);
    }

    private static void request(String path, String iccid, final YiLianCallback callback) {
        // With no callback there is nothing to report, so no request is sent.
        if (callback == null) return;
        // A blank ICCID is treated like missing config: the callback gets -1 and no network call
        // is made.
        if (TextUtils.isEmpty(HOST) || TextUtils.isEmpty(iccid)) {
            callback.onFail(-1, "YiLian service not configured");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("iccid", iccid);
        EasyHttp.getInstance().getWithRawCallback(HOST + path, params, new EasyCallBack() {
            @Override
            public void onSuccess(String response) {
                YiLianCardInfo info = EasyGson.fromJson(response, YiLianCardInfo.class);
                // A reply that does not parse, or that carries a nonzero code, fails with that
                // code (or -1 when unparsed) and a null message; for example, code 3 gives
                // onFail(3, null).
                if (info == null || info.code != 0) {
                    callback.onFail(info == null ? -1 : info.code, null);
                    return;
                }
                callback.onSuccess(info);
            }

            @Override
            public boolean onFail(int code, String msg) {
                callback.onFail(code, msg);
                return true;
            }
        });
    }

    /**
     * status is the HTTP layer's code, the reply's own code, or -1 from the local checks.
     */
    public interface YiLianCallback {
        void onSuccess(YiLianCardInfo info);

        void onFail(int status, String msg);
    }
}
