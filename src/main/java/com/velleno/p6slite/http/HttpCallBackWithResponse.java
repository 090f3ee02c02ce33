/*
 * Same routing as HttpCallBack (-1 for transport errors, onFail for any status but 200), but on
 * success the Response is passed along too, so its headers can be read.
 */
package com.velleno.p6slite.http;

import com.velleno.p6slite.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class HttpCallBackWithResponse implements Callback {

    public abstract void onSuccess(Response response, String data);

    public void onFail(int code, String msg){
        LogUtils.e("rzk", "status: " + code + ", msg: " + msg);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        onFail(-1, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.code() != 200){
            onFail(response.code(), response.message());
            return;
        }

        if(response != null && response.body() != null){
            // string() has already consumed the body when onSuccess runs, so the Response passed
            // along cannot have its body read again.
            onSuccess(response, response.body().string());
        }
    }
}
