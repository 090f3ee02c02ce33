/*
 * Wraps one shared OkHttpClient in a lazily created singleton and turns map or JSON parameters
 * into GET, POST, DELETE and multipart requests built by EasyRequest. The Context-taking get,
 * post, postJson, postJsonToString, delete and deleteForm methods all end in request(Context,
 * Request, EasyCallBack). That method enqueues the call, logs the body, dismisses an
 * EasyLoadingCallback's dialog and lets HttpToken inspect the result. It then posts to the main
 * looper, where the body's code picks onSuccess or onFail, with a toast as fallback. The
 * raw-callback family skips the code and token checks but still moves delivery to the main thread,
 * while postZip, request(Request, EasyCallBack), requestToken and reLogin hand results straight
 * through.
 */
package com.velleno.p6slite.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyHttp {
    public static final String OBS_KEY = "YOUR_OBS_KEY";
    protected static EasyHttp instance;
    /**
     * Built by EasyHttpClient in the constructor and used for every enqueue except the two
     * multipart uploads, which build their own MsgHttpClient instances; postZip derives a copy of
     * it with longer timeouts.
     */
    protected OkHttpClient mClient;
    protected String mToken;
    /**
     * Bound to the main looper, so every Runnable posted through it runs callback code on the UI
     * thread rather than on the thread that reports the network result.
     */
    protected Handler mHandler;

    public int mTokenErrorCount;

    /**
     * Builds the shared client and the main-thread handler once per instance, before any request
     * can be enqueued.
     */
    protected EasyHttp() {
        mClient = new EasyHttpClient().build();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked creation: the unsynchronized test skips the lock once the instance exists,
     * and the second test inside the lock keeps two threads that both saw null from each
     * constructing one.
     */
    public static EasyHttp getInstance() {
        if (instance == null) {
            synchronized (EasyHttp.class) {
                if (instance == null) {
                    instance = new EasyHttp();
                }
            }
        }
        return instance;
    }

    /**
     * Null and empty both collapse to "", so callers never receive null from here.
     */
    public String getToken() {
        if (TextUtils.isEmpty(mToken)) {
            return "";
        }
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void getWithRawCallback(String url, Map<String, Object> params, final EasyCallBack callBack) {
        Request request = EasyRequest.buildGetRequest(url, params);
        requestWithRawCallback(request, callBack);
    }

    public void postWithRawCallback(String url, Map<String, Object> params, final EasyCallBack callBack) {
        Request request = EasyRequest.buildPostRequest(url, params);
        requestWithRawCallback(request, callBack);
    }

    public void postJsonWithRawCallback(String url, Map<String, Object> params, final EasyCallBack callBack) {
        String json = GsonUtils.toJson((Object) params);
        Request request = EasyRequest.buildPostJsonRequest(url, json);
        requestWithRawCallback(request, callBack);
    }

    public void postTianJiJsonWithRawCallback(String url, Map<String, Object> params, final EasyCallBack callBack) {
        // Wraps the serialized map under a single params key, e.g. a map holding a=1 is sent as
        // {"params":{"a":1}}; an empty map gives {"params":{}}.
        String params_json = "{\"params\":" + GsonUtils.toJson((Object) params) + "}";
        Request request = EasyRequest.buildPostJsonRequest(url, params_json);
        requestWithRawCallback(request, callBack);
    }

    /**
     * @param url      请求url
     * @param json     post提交的json数据
     * @param token    提交的token
     * @param callBack 回调
     */
    public void postJsonWithRawCallback(String url, String json, String token, final EasyCallBack callBack) {
        Request request = EasyRequest.buildPostJsonRequest(url, json, token);
        requestWithRawCallback(request, callBack);
    }

    /**
     * @param url      请求url
     * @param json     post提交的json数据
     * @param callBack 回调
     */
    public void postJsonWithRawCallback(String url, String json, final EasyCallBack callBack) {
        Request request = EasyRequest.buildPostJsonRequest(url, json);
        requestWithRawCallback(request, callBack);
    }

    /**
     * get请求
     *
     * @param url
     * @param params
     * @param callBack
     */
    public void get(Context context, String url, Map<String, Object> params, final EasyCallBack callBack) {
        Request request = EasyRequest.buildGetRequest(url, params);
        // The map's toString is logged, not the encoded request body, and a null map is logged as
        // the word null.
        LogUtils.logHttps("EasyHttp_", "url:" + url + " params:" + (params == null ? "null" : params.toString()));
        request(context, request, callBack);
    }

    /**
     * post提交map
     *
     * @param url
     * @param params
     * @param callBack
     */
    public void post(Context context, String url, Map<String, Object> params, final EasyCallBack callBack) {
        Request request = EasyRequest.buildPostRequest(url, params);
        LogUtils.logHttps("EasyHttp_", "url:" + url + " params:" + (params == null ? "null" : params.toString()));
        request(context, request, callBack);
    }

    public void postZip(String url, byte[] bytes, String filename, EasyCallBack callBack) {
        Request request = EasyRequest.buildPostDebugZipRequest(url, bytes, filename);

        // newBuilder keeps mClient's connection pool, dispatcher and interceptors, and only the
        // connect, read and write timeouts are raised to 30 seconds for this upload.
        OkHttpClient newClient = mClient.newBuilder()
                .connectTimeout(UPLOAD_LOG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(UPLOAD_LOG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(UPLOAD_LOG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        Call call = newClient.newCall(request);
        // Results are forwarded directly, not posted through mHandler, so callBack runs on
        // whatever thread HttpCallBack reports on and no code or token check is applied.
        call.enqueue(new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onFail(int status, String msg) {
                callBack.onFail(status, msg);
            }
        });
    }

    /**
     * post提交json
     *
     * @param context
     * @param url
     * @param params
     * @param callBack
     */
    public void postJson(Context context, String url, String pic_url, Map<String, Object> params, final EasyCallBack callBack) {
        JSONObject param_obj = new JSONObject();
        try {
            param_obj.put("url", pic_url);
            // params must be non-null. Because pic_url is stored first under url, a params entry
            // that is also named url replaces it.
            for (String key : params.keySet()) {
                param_obj.put(key, params.get(key));
            }
        } catch (JSONException e) {
            // put throws JSONException only for values JSONObject rejects, e.g. a NaN Double; it
            // is rethrown unchecked, so the failure reaches the caller synchronously and nothing
            // is sent.
            throw new RuntimeException(e);
        }
        String json = param_obj.toString();

        //预处理json字符串中的转义符号
        json = json.replace("\\\"", "\""); // 引号
        json = json.replace("\\\\", "\\"); // 反斜杠
        json = json.replace("\\b", "\b");   // 退格
        json = json.replace("\\f", "\f");   // 换页
        // Unlike the neighbouring lines, newline escapes are dropped instead of being turned back
        // into line breaks, so a value written as x\ny reaches the server as xy.
        json = json.replace("\\n", "");   // 换行
        json = json.replace("\\r", "\r");   // 回车
        json = json.replace("\\t", "\t");   // 水平制表
        // JSONObject escapes forward slashes, so a pic_url such as a/b serializes as a\/b and this
        // line turns it back into a/b.
        json = json.replace("\\/", "/");
        Request request = EasyRequest.buildPostJsonRequest(url, json);
        // param_obj is logged in its escaped form, so the log can differ from the rewritten json
        // that is actually sent.
        LogUtils.logHttps("EasyHttp_", "url:" + url + " json:" + param_obj);
        request(context, request, callBack);
    }

    public void postMultipart(Context context, String url, MultipartBody multipartBody, final EasyCallBack callBack) {
        // Each call builds a fresh MsgHttpClient rather than deriving from mClient, then applies
        // the same 30-second timeouts.
        OkHttpClient newClient = new MsgHttpClient().build().newBuilder()
                .connectTimeout(UPLOAD_LOG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(UPLOAD_LOG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(UPLOAD_LOG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        newClient.newCall(request).enqueue(new HttpCallBack() {
            @Override
            public void onSuccess(final String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtils.e("EasyHttp_", "result:" + result);
                } else {
                    LogUtils.e("EasyHttp_", "result: null");
                }
                // The loading dialog is dismissed before the null and token checks, so it closes
                // even when handling stops early below.
                if (callBack != null && callBack instanceof EasyLoadingCallback) {
                    ((EasyLoadingCallback) callBack).dismissLoadingDialog();
                }
                if (mHandler == null || callBack == null) {
                    return;
                }
                // When handleToken returns true, this path delivers nothing itself; the callback
                // is left to the HttpToken built for this request.
                if (handleToken(context, request, callBack, result)) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The body's own code decides success, not the HTTP status. For example, a
                        // body carrying code 200 reaches onSuccess, while code 401 is turned into
                        // a message and passed to onFail.
                        int code = LoginDataUtils.getCodeInt(result);
                        if (code == 200) {
                            callBack.onSuccess(result);
                        } else {
                            // Unlike request(Context, Request, EasyCallBack), the message is built
                            // from the code and URL only, without the response body.
                            String msg = HttpError.getErrorMsg(context, code, request.url().toString());
                            // onFail returning false means the callback did not handle the error,
                            // so a non-empty message is shown as a toast instead; returning true
                            // suppresses the toast.
                            if (!callBack.onFail(code, msg)) {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.showToast(context, msg);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(final int status, final String msg) {
                // Transport failures are forwarded with their status and message unchanged, on the
                // main thread, with no toast and no token check.
                super.onFail(status, msg);
                if (callBack != null && callBack instanceof EasyLoadingCallback) {
                    ((EasyLoadingCallback) callBack).dismissLoadingDialog();
                }
                if (mHandler == null || callBack == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.e("rzk", "网络错误：" + status);
                        callBack.onFail(status, msg);
                    }
                });
            }
        });
    }

    /**
     * Behaves like postMultipart but returns the enqueued Call, so the caller can cancel the
     * upload while it is in flight.
     */
    public Call postMultipartWithCall(Context context, String url, MultipartBody multipartBody, final EasyCallBack callBack) {
        OkHttpClient newClient = new MsgHttpClient().build().newBuilder()
                .connectTimeout(UPLOAD_LOG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(UPLOAD_LOG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(UPLOAD_LOG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        Call call = newClient.newCall(request);
        call.enqueue(new HttpCallBack() {
            @Override
            public void onSuccess(final String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtils.e("EasyHttp_", "result:" + result);
                } else {
                    LogUtils.e("EasyHttp_", "result: null");
                }
                if (callBack != null && callBack instanceof EasyLoadingCallback) {
                    ((EasyLoadingCallback) callBack).dismissLoadingDialog();
                }
                if (mHandler == null || callBack == null) {
                    return;
                }
                if (handleToken(context, request, callBack, result)) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = LoginDataUtils.getCodeInt(result);
                        if (code == 200) {
                            callBack.onSuccess(result);
                        } else {
                            String msg = HttpError.getErrorMsg(context, code, request.url().toString());
                            if (!callBack.onFail(code, msg)) {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.showToast(context, msg);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(final int status, final String msg) {
                super.onFail(status, msg);
                if (callBack != null && callBack instanceof EasyLoadingCallback) {
                    ((EasyLoadingCallback) callBack).dismissLoadingDialog();
                }
                if (mHandler == null || callBack == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.e("rzk", "网络错误：" + status);
                        callBack.onFail(status, msg);
                    }
                });
            }
        });
        // The Call is returned right after enqueue, before any result has arrived.
        return call;
    }


    /**
     * post提交json
     *
     * @param context
     * @param url
     * @param params
     * @param callBack
     */
    public void postJson(Context context, String url, Map<String, Object> params, final EasyCallBack callBack) {
        String json = GsonUtils.toJson((Object) params);
        Request request = EasyRequest.buildPostJsonRequest(url, json);
        LogUtils.logHttps("EasyHttp_", "url:" + url + " json:" + (json == null ? "null" : json));
        request(context, request, callBack);
    }

    public void postJsonToString(Context context, String url, String jsonString, final EasyCallBack callBack) {
        Request request = EasyRequest.buildPostJsonRequest(url, jsonString);
        LogUtils.logHttps("EasyHttp_", "url:" + url + " json:" + (jsonString == null ? "null" : jsonString));
        request(context, request, callBack);
    }

    /**
     * delete请求
     *
     * @param context
     * @param url
     * @param params
     * @param callBack
     */
    public void delete(Context context, String url, Map<String, Object> params, final EasyCallBack callBack) {
        Request request = EasyRequest.buildDeleteRequest(url, params);
        request(context, request, callBack);
    }

    public void deleteForm(Context context, String url, Map<String, Object> params, final EasyCallBack callBack) {
        String json = GsonUtils.toJson((Object) params);
        Request request = EasyRequest.buildDeleteFormRequest(url, json);
        LogUtils.logHttps("EasyHttp_", "url:" + url + " json:" + (json == null ? "null" : json));
        request(context, request, callBack);
    }

    /**
     * 执行请求
     *
     * @param request
     * @param callBack
     */
    public void request(final Request request, final HttpCallBack callBack) {
        // Enqueues on mClient with no logging, token check or main-thread hop; the HttpCallBack
        // receives results exactly as it reports them.
        mClient.newCall(request).enqueue(callBack);
    }

    /**
     * 执行请求
     *
     * @param request
     * @param callBack
     */
    public void request(final Context context, final Request request, final EasyCallBack callBack) {
        // The URL is captured once so that both callback branches can pass it to
        // HttpError.getErrorMsg.
        HttpUrl url = request.url();

        // Login callbacks go through HttpCallBackWithResponse, so on code 200 they receive the
        // Response object along with the body string.
        if (callBack != null && callBack instanceof EasyLoginCallback) {
            // 如果调用者需要返回型默认处理, 需要用Response的方法
            mClient.newCall(request).enqueue(new HttpCallBackWithResponse() {
                @Override
                public void onSuccess(Response response, final String result) {
                    if (!TextUtils.isEmpty(result)) {
                        LogUtils.e("EasyHttp_", "result:" + result);
                    } else {
                        LogUtils.e("EasyHttp_", "result: null");
                    }

                    if (callBack != null && callBack instanceof EasyLoadingCallback) {
                        ((EasyLoadingCallback) callBack).dismissLoadingDialog();
                    }

                    if (mHandler == null || callBack == null) {
                        return;
                    }
                    // Token handling runs on the callback thread before the post, so a result it
                    // takes over never reaches the code check.
                    if (handleToken(context, request, callBack, result)) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int code = LoginDataUtils.getCodeInt(result);
                            if (code == 200) {
                                ((EasyLoginCallback) callBack).onSuccess(response, result);
                            } else {
                                // The error message is derived from the code, the URL and the raw
                                // body, so HttpError can draw on the server's own text.
                                String msg = HttpError.getErrorMsg(context, code, url.toString(), result);
                                if (!callBack.onFail(code, msg)) {
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtil.showToast(context, msg);
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFail(final int status, final String msg) {
                    super.onFail(status, msg);
                    LogUtils.e("EasyHttp_", "result failed : status = " + status + "  msg = " + msg);

                    if (callBack != null && callBack instanceof EasyLoadingCallback) {
                        ((EasyLoadingCallback) callBack).dismissLoadingDialog();
                    }

                    if (mHandler == null || callBack == null) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.e("rzk", "网络错误：" + status);
                            callBack.onFail(status, msg);
                        }
                    });
                }
            });
            // Returning here ensures only one call is enqueued; without it the request would also
            // be sent through the plain branch below.
            return;
        }

        // 不需要处理型返回值
        mClient.newCall(request).enqueue(new HttpCallBack() {
            @Override
            public void onSuccess(final String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtils.e("EasyHttp_", "result:" + result);
                } else {
                    LogUtils.e("EasyHttp_", "result: null");
                }
                if (callBack != null && callBack instanceof EasyLoadingCallback) {
                    ((EasyLoadingCallback) callBack).dismissLoadingDialog();
                }
                // A null callBack still enqueues and logs the request, but its result is discarded
                // here.
                if (mHandler == null || callBack == null) {
                    return;
                }
                if (handleToken(context, request, callBack, result)) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A body whose code is not 200, including one LoginDataUtils cannot parse,
                        // follows the failure path.
                        int code = LoginDataUtils.getCodeInt(result);
                        if (code == 200) {
                            callBack.onSuccess(result);
                        } else {
                            String msg = HttpError.getErrorMsg(context, code, url.toString(), result);
                            if (!callBack.onFail(code, msg)) {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.showToast(context, msg);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(final int status, final String msg) {
                super.onFail(status, msg);
                if (callBack != null && callBack instanceof EasyLoadingCallback) {
                    ((EasyLoadingCallback) callBack).dismissLoadingDialog();
                }
                if (mHandler == null || callBack == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the status is logged here; the message goes to the callback
                        // unchanged.
                        LogUtils.e("rzk", "网络错误：" + status);
                        callBack.onFail(status, msg);
                    }
                });
            }
        });
    }

    /**
     * Forwards results directly without posting to mHandler, with no logging, dialog dismissal or
     * token handling, and callBack must be non-null.
     */
    public void request(final Request request, final EasyCallBack callBack) {
        mClient.newCall(request).enqueue(new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onFail(int status, String msg) {
                callBack.onFail(status, msg);
            }
        });
    }

    /**
     * The result is the negation of HttpToken.handleInvalidToken for this result. A true return
     * tells the caller to stop its own dispatch, and the HttpToken is given the handler, request
     * and callback so it can act on them itself.
     */
    protected boolean handleToken(Context context, Request request, EasyCallBack callBack, String result) {
        HttpToken token = new HttpToken(context, mHandler, request, callBack);
        return !token.handleInvalidToken(result);
    }

    /**
     * Sends a GET through mClient with the caller's HttpCallBack, without the handleToken step the
     * Context-taking paths apply.
     */
    public void requestToken(String url, Map<String, Object> params, HttpCallBack callBack) {
        Request request = EasyRequest.buildGetRequest(url, params);
        mClient.newCall(request).enqueue(callBack);
    }

    /**
     * Serializes params with Gson and posts them as JSON through mClient; like requestToken, no
     * token check or main-thread hop is applied.
     */
    public void reLogin(String url, Map<String, Object> params, HttpCallBack callBack) {
        String json = GsonUtils.toJson((Object) params);
        Request request = EasyRequest.buildPostJsonRequest(url, json);
        mClient.newCall(request).enqueue(callBack);
    }

    /**
     * Moves delivery to the main thread but passes the body through unchecked: no code test, no
     * token handling, no toast and no dialog dismissal.
     */
    public void requestWithRawCallback(final Request request, final EasyCallBack callBack) {
        mClient.newCall(request).enqueue(new HttpCallBack() {
            @Override
            public void onSuccess(final String result) {
                if (mHandler == null || callBack == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFail(final int status, final String msg) {
                // The superclass onFail runs first, on the reporting thread, before the failure is
                // posted to the main thread.
                super.onFail(status, msg);
                if (mHandler == null || callBack == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFail(status, msg);
                    }
                });
            }
        });
    }

    /**
     * Shared by postZip and both multipart uploads as the connect, read and write timeout in
     * seconds.
     */
    private static final int UPLOAD_LOG_TIMEOUT_SECONDS = 30;
}
