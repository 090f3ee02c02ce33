/*
 * Shows the online help-desk page in the WebView from BaseWebActivity, adding the "token" extra to
 * the address when one is given. A file input on the page is served by launching the chooser
 * intent the page asks for, and the chosen URIs are handed back through the saved callback. At
 * most one callback is pending: each new request first answers the previous one with null.
 */
package com.velleno.p6slite.activity.helpdesk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.velleno.p6slite.activity.web.BaseWebActivity;

/**
 * Online customer service page. The service page address comes from the help-desk configuration,
 * and the session token from the "token" extra.
 */
public class WebHelpDeskActivity extends BaseWebActivity {
    private static final int REQ_FILE_CHOOSER = 0x4844;

    /** 页面等待中的文件选择回调, 选择结束或页面销毁时必须回调一次. */
    private ValueCallback<Uri[]> mFilePathCallback;

    @Override
    protected void initTitle() {
        setCommonTitle("");
    }

    @Override
    protected void loadWeb() {
        super.loadWeb();
        String url = HelpDeskUtils.getInstance().getWebUrl();
        String token = getIntent().getStringExtra("token");
        if (!TextUtils.isEmpty(token)) {
            // Example: address "page" with token "abc" becomes "page?token=abc"; "page?a=1"
            // becomes "page?a=1&token=abc". The token is appended without URL encoding.
            url += (url.contains("?") ? "&" : "?") + "token=" + token;
        }
        mWebView.loadUrl(url);
    }

    @Override
    protected boolean onShowFileChooserByData(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // A WebView callback left unanswered blocks further file choosing, so an older pending one
        // is answered with null first.
        releaseFileChooser();
        // Returning false tells the WebView that no chooser was shown.
        if (filePathCallback == null || fileChooserParams == null) return false;
        mFilePathCallback = filePathCallback;
        try {
            startActivityForResult(fileChooserParams.createIntent(), REQ_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the chooser intent, the saved callback is answered with null
            // and cleared before returning false.
            releaseFileChooser();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or with nothing pending, pass through untouched.
        if (requestCode != REQ_FILE_CHOOSER || mFilePathCallback == null) return;
        // parseResult gives null when the user cancels, which the page treats as "no file".
        mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        mFilePathCallback = null;
    }

    /**
     * 取消等待中的文件选择: 回调 null, 让页面可以再次选择文件
     */
    protected void releaseFileChooser() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }
}
