package com.velleno.p6slite.activity;

import android.text.TextUtils;
import android.webkit.WebBackForwardList;

public class WebViewShengShiActivity extends Base4GWebActivity {

    String url = null;

    @Override
    protected void hideHtmlInnerTitle() {
        super.hideHtmlInnerTitle();
        // The script runs after the base hiding step and indexes [0], so it only affects the first
        // element carrying both classes.
        mWebView.loadUrl("javascript:(function() {document.getElementsByClassName('cu-bar bg-blue')[0].style.display='none'})()");
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(mUrl) && mUrl.startsWith("weixin://wap/pay")) {
            back();
        }
        WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
        if (webBackForwardList.getSize() > 0) {
            int num = 0;
            for (int i = 0; i < webBackForwardList.getSize(); i++) {
                String url = webBackForwardList.getItemAtIndex(i).getUrl();
                if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase(mUrl)) {
                    num++;
                }
            }
            // For example, a history of [start, pay, start] counts 2, so the WebView moves back
            // one entry. With a single match nothing happens.
            if (num >= 2) {
                mWebView.goBack();
            }
        }
    }
}
