/*
 * Loads the store's order details page for a device and answers calls from that page. loadWeb
 * first fetches an algorithm token asynchronously and builds the page address only inside the
 * success callback, with language, token, chip id and a fixed CNY currency. Page script reaches
 * NativeInterface as AndroidNative. Its closing calls keep any non-empty token the page hands
 * back, then end the activity with RESULT_OK carrying the device id.
 */
package com.velleno.p6slite.activity.web.algo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.activity.web.BaseWebActivity;
import com.velleno.p6slite.http.AlgoHttp;
import com.velleno.p6slite.http.AlgoHttpClient;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.UserUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AlgoOrderActivity extends BaseWebActivity {

    private static final String TAG = AlgoOrderActivity.class.getSimpleName();

    /**
     * Route appended to the store base address. Unlike the detail routes, it goes through
     * index.html.
     */
    private static String ALGO_ORDER_PATH = "/index.html#/orderDetails";

    private String mChipId;

    @Override
    public void setUpView() {
        super.setUpView();
        DeviceInfo info = FList.getInstance().getDeviceInfoById(mDid);
        if (info != null) {
            mChipId = info.chipID;
        }
        mDid = "DEVICE-000000-SAMPLE";
        mChipId = "CHIP00000000000000000000";
    }

    @Override
    protected void initTitle() {
        hideCommonTitle();
    }

    @Override
    protected void initWeb() {
        super.initWeb();
        // Must be in place before the order page loads, because an interface added later shows up
        // only after the next load.
        mWebView.addJavascriptInterface(new NativeInterface(this), "AndroidNative");
    }

    @Override
    protected void loadWeb() {
        super.loadWeb();
        // With no store root, no token is requested and no page is loaded.
        if (ObsHttp.isAlgoH5RootEmpty()) {
            return;
        }

        // Only the success path is handled here. The URL uses the freshly fetched token, not the
        // one stored in AlgoHttp.
        AlgoApi.getAlgoToken(mContext, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                String url = ObsServerApi.aiStoreH5Url + ALGO_ORDER_PATH;
                Map<String, Object> params = new HashMap<>();
                params.put("language", LanguageTypeUtils.getObsLanguage(mContext));
                params.put("token", result);
                params.put("chipId", mChipId);
                params.put("currency", "CNY");
                url = EasyRequest.getUrl(url, params);
                LogUtils.e(TAG, "loadWeb");
                mWebView.loadUrl(url);
            }
        });
    }

    private void saveH5Token(String token) {
        // Null or empty tokens are skipped, so the stored token is kept.
        if (!TextUtils.isEmpty(token)) {
            AlgoHttp.getInstance().setToken(token);
        }
    }

    /**
     * Page script calls these methods on the WebView's bridge thread.
     */
    public class NativeInterface {
        private Context mContext;

        public NativeInterface(Context mContext) {
            this.mContext = mContext;
        }

        @JavascriptInterface
        public void jumpWx(String fromweb) {
            mWebView.loadUrl(fromweb);
        }

        @JavascriptInterface
        public String jumpvideo2(String fromweb) {
            showToast(fromweb);
            return "Android data";

        }

        @JavascriptInterface
        public void debugtoken(String token) {
        }

        /**
         * goback, jumpconfiguration and packageconf do the same thing: keep the token, return the
         * device id with RESULT_OK and close.
         */
        @JavascriptInterface
        public void goback(String token) {
            saveH5Token(token);
            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(RESULT_OK, intent);
            finish();
        }

        @JavascriptInterface
        public String apperrortoken() {
            // Returns to page script whatever AlgoHttpClient.getAlgoToken gives.
            String token = AlgoHttpClient.getAlgoToken();
            LogUtils.e(TAG, "apperrortoken");
            return token;
        }

        @JavascriptInterface
        public String appaccount() {
            return UserUtil.getAccount(mContext);
        }

        @JavascriptInterface
        public String apptimezone() {
            // Raw offset in milliseconds without daylight saving. For example, UTC+1 gives
            // "+3600000", and negative offsets give an empty string.
            int rawOffset = Calendar.getInstance().getTimeZone().getRawOffset();
            String tzRaw = "";
            if (rawOffset >= 0)
                tzRaw = "+" + rawOffset;
            LogUtils.e("js_", "tzRaw:" + tzRaw);
            return tzRaw;
        }

        @JavascriptInterface
        public void jumpconfiguration(String token) {
            saveH5Token(token);
            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(RESULT_OK, intent);
            finish();
        }

        @JavascriptInterface
        public void packageconf(String token) {
            saveH5Token(token);
            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
