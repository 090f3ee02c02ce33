/*
 * Shows a device's cloud-storage store, order and message-service H5 pages inside a WebView, and
 * connects them to native login tokens, payment apps, the camera and the photo picker. setUpView
 * reads the intent extras and picks the H5 base address by region and mode. It then either loads a
 * page at once or first obtains a cloud deviceId through server calls and device commands, whose
 * replies arrive as message codes on obsHandler and as broadcasts to receiver. The page calls back
 * through NativeInterface, registered as the script object AndroidNative, to exit, refresh tokens,
 * switch devices or start a payment. Payment state (mUrl, mPayOrderId, payType,
 * isWechatAutoRenewal) is stored in fields before a payment app opens, and onResume reads it on
 * return to load a result page or poll the order status.
 */
package com.velleno.p6slite.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.quick.qt.spm.SpmAgent;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.guide.GuideHomeActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.dialog.TipsSuspensionDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.helper.ObsToken;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.http.HttpToken;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.http.MsgHttpClient;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.obsreturn.OBS_DEVICEID;
import com.velleno.p6slite.model.obsreturn.PayResult;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetConnUtil;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.StringParseUtils;
import com.velleno.p6slite.utils.SystemUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.utils.cloud.CloudManager;
import com.velleno.p6slite.utils.cloud.model.CloudStoreResponseBean;
import com.velleno.p6slite.wxpay.WxPayCallback;
import com.velleno.p6slite.wxpay.WxPayManager;
import com.velleno.p6slite.wxpay.WxPayParams;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets mContext, baseLayout, commonTitle, showToast and the layout from BaseActivity; setUpView
 * does all view and state setup, and every page load goes through showObsWeb, showADWeb,
 * sendPayOrdreid or onResume.
 */
public class ObsOfflineWebviewActivity extends BaseActivity {
    private static final String TAG = ObsOfflineWebviewActivity.class.getSimpleName();
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Values of the OBS_TYPE extra. The first three choose the page in showObsWeb(int); the last
     * two show an advert page first and store OBS_NEXT in type.
     */
    public static final int TYPE_BUY_OBS = 0;
    public static final int TYPE_OBS_PLAN_DETAILS = 1;
    public static final int TYPE_OBS_BUY_LISTS = 2;
    public static final int TYPE_OBS_AD = 3;
    public static final int TYPE_MSG_AI_AD = 4;
    /**
     * Request codes for startActivityForResult in showCamera and showAblum; onActivityResult only
     * forwards these two to the pending file-chooser callback.
     */
    private static final int REQ_CAMERA = 2;
    private static final int REQ_CHOOSE = 3;
    /**
     * 相机权限
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 4;
    /**
     * 相册权限处理Code
     */
    private static final int ABLUM_PERMISSIONS_REQUEST_CODE = 5;
    /**
     * Action of the broadcast sent by updateAddDeviceSuccessInfo, which carries the extras DID,
     * iccid and isSub.
     */
    public static final String ADD_DEVICE_SUCCESS = "ADD_DEVICE_SUCCESS";
    /**
     * Intent extra keys. In the matching fields -1 means no value, and setUpView may then fill the
     * fields from CloudManager's cached store entry.
     */
    public static final String ACTIVITY_ID = "ACTIVITY_ID";
    public static final String COMBO_ID = "COMBO_ID";
    /**
     * Preference key prefixes for openCloudtip: the count key adds the did and the start-of-day
     * timestamp, while the time key adds only the did.
     */
    private static final String PREF_DIALOG_COUNT = "dialog_count_";
    private static final String PREF_LAST_SHOW_TIME = "last_show_time_";
    /**
     * At most two prompts per device per calendar day, and at least 300000 ms (five minutes)
     * between any two of them.
     */
    private static final int MAX_SHOWS_PER_DAY = 2;
    private static final long MIN_INTERVAL = 300000L;
    private EditText tvUrl;
    private TextView tvTips;
    private RelativeLayout rl_back;
    private WebView webView;
    /**
     * Device id sent with every H5 request. It starts empty, comes from the did extra or from the
     * first entry of deviceList, and checkDevice can replace it later.
     */
    private String did = "";
    /**
     * Device looked up in FList for did. setUpView exits when it is null or has no deviceInfoCGI,
     * so later page builders read it without null checks.
     */
    private DeviceInfo dev = null;
    /**
     * Grows with every overridden URL for the whole life of the activity and is copied into tvUrl
     * on each navigation.
     */
    private StringBuilder urlSb = new StringBuilder();
    private String mHtmlIndex;
    /**
     * operate_type extra, default 1. showObsWeb(int) raises any value below 1 to 1 before sending
     * it as operateType.
     */
    private int mOperateType;
    /**
     * Non-cancelable waiting dialog created lazily by showDialog while a payment status query
     * runs; sendPayOrdreid and handler codes 627 and 601 dismiss it.
     */
    private Dialog exitDialog;
    /**
     * Order id handed over by the page through payordreid or set by wxAppPay. A non-empty value
     * makes onResume poll the payment status, and the status replies clear it.
     */
    private String mPayOrderId;
    /**
     * Last URL passed to shouldOverrideUrlLoading. onResume checks it for an Alipay auto-renewal
     * link and clears it once the result page is loaded.
     */
    private String mUrl;
    /**
     * Set after a load error or when no network is found. When it is set, Back closes the activity
     * instead of asking the page through onClickLeft.
     */
    private boolean canFinishByBackClick;
    private int type;
    private int comboId = -1;
    private int activityId = -1;
    /**
     * Base H5 address chosen in setUpView. Page routes are appended after "/#", and
     * getExtraHeaders derives the Referer header from it.
     */
    private String obsServer = null;
    private SharedPreferences session;
    /**
     * Read from preferences under username + "_userId". It stays -1 when absent, and then
     * setUpView loads no page at all.
     */
    private long userId;
    private String userName;
    private String username = "";
    private String country = "";
    private CountryBean countryBean;
    private String deviceName = "";
    private int channelNum = -1;
    private String deviceVersion = "";
    /**
     * Set once the store page flow starts. Together with isAddObs it sends every exit through
     * goBackSuccess instead of a plain finish.
     */
    private boolean isToPackageList = false;
    /**
     * True for the message-service pages. It switches the base address, the page routes, the token
     * holder and several query parameters.
     */
    private boolean isObsPush = false;
    private boolean isJumpObs = false;
    private String discountPrice = "";
    private String free = "";
    private String unpurchased = "";
    private boolean isAddObs = false;
    private String mIccid = "";
    /**
     * Set by toPackageList so that the next showObsWeb stops the page that is still loading before
     * it loads the list.
     */
    private boolean isStopLoading = false;
    /**
     * JSON array of objects that each have a did field. When it is present, its first entry
     * supplies did, and showADWeb sends the whole list instead of a single did.
     */
    private String deviceList = "";
    /**
     * Read from the intent (default 1) and sent only to message order-change pages and message
     * payment results.
     */
    private int historyOpenAi = 1;
    private String package_type = "";
    // 原生微信支付拉起中时置 true，避免重复拉起
    private boolean isNativeWxPayLaunching;
    /**
     * Passed only for one-off WeChat payments. Every outcome is only logged; the order state comes
     * from the status query that onResume starts with mPayOrderId.
     */
    private final WxPayCallback wxPayCallback = new WxPayCallback() {
        @Override
        public void onSuccess(String payOrderId) {
            // 支付结果以 H5 查询为准
            LogUtils.e(TAG, "wxPay onSuccess, wait H5 query: " + payOrderId);
        }

        @Override
        public void onCancel(String payOrderId) {
            LogUtils.e(TAG, "wxPay onCancel: " + payOrderId);
        }

        @Override
        public void onFailed(String payOrderId, int errCode) {
            LogUtils.e(TAG, "wxPay onFailed, errCode=" + errCode + ", orderId=" + payOrderId);
        }
    };

    /**
     * Defaults to true. goBackSuccess overwrites it from the isSub extra before it broadcasts.
     */
    private boolean isSub = true;
    /**
     * -1 means the extra was absent. Any other value is passed to the store page as chooseType.
     */
    private int chooseType = -1;
    private String refPageName;
    private Dialog tipsDialog;
    private boolean isAlipayAutoRenewal(String url) {
        return url != null
                && url.startsWith("alipays://platformapi/startapp")
                && url.contains("startMultApp=YES");
    }

    /**
     * Set when the page navigates to the WeChat contract host or when wxAppPay starts an
     * auto-renewal. Cleared when onResume builds the result URL.
     */
    private boolean isWechatAutoRenewal;

    private boolean isWechatAutoRenewal() {
        return isWechatAutoRenewal;
    }

    /**
     * Recognises the result page that onResume loads, whose URL carries payWayType=WeChatPay.
     * onKeyDown ignores Back while this page is shown.
     */
    private boolean isWechatAutoRenewalResultPage() {
        String url = webView == null ? null : webView.getUrl();
        return !TextUtils.isEmpty(url)
                && url.contains("payWayType=WeChatPay")
                && (url.contains("/rechangeresult") || url.contains("/messagerechangeresult"));
    }

    /**
     * WeChat is checked first, so when both conditions hold the result is "WeChatPay". onResume
     * must call this before it clears isWechatAutoRenewal.
     */
    private String getPayWayType() {
        if (isWechatAutoRenewal()) {
            return "WeChatPay";
        }
        if (isAlipayAutoRenewal(mUrl)) {
            return "AliPay";
        }
        return "";
    }

