/*
 * Gives the shared web screen its own back rule: home or login pages and the info page close it,
 * as does empty history; otherwise backToIndex runs.
 */
package com.velleno.p6slite.activity;

import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RegexUtil;

public class WebViewJuZiActivity extends Base4GWebActivity {
    @Override
    protected void back() {
        LogUtils.e("rzk", "url: " + mWebView.getUrl());
        String url = mWebView.getUrl();
        //登录页&首页退出
        if(url != null && RegexUtil.matches(".*(/(home|login)\\?).*", url)){
            finish();
        }
        else if(url != null && url.contains("iot.juzi1688.cn/dist/#/info")){
            finish();
        } else if (mWebView.canGoBack()) {
            backToIndex();
        } else {
            finish();
        }
    }
}
