/*
 * Recovers from an expired-token response on servers that report expiry through the body code.
 * handleInvalidToken checks that code, and when it is the token error on a server other than the
 * European or American ones, it logs in again on a background thread with the stored credentials.
 * It then replays the original request with the new token header and delivers the outcome to the
 * original callback through the given Handler. reLoginSync and reLoginSyncErp are blocking
 * variants built on login: the first returns the raw token header, and the second parses the token
 * from the body and hands it to EasyHttp.
 */
package com.velleno.p6slite.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.OkhttpManager;
import com.velleno.p6slite.utils.SecureCredentialUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.SystemUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;
import com.welteren.gcd10000.core.global.ErpCustom;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * token 失效处理：
 * 接口返回 code = HttpConst.HTTP_TOKEN_ERROR 时，用保存的账号同步重新登录，取得新 token 后重发原请求，
 * 结果再交给原来的回调。欧洲/美国服务器的 401 由 EasyHttpClient 的拦截器处理。
 */
public class HttpToken {
    private static final String TAG = "HttpToken";
    private static final String APP_SN = "YOUR_APP_SN";

    private final Context mContext;
    /**
     * Every callback call from the background work is posted through this Handler.
     */
    private final Handler mHandler;
    /**
     * The original request, replayed later with only its token header replaced.
     */
    private final Request mRequest;
    private final EasyCallBack mCallBack;

    public HttpToken(Context context, Handler handler, Request request, EasyCallBack callBack) {
        mContext = context;
        mHandler = handler;
        mRequest = request;
        mCallBack = callBack;
    }