    /**
     * Only logs. setIntent is not called, so getIntent() keeps returning the first intent and the
     * new extras are not applied.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.e("web_", "onNewIntent:" + getIntent().getFlags());
    }

    @Override
    public void setUpView() {
        // Turns off fitsSystemWindows so the layout can run under the status bar, which
        // ImmersionBar then sets up with R.id.status_bar_view.
        if (baseLayout != null) baseLayout.setFitsSystemWindows(false);
        ImmersionBar.with(this).statusBarView(R.id.status_bar_view).init();
        commonTitle.setVisibility(View.GONE);
        webView = findViewById(R.id.obs_wv);
        tvUrl = findViewById(R.id.web_url_tv);
        tvTips = findViewById(R.id.tv_tips);
        rl_back = findViewById(R.id.rl_back);

        // Mode flags and tracking values from the intent. isObsPush must be read here, before the
        // base address is chosen below.
        isObsPush = getIntent().getBooleanExtra("isObsPush", false);
        isJumpObs = getIntent().getBooleanExtra("isJumpObs", false);
        isAddObs = getIntent().getBooleanExtra("isAddObs", false);
        historyOpenAi = getIntent().getIntExtra("historyOpenAi", 1);
        refPageName = getIntent().getStringExtra("ref_page_name");
        chooseType = getIntent().getIntExtra("chooseType", -1);
        SpmAgent.attach(webView);
        if (isObsPush) {
            obsServer = ObsServerApi.messageH5Url;
        } else {
            // Outside message mode, the America and Europe servers use the regional store host
            // with its port swapped. The last five characters are cut, so a base ending in ":8080"
            // ends in ":2377" afterwards. A base of five characters or fewer stays unchanged.
            if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
                //美国和欧洲地址
                obsServer = ObsServerApi.OBS_DEVICE_EU_AM_HOST_STORE;
                if (null != obsServer && obsServer.length() > 5) {
                    obsServer = obsServer.substring(0, obsServer.length() - 5) + ":2377";
                }
            } else {
                obsServer = ObsServerApi.storeH5Url;
            }
        }

        // The receiver is registered before any device command can be sent, so replies to cmd902
        // and getNetcfg are not missed. The WebView is configured before any loadUrl.
        regFilter();
        initWeb();

        mHtmlIndex = "file:" + getFilesDir().getPath() + "/Html/index.html#";
        mOperateType = getIntent().getIntExtra("operate_type", 1);
        did = getIntent().getStringExtra("did");
        deviceList = getIntent().getStringExtra("deviceList");

        // Without did or deviceList the activity acts as a plain viewer. It loads the url extra
        // and skips all device setup, or closes when that extra is also empty.
        if (TextUtils.isEmpty(did) && TextUtils.isEmpty(deviceList)) {
            String url = getIntent().getStringExtra("url");
            if (TextUtils.isEmpty(url)) {
                LogUtils.e(TAG, "Not device did");
                finish();
            } else {
                webView.loadUrl(url);
            }
            return;
        }
        // The username keys the per-user entries: the user id is stored under "<username>_userId"
        // and the country under "<username>_country".
        session = PreferenceManager.getDefaultSharedPreferences(this);
        userName = session.getString("username", "");
        userId = session.getLong(userName + "_userId", -1);
        if (!TextUtils.isEmpty(did)) {
            dev = FList.getInstance().getDeviceInfoById(did);
        } else {
            // deviceList must be a JSON array of objects with a did string. A parse error is only
            // printed, which leaves dev null, so the check below closes the activity.
            if (!TextUtils.isEmpty(deviceList)) {
                try {
                    JSONArray list = new JSONArray(deviceList);
                    if (list.length() > 0) {
                        did = list.getJSONObject(0).getString("did");
                        dev = FList.getInstance().getDeviceInfoById(did);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Every page builder below reads dev and its deviceInfoCGI, so the activity leaves here
        // when either one is missing.
        if (dev == null || TextUtils.isEmpty(dev.deviceInfoCGI)) {
            showToast(R.string.back_home_refresh);
            finishs();
            return;
        }

        comboId = getIntent().getIntExtra(COMBO_ID, -1);
        activityId = getIntent().getIntExtra(ACTIVITY_ID, -1);
        // In store mode with no activity id from the intent, the promotion fields come from the
        // cached store entry for this did. All five fields keep their values when nothing is
        // cached.
        if (activityId == -1 && !isObsPush) {
            CloudStoreResponseBean.DataBean.EntriesBean store = CloudManager.getInstance().getCloudStore(did);
            if (store != null) {
                activityId = store.activityId;
                comboId = store.comboId;
                discountPrice = store.discountPrice;
                free = store.free;
                unpurchased = store.unpurchased;
            }
        }
        username = session.getString("username", "");
        country = session.getString(username + "_country", "");

        // A stored literal "null" counts as missing, and the current country from
        // SharedPreferenceUtil is used instead.
        if (TextUtils.isEmpty(country) || "null".equals(country)) {
            countryBean = SharedPreferenceUtil.getCurCountry(this);
            country = countryBean.getCountryCode();
        }
        deviceName = dev.nickName;

        // A missing or non-numeric channel string falls back to 1. The page builders also send 1
        // for any value below 1.
        try {
            channelNum = Integer.parseInt(dev.getCloudStorageChannel());
        } catch (Exception e) {
            channelNum = 1;
        }
        deviceVersion = dev.version;

        // No page is loaded until a user id exists. Advert types load their advert page and store
        // OBS_NEXT in type; the other types go straight to showWebAfterAD.
        if (userId > -1) {
            type = getIntent().getIntExtra("OBS_TYPE", TYPE_BUY_OBS);
            if (TYPE_OBS_AD == type) {
                showADWeb("/equityDetail");
                type = getIntent().getIntExtra("OBS_NEXT", TYPE_BUY_OBS);
            } else if (TYPE_MSG_AI_AD == type) {
                showADWeb("/messageAiEquityDetail");
                type = getIntent().getIntExtra("OBS_NEXT", TYPE_BUY_OBS);
            } else {
                showWebAfterAD();
            }
        }

        // rl_back is made visible in onPageFinished for one payment host. Tapping it finishes the
        // activity without setting a result.
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Common exit for error paths. In the add-device flow, once the store page was reached, it
     * returns to MainActivity through goBackSuccess; otherwise it just finishes.
     */
    private void finishs() {
        if (isAddObs && isToPackageList) {
            goBackSuccess();
        } else {
            finish();
        }
    }

