/*
 * Handles the HTTP reply that decides which ad platform to start, saving the server's values to
 * shared preferences and passing the chosen platform number to AdManager.initAdInMainThread. A
 * value of 2 also sets adManager.isTaku before that hand-off. On a network failure or an
 * unreadable reply, the default saved by an earlier reply is used instead, so a previous run's
 * server answer still steers the choice.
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

class ADWeightRequestCallback implements Callback {
    final AdManager adManager;
    final Context mContext;
    final AdManager.OnADWeightCallback callback;

    ADWeightRequestCallback(final AdManager adManager, final Context mContext, final AdManager.OnADWeightCallback callback) {
        this.adManager = adManager;
        this.mContext = mContext;
        this.callback = callback;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        LogUtils.e(AdManager.TAG, "executeOncePerDay onFailure：" + e);
        // Falls back to the default saved by an earlier successful reply, or to 1 when none was
        // ever saved.
        int defaultValue = SharedPreferenceUtil.getInt(mContext, "AD_WEIGHT_DEFAULT", 1);
        if (defaultValue == 2) {
            adManager.isTaku = true;
        }
        adManager.initAdInMainThread(defaultValue, callback);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful() && null != response.body()) {
            String result = response.body().string();
            LogUtils.e(AdManager.TAG, "executeOncePerDay onResponse：" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // If the reply has no "data" object, dataObject is null and this call throws,
                // which lands in the catch below and takes the saved-default path.
                int weightValue = dataObject.optInt("advertType", 1);
                int defaultValue = dataObject.optInt("defaultAdvertType", 1);
                SharedPreferenceUtil.putInt(mContext, "AD_WEIGHT_RESULT", weightValue);
                SharedPreferenceUtil.putInt(mContext, "AD_WEIGHT_DEFAULT", defaultValue);
                // The same weight is also stored under the key that getAdPlatform reads, so later
                // event reports name the platform chosen here.
                SharedPreferenceUtil.putInt(mContext, "AD_WEIGHT_DEFAULT_FOR_QT", weightValue);
                if (weightValue == 2) {
                    adManager.isTaku = true;
                }
                // Only the first result to reach the main thread takes effect, because
                // initAdInMainThread ignores later ones once isADWeightInit is set.
                adManager.initAdInMainThread(weightValue, callback);
            } catch (Exception e) {
                int defaultValue = SharedPreferenceUtil.getInt(mContext, "AD_WEIGHT_DEFAULT", 1);
                if (defaultValue == 2) {
                    adManager.isTaku = true;
                }
                adManager.initAdInMainThread(defaultValue, callback);
            }
        }
    }
}
