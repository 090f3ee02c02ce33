/*
 * Decides where a back press leads on a SIM top-up web page built on Base4GWebActivity. On any of
 * four card landing page prefixes it closes the screen. Elsewhere it calls backToIndex while the
 * WebView has history, and closes when there is none.
 */
package com.velleno.p6slite.activity;

import android.text.TextUtils;

import com.velleno.p6slite.utils.LogUtils;

public class WebViewMiaoYueActivity extends Base4GWebActivity {
    private static final String HOME1 = "https://simpay-a.example/h5/#/card?iccid=";
    private static final String HOME2 = "https://simpay-b.example/h5/#/card?iccid=";
    private static final String HOME3 = "https://simpay-c.example/card?iccid=";
    private static final String HOME_MY_2 = "https://simpay-d.example/h5/#/card?";

    @Override
    protected void back() {
        LogUtils.e("rzk", "url: " + mWebView.getUrl());
        String url = mWebView.getUrl();
        if (!TextUtils.isEmpty(url) && (url.startsWith(HOME1) || url.startsWith(HOME2)|| url.startsWith(HOME3)|| url.startsWith(HOME_MY_2))) {
            finish();
            return;
        }
        if (mWebView.canGoBack()) {
            backToIndex();
            return;
        } else {
            finish();
        }
    }
}
