/*
 * Requests a device-sharing link or QR code from the /safe service and passes the response's code
 * and data strings to the given callback. Both methods send only the non-empty arguments as JSON
 * fields, and they report "-1" with null data when the request fails.
 */
package com.velleno.p6slite.http.manager;

import android.content.Context;
import android.text.TextUtils;

import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.http.interfaces.ShareLinkCallback;
import com.velleno.p6slite.http.interfaces.ShareQRCallback;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LoginDataUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareHttpManager {

    /**
     * The sn, did and share fields are added only when non-empty; the callback must not be null,
     * because every outcome calls it.
     */
    public static void getShareLink(Context context, String sn, String did, String appName, String shares, final ShareLinkCallback callback) {
        Map<String, Object> params = new HashMap<>();
        if(!TextUtils.isEmpty(sn)){
            params.put("sn", sn);
        }

        if(!TextUtils.isEmpty(did)){
            params.put("did", did);
        }

        // A non-empty appName is replaced by "4" when the context's language is Simplified
        // Chinese; an empty appName is never sent.
        if(!TextUtils.isEmpty(appName)){
            if(LanguageTypeUtils.isSimplifiedChinese(context)){
                appName = "4";
            }
            params.put("appName", appName);
        }

        if(!TextUtils.isEmpty(shares)){
            params.put("share", shares);
        }
        String url = HttpConst.getUrl("/safe/device-share-link");
        EasyHttp.getInstance().postJson(context, url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String rawData) {
                // LoginDataUtils pulls code and data out of the raw body and they are passed on
                // unchanged, so callers decide what counts as success.
                String code = LoginDataUtils.getCode(rawData);
                String data = LoginDataUtils.getData(rawData);
                callback.onResult(code, data);
            }

            @Override
            public boolean onFail(int errorCode, String msg) {
                callback.onResult("-1", null);
                return true;
            }
        });
    }

    /**
     * Builds the QR request the same way as getShareLink, also adding account and inviteCode when
     * each is non-empty.
     */
    public static void getShareQR(Context context, String sn, String account, String inviteCode, String did, String appName, String appKind, String shares, final ShareQRCallback callback){
        Map<String, Object> params = new HashMap<>();
        if(!TextUtils.isEmpty(sn)){
            params.put("sn", sn);
        }
        if(!TextUtils.isEmpty(account)){
            params.put("account", account);
        }
        if(!TextUtils.isEmpty(inviteCode)){
            params.put("inviteCode", inviteCode);
        }
        if(!TextUtils.isEmpty(did)){
            params.put("did", did);
        }

        if(!TextUtils.isEmpty(appName)){
            if(LanguageTypeUtils.isSimplifiedChinese(context)){
                appName = "4";
            }
            params.put("appName", appName);
        }

        // appKind is added whenever appName is non-empty, even if appKind itself is empty or null.
        if(!TextUtils.isEmpty(appName)){
            params.put("appKind", appKind);
        }

        if(!TextUtils.isEmpty(shares)){
            params.put("share", shares);
        }

        String url = HttpConst.getUrl("/safe/device-share-QRcode");
        EasyHttp.getInstance().postJson(context, url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String rawData) {
                String code = LoginDataUtils.getCode(rawData);
                String data = LoginDataUtils.getData(rawData);
                callback.onResult(code, data);
            }

            @Override
            public boolean onFail(int errorCode, String msg) {
                // Failure reports "-1" with null data; unlike getShareLink, this handler returns
                // false.
                callback.onResult("-1", null);
                return false;
            }
        });
    }
}
