package com.velleno.p6slite.activity;

import android.text.TextUtils;

import com.velleno.p6slite.activity.web.BaseWebActivity;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ObsServerApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Cloud storage web pages: a document page ("termUrls": terms of service, guide) or the device's
 * plan page (did, storage id "deviceId", "operateType"), both opened with the cloud "token".
 */
public class ObsWebViewActivity extends BaseWebActivity {

    @Override
    protected void loadWeb() {
        super.loadWeb();
        String token = getIntent().getStringExtra("token");
        String termUrl = getIntent().getStringExtra("termUrls");
        Map<String, Object> params = new HashMap<>();
        params.put("language", LanguageTypeUtils.getObsLanguage(mContext));
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        if (!TextUtils.isEmpty(termUrl)) {
            mWebView.loadUrl(EasyRequest.getUrl(termUrl, params));
            return;
        }
        if (TextUtils.isEmpty(ObsServerApi.storeH5Url)) {
            return;
        }
        params.put("did", mDid);
        params.put("deviceId", getIntent().getStringExtra("deviceId"));
        params.put("operateType", getIntent().getStringExtra("operateType"));
        mWebView.loadUrl(EasyRequest.getUrl(ObsServerApi.storeH5Url, params));
    }
}
