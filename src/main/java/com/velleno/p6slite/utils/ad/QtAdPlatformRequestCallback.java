/*
 * Handles the reply that says which platform to name in event reports, without touching the ad
 * implementation AdManager already chose. When the reply has a "data" object, its advertType
 * (default 1) is saved under the reporting key and passed to the caller. On a network failure, an
 * unsuccessful status, a parse error or a missing data object, the saved weight default is passed
 * instead, always through notifyQtAdPlatformResult on the main thread.
 */
package com.velleno.p6slite.utils.ad;

import android.content.Context;

import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

class QtAdPlatformRequestCallback implements Callback {
    final AdManager adManager;
    final Context mContext;
    final AdManager.OnQtAdPlatformCallback callback;

    QtAdPlatformRequestCallback(final AdManager adManager, final Context mContext, final AdManager.OnQtAdPlatformCallback callback) {
        this.adManager = adManager;
        this.mContext = mContext;
        this.callback = callback;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        LogUtils.e(AdManager.TAG, "requestQtAdPlatform onFailure: " + e);
        // Uses the default saved by the weight reply, or 1 if none was saved.
        int defaultValue = SharedPreferenceUtil.getInt(mContext, "AD_WEIGHT_DEFAULT", 1);
        adManager.notifyQtAdPlatformResult(defaultValue, callback);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful() && null != response.body()) {
            String result = response.body().string();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject dataObject = jsonObject.optJSONObject("data");

                if (dataObject != null) {
                    int adType = dataObject.optInt("advertType", 1);
                    // Overwrites the value getAdPlatform reads, so event reports follow this
                    // answer.
                    SharedPreferenceUtil.putInt(mContext, "AD_WEIGHT_DEFAULT_FOR_QT", adType);
                    adManager.notifyQtAdPlatformResult(adType,callback);
                    // Returning here skips the fallback below, so the caller is notified only
                    // once.
                    return;
                }
            } catch (Exception e) {
                LogUtils.e(AdManager.TAG, "requestQtAdPlatform parse error: " + e);
            }
        }
        //失败返回默认
        int defaultValue = SharedPreferenceUtil.getInt(mContext, "AD_WEIGHT_DEFAULT", 1);
        adManager.notifyQtAdPlatformResult(defaultValue, callback);

    }
}
