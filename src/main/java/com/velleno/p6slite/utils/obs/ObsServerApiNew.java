/*
 * Asks the OBS server to register a user and device id with one asynchronous GET, and reports back
 * through ObsRequestCallback.
 */
package com.velleno.p6slite.utils.obs;

import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.obs.interfaces.ObsRequestCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ObsServerApiNew {

    //获取devId
    public static void getDevId(long userId, String did, final ObsRequestCallback callback) {
        // An empty OBS_SERVER_IP_STORE fails fast with onFail(-1) on the caller's thread, and no
        // request is sent.
        if (ObsServerApi.OBS_SERVER_IP_STORE.length() <= 0) {
            callback.onFail(-1);
            return;
        }
        String url = ObsServerApi.OBS_SERVER_IP + "/sale-server/api/v1/storages/register?userId=" + userId + "&did=" + did;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call =  ObsOkhttpManager.okHttpClient.newCall(request);
        // enqueue returns at once, and both callbacks run later on an OkHttp worker thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP reply counts as success, error statuses included, and the body is left
                // unread.
                callback.onSuccess(response);
            }
        });
    }


}
