/*
 * Acts as an OkHttp interceptor. When a response other than 401 arrives and ObsOkhttpManager.erpSn
 * is set, it decrypts the response's "token" header and stores it in SharedPreferences. The
 * decryption key is the account (or userName) followed by OBS_KEY. If a token is already held in
 * ObsOkhttpManager, DESUtils combines it with the decrypted value. The body is buffered and
 * rebuilt so callers can still read it, and static helpers read, validate and clear the stored
 * token.
 */
package com.velleno.p6slite.http.manager;

import android.text.TextUtils;

import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.utils.DESUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ObsTokenSaveInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        //获取请求地址
        LogUtils.e("TokenInterceptor", "SaveInterceptor request url: " + chain.request().url());
        Response originalResponse = chain.proceed(chain.request());
        // A 401 response leaves the stored token untouched, and with an empty erpSn nothing is
        // saved.
        if (originalResponse != null && originalResponse.code() != 401 && !TextUtils.isEmpty(ObsOkhttpManager.erpSn)) {
            saveObsToken(decryptToken(originalResponse.header("token")));
        }
        ResponseBody responseBody = originalResponse.body();
        if (responseBody == null) {
            return originalResponse;
        }
        MediaType mediaType = responseBody.contentType();
        // string() reads the whole body and closes it, so a fresh body with the same media type is
        // built from the text. Without this the caller would receive a body that is already
        // consumed.
        String content = responseBody.string();
        responseBody = ResponseBody.create(mediaType, content);
        return originalResponse.newBuilder()
                .body(responseBody)
                .build();
    }

    private String decryptToken(String obsToken) {
        String account = ObsOkhttpManager.account;
        if (TextUtils.isEmpty(account)) {
            account = ObsOkhttpManager.userName;
        }
        String result = DESUtils.decrypt(obsToken, account + ObsOkhttpManager.OBS_KEY);
        // Only when decryption yields text and a token is already held does
        // replaceTokenByTimestamp combine the held token with the result.
        if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(ObsOkhttpManager.token)) {
            result = DESUtils.replaceTokenByTimestamp(ObsOkhttpManager.token, result);
        }
        LogUtils.e("TokenInterceptor", "SaveInterceptor decryptToken empty: " + TextUtils.isEmpty(result));
        return result;
    }

    /**
     * 保存obs用户token
     */
    public static void saveObsToken(String token) {
        SharedPreferenceUtil.putString(MyApplication.app, "obs_token", token);
    }

    /**
     * 获取obs用户token
     */
    public static String getObsToken() {
        String obsToken = SharedPreferenceUtil.getString(MyApplication.app, "obs_token");
        // A stored value that fails RegexUtil.checkObsToken is returned as "", so callers never
        // receive a malformed token.
        if (!TextUtils.isEmpty(obsToken) && RegexUtil.checkObsToken(obsToken)) {
            return obsToken;
        } else {
            return "";
        }
    }

    /**
     * Clears the login fields and blanks the stored token. With erpSn empty, the interceptor saves
     * no tokens until erpSn is set again.
     */
    public static void clearObsToken() {
        ObsOkhttpManager.erpSn = "";
        ObsOkhttpManager.token = "";
        ObsOkhttpManager.userName = "";
        ObsOkhttpManager.account = "";
        saveObsToken("");
    }
}
