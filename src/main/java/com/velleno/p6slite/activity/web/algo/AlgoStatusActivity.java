/*
 * Shows the store's order change page for one device and lets that page start a purchase or close
 * itself. setUpView takes the device id from the intent and the chip id from the device list.
 * loadWeb shows the common dialog, fetches an algorithm token, and loads the page with language,
 * token, device id and chip id; the page-finished callback then dismisses the dialog. Page script
 * talks to NativeInterface as AndroidNative: closing calls keep the page's token and return the
 * device id, and toBuy starts a purchase with operate type 2. A result with request code 101 and
 * pay_status true closes this page and passes the flag back.
 */
package com.velleno.p6slite.activity.web.algo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.activity.web.BaseWebActivity;
import com.velleno.p6slite.http.AlgoHttp;
import com.velleno.p6slite.http.AlgoHttpClient;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.ObsHttp;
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

public class AlgoStatusActivity extends BaseWebActivity {

    private static final String TAG = AlgoStatusActivity.class.getSimpleName();

    private static String ALGO_STATUS_PATH = "/index.html#/orderChange";

    private String mChipId;
    /**
     * Last pay_status read from a result with request code 101.
     */
    private boolean pay_status;


    @Override
    public void setUpView() {
        super.setUpView();
        mDid = getIntent().getStringExtra("did");
        DeviceInfo info = FList.getInstance().getDeviceInfoById(mDid);
        // Without a matching device, mChipId stays null and is put into the query as null.
        if (info != null) {
            mChipId = info.chipID;
        }
    }

    @Override
    protected void initTitle() {
        hideCommonTitle();
    }

    @Override
    protected void initWeb() {
        super.initWeb();
        mWebView.addJavascriptInterface(new NativeInterface(this), "AndroidNative");
    }

    @Override
    protected void loadWeb() {
        super.loadWeb();
        if (ObsHttp.isAlgoH5RootEmpty()) {
            return;
        }

        // The callback is set before the dialog is shown and the URL is loaded, so the first
        // page-finished event closes the dialog.
        setPageFinishedCallback(new PageFinishedCallback() {
            @Override
            public void onPageFinished() {
                dismissCommonDialog();
            }
        });
        showCommonDialog();
        // Only the success path is handled here. The page gets the freshly fetched token, not the
        // one stored in AlgoHttp.
        AlgoApi.getAlgoToken(mContext, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                String url = ObsServerApi.aiStoreH5Url + ALGO_STATUS_PATH;
                Map<String, Object> params = new HashMap<>();
                params.put("language", LanguageTypeUtils.getObsLanguage(mContext));
                params.put("token", result);
                params.put("did", mDid);
                params.put("chipId", mChipId);
                url = EasyRequest.getUrl(url, params);
                mWebView.loadUrl(url);
            }
        });
    }

    private void saveH5Token(String token) {
        if (!TextUtils.isEmpty(token)) {
            AlgoHttp.getInstance().setToken(token);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike the detail page, a false pay_status, missing data or another request code leaves
        // this page open. Only a true pay_status closes it.
        if (requestCode == 101 && data != null) {
            boolean pay_status = data.getBooleanExtra("pay_status", false);
            this.pay_status = pay_status;
            if (pay_status) {
                Intent intent = new Intent();
                intent.putExtra("did", mDid);
                intent.putExtra("pay_status", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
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
     * Page script calls these methods on the WebView's bridge thread, not on the main thread.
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
         * goback, jumpconfiguration and packageconf behave alike: they store a non-empty token,
         * return RESULT_OK with the device id and close.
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
            // The raw offset is in milliseconds and ignores daylight saving. For example, UTC+8
            // yields "+28800000", while offsets west of UTC yield an empty string.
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

        /**
         * Missing keys yield "" or 0. Malformed JSON is printed and nothing opens. The operate
         * type is fixed at 2 here, whatever this page was opened with.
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
                AlgoRoute.toBuy(AlgoStatusActivity.this, did, algoType, 2, comboId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
