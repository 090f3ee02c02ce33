/*
 * Loads a page built from the iccid and hides the page's own van-nav-bar header with injected
 * JavaScript. back closes the screen from home, login or af-platfrom pages.
 */
package com.velleno.p6slite.activity;

import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RegexUtil;

public class WebViewZhongYiActivity extends Base4GWebActivity {

    @Override
    protected String getDefaultUrl(String iccid) {
        // The iccid is appended as is, without URL encoding.
        return "https://portal-e.example?iccid=" + iccid;
    }

    @Override
    protected void hideHtmlInnerTitle() {
        super.hideHtmlInnerTitle();
        // Only the first matching element is hidden; if none exists, the script fails inside the
        // page and nothing changes.
        mWebView.loadUrl("javascript:(function() {" +
                "document.getElementsByClassName('van-nav-bar__content')[0].style.display='none'" +
                "})()");
    }

    @Override
    protected void back() {
        LogUtils.e("rzk", "url: " + mWebView.getUrl());
        String url = mWebView.getUrl();
        if (url != null) {
            // Home or login pages followed by a query, and any URL containing af-platfrom, close
            // the screen instead of going back.
            if (RegexUtil.matches(".*(/(home|login)\\?).*", url)
                    || url.contains("af-platfrom")
            ) {
                finish();
                return;
            }
        }
        if (mWebView.canGoBack()) {
            backToIndex();
        } else {
            finish();
        }
    }
}