    /**
     * @return true：token 正常，调用者继续处理结果；false：token 失效，已由这里重新登录并重发请求
     */
    public boolean handleInvalidToken(String result) {
        // Any other code, success or error, is left for the caller to handle as usual.
        if (LoginDataUtils.getCodeInt(result) != HttpConst.HTTP_TOKEN_ERROR) {
            return true;
        }
        // Those servers are skipped here, so their body code goes back to the caller unchanged.
        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
            return true;
        }
        LogUtils.e(TAG, "token invalid, relogin: " + mRequest.url());
        // Login and replay are blocking network calls, so they run on a new thread. Returning
        // false right away tells the caller to drop this result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = reLoginSyncErp();
                if (TextUtils.isEmpty(token)) {
                    // A failed relogin is reported as the token-error code with an empty message.
                    postFail(HttpConst.HTTP_TOKEN_ERROR, "");
                    return;
                }
                // header replaces any existing token header instead of adding a second one.
                Request retry = mRequest.newBuilder().header("token", token).build();
                // The replay goes through EasyHttp's client. try-with-resources closes the
                // response once the body has been read.
                try (Response response = EasyHttp.getInstance().mClient.newCall(retry).execute()) {
                    if (response.code() != 200 || response.body() == null) {
                        postFail(response.code(), response.message());
                        return;
                    }
                    // The body is read on this thread because string() does I/O and can be
                    // consumed only once.
                    final String body = response.body().string();
                    if (mCallBack instanceof EasyLoadingCallback) {
                        ((EasyLoadingCallback) mCallBack).dismissLoadingDialog();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A replay that succeeds at HTTP level can still carry an error code
                            // in its body, and that case goes to onFail.
                            int code = LoginDataUtils.getCodeInt(body);
                            if (code == HttpConst.HTTP_SUCCESS) {
                                mCallBack.onSuccess(body);
                            } else {
                                String msg = HttpError.getErrorMsg(mContext, code, mRequest.url().toString(), body);
                                // The toast shows only when onFail returns false and the message
                                // is non-empty.
                                if (!mCallBack.onFail(code, msg) && !TextUtils.isEmpty(msg)) {
                                    ToastUtil.showToast(mContext, msg);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // I/O and other errors become HTTP_ERROR with the exception's message, which
                    // may be null.
                    postFail(HttpConst.HTTP_ERROR, e.getMessage());
                }
            }
        }).start();
        return false;
    }

    /**
     * Dismisses any loading dialog, then posts onFail through the Handler. Every failure path of
     * the replay ends here.
     */
    private void postFail(final int code, final String msg) {
        if (mCallBack instanceof EasyLoadingCallback) {
            ((EasyLoadingCallback) mCallBack).dismissLoadingDialog();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onFail(code, msg);
            }
        });
    }

    /**
     * 同步重新登录（欧洲/美国服务器），返回响应头中的 token 原文（由调用者解码），失败返回空字符串。
     * 不能在主线程调用。
     */
    public static String reLoginSync() {
        // login returns null for every failure, so an empty string here means no token was
        // obtained.
        Response response = login();
        if (response == null) {
            return "";
        }
        try {
            // The token is taken from the response header, not the body, and the finally block
            // closes the response either way.
            String token = response.header("token");
            return token == null ? "" : token;
        } finally {
            response.close();
        }
    }

    /**
     * 同步重新登录（中国/新加坡服务器），返回登录结果中的 token 并设置给 EasyHttp，失败返回空字符串。
     * 不能在主线程调用。
     */
    public static String reLoginSyncErp() {
        Response response = login();
        if (response == null) {
            return "";
        }
        try {
            // The body stream is consumed here, and finally closes the response afterwards.
            String body = response.body() != null ? response.body().string() : "";
            // An HTTP 200 whose body code is not success still counts as a failed login.
            if (LoginDataUtils.getCodeInt(body) != HttpConst.HTTP_SUCCESS) {
                return "";
            }
            String token = LoginDataUtils.getToken(body);
            if (!TextUtils.isEmpty(token)) {
                // The new token is also handed to EasyHttp through setToken, not only returned.
                EasyHttp.getInstance().setToken(token);
                return token;
            }
            return "";
        } catch (Exception e) {
            LogUtils.e(TAG, "reLoginSyncErp: " + e.getMessage());
            return "";
        } finally {
            response.close();
        }
    }

    /**
     * 用保存的账号信息登录，返回 HTTP 200 的响应，否则返回 null
     */
    private static Response login() {
        // The application instance is read statically, so no caller context is needed, but this
        // returns null before that instance is set.
        Context context = MyApplication.app;
        if (context == null) {
            return null;
        }
        String username = SecureCredentialUtil.getInstance(context).getUsername();
        String password = SecureCredentialUtil.getInstance(context).getPassword();
        // Without a stored username nothing is sent, while an empty password is still sent as it
        // is.
        if (TextUtils.isEmpty(username)) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        String url;
        // Third-party accounts send the filtered username, sn and source, with no password. Normal
        // accounts also send the password, mid and client version to a different endpoint.
        if (UserUtil.isThirdLogin(context)) {
            params.put("sn", APP_SN);
            params.put("attr2", UserUtil.filterUsername(username));
            params.put("source", 1);
            url = HttpConst.getUrl(HttpConst.Account.USER_LOGIN_THIRD);
        } else {
            params.put("account", UserUtil.filterUsername(username));
            params.put("pwd", password);
            params.put("sn", APP_SN);
            // The mid preference falls back to WELTEREN_MID when none has been saved.
            params.put("mid", SharedPreferenceUtil.getString(context, "mid", HttpConst.WELTEREN_MID));
            params.put("source", 1);
            params.put("clientVersion", SystemUtils.getVersionName(context));
            url = HttpConst.getUrl(HttpConst.Account.LOGIN_VERIFY);
        }
        Request request = EasyRequest.buildPostJsonRequest(url, GsonUtils.toJson(params));
        try {
            Response response = OkhttpManager.okHttpClient.newCall(request).execute();
            // Only a 200 response is returned, and it is returned open. Each reLoginSync variant
            // closes it in finally.
            if (response.code() == 200) {
                return response;
            }
            // A non-200 response is closed here so that its connection is released.
            response.close();
        } catch (Exception e) {
            LogUtils.e(TAG, "relogin failed: " + e.getMessage());
        }
        return null;
    }
}
