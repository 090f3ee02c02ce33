/*
 * Builds the top-up URL from the ICCID. On back it closes the screen from a purchase page, and
 * otherwise steps back one entry in the WebView history.
 */
package com.velleno.p6slite.activity;

import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RegexUtil;

public class WebViewTingTengActivity extends Base4GWebActivity{
    @Override
    protected String getDefaultUrl(String iccid) {
            // Only the first 19 characters are kept, so a 20-character ICCID loses its last
            // character. Shorter values pass through unchanged, and a null one is appended as the
            // text null.
            if (iccid != null && iccid.length() > 19) {
                iccid = iccid.substring(0, 19);  // 截取前19位
            }
            return "https://simcloud.example/ipc/" + iccid;
    }

    @Override
    protected void back() {
        LogUtils.e("rzk", "url: " + mWebView.getUrl());
        String url = mWebView.getUrl();
        if (url != null && RegexUtil.matches(".*(purchase.php\\?).*", url)) {
            finish();
            return;
        }
        if (mWebView.canGoBack()) {
            // This steps back a single entry with goBack rather than calling backToIndex as the
            // sibling screens do.
            mWebView.goBack();
            return;
        } else {
            finish();
        }
    }
}
