/*
 * Closes the screen on back from the card shop page or from any /home? or /login? URL. Otherwise
 * it calls backToIndex while history exists, and closes when none is left.
 */
package com.velleno.p6slite.activity;

import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RegexUtil;

public class WebViewYiMingActivity extends Base4GWebActivity{
    @Override
    protected void back() {
        LogUtils.e("rzk", "url: " + mWebView.getUrl());
        String url = mWebView.getUrl();
        if (url != null && url.contains("https://cardshop.example/index/index/card")) {
            finish();
            return;
        }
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
