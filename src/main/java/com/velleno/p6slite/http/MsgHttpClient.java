/*
 * Supplies the message-service client's token interceptor and the blocking message-service login
 * it relies on. The interceptor attaches the current MsgHttp token. On a 401 it calls getMsgToken
 * to log in again and resends the request with the fresh token. After every response it decrypts
 * any token header, using a key built from the account and EasyHttp.OBS_KEY, and stores the result
 * in MsgHttp. decryptToken turns a missing header or any decryption failure into an empty string.
 */
package com.velleno.p6slite.http;

import android.content.Context;
import android.text.TextUtils;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.utils.DESUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.OkhttpManager;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UserUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 云消息服务的 OkHttpClient：请求带上消息服务 token；返回 401 时同步登录消息服务后重发；
 * 响应头中下发的新 token（加密）解密后保存到 MsgHttp。
 */
public class MsgHttpClient extends EasyHttpClient {
    private static final String TAG = "MsgHttpClient";

    @Override
    protected Interceptor getTokenInterceptor() {
        return new MsgTokenInterceptor();
    }

    /**
     * 同步登录消息服务，返回解密后的 token，失败返回空字符串。不能在主线程调用。
     */
    public static String getMsgToken() {
        Context context = MyApplication.app;
        if (context == null) {
            return "";
        }
        String account = UserUtil.getAccount(context);
        Map<String, Object> param = new HashMap<>();
        param.put("sn", "YOUR_APP_SN");
        // Third-party logins send the saved username as thirdAccount with no password, while
        // others send the account and stored password.
        if (UserUtil.isThirdLogin(context)) {
            param.put("thirdAccount", SharedPreferenceUtil.getString(context, "username"));
        } else {
            param.put("account", account);
            param.put("pwd", SecureCredentialUtil.getInstance(context).getPassword());
        }
        String url = ObsServerApi.messageSaleUrl + HttpConst.EVENT.MSG_LOGIN;
        // An unset or non-HTTP base URL returns empty instead of reaching the request builder,
        // which would reject it.
        if (!url.startsWith("http")) {
            return "";
        }
        Request request = EasyRequest.buildPostJsonRequest(url, GsonUtils.toJson(param));
        try (Response response = OkhttpManager.okHttpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return "";
            }
            // The login reply carries the token only in an encrypted header; the body is not read.
            String token = decryptToken(response.header("token"), account);
            if (!TextUtils.isEmpty(token)) {
                MsgHttp.getInstance().setToken(token);
            }
            return token;
        } catch (Exception e) {
            LogUtils.e(TAG, "getMsgToken: " + e.getMessage());
            return "";
        }
    }

    static String decryptToken(String secretStr, String account) {
        if (TextUtils.isEmpty(secretStr)) {
            return "";
        }
        try {
            // The key is the account text followed by OBS_KEY. A null result or any exception
            // becomes an empty string.
            String token = DESUtils.decrypt(secretStr, account + EasyHttp.OBS_KEY);
            return token == null ? "" : token;
        } catch (Exception e) {
            return "";
        }
    }

    class MsgTokenInterceptor implements Interceptor {
        /**
         * Counts consecutive 401 responses across every request through this interceptor, and any
         * non-401 response resets it.
         */
        private int mRetryTimes;

        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = proceed(chain, MsgHttp.getInstance().getToken());
            if (401 == response.code()) {
                // After more than 15 401s in a row, the counter resets and the 401 is returned
                // without a retry, so the next request starts a new cycle of attempts.
                if (++mRetryTimes > 15) {
                    mRetryTimes = 0;
                    return response;
                }
                // The blocking login runs on the thread making the call. If it returns no token,
                // the original 401 response is returned.
                String token = getMsgToken();
                if (!TextUtils.isEmpty(token)) {
                    // The first response is closed before the request is sent again, so that its
                    // connection is released.
                    response.close();
                    response = proceed(chain, token);
                }
            } else {
                mRetryTimes = 0;
            }
            // This runs for the retried response too, so a token sent in any reply header replaces
            // the stored one.
            String account = UserUtil.getAccount(MyApplication.app);
            String newToken = decryptToken(response.header("token"), account);
            if (!TextUtils.isEmpty(newToken)) {
                MsgHttp.getInstance().setToken(newToken);
            }
            return response;
        }

        private Response proceed(Chain chain, String token) throws IOException {
            Request request = chain.request();
            // Without a token the request is sent as built, with no token header added.
            if (!TextUtils.isEmpty(token)) {
                // header replaces an existing token header, so a retry never carries both the old
                // and the new token.
                request = request.newBuilder().header("token", token).build();
            }
            return chain.proceed(request);
        }
    }
}
