package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RSAUtils;
import com.velleno.p6slite.utils.UserUtil;

public class WebViewZDiotActivity extends Base4GWebActivity {
    private static final String HOME1 = "https://portal-a.example/h5/detailsAppH5?icCid=";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null && intent.getData() != null) {
            LogUtils.e("rzk", "WebViewZDiotActivity onNewIntent, scheme: " + intent.getData().getScheme());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAlipayAutoRenewal()) {
            LogUtils.e("rzk", "WebViewZDiotActivity 支付宝返回，重新加载: " + mIndexUrl);
            mWebView.loadUrl(mIndexUrl);
        }
    }

    private boolean isAlipayAutoRenewal() {
        return mUrl != null && mUrl.startsWith("alipays://platformapi/startapp") && mUrl.contains("startMultApp=YES");
    }

    @Override
    protected void back() {
        LogUtils.e("rzk", "url: " + mWebView.getUrl());
        String url = mWebView.getUrl();
        // On any URL starting with HOME1 the screen closes instead of going back.
        if (! TextUtils.isEmpty(url) && url.startsWith(HOME1)) {
            finish();
            return;
        }
        if (mWebView.canGoBack()) {
            backToIndex();
        } else {
            finish();
        }
    }

    @Override
    protected void initWeb(String did, String iccid) {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (deviceInfo != null) {
            // The encrypted text holds the device's attr3 and the account. With no device for did,
            // mIndexUrl is left unchanged. The suffix is added before super.initWeb, so the parent
            // receives the extended URL.
            String encrypted = RSAUtils.encrypt("roleType=" + deviceInfo.attr3 + "&account=" + UserUtil.getAccount(mContext));
            mIndexUrl += "&encrypted=" + encrypted + "&urlScheme=p6szdsign://";
        }
        super.initWeb(did, iccid);
    }
}