    /**
     * Store pages need a cloud deviceId. When dev has none, the web view is hidden, a 30-second
     * timeout (code 0) is armed and registration starts, and the handler opens the list once
     * registration succeeds. The timeout is cancelled because showObsWeb removes every pending
     * handler message.
     */
    private void showWebAfterAD() {
        isToPackageList = true;
        if (isObsPush) {
            showObsWeb(type);
        } else {
            if (TextUtils.isEmpty(dev.deviceId)) {
                showOpenDialog();
                // 30秒超时
                obsHandler.sendEmptyMessageDelayed(0, 30 * 1000);
                // America and Europe register by MAC through the storage register endpoint, which
                // replies with codes 601, 602 or 603. Other regions use
                // ObsServerApi.getDevIdByMac, which reports to the same handler.
                if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
                    //美国和欧洲地址
                    Log.e("http_", "dev.mac:" + dev.mac);
                    getDevIdByEuropeMac(did, dev.mac, obsHandler);
                } else {
                    ObsServerApi.getDevIdByMac(userId, dev.getDid(), "", obsHandler);
                }
                LogUtils.e(TAG, "ObsServerApi.getDevIdByMac");
            } else {
                showObsWeb(type);
            }
        }
    }

    /**
     * Asks the storage register endpoint for a deviceId for did and mac, and reports on hander. It
     * sends 601 at once when the OBS root address is empty. It sends 602 with did and deviceId in
     * the data bundle on code 200 with a non-empty id, and 603 with did otherwise or on network
     * failure.
     */
    public void getDevIdByEuropeMac(final String did, String mac, Handler hander) {
        if (ObsHttp.isObsRootEmpty()) {
            hander.sendEmptyMessage(601);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("did", did);
        params.put("mac", mac);
        // channelNum is sent only for devices that FList knows, and a value below 1 is sent as 1.
        if (FList.getInstance().getDevice(did) != null) {
            params.put("channelNum", channelNum > 0 ? channelNum : 1);
        }
        EasyHttp.getInstance().get(this, ObsHttp.getObsSaleUrl("/api/v1/storages/register"), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                OBS_DEVICEID deviceIdJson = ObsJsonParser.parseOBSDEVICEIDByGet(result);

                Log.e("http_", result + "   " + deviceIdJson.deviceId + "   " + deviceIdJson.code);

                Message msg = hander.obtainMessage();
                Bundle bundle = new Bundle();
                // On success the deviceId is also written into FList's DeviceInfo for did, so the
                // 602 case can read it from the device record.
                if (200 == deviceIdJson.code && !TextUtils.isEmpty(deviceIdJson.deviceId)) {
                    DeviceInfo dev = FList.getInstance().getDeviceInfoById(did);
                    dev.deviceId = deviceIdJson.deviceId;
                    msg.what = 602;
                    bundle.putString("deviceId", deviceIdJson.deviceId);
                    bundle.putString("did", did);
                } else {
                    msg.what = 603;
                    bundle.putString("did", did);
                }
                msg.setData(bundle);
                msg.sendToTarget();
            }

            @Override
            public boolean onFail(int status, String msg) {
                Log.e("jdoe", "注册设备失败 " + msg + "------" + status);
                hander.sendEmptyMessage(603);
                return true;
            }
        });
    }

    /**
     * Maps a page type to its route, which differs between message mode and store mode. Only the
     * buy list sends operateType; advert and unknown types load nothing.
     */
    private void showObsWeb(int send) {
        switch (send) {

            case TYPE_BUY_OBS:
                if (mOperateType < 1) {
                    mOperateType = 1;
                }
                showObsWeb(isObsPush ? "/messageList" : "/list", "" + mOperateType, dev.deviceId);
                break;

            case TYPE_OBS_PLAN_DETAILS:
                showObsWeb(isObsPush ? "/messageOrderChange" : "/orderChange", null, dev.deviceId);
                break;

            case TYPE_OBS_BUY_LISTS:
                showObsWeb(isObsPush ? "/messageOrderDetails" : "/orderDetails", null, dev.deviceId);
                break;

            default:
                break;
        }
    }

    /**
     * Protected so that a subclass can supply its own bridge. initWeb registers the result once,
     * under the name AndroidNative.
     */
    protected NativeInterface createNativeInterface() {
        return new NativeInterface(this);
    }

    protected WebView getWebView() {
        return this.webView;
    }

    /**
     * Configures the WebView before the first load. The clients set here route payment and app
     * links, handle certificate and load errors, and feed the file chooser.
     */
    private void initWeb() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);// 支持js
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setSupportZoom(true);// 缩放
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAllowFileAccess(true);

        webSetting.setLoadWithOverviewMode(true);

        webSetting.setUseWideViewPort(true);
        // Removes the "wv" marker that identifies an Android WebView in the user agent, so pages
        // see a regular browser string. For example "...; wv) AppleWebKit" becomes "...)
        // AppleWebKit".
        String userAgent = webSetting.getUserAgentString().replace("; wv", "").replace(" wv", "");
        webSetting.setUserAgentString(userAgent);
        // Mixed content is always allowed, so an https page may load http resources.
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Every NativeInterface method marked @JavascriptInterface becomes callable from page
        // script as AndroidNative.<name>. These methods run on the WebView's bridge thread rather
        // than the UI thread, which is why several of them post to runOnUiThread.
        webView.addJavascriptInterface(createNativeInterface(), "AndroidNative");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // payType is reset on every navigation and set again only when a payment-app link
                // is opened. Only the channel of the latest navigation survives for
                // sendPayOrdreid.
                payType = 0;
                // 防止获取url后重复的去请求shouldOverrideUrlLoading方法
                if (!TextUtils.isEmpty(url) && url.contains("alipays://platformapi/startApp")) {
                    if (url.equals(mUrl)) {
                        return true;
                    }
                }

                // The visible URL log is updated, and mUrl is set before the scheme checks, so
                // onResume also sees a link that opened another app.
                urlSb.append(url + "\n");
                LogUtils.e(TAG, "shouldOverrideUrlLoading url:" + url);
                tvUrl.setText(urlSb.toString());
                mUrl = url;
                try {
                    // For this custom scheme, the http(s) target in navigate_url is decoded and
                    // loaded here. Without such a target the method returns false and leaves the
                    // link to the WebView.
                    if (url.startsWith("shopeeth://")) {
                        // 取出 navigate_url 参数中的 http(s) 地址，在 webview 内加载
                        LogUtils.e(TAG, "shopeeth:// url:" + url);
                        Uri uri = Uri.parse(url);
                        String navigateUrl = uri.getQueryParameter("navigate_url");
                        if (!TextUtils.isEmpty(navigateUrl)) {
                            // 解码 URL
                            try {
                                navigateUrl = java.net.URLDecoder.decode(navigateUrl, "UTF-8");
                            } catch (Exception e) {
                                LogUtils.e(TAG, "Failed to decode navigate_url: " + e.getMessage());
                            }
                            // 在当前 WebView 中加载 navigate_url
                            if (navigateUrl.startsWith("http://") || navigateUrl.startsWith("https://")) {
                                LogUtils.e(TAG, "Loading navigate_url in WebView: " + navigateUrl);
                                webView.loadUrl(navigateUrl);
                                return true;
                            }
                        }
                        return false;
                    } else if (!url.startsWith("weixin://") && !url.startsWith("alipays://")) {
                        if (url.startsWith("https://wx.tenpay.com")) {
                            webView.loadUrl(url,getExtraHeaders());
                            return true;
                        }
                        if (url.startsWith("https://payapp.weixin.qq.com/papay")) {
                            isWechatAutoRenewal = true;
                            webView.loadUrl(url, getExtraHeaders());
                            return true;
                        }
                        // Any other non-http scheme is handed to an installed app through
                        // ACTION_VIEW and is always consumed. http and https links fall through to
                        // the default handling at the end.
                        if (!url.startsWith("http") && !url.startsWith("https")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.e("WebView", "App not installed: " + url);
                            }
                            return true;
                        }
                    } else {
                        // Payment-app links open outside the WebView. NEW_TASK with CLEAR_TASK
                        // starts the app in a fresh task, and onResume picks up the outcome when
                        // this activity comes back to the front.
                        LogUtils.e(TAG, "url:" + url);
                        // 支付宝自动续费不记录支付渠道
                        if (!isAlipayAutoRenewal(url)) {
                            // 记录支付渠道：3 支付宝，4 微信
                            if (url.startsWith("alipays://")) {
                                payType = 3;
                            } else {
                                payType = 4;
                            }
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // Any exception, such as ActivityNotFoundException when no app handles the
                    // payment link, leaves the URL to the WebView.
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // After any resource error, subresources included, Back closes the activity
                // directly instead of calling the page.
                canFinishByBackClick = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // dukpay 页面需要显示返回按钮
                if (!TextUtils.isEmpty(url) && url.contains("cdn.dukpay.com")) {
                    rl_back.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Lets the user decide for each certificate error: continue calls proceed and
                // cancel stops the load. The primary error picks one of four messages, and any
                // other error gets the generic text.
                AlertDialog.Builder builder = new AlertDialog.Builder(ObsOfflineWebviewActivity.this);
                String message = "Unknown SSL error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                message += " Do you want to continue anyway?";
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton(getString(R.string.video_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Any earlier chooser still waiting is answered with null before the new callback
                // is stored, so each callback is answered once. Returning true means this activity
                // answers mFilePathCallback.
                Log.d("ObsWeb", "onShowFileChooser");
                // 保存当前的回调接口
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
                mFilePathCallback = filePathCallback;
                isShowFile = false;
                showPhotoDialog();
                return true;
            }
        });

    }

    /**
     * Builds the single Referer header used for the two payment hosts, derived from obsServer.
     */
    private Map<String, String> getExtraHeaders() {
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", getWechatReferer(obsServer));
        return extraHeaders;
    }
    /**
     * Drops a trailing port. When the address ends with a colon and digits, the second pattern
     * takes everything before the last colon, so a base ending in "host:2377" gives one ending in
     * "host". An address without a port is returned unchanged.
     */
    private String getWechatReferer(String url){
        if (RegexUtil.matches(".*(:\\d+)",url)) {
            return RegexUtil.getValue(".*(?=(:))",url);
        } else {
            return url;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It is ignored on the auto-renewal result page and closes the
        // activity when canFinishByBackClick is set; otherwise it calls the page's onClickLeft and
        // the page decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isWechatAutoRenewalResultPage()) {
                // 自动续费结果页屏蔽原生返回
                return true;
            }
            if (canFinishByBackClick) {
                if (isAddObs && isToPackageList) {
                    goBackSuccess();
                } else {
                    // Returns RESULT_OK without data, unlike the bridge exits, which add did.
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                webView.evaluateJavascript("javascript:onClickLeft()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogUtils.e(TAG, "js_call value:" + value);
                    }
                });
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Builds the hash-route URL for a store or message page from the device, user and promotion
     * fields and loads it. When offline it loads about:blank and shows a toast instead. Removing
     * every pending handler message and callback first also cancels the registration timeout and
     * any scheduled payment query.
     */
    private void showObsWeb(String path, String operateType, String deviceId) {
        obsHandler.removeCallbacksAndMessages(null);
        Map<String, Object> map = new HashMap<>();
        map.put("did", did);
        if (!TextUtils.isEmpty(operateType)) {
            map.put("operateType", operateType);
        }
        // The token source depends on mode and region. Only store mode outside America and Europe
        // sends the two auto-renewal flags.
        if (isObsPush) {
            map.put("token", MsgHttp.getInstance().getToken());
            map.put("isNVRDevice", isNVR() ? 1 : 0);
        } else {
            if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
                map.put("token", EasyHttp.getInstance().getToken());
            } else {
                map.put("token", ObsOkhttpManager.token);
                map.put("autoRenewal", 1);
                map.put("wechatAutoRenewal", 1);
            }
        }
        // deviceType is boardType written in hex with a 0x prefix. A boardType of "255" gives
        // toHexString "ff": America and Europe receive "0xff", and other regions receive the
        // result of StringParseUtils.toUpperCase. boardType must parse as a decimal int.
        if (!TextUtils.isEmpty(dev.deviceInfoCGI)) {
            DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(dev.deviceInfoCGI, DeviceInfoCGI.class);
            if (null != deviceInfoCGI) {
                if (!TextUtils.isEmpty(deviceInfoCGI.boardType)) {
                    int aa = Integer.parseInt(deviceInfoCGI.boardType);
                    String hex = "0x" + StringParseUtils.toUpperCase(Integer.toHexString(aa), 0,
                            Integer.toHexString(aa).length());

                    if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                        map.put("deviceType", hex.toLowerCase());
                    } else {
                        map.put("deviceType", hex);
                    }
                }
                if (!TextUtils.isEmpty(deviceInfoCGI.serialNum)) {
                    map.put("deviceSn", deviceInfoCGI.serialNum);
                }
            }
        }
        map.put("language", LanguageTypeUtils.getObsLanguage(mContext));
        if (comboId != -1) {
            map.put("comboId", comboId);
        }
        if (activityId != -1) {
            map.put("activityId", activityId);
        }
        // mac is sent only for routes that contain "/list", such as the store buy list.
        if (!TextUtils.isEmpty(dev.mac) && path.contains("/list")) {
            map.put("mac", dev.mac);
        }
        if (!TextUtils.isEmpty(country)) {
            map.put("country", country);
        }
        if (!TextUtils.isEmpty(deviceName)) {
            map.put("deviceName", deviceName);
        }
        if (!TextUtils.isEmpty(deviceVersion)) {
            map.put("deviceVersion", deviceVersion);
        }
        // free and unpurchased are sent as booleans. Boolean.parseBoolean never throws and returns
        // true only for "true" in any letter case, so a value like "yes" is sent as false.
        if (!TextUtils.isEmpty(free)) {
            try {
                boolean free_ = Boolean.parseBoolean(free);
                map.put("free", free_);
            } catch (Exception e) {
            }
        }
        if (!TextUtils.isEmpty(unpurchased)) {
            try {
                boolean unpurchased_ = Boolean.parseBoolean(unpurchased);
                map.put("unpurchased", unpurchased_);
            } catch (Exception e) {
            }
        }
        if (!TextUtils.isEmpty(discountPrice)) {
            map.put("discountPrice", discountPrice);
        }
        // Message mode reports cloud support and event animation as 1 or 0. Store mode reports
        // message ability, the cloud deviceId and newAPP=true.
        if (isObsPush) {
            map.put("isSupportCloud", DeviceUtils.isShowCloudBuyPort(dev) ? 1 : 0);
            if (!TextUtils.isEmpty(dev.EventAnimation)) {
                map.put("eventAnimation", "true".equalsIgnoreCase(dev.EventAnimation) ? 1 : 0);
            }
        } else {
            map.put("msgAbility", DeviceUtils.isObsMessageDev(dev) ? 1 : 0);
            map.put("deviceId", deviceId);
            map.put("newAPP", true);
        }
        map.put("appVersion", getVersionName());
        // A channel number below 1 is sent as 1.
        map.put("channelNum", channelNum > 0 ? channelNum : 1);
        if (path.contains("messageOrderChange")){
            map.put("historyOpenAi",historyOpenAi);
        }
        // setProductType adds dealer and product fields, but only on the China server.
        setProductType(map);
        if (!TextUtils.isEmpty(refPageName)) {
            map.put("ref_page_name", refPageName);
        }
        if (chooseType != -1) {
            map.put("chooseType", chooseType);
        }
        String url = EasyRequest.getUrl(obsServer + "/#" + path, map);
        LogUtils.e(TAG, "showObsWeb url = " + url);

        // checkConn returning 0 is treated as no connection: the page is blanked and Back will
        // close the activity.
        int ret = NetConnUtil.checkConn(mContext);
        if (ret == 0) {
            showToast(R.string.check_network);
            webView.loadUrl("about:blank");
            canFinishByBackClick = true;
        } else {
            if (isStopLoading) {
                isStopLoading = false;
                webView.stopLoading();
            }
            webView.loadUrl(url);
        }
    }

    /**
     * Loads an advert page. With deviceList it sends the whole list and leaves out the
     * single-device fields (cloud support, deviceType, channelNum, deviceVersion). Store mode
     * still reads dev, the first listed device, for msgAbility and deviceId.
     */
    private void showADWeb(final String path) {
        obsHandler.removeCallbacksAndMessages(null);
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(deviceList)) {
            map.put("deviceList", deviceList);
        } else {
            map.put("did", did);
        }
        if (isObsPush) {
            map.put("token", MsgHttp.getInstance().getToken());
        } else {
            if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                map.put("token", EasyHttp.getInstance().getToken());
            } else {
                map.put("token", ObsOkhttpManager.token);
            }
        }
        map.put("language", LanguageTypeUtils.getObsLanguage(mContext));
        if (isObsPush) {
            if (TextUtils.isEmpty(deviceList)) {
                map.put("isSupportCloud", DeviceUtils.isShowCloudBuyPort(dev) ? 1 : 0);
            }
            if (!TextUtils.isEmpty(dev.EventAnimation)) {
                map.put("eventAnimation", "true".equalsIgnoreCase(dev.EventAnimation) ? 1 : 0);
            }
        } else {
            map.put("msgAbility", DeviceUtils.isObsMessageDev(dev) ? 1 : 0);
            map.put("deviceId", dev.deviceId);
            map.put("newAPP", true);
        }
        map.put("appVersion", getVersionName());
        if (!TextUtils.isEmpty(free)) {
            try {
                boolean free_ = Boolean.parseBoolean(free);
                map.put("free", free_);
            } catch (Exception e) {
            }
        }
        if (!TextUtils.isEmpty(unpurchased)) {
            try {
                boolean unpurchased_ = Boolean.parseBoolean(unpurchased);
                map.put("unpurchased", unpurchased_);
            } catch (Exception e) {
            }
        }
        if (!TextUtils.isEmpty(discountPrice)) {
            map.put("discountPrice", discountPrice);
        }
        if (TextUtils.isEmpty(deviceList)) {
            if (!TextUtils.isEmpty(dev.deviceInfoCGI)) {
                DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(dev.deviceInfoCGI, DeviceInfoCGI.class);
                if (null != deviceInfoCGI && !TextUtils.isEmpty(deviceInfoCGI.boardType)) {
                    int aa = Integer.parseInt(deviceInfoCGI.boardType);
                    String hex = "0x" + StringParseUtils.toUpperCase(Integer.toHexString(aa), 0,
                            Integer.toHexString(aa).length());
                    if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                        map.put("deviceType", hex.toLowerCase());
                    } else {
                        map.put("deviceType", hex);
                    }
                }
            }
        }
        if (TextUtils.isEmpty(deviceList)) {
            map.put("channelNum", channelNum > 0 ? channelNum : 1);
        }
        if (TextUtils.isEmpty(deviceList) && !TextUtils.isEmpty(deviceVersion)) {
            map.put("deviceVersion", deviceVersion);
        }
        setProductType(map);
        if (!TextUtils.isEmpty(refPageName)) {
            map.put("ref_page_name", refPageName);
        }
        String url = EasyRequest.getUrl(obsServer + "/#" + path, map);
        LogUtils.e(TAG, "showObsWeb url = " + url);
        int ret = NetConnUtil.checkConn(mContext);
        if (ret == 0) {
            showToast(R.string.check_network);
            webView.loadUrl("about:blank");
            canFinishByBackClick = true;
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Called from the bridge thread, so the switch is posted to the UI thread. It forces the
     * buy-list type and makes showObsWeb stop the current load first; it runs registration again
     * if dev still lacks a deviceId.
     */
    private void toPackageList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isToPackageList = true;
                isStopLoading = true;
                type = TYPE_BUY_OBS;
                showWebAfterAD();
            }
        });
    }

    /**
     * Keeps the native token holder in step with the page. An empty token triggers a fresh login
     * for the active holder, and a non-empty one is stored in the holder for this mode and region.
     * The callers are bridge methods, so the synchronous relogins run off the UI thread.
     */
    private void setToken(String token) {
        if (TextUtils.isEmpty(token)) {
            if (isObsPush) {
                String msgToken = MsgHttpClient.getMsgToken();
                // An empty message token leaves the existing one in place.
                if (!msgToken.isEmpty()) {
                    MsgHttp.getInstance().setToken(msgToken);
                }
            } else {
                if (!ErpCustom.isServerAmerica() && !ErpCustom.isServerEuropeOrYL()) {
                    ObsOkhttpManager.token = ObsOkhttpManager.getLoginToken(ObsOkhttpManager.erpSn, ObsOkhttpManager.userName, ObsOkhttpManager.passwd);
                } else {
                    String token_ = HttpToken.reLoginSync();
                    if (!token_.isEmpty()) {
                        EasyHttp.getInstance().setToken(token_);
                    }
                }
            }
        } else {
            if (isObsPush) {
                MsgHttp.getInstance().setToken(token);
            } else {
                if (!ErpCustom.isServerAmerica() && !ErpCustom.isServerEuropeOrYL()) {
                    ObsOkhttpManager.token = token;
                } else {
                    EasyHttp.getInstance().setToken(token);
                }
            }
        }
    }

    /**
     * Loads the result route for a payment status reply. A paid status leads to the order-change
     * page with backResult=1; anything else, including data that does not parse, leads to the
     * pay-results page. payparam and the other values are concatenated into the URL as they are,
     * without encoding.
     */
    private void sendPayOrdreid(String payparam) {
        PayResult payResult = GsonUtils.fromJson(payparam, PayResult.class);
        String tmpUrl = obsServer + "/#";
        if (isObsPush) {
            if (payResult != null && payResult.getPayStatus()) {
                tmpUrl += "/messageOrderChange?query=" + payparam + "&backResult=1&historyOpenAi="+historyOpenAi;
            } else {
                tmpUrl += "/messagepayResults?query=" + payparam;
            }
        } else {
            if (payResult != null && payResult.getPayStatus()) {
                tmpUrl += "/orderChange?query=" + payparam + "&backResult=1";
            } else {
                tmpUrl += "/payResults?query=" + payparam;
            }
        }
        if (!TextUtils.isEmpty(country)) {
            tmpUrl += "&country=" + country;
        }
        if (!TextUtils.isEmpty(deviceName)) {
            tmpUrl += "&deviceName=" + deviceName;
        }
        if (!TextUtils.isEmpty(deviceVersion)) {
            tmpUrl += "&deviceVersion=" + deviceVersion;
        }
        tmpUrl += "&channelNum=" + (channelNum > 0 ? channelNum : 1);
        if (isObsPush) {
            tmpUrl += "&isSupportCloud=" + (DeviceUtils.isShowCloudBuyPort(dev) ? 1 : 0);
            if (ObsServerApi.messageAi == 1) {
                tmpUrl += "&isNVRDevice=" + (isNVR() ? 1 : 0);
            }
        } else {
            tmpUrl += "&msgAbility=" + (DeviceUtils.isObsMessageDev(dev) ? 1 : 0) + "&appVersion=" + getVersionName();
        }
        // payType is 3 or 4 only when the last navigation opened a payment app or wxAppPay started
        // a one-off WeChat payment.
        if (payType == 3 || payType == 4) {
            tmpUrl += "&payType=" + payType;
        }
        // package_rank defaults to 0, so it is sent whenever this branch runs, unless the page
        // reported a negative rank through getComboRank.
        if (payType == 4 || isWechatAutoRenewal){
            if (package_rank >= 0) {
                tmpUrl += "&package_rank=" + package_rank;
            }
            if (!TextUtils.isEmpty(package_type)) {
                tmpUrl += "&package_type=" + package_type;
            }
        }
        LogUtils.e(TAG, "sendPayOrdreid URL = " + tmpUrl);
        webView.loadUrl(tmpUrl);
        // Closes the waiting dialog that onResume opened when it started the status query.
        if (null != exitDialog) {
            exitDialog.dismiss();
        }
    }

    /**
     * Listens for the three device replies handled by receiver; onDestroy unregisters it.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intentFilter);
    }

    /**
     * Handles replies to device commands. A network-info reply leads to getNetcfg, and a
     * network-config reply yields a MAC that is sent to the server to fetch the deviceId. A reply
     * to the cloud-storage PUT decides whether the list page opens or the activity closes.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    LogUtils.e(TAG, "RET_GET_NETCARD_INFO");
                    String netcardType = intent.getStringExtra("netcardType");
                    // The reply is not inspected: any network-info reply asks the device for its
                    // network config, which comes back as RET_GET_NETCFG.
                    DevicesManage.getInstance().getNetcfg(dev.getDid());
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Replies for other devices are ignored. The comparison here is
                    // case-sensitive, unlike the case-insensitive one in the 602 handler.
                    if (TextUtils.isEmpty(deviceId) || dev == null || !deviceId.equals(dev.getDid())) {
                        return;
                    }
                    LogUtils.e(TAG, http);
                    // A reply that HttpUtils.checkInvalid rejects closes the activity with the
                    // unsupported message.
                    boolean b = HttpUtils.checkInvalid(http);
                    if (!b) {
                        dismissOpenDialog();
                        showToast(R.string.mirror_toast_unsupport);
                        finishs();
                        return;
                    }
                    String res = HttpUtils.getResponseXML(http);
                    String httpXML = HttpUtils.getHttpXmlInfo(res);
                    if (httpXML != null && httpXML.contains("ResponseStatus")) {
                        RESPONSESTATUS responseStatus = XmlUtils.parseResponse(res);
                        // Only the reply to the /Network/CloudStorage PUT is acted on. Status "0"
                        // copies deviceId into xmlDeviceId, sets the work mode for the region,
                        // shows the web view and opens the list with operateType 1. Any other
                        // status closes the activity.
                        if (responseStatus.requestURL.endsWith("/Network/CloudStorage")) {
                            if ("0".equals(responseStatus.statusCode)) {
                                dev.xmlDeviceId = dev.deviceId;
                                //工作模式设置
                                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                                    // Both branches send the same command except for the mode
                                    // value. They also differ in which id they pass, dev.getDid()
                                    // here and the reply's deviceId below, but the check above
                                    // made those two equal.
                                    String xml = "PUT /Network/CloudStorage/WorkMode\r\n\r\n" + XmlUtils.getWorkModeXml("foreign");
                                    DevicesManage.getInstance().cmd902(dev.getDid(), xml, "");
                                } else {
                                    String xml = "PUT /Network/CloudStorage/WorkMode\r\n\r\n" + XmlUtils.getWorkModeXml("domestic");
                                    DevicesManage.getInstance().cmd902(deviceId, xml, "");
                                }
                                dismissOpenDialog();
                                String list;
                                if (isObsPush) {
                                    list = "/messageList";
                                } else {
                                    list = "/list";
                                }
                                showObsWeb(list, "1", dev.deviceId);
                            } else {
                                dismissOpenDialog();
                                showToast(R.string.channel_status_unsupport);
                                finishs();
                            }
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    LogUtils.e(TAG, "RET_GET_NETCFG");
                    // Only an "ok" result is handled. The first wireless entry's MAC is sent, and
                    // the wired loop runs only when that left mac null or empty. Both lookups can
                    // therefore run when the wireless entry had an empty MAC.
                    if ("ok".equals(result)) {
                        List<NetworkVO> networks = (List<NetworkVO>) intent.getSerializableExtra("network");
                        if (networks == null) return;
                        String mac = null;//优先读取wlan，如果没有，则读取wired
                        for (NetworkVO vo : networks) {
                            if ("wireless".equals(vo.getType())) {
                                mac = vo.getMac();
                                ObsServerApi.getDevIdByMacForJson(userId, dev.getDid(), mac, obsHandler);
                                break;
                            }
                        }
                        if (mac == null || mac.length() == 0) {
                            for (NetworkVO vo2 : networks) {
                                if ("wire".equals(vo2.getType())) {
                                    mac = vo2.getMac();
                                    ObsServerApi.getDevIdByMacForJson(userId, dev.getDid(), mac, obsHandler);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * True once the chooser flow has moved on to the camera or the album, so that closing the
     * popup does not cancel the pending file callback.
     */
    private boolean isShowFile;

    /**
     * Only hides the web view while the deviceId is being set up. dismissOpenDialog shows it again
     * and also hides tvTips.
     */
    private void showOpenDialog() {
        webView.setVisibility(View.GONE);
    }

    private void dismissOpenDialog() {
        webView.setVisibility(View.VISIBLE);
        tvTips.setVisibility(View.GONE);
    }

    /**
     * Requires more than two channels, plus either an NVR, NBD, HVR or AHB marker (ignoring case)
     * in dtype or in the attr5 type, or at least eight channels. For example, 4 channels with
     * dtype "nvr1" gives true, 8 channels with no type gives true, and 2 channels always gives
     * false.
     */
    public boolean isNVR() {
        if (dev == null) {
            return false;
        }
        String devType = dev.getAttr5DevType();
        boolean isNVR = dev.channelSize > 2 && ((!TextUtils.isEmpty(dev.dtype) && (dev.dtype.toUpperCase().contains("NVR")
                || dev.dtype.toUpperCase().contains("NBD") || dev.dtype.toUpperCase().contains("HVR")
                || dev.dtype.toUpperCase().contains("AHB")))
                || (!TextUtils.isEmpty(devType) && (devType.toUpperCase().contains("NVR")
                || devType.toUpperCase().contains("NBD")
                || devType.toUpperCase().contains("HVR") || devType.toUpperCase().contains("AHB")))
                || dev.channelSize >= 8);
        return isNVR;
    }
    /**
     * Set by getComboRank from the page, and sent back by sendPayOrdreid for WeChat payments
     * together with package_type.
     */
    private int package_rank;
    /**
     * 0 when the last navigation opened no payment app; it is reset on every navigation, and
     * wxAppPay sets 4 for a one-off payment.
     */
    private int payType;

    /**
     * Adds dealer and product fields to a URL parameter map, only on the China server and only
     * when dev exists. The two type labels are URL-encoded, and product code and name come from
     * deviceInfoCGI when it parses.
     */
    private void setProductType(Map<String, Object> params) {
        if (dev == null) {
            return;
        }
        if (ErpCustom.isServerChina() && params != null) {
            params.put("product_type_1", URLEncoder.encode(DeviceUtils.getDeviceNetType(dev)));
            params.put("product_type_2", URLEncoder.encode(DeviceUtils.isLowPower(dev) || DeviceUtils.isAOV(dev)
                    ? "低功耗-含AOV" : "长电"));
            params.put("dealer_id", dev.dealerId);
            params.put("device_type", dev.deviceType);
            if (dev.deviceInfoCGI != null) {
                DeviceInfoCGI info = EasyGson.fromJson(dev.deviceInfoCGI, DeviceInfoCGI.class);
                if (info != null) {
                    params.put("product_code", info.deviceTypeName);
                    params.put("product_name", info.deviceName);
                }
            }
        }
    }

    /**
     * Offers camera (position 0) or album (position 1) for the pending file chooser. A pick sets
     * isShowFile before dismissing, so the dismiss handler keeps the callback; closing the popup
     * any other way answers the callback with null.
     */
    private void showPhotoDialog() {
        List<SelectBean> dataList = new ArrayList<>();
        SelectBean bean = new SelectBean(getString(R.string.face_set_camera), false);
        dataList.add(bean);
        bean = new SelectBean(getString(R.string.album), false);
        dataList.add(bean);
        SelectPopupWindow pop = new SelectPopupWindow(mContext, webView);

        pop.setList(false, dataList);
        pop.setCallback((position) -> {
            isShowFile = true;
            pop.dismissPopupWindow();
            if (position == 0) {
                checkCameraPermission();
            } else if (position == 1) {
                checkAlbumPermission();
            }
        });
        pop.setOnDismissCallback(() -> {
            if (!isShowFile) {
                cancelFileChooser();
            }
            isShowFile = false;
        });
        pop.show();
    }

    /**
     * Can be called repeatedly. It answers the pending callback with null at most once and resets
     * isShowFile.
     */
    private void cancelFileChooser() {
        if (mFilePathCallback != null) {
            // 如果当前有回调接口，调用onReceiveValue(null)来恢复默认操作
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        isShowFile = false;
    }

    /**
     * Needs both camera and storage-write permission. If either one is missing, an explanation
     * dialog is shown and both are requested, and onRequestPermissionsResult then continues with
     * showCamera or cancels.
     */
    public void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            tipsDialog = new TipsSuspensionDialog(mContext, R.string.permission_tip, R.string.permission_tip_camera);
            tipsDialog.show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
        } else {
            showCamera();
        }
    }

    /**
     * If storage-write permission is missing, an explanation dialog is shown and permissions are
     * requested under the album code. onRequestPermissionsResult then opens the album or cancels.
     */
    public void checkAlbumPermission() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            tipsDialog = new TipsSuspensionDialog(mContext, R.string.permission_tip, R.string.permission_tip_camera);
            tipsDialog.show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ABLUM_PERMISSIONS_REQUEST_CODE);
        } else {
            showAblum();
        }
    }

    /**
     * Opens the system picker for openable images; the chosen Uri comes back through
     * onActivityResult with REQ_CHOOSE.
     */
    public void showAblum() {
        isShowFile = true;
        Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
        intent1.addCategory(Intent.CATEGORY_OPENABLE);
        intent1.setType("image/*");
        startActivityForResult(intent1, REQ_CHOOSE);
    }

    /**
     * Output Uri of the last camera capture on Android 10 and later. It is used when the camera
     * returns no data intent.
     */
    private Uri mCameraUri;
    /**
     * From Android 10 the photo goes into a MediaStore entry; earlier versions write a file shared
     * through FileProvider.
     */
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    /**
     * Starts a capture that writes to a prepared Uri. If no camera app resolves or no Uri can be
     * made, the pending chooser is answered with null and a toast is shown, so the page is not
     * left waiting.
     */
    public void showCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 从相机获取
        if (intent.resolveActivity(getPackageManager()) != null) {

            Uri photoUri = null;
            if (isAndroidQ) {
                photoUri = createImageUri(); // 创建用于保存照片的 Uri
            } else {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (photoFile != null) {
                    mCameraImagePath = photoFile.getAbsolutePath();
                    // The authority must match a FileProvider declared as packageName +
                    // ".fileProvider"; otherwise getUriForFile throws.
                    photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photoFile);
                }
            }
            mCameraUri = photoUri;
            if (photoUri != null) {
                isShowFile = true;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); // 将 photoUri 存入 EXTRA_OUTPUT
                // Grants the camera app write access to the output Uri.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQ_CAMERA);
                return;
            }
        }

        LogUtils.e(TAG, "showCamera failed, no camera app or photoUri is null");
        cancelFileChooser();
        showToast(R.string.permission_tips_error_camera);
    }

    /**
     * Inserts an empty image entry into external storage when it is mounted, or into internal
     * storage otherwise. Returns the new entry's Uri, or null if the insert fails.
     */
    private Uri createImageUri() {
        String state = Environment.getExternalStorageState();
        ContentValues contentValues = new ContentValues();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues);
        }
    }

    /**
     * Names the file with a timestamp to the second (pattern yyyyMMdd_HHmmss plus .jpg), so two
     * captures in the same second share one name. Returns null when the storage that holds the
     * file is not mounted.
     */
    private File createImageFile() throws IOException {
        // 创建一个唯一的文件名，比如使用时间戳避免重名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = timeStamp + ".jpg";
        // 选择在应用专属目录中创建文件
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        File image = new File(storageDir, imageFileName);
        // 检查存储状态
        String state = EnvironmentCompat.getStorageState(image);
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            image = null;
        }
        return image;
    }

    private String mCameraImagePath;
    /**
     * Callback from onShowFileChooser that is waiting for an answer. Each path answers it once and
     * then sets it to null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    //处理允许权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The tips dialog shown with the request is closed first. Only grantResults[0] decides the
        // outcome; a denial answers the chooser with null and shows a toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
            if (null != tipsDialog) {
                tipsDialog.dismiss();
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCamera();
            } else {
                cancelFileChooser();
                showToast(R.string.permission_tips_error_camera);
            }
        } else if (requestCode == ABLUM_PERMISSIONS_REQUEST_CODE) {
            //选择相册
            if (null != tipsDialog) {
                tipsDialog.dismiss();
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showAblum();
            } else {
                cancelFileChooser();
                showToast(R.string.permission_tips_error_album);
            }
        }
    }

    /**
     * Only camera and album results that have a waiting callback are handled; every request code
     * first goes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CAMERA || requestCode == REQ_CHOOSE) {
            if (mFilePathCallback != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            }
        }
    }

    //选择回调
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Turns a picker or camera result into the Uri array the WebView expects. With RESULT_OK
        // and no data intent it is a camera capture, and the prepared Uri or file path is
        // returned. With data, the ClipData items are collected, but a non-null data string
        // replaces them with a single Uri. Cancel and any other result code answer null.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent == null) {
                if (isAndroidQ) {
                    results = new Uri[]{mCameraUri};
                } else {
                    results = new Uri[]{Uri.fromFile(new File(mCameraImagePath))};
                }
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        } else if (resultCode == RESULT_CANCELED) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
            return;
        }
        if (results != null) {
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }

    /**
     * Ends the add-device flow: broadcasts ADD_DEVICE_SUCCESS, clears the stack back to
     * MainActivity, opens GuideHomeActivity only the first time (tracked by the isShowGuide flag),
     * then finishes. isSub and mIccid are read from the intent first because the broadcast carries
     * them.
     */
    private void goBackSuccess() {
        isSub = getIntent().getBooleanExtra("isSub", true);
        mIccid = getIntent().getStringExtra("mIccid");
        updateAddDeviceSuccessInfo();
        Intent intent = new Intent(ObsOfflineWebviewActivity.this, MainActivity.class);//清空栈顶至MainActivity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ObsOfflineWebviewActivity.this.startActivity(intent);
        if (!SharedPreferenceUtil.getBoolean(mContext, "isShowGuide")) {
            SharedPreferenceUtil.putBoolean(mContext, "isShowGuide", true);
            Intent intent1 = new Intent(ObsOfflineWebviewActivity.this, GuideHomeActivity.class);
            intent1.putExtra("did", did);
            startActivity(intent1);
        }
        finish();
    }

    /**
     * Sets FragmentCamera.isResume and then broadcasts the new device's DID, iccid and isSub under
     * ADD_DEVICE_SUCCESS through the application context.
     */
    private void updateAddDeviceSuccessInfo() {
        com.velleno.p6slite.fragment.FragmentCamera.isResume = true;
        Intent intent_ = new Intent();
        intent_.putExtra("DID", did);
        intent_.putExtra("iccid", mIccid);
        intent_.putExtra("isSub", isSub);
        intent_.setAction(ADD_DEVICE_SUCCESS);
        MyApplication.app.sendBroadcast(intent_);
    }

    /**
     * Main-thread handler that receives the server and device replies as message codes. showObsWeb
     * and showADWeb clear its whole queue, which also cancels the timeout and any pending payment
     * query.
     */
    private final Handler obsHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;

            super.handleMessage(msg);
            bundle = msg.getData();
            LogUtils.e(TAG, "obsHandler MSG: " + msg.what);
            switch (msg.what) {

                // 获取到云存储 deviceId
                case 602:
                    // When dev already has a deviceId and the reply is for this did (compared
                    // ignoring case), America and Europe write the id to the device with a
                    // CloudStorage PUT, whose reply arrives in receiver. Other regions ask the
                    // server for the store channel instead. A reply for another did is dropped.
                    if (!TextUtils.isEmpty(dev.deviceId)) {
                        if (null != bundle) {
                            String deviceId_ = "";
                            String did_ = bundle.getString("did");
                            deviceId_ = bundle.getString("deviceId");
                            if (dev.getDid().equalsIgnoreCase(did_)) {
                                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                                    String cmd = "PUT /Network/CloudStorage\r\n\r\n" + XmlUtils.getDeviceIdXmlOfAmericaOrEurope(dev.deviceId);
                                    DevicesManage.getInstance().cmd902(dev.getDid(), cmd, "");
                                } else {
                                    ObsServerApi.obsGetStoreChannel(did_, userId, deviceId_, 1, obsHandler);
                                }
                                return;
                            }
                        }
                        break;
                    }
                    // Otherwise the PUT is sent only when getStatus() returns 1, with the XML
                    // format chosen by region.
                    if (dev.getStatus() == 1) {
                        String cmd;
                        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                            cmd = "PUT /Network/CloudStorage\r\n\r\n" + XmlUtils.getDeviceIdXmlOfAmericaOrEurope(dev.deviceId);
                        } else {
                            cmd = "PUT /Network/CloudStorage\r\n\r\n" + XmlUtils.getDeviceIdXml(dev.deviceId);
                        }
                        DevicesManage.getInstance().cmd902(dev.getDid(), cmd, "");
                    }
                    break;

                // 注册失败，添加用户
                case 603:
                    // A failed registration falls back to adding the user on the server; that call
                    // also reports to this handler.
                    ObsServerApi.erpObsAddUser(dev.getDid(), userId, userName, obsHandler);
                    break;

                // Both codes open the store list; 605 also sets the tips text and sends
                // operateType 1.
                case 604:
                    dismissOpenDialog();
                    showObsWeb("/list", null, dev.deviceId);
                    break;

                case 605:
                    dismissOpenDialog();
                    tvTips.setText(R.string.opening_obs);
                    showObsWeb("/list", "1", dev.deviceId);
                    break;

                // 开通失败
                case 614:
                    // Codes 614, 601 and 0 all show the web view again, show a toast and leave
                    // through finishs.
                    dismissOpenDialog();
                    showToast(R.string.obs_open_fail);
                    finishs();
                    break;

                // 通过 mac 重新获取 deviceId
                case 613:
                    // Retries the deviceId lookup with the stored MAC, or leaves when there is no
                    // MAC.
                    if (!TextUtils.isEmpty(dev.mac)) {
                        ObsServerApi.getDevIdByMacForJson(userId, dev.getDid(), dev.mac, obsHandler);
                    } else {
                        dismissOpenDialog();
                        finishs();
                    }
                    break;

                // 服务器数据异常
                case 601:
                    // Guarded because the reply can arrive after the activity has started
                    // finishing. It also closes the payment waiting dialog.
                    if (!isFinishing() && !isDestroyed()) {
                        dismissOpenDialog();
                        if (null != exitDialog) {
                            exitDialog.dismiss();
                        }
                        showToast(R.string.server_data_exception);
                        finishs();
                    }
                    break;

                // 请求超时
                case 0:
                    // Posted 30 seconds after registration starts and removed by any page load, so
                    // it fires only when no page was loaded in time.
                    dismissOpenDialog();
                    showToast(R.string.request_timeout);
                    finishs();
                    break;

                // 支付结果
                case 628:
                    // The order id is cleared so that onResume does not query again, and the
                    // reply's data becomes the query of the result page.
                    mPayOrderId = "";
                    if (null != bundle) {
                        String payparam = bundle.getString("data");
                        sendPayOrdreid(payparam);
                    }
                    break;

                case 627:
                    // Clears the order id and the waiting dialog without loading a page.
                    mPayOrderId = "";
                    if (null != exitDialog) {
                        exitDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs every time the activity comes to the front, including after a payment app. Auto-renewal
     * returns load the result page with a fresh token. Otherwise a pending order id shows the
     * waiting dialog and queries its status after 500 ms, and obsHandler handles the answer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onResume mUrl: " + mUrl);
        LogUtils.e(TAG, "onResume mPayOrderId: " + mPayOrderId);
        // Returning from WeChat passes through here, so another native payment may start.
        isNativeWxPayLaunching = false;
        // 自动续费返回后，加载 H5 结果页查询
        if (isAlipayAutoRenewal(mUrl) || isWechatAutoRenewal()) {
            // ObsToken fetches a token and calls back. The URL is built inside the callback and
            // the method returns, so the order-id polling below does not run for auto-renewal.
            new ObsToken(new Handler()).getToken(new ObsToken.ObsTokenCallback() {
                @Override
                public void onResult(String token) {
                    // getPayWayType reads isWechatAutoRenewal, so it must run before the flag is
                    // cleared on the next line.
                    String payWayType = getPayWayType();
                    isWechatAutoRenewal = false;
                    String url = isObsPush ? "/messagerechangeresult" : "/rechangeresult";

                    String params;
                    if (isObsPush) {
                        params = "&isSupportCloud=" + (DeviceUtils.isShowCloudBuyPort(dev) ? 1 : 0);
                        if (ObsServerApi.messageAi == 1) {
                            params += "&isNVRDevice=" + (isNVR() ? 1 : 0);
                        }
                    } else {
                        params = "&msgAbility=" + (DeviceUtils.isObsMessageDev(dev) ? 1 : 0) + "&appVersion=" + getVersionName();
                    }
                    String tmpUrl = obsServer + "/#" + url +
                            "?payOrderId=" + mPayOrderId +
                            "&token=" + token +
                            "&payWayType=" + payWayType +
                            "&language=" + LanguageTypeUtils.getObsLanguage(mContext) +
                            (TextUtils.isEmpty(country) ? "" : "&country=" + country) +
                            (TextUtils.isEmpty(deviceName) ? "" : "&deviceName=" + deviceName) +
                            (TextUtils.isEmpty(deviceVersion) ? "" : "&deviceVersion=" + deviceVersion) +
                            "&channelNum=" + (channelNum > 0 ? channelNum : 1) +
                            "&backResult=1" +
                            params;


                    if (!TextUtils.isEmpty(dev.deviceInfoCGI)) {
                        DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(dev.deviceInfoCGI, DeviceInfoCGI.class);
                        if (null != deviceInfoCGI && !TextUtils.isEmpty(deviceInfoCGI.boardType)) {
                            int aa = Integer.parseInt(deviceInfoCGI.boardType);
                            String hex = "0x" + StringParseUtils.toUpperCase(Integer.toHexString(aa), 0,
                                    Integer.toHexString(aa).length());
                            tmpUrl += "&deviceType=" + ((ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica())
                                    ? hex.toLowerCase() : hex);
                        }
                    }

                    webView.loadUrl(tmpUrl);
                    // Clearing mUrl and mPayOrderId stops the next resume from reloading this page
                    // or polling the same order.
                    mUrl = "";
                    mPayOrderId = "";
                }
            });
            return;
        }
        if (!TextUtils.isEmpty(mPayOrderId)) {
            showDialog();
            // The delayed query is posted on obsHandler, so a page load through showObsWeb or
            // showADWeb before it runs removes it.
            obsHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 查询支付状态
                    if (isObsPush) {
                        ObsServerApi.queryObsPushPayStatus(mContext, mPayOrderId, obsHandler);
                    } else {
                        ObsServerApi.queryPayStatus(mPayOrderId, obsHandler);
                    }
                }
            }, 500);
        }
    }

    /**
     * Falls back to "7.0.0" when the version name cannot be read, so appVersion is never empty.
     */
    private String getVersionName() {
        String versionName = SystemUtils.getVersionName(mContext);
        return TextUtils.isEmpty(versionName) ? "7.0.0" : versionName;
    }



    /**
     * Creates the waiting dialog once and reuses it. Users cannot cancel it, so it stays until a
     * status reply, a server error or sendPayOrdreid dismisses it.
     */
    private void showDialog() {
        if (null == exitDialog) {
            exitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
    }

    /**
     * Left empty; the status bar is set up with ImmersionBar in setUpView instead.
     */
    @Override
    protected void oldStatusBar() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_obs_webview;
    }

    @Override
    public void setUpListeners() {

    }

    /**
     * Releases what this activity set up: the receiver from regFilter, the WxPayManager state, the
     * SpmAgent attachment, and any file callback still waiting, which is answered with null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
        WxPayManager.clear();
        SpmAgent.detach();
        cancelFileChooser();
    }

    /**
     * Bridge object exposed to page script as AndroidNative; its methods run on the WebView's
     * bridge thread. The exit methods share one pattern: update the token, then finish through
     * goBackSuccess in the add-device flow, or return RESULT_OK with did.
     */
    public class NativeInterface {
        /**
         * The activity passed in by createNativeInterface; it shadows the outer mContext.
         */
        private Context mContext;

        public NativeInterface(Context context) {
            mContext = context;
        }

        /**
         * Stores or refreshes the token through setToken, then exits. jumpconfiguration and
         * packageconf behave the same way.
         */
        @android.webkit.JavascriptInterface
        public void goback(String token) {
            Log.e("obsWebView", "goback");
            setToken(token);
            if (isAddObs && isToPackageList) {
                goBackSuccess();
            } else {
                Intent intent = new Intent();
                intent.putExtra("did", did);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        @android.webkit.JavascriptInterface
        public void jumpconfiguration(String token) {
            Log.e("obsWebView", "jumpconfiguration");
            setToken(token);
            if (isAddObs && isToPackageList) {
                goBackSuccess();
            } else {
                Intent intent = new Intent();
                intent.putExtra("did", did);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        @android.webkit.JavascriptInterface
        public void jumpWx(String param) {
            webView.loadUrl(param);
        }

        /**
         * Shows the text as a toast and returns a fixed string to the page.
         */
        @android.webkit.JavascriptInterface
        public String jumpvideo2(String param) {
            showToast(param);
            return "Android data";
        }

        /**
         * Returns the raw offset from UTC in milliseconds, ignoring daylight saving, prefixed with
         * "+". For example UTC+8 gives "+28800000". Only zero or positive offsets produce a value.
         */
        @android.webkit.JavascriptInterface
        public String apptimezone() {
            TimeZone tz = Calendar.getInstance().getTimeZone();
            int rawOffset = tz.getRawOffset();
            String tzRaw = "";
            if (rawOffset >= 0) {
                tzRaw = "+" + rawOffset;
            }
            LogUtils.e(TAG, "apptimezone tzRaw:" + tzRaw);
            return tzRaw;
        }

        /**
         * Logs in again synchronously on the bridge thread for the active mode and region, and
         * returns the new token to the page.
         */
        @android.webkit.JavascriptInterface
        public String apperrortoken() {
            Log.e("obsWebView", "apperrortoken");
            if (isObsPush) {
                return MsgHttpClient.getMsgToken();
            } else {
                if (!ErpCustom.isServerEuropeOrYL() && !ErpCustom.isServerAmerica()) {
                    return ObsOkhttpManager.getLoginToken(ObsOkhttpManager.erpSn, ObsOkhttpManager.userName, ObsOkhttpManager.passwd);
                } else {
                    return HttpToken.reLoginSync();
                }
            }
        }

        /**
         * Limits a prompt per device. It returns "true" and records the show at most twice per
         * calendar day, and no sooner than five minutes after the last one. For example, shows at
         * 09:00 and 09:06 succeed, 09:03 fails on the interval and 10:00 fails on the count.
         */
        @android.webkit.JavascriptInterface
        public String openCloudtip() {
            Log.e("obsWebView", "openCloudtip");
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long todayStartTime = calendar.getTimeInMillis(); // 获取当天0点的时间戳
            // The count key includes midnight's timestamp, so it changes each day and every day
            // starts from 0. lastShowTime is kept per device only.
            String dialog_count_prefix = PREF_DIALOG_COUNT + did + "_" + todayStartTime;
            long lastShowTime = sp.getLong(PREF_LAST_SHOW_TIME + did, 0);
            int todayShowCount = sp.getInt(dialog_count_prefix, 0);
            long currentTime = System.currentTimeMillis();
            // 检查是否需要重置计数
            if (lastShowTime < todayStartTime) {
                todayShowCount = 0;
            }
            // 检查是否超过每日最大展示次数
            if (todayShowCount >= MAX_SHOWS_PER_DAY) {
                return "false";
            }
            // 检查时间间隔
            if (currentTime - lastShowTime < MIN_INTERVAL) {
                return "false";
            }

            // 更新状态

            sp.edit().putInt(dialog_count_prefix, todayShowCount + 1).apply();
            sp.edit().putLong(PREF_LAST_SHOW_TIME + did, currentTime).apply();
            return "true";
        }

        /**
         * Returns "true" or "false" as text.
         */
        @android.webkit.JavascriptInterface
        public String ishaveWechat() {
            return DeviceUtils.isWeixinInstalled(mContext) + "";
        }

        /**
         * For third-party logins, the stored account is returned instead of username when one is
         * saved.
         */
        @android.webkit.JavascriptInterface
        public String appaccount() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String userName = preferences.getString("username", "");
            String account = preferences.getString("account", "");
            boolean thirdLogin = preferences.getBoolean("thirdLogin", false);
            if (thirdLogin && account.length() > 0) {
                userName = account;
            }
            return userName;
        }

        @android.webkit.JavascriptInterface
        public void packageconf(String token) {
            Log.e("obsWebView", "packageconf");
            setToken(token);
            if (isAddObs && isToPackageList) {
                goBackSuccess();
            } else {
                Intent intent = new Intent();
                intent.putExtra("did", did);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        /**
         * Opens the push or the regular cloud settings screen for did, and keeps this activity
         * open.
         */
        @android.webkit.JavascriptInterface
        public void deviceConfig(String token) {
            Log.e("obsWebView", "deviceConfig");
            setToken(token);
            Intent intent;
            if (isObsPush) {
                intent = new Intent(ObsOfflineWebviewActivity.this, DeviceObsPushSettingActivity.class);
            } else {
                intent = new Intent(ObsOfflineWebviewActivity.this, DeviceObsSettingActivity.class);
            }
            intent.putExtra("did", did);
            startActivity(intent);
        }

        @android.webkit.JavascriptInterface
        public String ishavealipay() {
            return ObsServerApi.isAliPayInstalled(mContext) + "";
        }

        /**
         * Stores the order id, so that onResume polls its status when the user comes back from the
         * payment app.
         */
        @android.webkit.JavascriptInterface
        public void payordreid(String payordreid) {
            mPayOrderId = payordreid;
            LogUtils.e(TAG, "H5 set payordreid = " + payordreid);
        }

        /**
         * Returns JSON such as {"platform":"android","appVersion":"<name>"} so the page knows the
         * client platform and version.
         */
        @android.webkit.JavascriptInterface
        public String getAppPayInfo() {
            JSONObject payInfo = new JSONObject();
            try {
                // 返回平台和版本号
                payInfo.put("platform", "android");
                payInfo.put("appVersion", getVersionName());
            } catch (JSONException e) {
                LogUtils.e(TAG, "getAppPayInfo error: " + e.getMessage());
            }
            return payInfo.toString();
        }

        /**
         * Starts a native WeChat payment, in message mode only. params is JSON with payWay 0 or 1
         * and an optional payOrderId that falls back to mPayOrderId. Auto-renewal reads the
         * mini-program fields; otherwise the order fields come from payParams, or from the outer
         * object when payParams is absent, with prepayId and packageValue accepted as other names.
         */
        @android.webkit.JavascriptInterface
        public void wxAppPay(String params) {
            // 仅 obsPush 场景支持原生微信支付
            if (!isObsPush) {
                LogUtils.e(TAG, "wxAppPay ignored: not obsPush scene");
                return;
            }
            if (TextUtils.isEmpty(params)) {
                LogUtils.e(TAG, "wxAppPay ignored: empty params");
                return;
            }
            try {
                JSONObject paramJson = new JSONObject(params);
                int payWay = paramJson.optInt("payWay", -1);
                if (payWay != 0 && payWay != 1) {
                    LogUtils.e(TAG, "wxAppPay ignored: unsupported payWay = " + payWay);
                    return;
                }

                final WxPayParams payParams = new WxPayParams();
                payParams.payWay = payWay;
                payParams.payOrderId = paramJson.optString("payOrderId");
                if (TextUtils.isEmpty(payParams.payOrderId)) {
                    // 缺省时使用当前支付订单 id
                    payParams.payOrderId = mPayOrderId;
                }
                // WxPayParams.isAutoRenewal decides which set of fields is read.
                if (payParams.isAutoRenewal()) {
                    payParams.miniProgramUsername = paramJson.optString("miniprogram_username");
                    payParams.miniProgramPath = paramJson.optString("miniprogram_path");
                } else {
                    JSONObject payParamsJson = paramJson.optJSONObject("payParams");
                    if (payParamsJson == null) {
                        // 没有 payParams 时从外层对象读取
                        payParamsJson = paramJson;
                    }
                    payParams.appid = payParamsJson.optString("appid");
                    payParams.partnerid = payParamsJson.optString("partnerid");
                    payParams.prepayid = payParamsJson.optString("prepayid");
                    if (TextUtils.isEmpty(payParams.prepayid)) {
                        // 兼容外层 prepayId 字段
                        payParams.prepayid = paramJson.optString("prepayId");
                    }
                    payParams.noncestr = payParamsJson.optString("noncestr");
                    payParams.timestamp = payParamsJson.optString("timestamp");
                    payParams.sign = payParamsJson.optString("sign");
                    String packageValue = payParamsJson.optString("package");
                    if (TextUtils.isEmpty(packageValue)) {
                        // 兼容 packageValue 字段
                        packageValue = payParamsJson.optString("packageValue");
                    }
                    if (!TextUtils.isEmpty(packageValue)) {
                        payParams.packageValue = packageValue;
                    }
                }

                // 在 UI 线程拉起支付，并用标志位避免重复调用
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because the page can call twice before
                        // the first launch sets the flag, and the activity may be closing.
                        if (isFinishing() || isDestroyed() || isNativeWxPayLaunching) {
                            LogUtils.e(TAG, "wxAppPay ignored: activity unavailable or request is running");
                            return;
                        }
                        isNativeWxPayLaunching = true;
                        // 自动续费不传 callback
                        if (!WxPayManager.startPay(mContext, payParams, payParams.isAutoRenewal() ? null : wxPayCallback)) {
                            // startPay returning false means nothing was launched, so the flag is
                            // reset to allow a retry.
                            isNativeWxPayLaunching = false;
                            return;
                        }
                        // For a one-off payment, onResume polls this order id; for auto-renewal,
                        // onResume loads the result page instead.
                        mPayOrderId = payParams.payOrderId;
                        if (payParams.isAutoRenewal()) {
                            // 回到页面时由 onResume 加载自动续费结果页
                            isWechatAutoRenewal = true;
                        } else {
                            // 记录微信支付渠道
                            payType = 4;
                        }
                    }
                });
            } catch (JSONException e) {
                // Malformed JSON is only logged and no payment starts.
                LogUtils.e(TAG, "wxAppPay parse error: " + e.getMessage());
            }
        }

        // 切换到套餐列表页
        @android.webkit.JavascriptInterface
        public void toPackageList(String did) {
            // The did argument is not used. Both overloads switch to the package list for the
            // current device.
            Log.e("obsWebView", "toPackageList");
            ObsOfflineWebviewActivity.this.toPackageList();
        }

        @android.webkit.JavascriptInterface
        public void toPackageList() {
            Log.e("obsWebView", "toPackageList");
            ObsOfflineWebviewActivity.this.toPackageList();
        }

        /**
         * Opens a new store instance for did on the buy list. It is marked isJumpObs, so its
         * purchasePageBack closes only itself.
         */
        @android.webkit.JavascriptInterface
        public void jumpObs(String token) {
            setToken(token);
            Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
            intent.putExtra("did", did);
            intent.putExtra("OBS_TYPE", TYPE_BUY_OBS);
            intent.putExtra("isJumpObs", true);
            startActivity(intent);
        }

        /**
         * Opens a new message-mode instance for did on its buy list.
         */
        @android.webkit.JavascriptInterface
        public void jumpCloudMessage(String token) {
            setToken(token);
            Intent intent1 = new Intent(mContext, ObsOfflineWebviewActivity.class);
            intent1.putExtra("did", did);
            intent1.putExtra("OBS_TYPE", TYPE_BUY_OBS);
            intent1.putExtra("isObsPush", true);
            startActivity(intent1);
        }

        @android.webkit.JavascriptInterface
        public void debugtoken(String debugInfo) {
        }

        /**
         * Leaves the purchase page. In the add-device flow it uses goBackSuccess, and an instance
         * opened by jumpObs closes only itself. Otherwise it sets RESULT_OK with did and asks
         * ActivityCollector to finish the activities whose class names are listed.
         */
        @android.webkit.JavascriptInterface
        public void purchasePageBack(String token) {

            Log.e("obsWebView", "purchasePageBack token:" + token);
            setToken(token);
            if (isAddObs && isToPackageList) {
                goBackSuccess();
            } else {
                if (isJumpObs) {
                    isJumpObs = false;
                    Intent intent = new Intent();
                    intent.putExtra("did", did);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent2 = new Intent();
                    intent2.putExtra("did", did);
                    setResult(RESULT_OK, intent2);
                    List<String> filterList = new ArrayList<>();
                    filterList.add(DeviceObsSettingActivity.class.getSimpleName());
                    filterList.add(ObsOfflineWebviewActivity.class.getSimpleName());
                    ActivityCollector.finishTarget(filterList);
                }
            }
        }


        /**
         * Switches the current device to the given did and returns its fields as JSON, or null for
         * an empty or unknown did. did is overwritten before the lookup, and the promotion fields
         * are not refreshed.
         */
        @android.webkit.JavascriptInterface
        public String checkDevice(String did) {
            // 根据 did 切换当前设备
            if (TextUtils.isEmpty(did)) {
                return null;
            }
            ObsOfflineWebviewActivity.this.did = did;
            ObsOfflineWebviewActivity.this.dev = FList.getInstance().getDeviceInfoById(ObsOfflineWebviewActivity.this.did);

            if (ObsOfflineWebviewActivity.this.dev == null) {
                return null;
            }
            ObsOfflineWebviewActivity.this.deviceName = ObsOfflineWebviewActivity.this.dev.nickName;

            try {
                ObsOfflineWebviewActivity.this.channelNum = Integer.parseInt(ObsOfflineWebviewActivity.this.dev.getCloudStorageChannel());
            } catch (Exception e) {
                ObsOfflineWebviewActivity.this.channelNum = 1;
            }
            ObsOfflineWebviewActivity.this.deviceVersion = ObsOfflineWebviewActivity.this.dev.version;
            return returnResultToH5();
        }

        /**
         * Unlike setProductType, this runs on any server and the values are not URL-encoded. With
         * a null dev an empty map is serialised.
         */
        private String returnResultToH5() {
            Map<String, Object> map = new HashMap<>();
            if (dev != null) {
                map.put("DID", dev.did);
                if (dev.deviceInfoCGI != null) {
                    DeviceInfoCGI info = EasyGson.fromJson(dev.deviceInfoCGI, DeviceInfoCGI.class);
                    if (info != null) {
                        map.put("product_code", info.deviceTypeName);
                    }
                }
                map.put("dealer_id", dev.dealerId);
                map.put("product_type_1", DeviceUtils.getDeviceNetType(dev));
                map.put("product_type_2", DeviceUtils.isLowPower(dev) || DeviceUtils.isAOV(dev) ? "低功耗-含AOV" : "长电");
                map.put("device_type", dev.deviceType);
                map.put("SN", dev.deviceSn);
            }
            return GsonUtils.toJson(map);
        }

        /**
         * Parses {"package_rank": int, "package_type": string} on the UI thread. package_rank is
         * set before package_type is read, so a valid rank with a missing type still updates the
         * rank; parse errors are only logged.
         */
        @android.webkit.JavascriptInterface
        public void getComboRank(String jsonData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        package_rank = jsonObject.getInt("package_rank");
                        package_type = jsonObject.getString("package_type");
                    } catch (JSONException e) {
                        Log.d(TAG, "run: " + e.getMessage());
                    }

                }
            });
        }
    }
}
