/*
 * Replaces the page's JavaScript alert with a native dialog, but only while the WebView shows a
 * payController.do URL. Elsewhere it returns false and leaves the alert unhandled here.
 */
package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebView;

public class WebViewShangWenActivity extends Base4GWebActivity {

    @Override
    protected boolean onMyJsAlert(WebView view, String url, String message, JsResult result) {
        String url1 = view.getUrl();
        if (url1.contains("payController.do")) {
            AlertDialog alertDialog = (new AlertDialog.Builder(mContext))
                    .setTitle(message)
                    .setPositiveButton("确定", (dialog, which) -> result.confirm())
                    .create();
            // The dialog is not cancelable, so its only way out is the confirm button. That button
            // answers the pending JsResult and lets the page script continue.
            alertDialog.setCancelable(false);
            alertDialog.show();
            return true;
        }
        return false;
    }
}
