/*
 * Shows and edits one device's fall-detection algorithm: an enable switch, links to a settings
 * screen and an area screen, a subscription block (version, validity, due date, renewal), a
 * running-status row and an embedded web page. Device identity comes from intent extras and the
 * device list, and a MallFallDetectionConfig controller built on the root view holds the fetched
 * detection and sub-process info. Clicks pass through checkOffline, which reads statusCode and
 * that info, before child screens open with request codes 1000 or REQUEST_UPDATE. The page calls
 * back through the AndroidNative bridge to store a token, return the did or open detail pages.
 * canJumpMainByPause is cleared before each in-app navigation; if the screen pauses while it is
 * set, ActivityCollector.finishAll2 runs.
 */
package com.velleno.p6slite.mall.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.web.BaseWebActivity;
import com.velleno.p6slite.http.AlgoHttp;
import com.velleno.p6slite.http.AlgoHttpClient;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.mall.activity.fall.FallAreaActivity;
import com.velleno.p6slite.mall.activity.fall.FallDetectionSettingActivity;
import com.velleno.p6slite.mall.controller.MallFallDetectionConfig;
import com.velleno.p6slite.mall.model.AlgoConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallAISubProcessStatusInfo;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
import com.velleno.p6slite.mall.utils.AlgoRoute;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.WifiCustomDialog;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FallDetectionConfigActivity extends BaseWebActivity implements View.OnClickListener {
    /**
     * Appended to ObsServerApi.aiStoreH5Url in loadWeb to form the page address.
     */
    private  static String ALGO_DETAIL_PATH = "/#/fallDetection";

    private DeviceInfo info;
    public String mDid;
    /**
     * Set in setUpListeners from intent extras and the DeviceInfo; chip id, device type, serial
     * and mac also go into the page URL.
     */
    private String mAlgoType, mPayOrderId, mChipId, mDeviceType, mDeviceSn, mac;
    /**
     * comboId defaults to -1, which loadWeb treats as "no combo" and leaves out of the URL; the
     * order ids default to 0.
     */
    public long comboId, orderAggreId, orderAggreId2;

    private int mOperateType, mAutoRenewal;
    public int mChannel = 0;

    public Dialog exitDialog;
    /**
     * Subscription data kept by setView; it stays null until then, so the buy click and
     * jumpDetails check it before use.
     */
    private AlgoConfigInfo.DataBean data;
    private View viewUpdate;
    private LinearLayout llSubProcessStatus, llBuy, llUpdate, llArea;
    private TextView tvVersion, tvValidTime, tvDueTime, tvRenewFlag, tvAlgorithmStatus;
    private ImageView ivRenewFlag, ivAlgorithmStatus;
    public SwitchView switchEnable;
    private ArrowView arrowSetting;

    private MallFallDetectionConfig mController;

    /**
     * String form of the last sub-process status code; null until setSubProcessStatus runs, and
     * both checkOffline and setStatus compare it with fixed codes.
     */
    public String statusCode;

    /**
     * When true, pausing this screen calls ActivityCollector.finishAll2; each in-app navigation
     * clears it first and onResume sets it back.
     */
    private boolean canJumpMainByPause = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fall_detection_config;
    }

    public void setUpView() {
        super.setUpView();
        setLeftImage(R.mipmap.push_left_back);
        // The base class's status bar view is removed and the status bar is instead coloured
        // white, with dark-mode-aware icons.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white)
                .autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.fall_detection_configuration),
                getResources().getColor(R.color.color_passenger_flow_tv), 18);

        switchEnable = findViewById(R.id.switch_enable);
        arrowSetting = findViewById(R.id.arrow_setting);
        llBuy = findViewById(R.id.ll_buy);
        llUpdate = findViewById(R.id.ll_update);
        llArea = findViewById(R.id.ll_area);
        tvVersion = findViewById(R.id.tv_version);
        tvValidTime = findViewById(R.id.tv_validTime);
        tvDueTime = findViewById(R.id.tv_dueTime);
        tvRenewFlag = findViewById(R.id.tv_renewFlag);
        viewUpdate = findViewById(R.id.view_update);
        ivRenewFlag = findViewById(R.id.iv_renewFlag);
        llSubProcessStatus = findViewById(R.id.ll_sub_process_status);
        ivAlgorithmStatus = findViewById(R.id.iv_algorithm_status);
        tvAlgorithmStatus = findViewById(R.id.tv_algorithm_status);

        // The null check builds the dialog only once, so a repeated setUpView keeps the existing
        // instance.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }

    }

    public void setUpListeners() {
        // Extras are read before the device check, so these defaults are in place even if the
        // method returns early.
        orderAggreId = getIntent().getLongExtra("orderAggreId", 0);
        orderAggreId2 = getIntent().getLongExtra("orderAggreId2", 0);
        comboId = getIntent().getLongExtra("comboId", -1);
        mDid = getIntent().getStringExtra("did");

        info = FList.getInstance().getDevice(mDid);
        mAlgoType = getIntent().getStringExtra("algo_type");
        mOperateType = getIntent().getIntExtra("operate_type", 1);
        mAutoRenewal = getIntent().getIntExtra("auto_renewal", 0);

        // Without a known device or a did, the controller, receiver, web page and every click
        // listener stay unset, and super.setUpListeners is skipped too.
        if (null == info || TextUtils.isEmpty(mDid)) return;

        mChipId = info.chipID;
        mDeviceType = info.deviceType;
        mDeviceSn = info.deviceSn;
        mac = info.mac;
        // The controller owns algoMallFallDetectInfo, algoMallAISubProcessStatusInfo and the
        // people-tracking flags that the click handlers read.
        mController = new MallFallDetectionConfig(mRootView);
        mController.init();
        // The receiver registered here is unregistered in onDestroy.
        regFilter();
        initWeb();

        switchEnable.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkOffline()) {
                    return;
                }

                DeviceInfo d = FList.getInstance().getDeviceInfoById(mDid);
                // On devices whose algorithmWarehouse is "true", the toggle is silently ignored
                // until the controller has loaded people-detection state.
                boolean isNewAlgo = "true".equals(d.algorithmWarehouse);
                if (isNewAlgo && !mController.isGetPeopleDetect) { return; }

                // While people tracking is on, fall detection is not toggled and the
                // audio_fall_open_tips message is shown instead.
                if (mController.peopleTrack) {
                    showToast(getResources().getString(R.string.audio_fall_open_tips));
                    return;
                }

                mController.setFallDetection();
            }
        });

        arrowSetting.setOnClickListener(this);
        llArea.setOnClickListener(this);
        llBuy.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        super.setUpListeners();
    }

    /**
     * Returns true, after showing feedback, when an action must be refused. Status codes are
     * tested in order, then both controller infos must be loaded. For example, "1001" opens the
     * enable-failure dialog rather than a toast, while a null statusCode passes every code test
     * and depends only on the info checks.
     */
    private boolean checkOffline() {
        if ("66084".equals(statusCode)) {
            showToast(getResources().getString(R.string.mall_status_aioffline));
            return true;
        }

        if ("66049".equals(statusCode)) {
            showToast(getResources().getString(R.string.mall_status_installing));
            return true;
        }

        if ("1001".equals(statusCode)) {
            showEnableDialog();
            return true;
        }

        if ("1002".equals(statusCode)) {
            showToast(R.string.mall_status_installing);
            return true;
        }

        if ("1003".equals(statusCode)) {
            showToast(R.string.mall_status_installing_other);
            return true;
        }

        if ("1004".equals(statusCode)) {
            showToast(R.string.mall_status_ai_deploying);
            return true;
        }

        if(mController.algoMallFallDetectInfo == null){
            showToast(getResources().getString(R.string.algo_error_tips));
            return true;
        }

        if(mController.algoMallAISubProcessStatusInfo == null){
            showToast(getResources().getString(R.string.algo_error_tips));
            return true;
        }
        return false;
    }

    @Override
    protected void initWeb() {
        super.initWeb();
        // The page reaches NativeInterface under the JavaScript name AndroidNative.
        mWebView.addJavascriptInterface(new NativeInterface(this), "AndroidNative");
        setPageFinishedCallback(new PageFinishedCallback() {
            @Override
            public void onPageFinished() {
                // After each page load the WebView is set to the full screen width and to the
                // screen height plus 220 dp; for example, a 2400 px tall screen at density 3 gives
                // 2400 + 660 = 3060 px.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth(FallDetectionConfigActivity.this);
                layoutParams.height = ScreenUtils.getScreenHeight(FallDetectionConfigActivity.this)
                        + ScreenUtils.dip2px(FallDetectionConfigActivity.this, 220);
                mWebView.setLayoutParams(layoutParams);
            }
        });
    }

    protected void loadWeb() {
        super.loadWeb();

        // If no H5 root is configured, no page is loaded.
        if (ObsHttp.isAlgoH5RootEmpty()) {
            return;
        }

        String url = ObsServerApi.aiStoreH5Url + ALGO_DETAIL_PATH;
        // Optional keys are added only when meaningful: autoRenewal only when it equals 1, comboId
        // only when it is not -1, and the device strings only when they are non-empty.
        // EasyRequest.getUrl then combines the map with the base URL.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("language", "zh_CN");
        paramsMap.put("token", AlgoHttp.getInstance().getToken());
        paramsMap.put("did", mDid);
        paramsMap.put("currentChannel", 1);
        paramsMap.put("algoType", mAlgoType);
        paramsMap.put("chipId", mChipId);
        paramsMap.put("operateType", mOperateType);
        if (mAutoRenewal == 1) paramsMap.put("autoRenewal", mAutoRenewal);
        if (!TextUtils.isEmpty(mDeviceType)) paramsMap.put("deviceType", mDeviceType);
        if (!TextUtils.isEmpty(mDeviceSn)) paramsMap.put("deviceSn", mDeviceSn);
        if (!TextUtils.isEmpty(mac)) paramsMap.put("mac", mac);
        if (comboId != -1) paramsMap.put("comboId", comboId);
        paramsMap.put("channelNumber", 1);
        paramsMap.put("gotype", 1);
        paramsMap.put("currency", "CNY");
        paramsMap.put("pageType", 1);
        url = EasyRequest.getUrl(url, paramsMap);
        mWebView.loadUrl(url);
    }

    public class NativeInterface {
        private Context mContext;

        public NativeInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void debugtoken(String token) {
        }

        /**
         * jumpconfiguration, packageconf and goback behave alike: they store a non-empty token,
         * return the did with RESULT_OK and close the screen.
         */
        @JavascriptInterface
        public void jumpconfiguration(String t) {
            saveH5Token(t);
            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(RESULT_OK, intent);
            finish();
        }

        @JavascriptInterface
        public void jumpWx(String appId) {
            // An empty argument is ignored. Otherwise the string is loaded in this same WebView
            // unless the scheme parsed from its trimmed form is javascript or file.
            if (TextUtils.isEmpty(appId)) return;
            String scheme = Uri.parse(appId.trim()).getScheme();
            if ("javascript".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
                return;
            }
            mWebView.loadUrl(appId);
        }

        @JavascriptInterface
        public String jumpvideo2(String id) {
            // Shows the given id as a toast and returns fixed text to the page.
            showToast(id);
            return "Android data";
        }

        @JavascriptInterface
        public String apptimezone() {
            // Gives the raw offset in milliseconds with a plus sign, for example "+28800000" for
            // UTC+8; for offsets below zero, tzRaw keeps its initial value.
            Calendar cal = Calendar.getInstance();
            TimeZone timeZone = cal.getTimeZone();
            int rawOffset = timeZone.getRawOffset();
            String tzRaw = "";
            if (rawOffset >= 0) {
                tzRaw = "+" + rawOffset;
            }
            LogUtils.e("js_", "tzRaw:" + tzRaw);
            return tzRaw;
        }

        @JavascriptInterface
        public String apperrortoken() {
            return AlgoHttpClient.getAlgoToken();
        }

        @JavascriptInterface
        public String appaccount() {
            return UserUtil.getAccount(mContext);
        }

        @JavascriptInterface
        public void packageconf(String t) {
            saveH5Token(t);

            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(RESULT_OK, intent);
            finish();
        }

        @JavascriptInterface
        public void goback(String p) {
            saveH5Token(p);

            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(RESULT_OK, intent);
            finish();
        }

        @JavascriptInterface
        public void jumpDetails(String packageConf) {
            // The packageConf argument is not used; the combo id comes from the last setView data
            // and the algorithm type is fixed as "TUMBLE".
            if (data == null) return;

            long comboId = data.comboId;
            canJumpMainByPause = false;
            isUnRegOnPause = false;
            AlgoRoute.toAlgoDetail(FallDetectionConfigActivity.this, mDid, "TUMBLE", mOperateType, comboId);
        }

        @JavascriptInterface
        public void toAlgoDetail(String p) {
            // Expects a JSON object; missing keys give "" or 0 through optString and optLong.
            // Malformed JSON is only printed, and no navigation happens.
            try {
                JSONObject json = new JSONObject(p);
                String did = json.optString("did");
                long comboId = json.optLong("comboId");
                String algoType = json.optString("algoType");

                String token = json.optString("token");
                saveH5Token(token);
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                AlgoRoute.toAlgoDetail(FallDetectionConfigActivity.this, did, algoType, mOperateType, comboId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void showEnableDialog() {
        // Shows the full-screen enable-failure dialog with the fall-detection image; it is
        // dismissed only by its OK button or Back, not by touching outside.
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.findViewById(R.id.iv_algorithm_enablement_failure).setBackground(getResources().getDrawable(R.mipmap.enable_fall_detection_failure));
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_setting: {
                // Fast repeated taps are dropped before any checks, and the same guard is used in
                // every case below.
                if (DoubleClickAble.isFastDoubleClick()) return;

                if (checkOffline()) {
                    return;
                }
                Intent intent = new Intent(this, FallDetectionSettingActivity.class);
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                intent.putExtra("did", mDid);
                intent.putExtra("orderAggreId", orderAggreId);
                intent.putExtra("algoMallFallDetectInfo", mController.algoMallFallDetectInfo);
                // Request code 1000 makes onActivityResult read back the edited
                // algoMallFallDetectInfo; the area screen uses the same code.
                startActivityForResult(intent, 1000);
                break;
            }
            case R.id.ll_area: {
                if (DoubleClickAble.isFastDoubleClick()) return;

                if (checkOffline()) {
                    return;
                }
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                Intent intent = new Intent(this, FallAreaActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("algoMallFallDetectInfo", mController.algoMallFallDetectInfo);
                startActivityForResult(intent, 1000);
                break;
            }
            case R.id.ll_buy: {
                if (DoubleClickAble.isFastDoubleClick()) return;

                // Purchase is offered only when renewFlag is true, which matches setView showing
                // the renew arrow only in that case.
                if (data == null || !data.renewFlag) return;
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                // Operate type 2 is passed here, while the detail routes pass mOperateType.
                AlgoRoute.toBuy(this, mDid, "TUMBLE", 2, comboId);
                break;
            }
            case R.id.ll_update: {
                if (DoubleClickAble.isFastDoubleClick()) return;

                // Only the AI-offline code blocks an update; other statuses go on to the enable
                // check.
                if ("66084".equals(statusCode)) {
                    showToast(getResources().getString(R.string.mall_status_aioffline));
                    return;
                }

                // The device state is requested when fall detection is enabled or the controller's
                // info reports openStatus; otherwise an algo_no_open dialog is shown.
                if (mController.algoMallFallDetectInfo != null && mController.algoMallFallDetectInfo.enable) {
                    mController.getDeviceState();
                } else if (mController.info != null && mController.info != null && mController.info.data.openStatus) {
                    mController.getDeviceState();
                } else {
                    WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(this);
                    builder.setTitle(R.string.algo_no_open);
                    builder.hideEdit();
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                break;
            }
        }
    }

    /**
     * A state other than 1 is logged and reported as offline. State 1 opens the upgrade screen
     * with both version strings under REQUEST_UPDATE.
     */
    public void clickChannelUpgrade(int state) {
        if (1 != state) {
            LocalLogUtil.writeLog(this, "fall getDeviceState : " + state);
            showToast(getResources().getString(R.string.device_offline_config_tips));
            return;
        }
        canJumpMainByPause = false;
        isUnRegOnPause = false;
        Intent intent = new Intent(this, AlgorithmUpgradeActivity.class);
        intent.putExtra("algo_type", mAlgoType);
        intent.putExtra("did", mDid);
        intent.putExtra("deviceAlgoVersion", data.deviceAlgoVersion);
        intent.putExtra("algoVersion", data.algoVersion);
        startActivityForResult(intent, REQUEST_UPDATE);
    }

    private final int REQUEST_UPDATE = 1001;

    @Override
    protected String[] getActions() {
        // Broadcast actions given to the base class, which decides how they are received.
        String[] actions = {"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
        return actions;
    }

    public void setView(AlgoConfigInfo a) {
        // The data is kept for later clicks and for upgrade results.
        data = a.data;

        if (!TextUtils.isEmpty(data.deviceAlgoVersion)) {
            tvVersion.setText(data.deviceAlgoVersion);
        }

        // Only upgrade value 1 shows the update marker; after a successful upgrade the value is
        // set to 2 so the marker stays hidden.
        if (1L == data.upgrade) {
            viewUpdate.setVisibility(View.VISIBLE);
        } else {
            viewUpdate.setVisibility(View.GONE);
        }

        // validTime is given in minutes
        int day = 0;
        // Example: 43200 minutes divided by 1440 gives 30 days, and 1439 gives 0. A zero or
        // negative value also shows 0.
        if (data.validTime > 0) {
            day = (int) (data.validTime / (24 * 60));
        }
        tvValidTime.setText(day + getResources().getString(R.string.day));
        tvDueTime.setText(TimeUtils.getDualDate(data.dueTime));
        // When renewFlag is true, "renew now" and its arrow are shown; otherwise the auto-renewal
        // text is shown without the arrow.
        if (data.renewFlag) {
            tvRenewFlag.setText(getResources().getString(R.string.renewal_obs_now));
            ivRenewFlag.setVisibility(View.VISIBLE);
        } else {
            tvRenewFlag.setText(getResources().getString(R.string.opened_automatic_renewal));
            ivRenewFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Turning detection off also hides the status row, so setSubProcessStatus shows it again only
     * while the switch is on.
     */
    public void setEnable(boolean enable) {
        switchEnable.setChecked(enable);
        if (enable) {
            llArea.setVisibility(View.VISIBLE);
            arrowSetting.setVisibility(View.VISIBLE);
        } else {
            llArea.setVisibility(View.GONE);
            arrowSetting.setVisibility(View.GONE);
            llSubProcessStatus.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 101 the result code is not checked. pay_status true returns the did and
        // closes the screen; false reloads the algorithm config.
        if (requestCode == 101 && data != null) {
            boolean isSuccess = data.getBooleanExtra("pay_status", false);
            if (isSuccess) {
                Intent intent = new Intent();
                intent.putExtra("did", mDid);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                mController.getAlgoConfig();
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // The edited info replaces the controller's copy, then fall detection is fetched again
            // under the common dialog.
            mController.algoMallFallDetectInfo = (AlgoMallFallDetectInfo) data.getSerializableExtra("algoMallFallDetectInfo");
            if(mController.algoMallFallDetectInfo != null){
                setEnable(mController.algoMallFallDetectInfo.enable);
            }

            showCommonDialog();
            mController.getFallDetection();

        } else if (requestCode == REQUEST_UPDATE && resultCode == RESULT_OK) {
            // The sub-process status is fetched again after any OK result, but the version and
            // marker change only when isSuccess is true.
            showCommonDialog();
            mController.getAlgoMallAISubProcessStatus2();

            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            String version = data.getStringExtra("version");
            if (isSuccess) {
                if (!TextUtils.isEmpty(version)) {
                    tvVersion.setText(version);
                }
                viewUpdate.setVisibility(View.GONE);
                this.data.upgrade = 2;
            }
        }
    }

    /**
     * An empty token is ignored, so the token already stored is kept.
     */
    private void saveH5Token(String t) {
        if (!TextUtils.isEmpty(t)) {
            AlgoHttp.getInstance().setToken(t);
        }
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    };

    /**
     * Pending runs are removed before posting, so repeated calls keep a single polling chain,
     * whose first run is 5 seconds later.
     */
    public void startRunnable() {
        if (handler == null) {
            return;
        }
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 5000);
    }

    // Polls the AI sub-process status every 5 seconds
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run posts itself again, so polling goes on until startRunnable or onDestroy
            // removes it.
            mController.getAlgoMallAISubProcessStatus2();
            handler.postDelayed(this, 5000);
        }
    };

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Update_Finish");
        registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            String did = intent.getStringExtra("DID");
            String version = intent.getStringExtra("version");

            // Broadcasts for other devices are ignored.
            if (!mDid.equals(did)) {
                return;
            }

            switch (action) {
                case "Update_Finish":
                    if (!TextUtils.isEmpty(version)) {
                        tvVersion.setText(version);
                    }
                    viewUpdate.setVisibility(View.GONE);
                    // Matches the value set after a successful upgrade in onActivityResult, so the
                    // update marker stays hidden.
                    data.upgrade = 2;
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // The receiver and the polling runnable are released before the base class tears down.
        if (receiver != null) unregisterReceiver(receiver);
        if (handler != null) handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The flag is cleared so the pause that follows does not call finishAll2; the caller
        // receives the current detection info.
        canJumpMainByPause = false;
        Intent intent = new Intent();
        intent.putExtra("algoMallFallDetectInfo", mController.algoMallFallDetectInfo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    public void setSubProcessStatus(AlgoMallAISubProcessStatusInfo info) {
        // In this case statusCode keeps its previous value, so checkOffline still judges by the
        // last code received.
        if (info == null || !switchEnable.isChecked()) {
            llSubProcessStatus.setVisibility(View.GONE);
            return;
        }

        // The numeric code becomes a string, for example 66052 becomes "66052", so it can be
        // compared with the literals used here and in checkOffline.
        statusCode = info.statusCode + "";
        setStatus();
    }

    public void setStatus() {
        llSubProcessStatus.setVisibility(View.VISIBLE);

        // 66049 shows "installing" and 66052 shows "normal"; any other code shows "abnormal" with
        // the code in brackets, for example "(66084)".
        if ("66049".equals(statusCode)) {
            ivAlgorithmStatus.setBackground(getDrawable(R.mipmap.algorithm_status_installing));
            tvAlgorithmStatus.setText(getString(R.string.being_installed));
            tvAlgorithmStatus.setTextColor(getResources().getColor(R.color.color_being_installed));
        } else if ("66052".equals(statusCode)) {
            ivAlgorithmStatus.setBackground(getDrawable(R.mipmap.algorithm_status_normal));
            tvAlgorithmStatus.setText(getString(R.string.normal_run));
            tvAlgorithmStatus.setTextColor(getResources().getColor(R.color.get_code));
        } else {
            ivAlgorithmStatus.setBackground(getDrawable(R.mipmap.algorithm_status_abnormal));
            tvAlgorithmStatus.setText(getString(R.string.running_ex) + "(" + statusCode + ")");
            tvAlgorithmStatus.setTextColor(getResources().getColor(R.color.dev_setting_delete_tv_color_new));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reached when the screen pauses without a flagged in-app navigation, for example when the
        // user leaves the app.
        if (canJumpMainByPause) {
            ActivityCollector.finishAll2();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are restored on return, so the next unflagged pause applies again.
        canJumpMainByPause = true;
        isUnRegOnPause = true;
    }
}
