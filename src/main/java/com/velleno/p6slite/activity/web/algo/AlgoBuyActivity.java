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
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.UserUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlgoBuyActivity extends BaseWebActivity {

    private static final String TAG = AlgoBuyActivity.class.getSimpleName();
    /**
     * Hash routes of the store page, each appended to ObsServerApi.aiStoreH5Url: the purchase
     * list, the pay result page and the renewal result page.
     */
    private static String ALGO_BUY_PATH = "/#/list";

    private static String ALGO_PAY_RESULT = "/#/payResults";

    private static String ALGO_RENEWAL_RESULT = "/#/rechangeresult";

    private String mDeviceSn;
    private String mChipId;
    private String mAlgoType;
    /**
     * Only the value 1 is forwarded to the page; any other value leaves autoRenewal out of the
     * URL.
     */
    private int mAutoRenewal;
    /**
     * Written by the bridge callbacks wxpayordreid and payordreid, and read on the next onResume.
     * It is cleared before or after each query so that one order is handled once.
     */
    private String mPayOrderId;
    private String mDeviceType;
    private int mOperateType;
    private String mac;
    /**
     * -1 means no combo was passed, and the URL builders then leave comboId out.
     */
    private long comboId;

    @Override
    public void setUpView() {
        super.setUpView();
        // Intent defaults: operate_type 1, auto_renewal 0 and comboId -1. When no device info is
        // found for mDid, the chip, type, serial and MAC stay null. The builders then skip the
        // optional fields, but chipId is still put into the map with a null value.
        mAlgoType = getIntent().getStringExtra("algo_type");
        mOperateType = getIntent().getIntExtra("operate_type", 1);
        mAutoRenewal = getIntent().getIntExtra("auto_renewal", 0);
        mDid = getIntent().getStringExtra("did");
        comboId = getIntent().getLongExtra("comboId", -1);
        DeviceInfo info = FList.getInstance().getDeviceInfoById(mDid);
        if (null != info) {
            mChipId = info.chipID;
            mDeviceType = info.deviceType;
            mDeviceSn = info.deviceSn;
            mac = info.mac;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e(TAG, "mUrl: "+mUrl+"");
        LogUtils.e(TAG, "after renewal mPayOrderId: "+mPayOrderId+"");
        if (mUrl != null && mUrl.startsWith("alipays://platformapi/startapp") && mUrl.contains("startMultApp=YES")) {
            AlgoApi.getAlgoToken(mContext, new EasyCallBack() {
                @Override
                public void onSuccess(String data) {
                    // loadRenewalResultPage reads mPayOrderId, so the field can only be cleared
                    // after that call, as done here.
                    loadRenewalResultPage(data);
                    mPayOrderId = "";
                }
            });
            return;
        }
        if (!TextUtils.isEmpty(mPayOrderId)) {
            queryPayStatus(mPayOrderId);
        }
    }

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


    private void queryPayStatus(String payId) {
        // Clearing the id before the async query means a later onResume, for example after the
        // dialog, does not send the same query again.
        mPayOrderId = "";
        showCommonDialog();
        AlgoApi.queryAlgoPayStatus(mContext, payId, new AlgoPayCallback() {
            @Override
            public void onSuccess(String data) {
                dismissCommonDialog();
                showToast(getResources().getString(R.string.pay_success));
                Intent intent = new Intent();
                intent.putExtra("did", mDid);
                intent.putExtra("pay_status", true);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(String data) {
                dismissCommonDialog();
                // A failure with empty data only dismisses the dialog and leaves the current page
                // as it is.
                if (!TextUtils.isEmpty(data)) {
                    loadFailedPage(data);
                }
            }
        });

    }
    /**
     * Rebuilds the pay result page from the JSON returned by the failed status query, parsed as
     * AlgoPayResult. It merges the order fields with the same device fields and optional-field
     * rules that loadWeb uses.
     */
    private void loadFailedPage(String data) {
        String url = ObsServerApi.aiStoreH5Url + ALGO_PAY_RESULT;
        AlgoPayResult result = EasyGson.fromJson(data, AlgoPayResult.class);
        Map<String, Object> params = new HashMap<>();
        params.put("algoType", result.algoType);
        params.put("validTime", result.validTime);
        params.put("payOrderId", result.payOrderId);
        params.put("buyTime", result.buyTime);
        params.put("pricePush", result.pricePush);
        params.put("language", result.language);
        params.put("currency", "CNY");
        params.put("gotype", 1);
        // Uses the token currently held by AlgoHttp, which saveH5Token may have replaced with one
        // sent by the page.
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
        // Hides the shared title bar from the base activity.
        hideCommonTitle();
    }

    @Override
    protected void initWeb() {
        // The bridge is registered after the base setup, and page scripts reach its annotated
        // methods as AndroidNative.methodName.
        super.initWeb();
        //添加JS交互
        mWebView.addJavascriptInterface(new NativeInterface(this), "AndroidNative");
    }


    @Override
    protected void loadWeb() {
        super.loadWeb();
        // When the store root URL is empty, nothing is loaded and the web view keeps whatever the
        // base loadWeb left.
        if (ObsHttp.isAlgoH5RootEmpty()) return;
        String url = ObsServerApi.aiStoreH5Url + ALGO_BUY_PATH;
        Map<String, Object> params = new HashMap<>();
        params.put("language", LanguageTypeUtils.getObsLanguage(mContext));
        params.put("token", AlgoHttp.getInstance().getToken());
        params.put("did", mDid);
        params.put("currentChannel", 1);
        params.put("algoType", mAlgoType);
        params.put("chipId", mChipId);
        params.put("operateType", mOperateType);
        // Optional fields are only added when they carry information. For example, mAutoRenewal 0,
        // an empty serial and comboId -1 produce a URL with none of autoRenewal, deviceSn or
        // comboId.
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
        //渠道码
        params.put("channelNumber", 1);
        params.put("gotype", 1);
        params.put("currency", "CNY");
        url = EasyRequest.getUrl(url, params);
        mWebView.loadUrl(url);
    }

    public class NativeInterface{

        private Context mContext;

        public NativeInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void jumpWx(String url) {
            mWebView.loadUrl(url);
        }

        @JavascriptInterface
        public void wxpayordreid(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String gotoStatus = jsonObject.optString("gotoStatus");
                String payOrderId = jsonObject.optString("payOrderId");
                mPayOrderId = payOrderId;
                if ("0".equals(gotoStatus)) {
                    showToast(getResources().getString(R.string.pay_success));
                    Intent intent = new Intent();
                    intent.putExtra("did", mDid);
                    intent.putExtra("pay_status", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @JavascriptInterface
        public void payordreid(String payordreid) {
            // Only records the id; the status check happens on the next onResume.
            mPayOrderId = payordreid;
            LogUtils.e(TAG, "payordreid: " + payordreid);
        }

        @JavascriptInterface
        public void packageconf(String token) {
            // These three callbacks behave the same way: they keep a non-empty token from the
            // page, then close with a result that has no pay_status.
            saveH5Token(token);
            finishPage();
        }

        @JavascriptInterface
        public void jumpconfiguration(String token) {
            saveH5Token(token);
            finishPage();
        }

        @JavascriptInterface
        public void goback(String token) {
            saveH5Token(token);
            finishPage();
        }

        @JavascriptInterface
        public void toBuy(String json) {
            // Page loading is posted to the UI thread because this callback arrives on the bridge
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String did = jsonObject.optString("did");
                        // This local comboId hides the field. optLong returns 0 when the key is
                        // missing, so a JSON without comboId still adds comboId=0, because only -1
                        // is skipped.
                        long comboId = jsonObject.optLong("comboId");
                        String algoType = jsonObject.optString("algoType");
                        String token = jsonObject.optString("token");
                        saveH5Token(token);
                        String url = ObsServerApi.aiStoreH5Url + ALGO_BUY_PATH;
                        Map<String, Object> params = new HashMap<>();
                        params.put("language", LanguageTypeUtils.getObsLanguage(mContext));
                        // The token is read after saveH5Token, so a non-empty token from the JSON
                        // is the one sent to the page.
                        params.put("token", AlgoHttp.getInstance().getToken());
                        params.put("did", mDid);
                        params.put("currentChannel", 1);
                        params.put("algoType", mAlgoType);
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
                        //渠道码
                        params.put("channelNumber", 1);
                        params.put("gotype", 1);
                        params.put("currency", "CNY");
                        url = EasyRequest.getUrl(url, params);
                        reloadPage(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public String apperrortoken() {
            // Returns the token from AlgoHttpClient so the page can retry with it.
            String algoToken = AlgoHttpClient.getAlgoToken();
            LogUtils.e(TAG, "apperrortoken");
            return algoToken;
        }

        @JavascriptInterface
        public String appaccount() {
            return UserUtil.getAccount(mContext);
        }

        @JavascriptInterface
        public void debugtoken(String debug) {

        }

        @JavascriptInterface
        public String ishavealipay() {
            // String concatenation turns the boolean into "true" or "false" for the page.
            return "" + ObsServerApi.isAliPayInstalled(mContext);
        }

        @JavascriptInterface
        public String ishaveWechat() {
            return "" + DeviceUtils.isWeixinInstalled(mContext);
        }

        @JavascriptInterface
        public String jumpvideo2(String token) {
            showToast(token);
            // Shows the argument as a toast and always returns the fixed text "Android data".
            return "Android data";
        }

        @JavascriptInterface
        public String apptimezone() {
            // getRawOffset is in milliseconds and ignores daylight saving. UTC+8 gives
            // "+28800000", UTC+0 gives "+0", and any negative offset returns the empty string.
            int tzRaw = Calendar.getInstance().getTimeZone().getRawOffset();
            String mRaw = "";
            if (tzRaw >= 0) {
                mRaw = "+" + tzRaw;
            }
            LogUtils.e("js_","tzRaw:"+mRaw+"");
            return mRaw;
        }
    }


    private void saveH5Token(String token) {
        // A null or empty token keeps the token already stored in AlgoHttp.
        if (!TextUtils.isEmpty(token)) {
            AlgoHttp.getInstance().setToken(token);
        }
    }

    private void finishPage() {
        // Unlike the pay-success paths, this result carries only the device id, with no
        // pay_status.
        Intent intent = new Intent();
        intent.putExtra("did", mDid);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void reloadPage(String url) {
        if (mWebView == null) return;
        // Stopping first cancels any load still in progress, so the new URL replaces it instead of
        // racing with it.
        mWebView.stopLoading();
        mWebView.loadUrl(url);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and does nothing. The activity closes only through the bridge
        // callbacks or a successful pay check.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
