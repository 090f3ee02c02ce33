/*
 * Hides the page's first .header element after the base title hiding. On back it closes the screen
 * from any URL containing Index/index. Otherwise it calls backToIndex while history exists, and
 * closes when it does not.
 */
package com.velleno.p6slite.activity;

import com.velleno.p6slite.utils.LogUtils;

public class WebViewTianJiActivity extends Base4GWebActivity {
    @Override
    protected void hideHtmlInnerTitle() {
        super.hideHtmlInnerTitle();
        mWebView.loadUrl("javascript:(function() {document.getElementsByClassName('header')[0].style.display='none'})()");
    }

    @Override
    protected void back() {
        LogUtils.e("rzk", "url: " + mWebView.getUrl());
        String url = mWebView.getUrl();
        if (url != null && url.contains("Index/index")) {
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
