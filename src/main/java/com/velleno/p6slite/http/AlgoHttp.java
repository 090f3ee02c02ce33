/*
 * Process-wide client for the algo service, built on EasyHttp with an AlgoHttpClient and a
 * main-looper handler. It holds the current decrypted token, which AlgoHttpClient's interceptor
 * reads and updates, and it performs the blocking login call that returns an encrypted token.
 */
package com.velleno.p6slite.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velleno.p6slite.gson.GsonUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class AlgoHttp extends EasyHttp{
    public static final String ALGO_KEY = "YOUR_ALGO_KEY";
    private String mAlgoToken;

    protected static AlgoHttp instance = null;

    private AlgoHttp() {
        mClient = new AlgoHttpClient().build();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static AlgoHttp getInstance() {
        if (instance == null) {
            synchronized (AlgoHttp.class) {
                if (instance == null) {
                    instance = new AlgoHttp();
                }
            }
        }
        return instance;
    }

    @Override
    public void setToken(String temporalToken) {
        // Empty tokens are ignored, so a failed decrypt, which yields an empty string, keeps the
        // previous token.
        if (TextUtils.isEmpty(temporalToken)) {
            return;
        }
        mAlgoToken = temporalToken;
    }

    @Override
    public String getToken() {
        return mAlgoToken;
    }

    @Override
    protected boolean handleToken(Context context, Request request, EasyCallBack callBack, String token) {
        return false;
    }

    /**
     * Runs synchronously, so it must be called off the main thread; it returns the raw encrypted
     * token header, or null on a non-success status or an IOException.
     */
    public String getAlgoToken(String url, Map<String, Object> map) {
        Request request = EasyRequest.buildPostJsonRequest(url, GsonUtils.toJson(map));
        try {
            Response response = mClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                return response.header("token");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
