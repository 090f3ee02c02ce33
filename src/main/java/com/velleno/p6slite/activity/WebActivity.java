package com.velleno.p6slite.activity;

import android.text.TextUtils;

import com.velleno.p6slite.activity.web.BaseWebActivity;

/**
 * Shows a document page (user agreement, privacy policy, help links): the "url" extra under the
 * "title" extra.
 */
public class WebActivity extends BaseWebActivity {

    @Override
    protected void loadWeb() {
        super.loadWeb();
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }
}
