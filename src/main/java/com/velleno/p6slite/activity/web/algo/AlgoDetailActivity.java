/*
 * Shows a web store page for one device's algorithm service and links that page to native code.
 * setUpView reads the algorithm type, operate type, auto-renewal flag, device id and combo id from
 * the launching intent, and takes the chip id, device type, serial and MAC from the device list.
 * loadWeb turns these values into query parameters on the detail page address. Page script calls
 * NativeInterface, which keeps any token the page hands back and then either closes the page with
 * the device id as its result or starts a purchase. On resume, an alipays link in mUrl or a
 * pending pay order id leads to a result page or a payment status query in the same web view.
 */
package com.velleno.p6slite.activity.web.algo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.web.BaseWebActivity;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.AlgoHttp;
import com.velleno.p6slite.http.AlgoHttpClient;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.mall.interfaces.AlgoPayCallback;
import com.velleno.p6slite.mall.model.AlgoPayResult;
import com.velleno.p6slite.mall.utils.AlgoRoute;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.UserUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlgoDetailActivity extends BaseWebActivity {

    private static final String TAG = AlgoDetailActivity.class.getSimpleName();

    /**
     * Hash route of the detail page. setUpView sets it from the algorithm type, and loadWeb
     * appends it to the store base address.
     */
    private String ALGO_DETAIL_PATH;
    private static String ALGO_PAY_RESULT = "/#/payResults";
    private static String ALGO_RENEWAL_RESULT = "/#/rechangeresult";

    private String mDeviceSn;
    private String mDeviceType;
    private String mac;
    private DeviceInfo info;

    private String mAlgoType;
    /**
     * Only the value 1 adds the autoRenewal query parameter. Any other value leaves it out.
     */
    private int mAutoRenewal;
    private String mChipId;
    private int mOperateType;
    /**
     * Pay order id waiting for a status check. onResume acts on it only while it is non-empty, and
     * every callback path clears it, so each id is checked once.
     */
    private String mPayOrderId;
    private boolean pay_status;

    /**
     * Package id from the intent. -1 means none was given and keeps comboId out of the query.
     */
    private long comboId;

    @Override
    public void setUpView() {
        super.setUpView();
        // equals is called on the literal, so a missing extra does not throw. Any other type, null
        // included, falls through to the pet details route.
        mAlgoType = getIntent().getStringExtra("algo_type");
        if ("TUMBLE".equals(mAlgoType)) {
            ALGO_DETAIL_PATH = "/#/fallDetails";
        } else if ("FACE".equals(mAlgoType)) {
            ALGO_DETAIL_PATH = "/#/facialRecognitionDetails";
        } else if ("FLAME".equals(mAlgoType)) {
            ALGO_DETAIL_PATH = "/#/fireDetails";
        } else {
            ALGO_DETAIL_PATH = "/#/petDetails";
        }

        // When the intent lacks these extras, operate type defaults to 1 and auto-renewal to 0, so
        // by default no autoRenewal parameter is sent.
        mOperateType = getIntent().getIntExtra("operate_type", 1);
        mAutoRenewal = getIntent().getIntExtra("auto_renewal", 0);
        mDid = getIntent().getStringExtra("did");
        comboId = getIntent().getLongExtra("comboId", -1);
        // With no matching device, the chip id, type, serial and MAC stay null. The empty checks
        // in loadWeb then drop type, serial and MAC from the query, while chipId is still put in
        // as null.
        info = FList.getInstance().getDeviceInfoById(mDid);
        if (info != null) {
            mChipId = info.chipID;
            mDeviceType = info.deviceType;
            mDeviceSn = info.deviceSn;
            mac = info.mac;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.e(TAG, "mUrl: " + mUrl);
        LogUtils.e(TAG, "after renewal mPayOrderId: " + mPayOrderId);
        // Both conditions must hold: mUrl is an alipays platform link and it carries
        // startMultApp=YES. Only then is the renewal result page shown instead of a status query.
        if (mUrl != null && mUrl.startsWith("alipays://platformapi/startapp") && mUrl.contains("startMultApp=YES")) {

            AlgoApi.getAlgoToken(mContext, new EasyCallBack() {
                @Override
                public void onSuccess(String result) {
                    // loadRenewalResultPage reads mPayOrderId, so the id is cleared only after the
                    // URL has been built.
                    loadRenewalResultPage(result);
                    mPayOrderId = "";
                }
            });
        } else if (!TextUtils.isEmpty(mPayOrderId)) {

            // In the other case, a remaining order id starts a server-side status check.
            queryPayStatus(mPayOrderId);
        }
    }

    /**
     * The token passed in comes from the fresh getAlgoToken call, not from the token stored in
     * AlgoHttp. The order id is read from the field at the moment the URL is built.
     */
    private void loadRenewalResultPage(String token) {

        String url = ObsServerApi.aiStoreH5Url + ALGO_RENEWAL_RESULT;
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("payOrderId", mPayOrderId);
        params.put("language", LanguageTypeUtils.getObsLanguage(mContext));
        params.put("gotype", 1);
        params.put("currency", "CNY");
        url = EasyRequest.getUrl(url, params);
        mWebView.loadUrl(url);
    }

    /**
     * The common dialog stays up until either callback returns. On success, pay_status true and
     * the device id go back with RESULT_OK and the page closes. On failure the page stays open.
     */
    private void queryPayStatus(String payOrderId) {
        showCommonDialog();
        AlgoApi.queryAlgoPayStatus(mContext, payOrderId, new AlgoPayCallback() {
            @Override
            public void onSuccess(String result) {
                dismissCommonDialog();
                mPayOrderId = "";
                showToast(getResources().getString(R.string.pay_success));
                Intent intent = new Intent();
                intent.putExtra("did", mDid);
                intent.putExtra("pay_status", true);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(String result) {
                dismissCommonDialog();
                mPayOrderId = "";
                // An empty failure body leaves the current page as it is. A non-empty body is
                // shown as the payment result page.
                if (!TextUtils.isEmpty(result)) {

                    loadFailedPage(result);
                }
            }
        });
    }

    /**
     * Expects result to be AlgoPayResult JSON. The order, time, price and language fields come
     * from that body, while the token, device and channel fields are filled the same way as in
     * loadWeb.
     */
    private void loadFailedPage(String result) {
        String url = ObsServerApi.aiStoreH5Url + ALGO_PAY_RESULT;
        AlgoPayResult r = EasyGson.fromJson(result, AlgoPayResult.class);
        Map<String, Object> params = new HashMap<>();
        params.put("algoType", r.algoType);
        params.put("validTime", r.validTime);
        params.put("payOrderId", r.payOrderId);
        params.put("buyTime", r.buyTime);
        params.put("pricePush", r.pricePush);
        params.put("language", r.language);
        params.put("currency", "CNY");
        params.put("gotype", 1);
        params.put("token", AlgoHttp.getInstance().getToken());
        params.put("did", mDid);
        params.put("currentChannel", 1);
        params.put("chipId", mChipId);
        params.put("operateType", mOperateType);
        if (mAutoRenewal == 1) {
            params.put("autoRenewal", mAutoRenewal);
        }
        if (!TextUtils.isEmpty(mDeviceType)) {
            params.put("deviceType", mDeviceType);
        }
        if (!TextUtils.isEmpty(mDeviceSn)) {
            params.put("deviceSn", mDeviceSn);
        }
        if (!TextUtils.isEmpty(mac)) {
            params.put("mac", mac);
        }
        if (comboId != -1) {
            params.put("comboId", comboId);
        }
        params.put("channelNumber", 1);
        url = EasyRequest.getUrl(url, params);
        mWebView.loadUrl(url);
    }

    @Override
    protected void initTitle() {
        hideCommonTitle();
    }

    @Override
    protected void initWeb() {
        super.initWeb();
        // Page script sees this object as window.AndroidNative. An interface added to a WebView
        // shows up only for pages loaded after it is added.
        mWebView.addJavascriptInterface(new NativeInterface(this), "AndroidNative");
    }

    @Override
    protected void loadWeb() {
        super.loadWeb();

        // When no store root is configured, nothing is loaded.
        if (ObsHttp.isAlgoH5RootEmpty()) {
            return;
        }

        String url = ObsServerApi.aiStoreH5Url + ALGO_DETAIL_PATH;
        Map<String, Object> params = new HashMap<>();
        params.put("language", LanguageTypeUtils.getObsLanguage(mContext));
        params.put("token", AlgoHttp.getInstance().getToken());
        params.put("did", mDid);
        params.put("currentChannel", 1);
        params.put("algoType", mAlgoType);
        params.put("chipId", mChipId);
        params.put("operateType", mOperateType);
        // Optional fields go in only when they are set. For example, auto_renewal 0, an empty MAC
        // and comboId -1 leave autoRenewal, mac and comboId out of the query.
        if (mAutoRenewal == 1) {
            params.put("autoRenewal", mAutoRenewal);
        }
        if (!TextUtils.isEmpty(mDeviceType)) {
            params.put("deviceType", mDeviceType);
        }
        if (!TextUtils.isEmpty(mDeviceSn)) {
            params.put("deviceSn", mDeviceSn);
        }
        if (!TextUtils.isEmpty(mac)) {
            params.put("mac", mac);
        }
        if (comboId != -1) {
            params.put("comboId", comboId);
        }
        params.put("channelNumber", 1);
        params.put("gotype", 1);
        params.put("currency", "CNY");
        params.put("pageType", 1);
        params.put("isformApp", true);//标识web APP打开
        // This reads info directly, so it relies on setUpView having found the device.
        params.put("isPreSales", info.preSaleStatus);//预售状态

        // HashMap keeps no fixed order, so the parameter order in the final URL cannot be
        // predicted.
        url = EasyRequest.getUrl(url, params);
        mWebView.loadUrl(url);
    }

    /**
     * Null or empty tokens from the page are ignored, so they never overwrite the stored token.
     */
    private void saveH5Token(String token) {
        if (!TextUtils.isEmpty(token)) {
            AlgoHttp.getInstance().setToken(token);
        }
    }

    /**
     * Shared close path for the bridge. It returns RESULT_OK with only the device id, so the
     * caller gets no pay_status extra.
     */
    private void finishPage() {
        Intent intent = new Intent();
        intent.putExtra("did", mDid);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is reset first. Any request code other than 101, or a null data intent,
        // therefore reports pay_status false. The local variable only feeds the field, and the
        // extra below reads the field. Every result closes this page.
        pay_status = false;
        if (requestCode == 101 && data != null) {
            boolean pay_status = data.getBooleanExtra("pay_status", false);
            this.pay_status = pay_status;
        }
        Intent intent = new Intent();
        intent.putExtra("did", mDid);
        intent.putExtra("pay_status", pay_status);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed; the page is closed through the web bridge
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Page script invokes these methods on the WebView's background bridge thread, not on the main
     * thread.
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
         * goback, jumpconfiguration and packageconf all behave the same way: they keep a non-empty
         * token from the page and close through finishPage.
         */
        @JavascriptInterface
        public void goback(String token) {
            saveH5Token(token);
            finishPage();
        }

        /**
         * Gives page script the token from AlgoHttpClient, not the one stored in AlgoHttp.
         */
        @JavascriptInterface
        public String apperrortoken() {
            String token = AlgoHttpClient.getAlgoToken();
            LogUtils.e(TAG, "apperrortoken");
            return token;
        }

        @JavascriptInterface
        public String appaccount() {
            return UserUtil.getAccount(mContext);
        }

        /**
         * The raw offset is in milliseconds and ignores daylight saving. For example, UTC+8 gives
         * "+28800000". West of UTC the offset is negative and the empty string is returned.
         */
        @JavascriptInterface
        public String apptimezone() {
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
            finishPage();
        }

        @JavascriptInterface
        public void packageconf(String token) {
            saveH5Token(token);
            finishPage();
        }

        /**
         * Missing keys give "" for the strings and 0 for comboId. Malformed JSON is only printed
         * and no purchase starts. The operate type comes from this activity, not from the page.
         */
        @JavascriptInterface
        public void toBuy(String json) {
            try {
                JSONObject object = new JSONObject(json);
                String did = object.optString("did");
                long comboId = object.optLong("comboId");
                String algoType = object.optString("algoType");
                String token = object.optString("token");
                saveH5Token(token);
                AlgoRoute.toBuy(AlgoDetailActivity.this, did, algoType, mOperateType, comboId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
