/*
 * Opens a purchase page with a signed start URL. The iccid is cut to 19 characters, an uppercase
 * MD5 of phone, iccid and SIGN_KEY is computed, and all three go out as query parameters built by
 * EasyRequest.getUrl. back closes the screen on the purchase.php page and otherwise steps back
 * through history.
 */
package com.velleno.p6slite.activity;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MD5Util;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

public class WebViewZhongXinShiTongActivity extends Base4GWebActivity {

    private static final String URL = "http://portal-d.example/ipc/purchase.php";

    /**
     * Appended after phone and iccid as the last part of the string that getDefaultUrl hashes.
     */
    private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

    @Override
    protected String getDefaultUrl(String iccid) {
        if (iccid != null) {
            // For example, a 20-character iccid keeps its first 19; a null iccid is kept and
            // appears as the text null in the hashed string.
            if (iccid.length() > 19) {
                iccid = iccid.substring(0, 19);
            }
        }
        String phone = UserUtil.getAccount(MyApplication.app);
        String code = MD5Util.getMD5String((phone + iccid + SIGN_KEY).getBytes()).toUpperCase();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("iccid", iccid);
        params.put("sign", code);
        return EasyRequest.getUrl(URL, params);
    }

    @Override
    protected void back() {
        LogUtils.e("rzk", "url: " + mWebView.getUrl());
        String url = mWebView.getUrl();
        if (url != null) {
            // The start page itself (purchase.php followed by a query) closes the screen rather
            // than stepping back.
            if (RegexUtil.matches(".*(purchase.php\\?).*", url)) {
                finish();
                return;
            }
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
