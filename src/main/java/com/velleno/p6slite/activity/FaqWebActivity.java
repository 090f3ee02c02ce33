/*
 * Web screen titled "FAQ" that, after the base setup, loads the URL passed in the "url" extra, as
 * FaqScanActivity supplies it.
 */
package com.velleno.p6slite.activity;

import android.text.TextUtils;

import com.velleno.p6slite.activity.web.BaseWebActivity;

public class FaqWebActivity extends BaseWebActivity {

    @Override
    protected void initTitle() {
        setCommonTitle("FAQ");
    }

    @Override
    protected void loadWeb() {
        super.loadWeb();
        String url =getIntent().getStringExtra("url");
        // With no URL, nothing is loaded beyond what the base class sets up.
        if(!TextUtils.isEmpty(url)){
            mWebView.loadUrl(url);
        }
    }
}
