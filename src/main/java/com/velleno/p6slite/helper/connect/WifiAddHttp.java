/*
 * Sends HTTP requests to a device through one shared OkHttp client, each carrying a Basic
 * Authorization header built from "admin:". get and putXml build a request and pass it to request,
 * which enqueues it so it runs off the calling thread. Results and failures are then posted
 * through a main-looper Handler, so the caller's EasyCallBack runs on the main thread. The single
 * instance is created on first getInstance call and reused after that.
 */
package com.velleno.p6slite.helper.connect;

import android.os.Handler;
import android.os.Looper;

import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.HttpCallBack;
import com.velleno.p6slite.utils.Base64Util;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class WifiAddHttp {

    /**
     * Holds the one shared instance; it stays null until the first getInstance call.
     */
    protected static WifiAddHttp instance;
    protected OkHttpClient mClient;
    protected Handler mHandler;

    protected WifiAddHttp() {
        mClient = buildHttpClient();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns the client and also stores it in mClient. The connect timeout is 15 s, and the read
     * and write timeouts are 10 s each. The logging interceptor is set to NONE, so it logs
     * nothing.
     */
    private OkHttpClient buildHttpClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .followRedirects(true)
                .addInterceptor(interceptor)
                .build();
    }

    public static WifiAddHttp getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, made under the
        // lock, keeps two threads that both saw null from each creating a client.
        if (instance == null) {
            synchronized (WifiAddHttp.class){
                if (instance == null) {
                    instance = new WifiAddHttp();
                }
            }
        }
        return instance;
    }

    public void get(String url, final EasyCallBack callBack) {
        Request request = new Request.Builder().url(url)
                .get().addHeader("Authorization", getAuth()).build();
        request(request, callBack);
    }

    public void putXml(String url, String xml, final EasyCallBack callBack) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml"), xml);
        Request request = new Request.Builder().url(url)
                .addHeader("Authorization", getAuth())
                .put(requestBody)
                .build();
        request(request, callBack);
    }

    public void request(final Request request, final EasyCallBack callBack) {
        // enqueue returns at once; the overrides below run later, when the call completes.
        mClient.newCall(request).enqueue(new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // If callBack is null, the result is dropped and nothing is reported.
                if (mHandler != null && callBack != null) {
                    mHandler.post(() -> callBack.onSuccess(result));
                }
            }

            @Override
            public void onFail(int status, String msg) {
                super.onFail(status, msg);
                if (mHandler != null && callBack != null) {
                    mHandler.post(() -> callBack.onFail(status, msg));
                }
            }
        });
    }

    /**
     * Encodes "admin:" as user admin with an empty password. The header is rebuilt on every
     * request.
     */
    private String getAuth() {
        return "Basic " + Base64Util.encode("admin:".getBytes());
    }
}
