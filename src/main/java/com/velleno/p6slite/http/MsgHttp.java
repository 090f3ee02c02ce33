/*
 * A lazily created singleton EasyHttp for the cloud message service. It uses its own client built
 * by MsgHttpClient, a Handler on the main looper, and a token kept separate from the base one.
 */
package com.velleno.p6slite.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.Request;

/**
 * 云消息服务（messageUrl / messageSaleUrl）的请求入口，使用消息服务自己的 token
 */
public class MsgHttp extends EasyHttp {
    protected static MsgHttp instance = null;
    private String mMsgToken;

    private MsgHttp() {
        mClient = new MsgHttpClient().build();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static MsgHttp getInstance() {
        // Double-checked locking: the outer check avoids locking once the instance exists, and the
        // inner check stops two threads from each creating one.
        if (instance == null) {
            synchronized (MsgHttp.class) {
                if (instance == null) {
                    instance = new MsgHttp();
                }
            }
        }
        return instance;
    }

    @Override
    public void setToken(String token) {
        // Empty tokens are ignored, so a failed login never erases the last good token.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        mMsgToken = token;
    }

    @Override
    public String getToken() {
        // Never returns null; before any token is set it returns an empty string.
        return TextUtils.isEmpty(mMsgToken) ? "" : mMsgToken;
    }

    /**
     * token 失效由 MsgHttpClient 的拦截器处理
     */
    @Override
    protected boolean handleToken(Context context, Request request, EasyCallBack callBack, String result) {
        return false;
    }
}
