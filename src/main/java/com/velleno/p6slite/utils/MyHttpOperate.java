/*
 * Performs blocking GET and POST calls with OkHttp and returns the body text, or the FAIL marker
 * "-1" on any exception, non-200 status or missing body. request runs one of them on a new thread
 * and hands the result to a Handler, which is the path to use from the main thread.
 */
package com.velleno.p6slite.utils;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 旧版 ERP 接口的同步请求（在子线程 / AsyncTask 中调用）。
 * 请求失败（网络错误或 HTTP 状态码不是 200）时返回 "-1"。
 */
public class MyHttpOperate {
    private static final String TAG = "MyHttpOperate";
    public static final String FAIL = "-1";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * newBuilder shares the base client's connection pool and dispatcher while setting the connect
     * and read timeouts to 15 seconds.
     */
    private static final OkHttpClient client = OkhttpManager.okHttpClient.newBuilder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * GET 请求，json 中的各项作为 url 参数
     */
    public static String requestGet(String url, String json) {
        try {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            if (json != null && json.length() > 0) {
                // Each top-level key becomes a query parameter through optString, so
                // {"id":5,"a":"x"} adds id=5&a=x and nested objects are sent as their JSON text.
                // Invalid JSON throws and ends in FAIL.
                JSONObject obj = new JSONObject(json);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    builder.addQueryParameter(key, obj.optString(key));
                }
            }
            return execute(new Request.Builder().url(builder.build()).get().build());
        } catch (Exception e) {
            LogUtils.e(TAG, "requestGet " + url + ": " + e.getMessage());
            return FAIL;
        }
    }

    /**
     * POST 请求，请求体为 json
     */
    public static String requestPost(String url, String json) {
        try {
            // A null json is sent as an empty body with the JSON content type.
            RequestBody body = RequestBody.create(JSON, json == null ? "" : json);
            return execute(new Request.Builder().url(url).post(body).build());
        } catch (Exception e) {
            LogUtils.e(TAG, "requestPost " + url + ": " + e.getMessage());
            return FAIL;
        }
    }

    /**
     * 在子线程中请求，结果（服务器返回内容，失败为 "-1"）放在 Message.obj 中发给 handler
     *
     * @param type 1：POST，其它：GET
     */
    public static void request(final Handler handler, final String url, final int type, final String json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only type 1 posts; any other value, including 0, sends a GET with json turned
                // into query parameters.
                String result = type == 1 ? requestPost(url, json) : requestGet(url, json);
                if (handler != null) {
                    // obtainMessage targets this handler, so the result arrives on the handler's
                    // thread with what left at 0.
                    Message msg = handler.obtainMessage();
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private static String execute(Request request) throws Exception {
        // try-with-resources closes the response, and body().string() is read inside it before the
        // close.
        try (Response response = client.newCall(request).execute()) {
            // Only exactly 200 counts as success; 201 or 204 also return FAIL.
            if (response.code() != 200 || response.body() == null) {
                return FAIL;
            }
            return response.body().string();
        }
    }
}
