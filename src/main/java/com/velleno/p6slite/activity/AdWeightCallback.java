/*
 * OkHttp callback that turns an ad-weight reply into a reported ad platform label. On a successful
 * reply it reads data.advertType, stores it under AD_WEIGHT_DEFAULT_FOR_QT, and reports the label
 * that SplashActivity.getAdPlatform gives for it. On a network failure, or when the body fails to
 * parse, it reports the label for the stored AD_WEIGHT_DEFAULT value instead, which defaults to 1.
 */
package com.velleno.p6slite.activity;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.kotlin.utils.AdUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

class AdWeightCallback implements Callback {
    final SplashActivity splashActivity;

    AdWeightCallback(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtils.e(SplashActivity.TAG, "executeOncePerDay onFailure：" + e);
        int adType = SharedPreferenceUtil.getInt(MyApplication.app, "AD_WEIGHT_DEFAULT", 1);
        AdUtils.INSTANCE.qtEvent(splashActivity.getAdPlatform(adType));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx reply, a null body or a reply without a data object reports nothing at all.
        if (response.isSuccessful()) {
            if (response.body() != null) {
                String str = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    JSONObject object = jsonObject.optJSONObject("data");
                    if (object != null) {
                        // advertType defaults to 1; for example, a reply of {"data":{}} stores 1
                        // and reports the label for key 1.
                        int adWeight = object.optInt("advertType", 1);
                        SharedPreferenceUtil.putInt(MyApplication.app, "AD_WEIGHT_DEFAULT_FOR_QT", adWeight);
                        AdUtils.INSTANCE.qtEvent(splashActivity.getAdPlatform(adWeight));
                    }
                } catch (Exception e) {
                    int adType = SharedPreferenceUtil.getInt(MyApplication.app, "AD_WEIGHT_DEFAULT", 1);
                    AdUtils.INSTANCE.qtEvent(splashActivity.getAdPlatform(adType));
                }
            }
        }
    }
}
