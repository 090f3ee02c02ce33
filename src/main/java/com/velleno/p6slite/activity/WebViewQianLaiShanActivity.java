/*
 * Handles back presses for a web top-up page. A URL containing /home? or /login? closes the
 * screen. Otherwise backToIndex runs while the WebView has history, and the screen closes when it
 * has none.
 */
package com.velleno.p6slite.activity;

import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RegexUtil;

public class WebViewQianLaiShanActivity extends Base4GWebActivity {
    @Override
    protected void back() {
        LogUtils.e("rzk", "url: " + mWebView.getUrl());
        String url = mWebView.getUrl();
        if (url != null && RegexUtil.matches(".*(/(home|login)\\?).*", url)) {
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
