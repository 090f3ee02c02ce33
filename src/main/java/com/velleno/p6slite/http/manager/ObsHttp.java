/*
 * Sends HTTP requests through an OkHttp client built once for the enum and delivers each result on
 * the Android main thread. The get, post and JSON entry points turn a path starting with "/" into
 * a full URL under a server root from ObsServerApi. Except in deleteForm, a URL that then does not
 * start with "http" is answered at once with onFail(-1, ""). Otherwise the built request goes to
 * request, which enqueues it and reposts success or failure through a main-looper Handler. The
 * static helpers read the ObsServerApi roots at call time, so a root changed later affects every
 * later call.
 */
package com.velleno.p6slite.http.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.http.HttpCallBack;
import com.velleno.p6slite.utils.ObsServerApi;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 设置数据请求方法，包含.get() .post() .postJson() .postJsonToString()等方法
 */
public enum ObsHttp {
    /**
     * The single constant means the client and handler below are created once, when the enum is
     * first used.
     */
    INSTANCE;

    private OkHttpClient mClient;
    private Handler mHandler;

    public static ObsHttp getInstance() {
        return INSTANCE;
    }

    /**
     * The client is derived from ObsOkhttpManager.okHttpClient through newBuilder, so it keeps
     * that client's configuration and adds a logging interceptor (level NONE, so it logs nothing)
     * and the token-saving interceptor.
     */
    ObsHttp() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        mClient = ObsOkhttpManager.okHttpClient.newBuilder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new ObsTokenSaveInterceptor())
                .build();
        // The handler is bound to the main looper, so every callback posted through it runs on the
        // UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void get(String url, Map<String, Object> parameters, final EasyCallBack callBack) {
        // A path such as "/order/list" becomes OBS_SERVER_IP + "/sale-server/order/list"; a full
        // URL passes through unchanged.
        if (url != null && url.startsWith("/")) {
            url = getObsSaleUrl(url);
        }
        // This fails when the root is empty or not http, e.g. an unset root yields
        // "/sale-server/..." or "null/sale-server/...". A null url skips both checks and goes on
        // to the request builder.
        if (url != null && !url.startsWith("http")) {
            callBack.onFail(-1, "");
            return;
        }
        request(EasyRequest.buildGetRequest(url, parameters), callBack);
    }

    public void getCloudServer(String url, Map<String, Object> parameters, final EasyCallBack callBack) {
        if (url != null && url.startsWith("/")) {
            // Same flow as get, but the path is placed under "/p6scloud-server".
            url = getObsCloudUrl(url);
        }
        if (url != null && !url.startsWith("http")) {
            callBack.onFail(-1, "");
            return;
        }
        request(EasyRequest.buildGetRequest(url, parameters), callBack);
    }

    public void post(String url, Map<String, Object> parameters, final EasyCallBack callBack) {
        if (url != null && url.startsWith("/")) {
            url = getObsSaleUrl(url);
        }
        if (url != null && !url.startsWith("http")) {
            callBack.onFail(-1, "");
            return;
        }
        request(EasyRequest.buildPostRequest(url, parameters), callBack);
    }

    public void postJson(String url, Map<String, Object> parameters, final EasyCallBack callBack) {
        if (url != null && url.startsWith("/")) {
            url = getObsSaleUrl(url);
        }
        if (url != null && !url.startsWith("http")) {
            callBack.onFail(-1, "");
            return;
        }
        // The map is serialized to JSON text with GsonUtils and sent as the request body.
        request(EasyRequest.buildPostJsonRequest(url, GsonUtils.toJson(parameters)), callBack);
    }

    /**
     * Takes an already serialized body, so the caller supplies the exact JSON text.
     */
    public void postJsonToString(String url, String body, final EasyCallBack callBack) {
        if (url != null && url.startsWith("/")) {
            url = getObsSaleUrl(url);
        }
        if (url != null && !url.startsWith("http")) {
            callBack.onFail(-1, "");
            return;
        }
        request(EasyRequest.buildPostJsonRequest(url, body), callBack);
    }

    /**
     * No "/" path expansion happens here, and a non-http URL returns without calling the callback.
     * The map is sent as a JSON body.
     */
    public void deleteForm(String url, Map<String, Object> parameters, final EasyCallBack callBack) {
        if (url != null && !url.startsWith("http")) {
            return;
        }

        request(EasyRequest.buildDeleteFormRequest(url, GsonUtils.toJson(parameters)), callBack);
    }

    /**
     * enqueue runs the HttpCallBack on an OkHttp worker thread, so both outcomes are reposted to
     * the main handler. A null callBack is accepted and the result is dropped.
     */
    public void request(final Request request, final EasyCallBack callBack) {
        mClient.newCall(request).enqueue(new HttpCallBack() {
            @Override
            public void onSuccess(final String result) {
                if (mHandler != null && callBack != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onFail(final int code, final String message) {
                // The base onFail runs first, on the worker thread, before the result is posted to
                // the main thread.
                super.onFail(code, message);
                if (mHandler != null && callBack != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFail(code, message);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a one-off client from mClient with the same limit in seconds for connect, read and
     * write. For example, timeout 5 gives each phase 5 seconds, and 0 disables the limit.
     * newBuilder keeps the interceptors and shares mClient's connection pool.
     */
    public void getWithTimeout(String url, Map<String, Object> parameters, int timeout, final EasyCallBack callBack) {
        if (url != null && url.startsWith("/")) {
            url = getObsSaleUrl(url);
        }
        if (url != null && !url.startsWith("http")) {
            callBack.onFail(-1, "");
            return;
        }
        Request request = EasyRequest.buildGetRequest(url, parameters);
        OkHttpClient okHttpClient = mClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build();
        okHttpClient.newCall(request).enqueue(new HttpCallBack() {
            @Override
            public void onSuccess(final String result) {
                if (mHandler != null && callBack != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onFail(final int code, final String message) {
                super.onFail(code, message);
                if (mHandler != null && callBack != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFail(code, message);
                        }
                    });
                }
            }
        });
    }

    /**
     * True when the root is null, empty or lacks an "http" prefix; the three checks below apply
     * the same rule to their roots.
     */
    public static boolean isObsRootEmpty() {
        return TextUtils.isEmpty(ObsServerApi.OBS_SERVER_IP) || !ObsServerApi.OBS_SERVER_IP.startsWith("http");
    }

    public static boolean isObsPushRootEmpty() {
        return TextUtils.isEmpty(ObsServerApi.messageSaleUrl) || !ObsServerApi.messageSaleUrl.startsWith("http");
    }

    public static boolean isMallRootEmpty() {
        return TextUtils.isEmpty(ObsServerApi.aiStoreUrl) || !ObsServerApi.aiStoreUrl.startsWith("http");
    }

    public static boolean isAlgoH5RootEmpty() {
        return TextUtils.isEmpty(ObsServerApi.aiStoreH5Url) || !ObsServerApi.aiStoreH5Url.startsWith("http");
    }

    /**
     * No separator is added, so postfix must begin with "/", e.g. "/a" gives root +
     * "/sale-server/a".
     */
    public static String getObsSaleUrl(String postfix) {
        return ObsServerApi.OBS_SERVER_IP + "/sale-server" + postfix;
    }

    public static String getObsPushSaleUrl(String postfix) {
        return ObsServerApi.messageSaleUrl + "/message-sale-server" + postfix;
    }

    public static String getObsStoreUrl(String postfix) {
        return ObsServerApi.OBS_SERVER_IP + "/store-server" + postfix;
    }

    public static String getObsIndexUrl(String postfix) {
        return ObsServerApi.OBS_SERVER_IP + "/indexes-server" + postfix;
    }

    public static String getObsUserUrl(String postfix) {
        return ObsServerApi.OBS_SERVER_IP + "/users-center-server" + postfix;
    }

    public static String getObsCloudUrl(String postfix) {
        return ObsServerApi.OBS_SERVER_IP + "/p6scloud-server" + postfix;
    }

    /**
     * Uses the aiStoreUrl root with the same "/sale-server" segment as getObsSaleUrl.
     */
    public static String getAlgoStoreUrl(String postfix) {
        return ObsServerApi.aiStoreUrl + "/sale-server" + postfix;
    }

    public static String getAlgoUserUrl(String postfix) {
        return ObsServerApi.aiStoreUrl + "/users-center-server" + postfix;
    }
}
