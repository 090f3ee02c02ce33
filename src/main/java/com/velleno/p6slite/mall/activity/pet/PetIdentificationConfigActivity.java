/*
 * Shows a web page for configuring pet identification on one device, next to native views for the
 * on/off switch, algorithm version, validity, renewal and running status. setUpListeners reads the
 * intent extras and looks up the device. It then builds the MallPetIdentificationConfig
 * controller, registers the update-finished receiver and sets up the WebView with a JavaScript
 * bridge; loadWeb builds the page URL from the device fields. The public setters fill the views
 * and store `data` and `statusCode`, which the click guards read later. Before each in-app
 * navigation, canJumpMainByPause and isUnRegOnPause are cleared so onPause does not call
 * ActivityCollector.finishAll2; onResume sets them again.
 */
package com.velleno.p6slite.mall.activity.pet;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.web.BaseWebActivity;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.http.AlgoHttp;
import com.velleno.p6slite.http.AlgoHttpClient;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.mall.activity.AlgorithmUpgradeActivity;
import com.velleno.p6slite.mall.controller.MallPetIdentificationConfig;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.mall.model.AlgoConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallAISubProcessStatusInfo;
import com.velleno.p6slite.mall.model.AlgoMallPetIdentifyInfo;
import com.velleno.p6slite.mall.utils.AlgoRoute;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LanguageTypeUtils;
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

public class PetIdentificationConfigActivity extends BaseWebActivity implements View.OnClickListener {
    /**
     * Hash-route fragment that loadWeb appends to ObsServerApi.aiStoreH5Url to form the page
     * address.
     */
    private static String ALGO_DETAIL_PATH = "/#/petIdentificationConfiguration";
    private MallPetIdentificationConfig mController;
    public SwitchView switchEnable;
    private ArrowView arrowSetting;
    private LinearLayout llBuy;
    private LinearLayout llUpdate;
    private TextView tvVersion;

    private TextView tvValidTime;
    private TextView tvDueTime;
    private String mAlgoType;
    private LinearLayout llSubProcessStatus;
    private ImageView ivAlgorithmStatus;
    private TextView tvAlgorithmStatus;
    /**
     * Comes from the "operate_type" extra, defaulting to 1, and is passed both as a URL parameter
     * and to AlgoRoute.toAlgoDetail.
     */
    private int mOperateType;
    /**
     * Sent to the page only when it equals 1; any other value leaves the "autoRenewal" parameter
     * out.
     */
    private int mAutoRenewal;

    public String mDid;
    public int mChannel = 0;

    /**
     * While true, onPause calls ActivityCollector.finishAll2. Every path that opens another screen
     * in this app sets it to false first.
     */
    private boolean canJumpMainByPause = true;
    private TextView tvRenewFlag;
    private ImageView ivRenewFlag;
    private View viewUpdate;
    private String mChipId;
    private DeviceInfo info;
    private String mDeviceType;
    private String mDeviceSn;
    private String mac;
    /**
     * Parsed from the device's interfaceV1 string and false when that string is empty. It decides
     * which controller field counts as "pet identification is on": algoMallEnableConfigInfo.ANIMAL
     * when true, algoMallPetIdentifyInfo.enable when false. It also decides whether status "1001"
     * opens the plain enable dialog.
     */
    private boolean interfaceV1 = false;
    private String mPayOrderId;
    /**
     * -1 is the default when the "comboId" extra is absent, and loadWeb then omits the parameter.
     */
    public long comboId;
    public long orderAggreId;
    public AiAlgoInfo mAiAlgoInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pet_identification_config;
    }

    @Override
    public void setUpView(){
        super.setUpView();
        setLeftImage(R.mipmap.push_left_back);
        // The base class's status bar view is removed so that ImmersionBar alone colours the
        // status bar white with dark icons.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.pet_identification_configuration), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        commonTitle.setTitleMargin((int) BannerUtils.dp2px(48));
        switchEnable = (SwitchView) findViewById(R.id.switch_enable);
        arrowSetting = (ArrowView) findViewById(R.id.arrow_setting);
        llBuy = (LinearLayout) findViewById(R.id.ll_buy);
        llUpdate = (LinearLayout) findViewById(R.id.ll_update);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvValidTime = (TextView) findViewById(R.id.tv_validTime);
        tvDueTime = (TextView) findViewById(R.id.tv_dueTime);
        tvRenewFlag = (TextView) findViewById(R.id.tv_renewFlag);
        viewUpdate = (View) findViewById(R.id.view_update);
        ivRenewFlag = (ImageView) findViewById(R.id.iv_renewFlag);
        llSubProcessStatus = (LinearLayout) findViewById(R.id.ll_sub_process_status);
        ivAlgorithmStatus = (ImageView) findViewById(R.id.iv_algorithm_status);
        tvAlgorithmStatus = (TextView) findViewById(R.id.tv_algorithm_status);
        // The dialog is built only once, even if setUpView runs again.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
    }

    @Override
    public void setUpListeners() {
        // The extras are read before the device lookup so they are set even when the method
        // returns early below.
        orderAggreId = getIntent().getLongExtra("orderAggreId", 0);
        comboId = getIntent().getLongExtra("comboId", -1);
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDevice(mDid);
        mAlgoType = getIntent().getStringExtra("algo_type");
        mOperateType = getIntent().getIntExtra("operate_type", 1);
        mAutoRenewal = getIntent().getIntExtra("auto_renewal", 0);
        mAiAlgoInfo = (AiAlgoInfo) getIntent().getSerializableExtra("aiAlgoInfo");
        // With no device record or an empty did, nothing below runs: no controller, receiver, web
        // view or click listeners, and super.setUpListeners is skipped too.
        if (info == null || TextUtils.isEmpty(mDid)) {
            return;
        }
        if (!TextUtils.isEmpty(info.interfaceV1)) {
            interfaceV1 = Boolean.parseBoolean(info.interfaceV1);
        }
        mChipId = info.chipID;
        mDeviceType = info.deviceType;
        mDeviceSn = info.deviceSn;
        mac = info.mac;
        // The controller is built from the root view and initialised before the switch listener,
        // which reads its fields on every click.
        mController = new MallPetIdentificationConfig(mRootView);
        mController.init();
        regFilter();
        initWeb();
        switchEnable.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkOffline shows its own message, so a blocked click only needs to return.
                if (checkOffline()) {
                    return;
                }
                // On devices whose algorithmWarehouse is "true", clicks are silently ignored until
                // the controller has fetched the people-detect state (isGetPeopleDetect).
                if ("true".equals(FList.getInstance().getDeviceInfoById(mDid).algorithmWarehouse)) {
                    if (!mController.isGetPeopleDetect) {
                        return;
                    }
                }
                if (interfaceV1) {
                    // V1 devices whose fallList mentions "PeopleDetect" wait for the same
                    // people-detect fetch.
                    if (!TextUtils.isEmpty(info.fallList) && info.fallList.contains("PeopleDetect")) {
                        if (!mController.isGetPeopleDetect) {
                            return;
                        }
                    }
                }
                // The helper returns the names of algorithms that conflict with pet detection for
                // this device's petList and people-detect state; an empty result means no
                // conflict.
                String mutuallyExcluded = AiAlgorithmActivity.isShowEnableDialog(mController.algoMallEnableConfigInfo, info.petList, mController.peopleDetect);
                // This applies only when a V1 device is turning the feature on (ANIMAL false). The
                // conflict names are joined after the pet-detect name with "、" and formatted into
                // the exclusive-algorithm message. Confirming that dialog still toggles the
                // feature.
                if (interfaceV1 && !mController.algoMallEnableConfigInfo.ANIMAL) {
                    //判断开启失败弹窗
                    if (!TextUtils.isEmpty(mutuallyExcluded)) {
                        String openAlgoName = getString(R.string.PetDetect) + "、" + mutuallyExcluded;
                        showEnableDialog(String.format(getString(R.string.android_al_mutually_exclusive_02), openAlgoName));
                        return;
                    }
                }
                // If people detection is running and the switch is off (the user is turning it
                // on), confirmation is asked first with "PeopleDetect" as the dialog content;
                // every other case toggles straight away.
                if (mController.peopleDetect && !switchEnable.isChecked()) {
                    showEnableDialog("PeopleDetect");
                } else {
                    mController.setPetIdentification();
                }
            }
        });
        arrowSetting.setOnClickListener(this);
        llBuy.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        super.setUpListeners();
    }

    /**
     * Simple OK/Cancel tip; only the confirm button toggles pet identification.
     */
    private void showConfirmDialog() {
        CustomTipsDialog customTipsDialog = new CustomTipsDialog(this);
        customTipsDialog.setTitle(getResources().getString(R.string.open_pet_tips));
        customTipsDialog.setCancel(getResources().getString(R.string.cancel));
        customTipsDialog.setConfirm(getResources().getString(R.string.ok));
        customTipsDialog.setShowCancel(true);
        customTipsDialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomTipsDialog customTipsDialog) {
                customTipsDialog.dismiss();
                mController.setPetIdentification();
            }
        });
        customTipsDialog.show();
        customTipsDialog.setCancelColor(getResources().getColor(R.color.color_passenger_flow_tv));
        customTipsDialog.setShowContent(false);
    }

    @Override
    protected void initWeb() {
        super.initWeb();
        // The page reaches the NativeInterface methods through the global name "AndroidNative".
        mWebView.addJavascriptInterface(new NativeInterface(PetIdentificationConfigActivity.this), "AndroidNative");
        setPageFinishedCallback(new PageFinishedCallback() {
            @Override
            public void onPageFinished() {
                // After each page load the WebView is resized to the full screen width and height;
                // the cast requires its parent to be a RelativeLayout.
                RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                mLayoutParams.width = ScreenUtils.getScreenWidth(PetIdentificationConfigActivity.this);
                mLayoutParams.height = ScreenUtils.getScreenHeight(PetIdentificationConfigActivity.this);
                mWebView.setLayoutParams(mLayoutParams);
            }
        });
    }

    /**
     * Returns true when the action must be blocked, after showing a toast or dialog. Status codes
     * are checked first, then missing controller data. The order matters because the later checks
     * dereference algoMallPetIdentifyInfo and algoMallEnableConfigInfo only after their null
     * checks.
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
        // "1001" blocks only non-V1 devices, and it opens the plain enable dialog instead of a
        // toast.
        if (!interfaceV1) {
            if ("1001".equals(statusCode)) {
                showEnableDialog();
                return true;
            }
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
        if (mController.algoMallPetIdentifyInfo == null) {
            showToast(getResources().getString(R.string.algo_error_tips));
            return true;
        }
        if (interfaceV1) {
            if (mController.algoMallEnableConfigInfo == null) {
                showToast(getResources().getString(R.string.algo_error_tips));
                return true;
            }
        }
        // Missing sub-process status blocks only while the feature is on. For example, a non-V1
        // device with enable true and no status info is blocked, but with enable false it passes,
        // so the user can still turn it on.
        if (mController.algoMallAISubProcessStatusInfo == null && ((!interfaceV1 && mController.algoMallPetIdentifyInfo.enable) || (interfaceV1 && mController.algoMallEnableConfigInfo.ANIMAL))) {
            showToast(getResources().getString(R.string.algo_error_tips));
            return true;
        }
        return false;
    }

    @Override
    protected void loadWeb() {
        super.loadWeb();
        // Without an H5 root address the page is not loaded.
        if (ObsHttp.isAlgoH5RootEmpty()) {
            return;
        }
        // The base URL and parameter map are joined by EasyRequest.getUrl. currentChannel,
        // channelNumber, gotype, pageType and currency are fixed for every load, and the device
        // fields are added only when they are non-empty.
        String baseUrl = ObsServerApi.aiStoreH5Url + ALGO_DETAIL_PATH;
        Map<String, Object> params = new HashMap<>();
        params.put("language", LanguageTypeUtils.getObsLanguage(mContext));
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
        params.put("channelNumber", 1);
        params.put("gotype", 1);
        params.put("currency", "CNY");
        params.put("pageType", 1);
        String url = EasyRequest.getUrl(baseUrl, params);
        mWebView.loadUrl(url);
    }

    /**
     * The WebView calls these methods on its own bridge thread, not the main thread. Most of them
     * either save the token sent by the page or return a value to it.
     */
    public class NativeInterface {
        private Context mContext;

        public NativeInterface(Context c) {
            this.mContext = c;
        }

        @JavascriptInterface
        public void packageconf(String token) {
            saveH5Token(token);
            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(-1, intent);
            finish();
        }

        @JavascriptInterface
        public void jumpDetails(String url) {
            // The url argument is not used. The comboId comes from the `data` stored by setView,
            // so the call does nothing until that has run.
            if (data == null) {
                return;
            }
            canJumpMainByPause = false;
            isUnRegOnPause = false;
            long cubeId = data.comboId;
            AlgoRoute.toAlgoDetail(PetIdentificationConfigActivity.this, mDid,  "ANIMAL", mOperateType, cubeId);
        }

        @JavascriptInterface
        public void toAlgoDetail(String msg) {
            // Expects JSON with did, comboId, algoType and token. optString gives "" and optLong
            // gives 0 for a missing key, and malformed JSON is only printed.
            try {
                JSONObject json = new JSONObject(msg);
                String did = json.optString("did");
                long comboId = json.optLong("comboId");
                String algoType = json.optString("algoType");
                String token = json.optString("token");
                // An empty token leaves the stored one unchanged (see saveH5Token).
                saveH5Token(token);
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                AlgoRoute.toAlgoDetail(PetIdentificationConfigActivity.this, did, algoType, mOperateType, comboId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void debugtoken(String msg) {
        }

        @JavascriptInterface
        public void goback(String token) {
            saveH5Token(token);
            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(-1, intent);
            finish();
        }

        @JavascriptInterface
        public void jumpconfiguration(String token) {
            saveH5Token(token);
            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(-1, intent);
            finish();
        }

        @JavascriptInterface
        public void jumpWx(String data) {
            // The string from the page is loaded as a URL in this same WebView.
            mWebView.loadUrl(data);
        }

        @JavascriptInterface
        public String jumpvideo2(String data) {
            // Shows the page's text as a toast and returns a fixed reply string to the page.
            showToast(data);
            return "Android data";
        }

        @JavascriptInterface
        public String apptimezone() {
            // 获取默认时区并输出信息
            TimeZone defaultTimeZone = Calendar.getInstance().getTimeZone();
            // 获取时区偏移量（毫秒）
            int offset = defaultTimeZone.getRawOffset();
            // 输出时区偏移量（毫秒）
            String tzRaw = "";
            if (offset >= 0) {
                tzRaw = "+" + offset;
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
    }

    /**
     * Information-only variant: its OK button just closes the dialog and changes nothing.
     */
    public void showEnableDialog() {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The argument becomes the dialog content. OK toggles pet identification before closing, and
     * the cancel row, hidden in the no-argument variant, is made visible here.
     */
    public void showEnableDialog(String openAlgoName) {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContent(openAlgoName);
        dialog.setTips(mContext.getString(R.string.pet_detection));
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.setPetIdentification();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_setting:
                // Fast repeated taps are dropped before any check or navigation.
                if (DoubleClickAble.isFastDoubleClick()) {
                    return;
                }
                if (checkOffline()) {
                    return;
                }
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                // Request code 1000 is matched in onActivityResult, which takes the edited
                // settings back from this screen.
                Intent intent = new Intent(this, PetIdentificationSettingActivity.class);
                intent.putExtra("algoMallPetIdentifyInfo", mController.algoMallPetIdentifyInfo);
                intent.putExtra("orderAggreId", orderAggreId);
                intent.putExtra("did", mDid);
                startActivityForResult(intent, 1000);
                break;
            case R.id.ll_buy:
                if (DoubleClickAble.isFastDoubleClick()) {
                    return;
                }
                // Buying or renewal opens only after setView has stored data and its renewFlag is
                // true. The call passes "ANIMAL" with type 2.
                if (data == null || !data.renewFlag) {
                    return;
                }
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                AlgoRoute.toBuy(this, mDid, "ANIMAL", 2, comboId);
                break;
            case R.id.ll_update:
                if (DoubleClickAble.isFastDoubleClick()) {
                    return;
                }
                // MyApplication.isDowns is keyed by device id. If any other device has an entry,
                // the upgrade is refused; an entry for this device lets it through.
                if (MyApplication.isDowns.size() > 0 && !MyApplication.isDowns.containsKey(mDid)) {
                    showToast(getResources().getString(R.string.other_device_upgrading));
                    return;
                }
                // When the feature is on, by the same V1 or non-V1 rule used in checkOffline, the
                // device state is requested. Otherwise the controller's openStatus is checked as a
                // fallback, and only if that is also false is the "not open" dialog shown.
                if ((!interfaceV1 && mController.algoMallPetIdentifyInfo != null && mController.algoMallPetIdentifyInfo.enable) || (interfaceV1 && mController.algoMallEnableConfigInfo != null && mController.algoMallEnableConfigInfo.ANIMAL)) {
                    mController.getDeviceState();
                } else {
                    if (mController.info != null) {
                        if (mController.info.data.openStatus) {
                            mController.getDeviceState();
                            return;
                        }
                    }
                    WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(this);
                    builder.setTitle(R.string.algo_no_open);
                    builder.hideEdit();
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code for the upgrade screen, matched in onActivityResult.
     */
    private final int REQUEST_UPDATE = 1001;

    public void clickChannelUpgrade(int result) {
        // Only result 1 opens the upgrade screen; any other value is written to the local log and
        // shown as an offline toast.
        if (1 != result) {
            LocalLogUtil.writeLog(this, "pet getDeviceState : " + result);
            showToast(getResources().getString(R.string.device_offline_config_tips));
            return;
        }
        canJumpMainByPause = false;
        isUnRegOnPause = false;
        Intent intent = new Intent(this, AlgorithmUpgradeActivity.class);
        intent.putExtra("algo_type", mAlgoType);
        intent.putExtra("did", mDid);
        // The current and latest versions are read from the `data` stored by setView.
        intent.putExtra("currentVersion", data.deviceAlgoVersion);
        intent.putExtra("latestVersion", data.algoVersion);
        startActivityForResult(intent, REQUEST_UPDATE);
    }

    @Override
    protected String[] getActions() {
        // Action strings handed to the base class.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE",};
    }

    /**
     * Registered in regFilter for "Algo_Update_Finish" only. Broadcasts for other device ids are
     * ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String devId = intent.getStringExtra("DID");
            String version = intent.getStringExtra("version");
            if (!mDid.equals(devId)) {
                return;
            }
            switch (action) {
                case "Algo_Update_Finish":
                    if (!TextUtils.isEmpty(version) ) {
                        tvVersion.setText(version);
                    }
                    viewUpdate.setVisibility(View.GONE);
                    // upgrade is set to 2 so that stored data no longer has the value 1, the only
                    // value for which setView shows the update marker.
                    data.upgrade = 2;
                    break;
            }
        }
    };

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Algo_Update_Finish");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The flag is cleared so that onPause during a back press does not call finishAll2. The
        // caller receives the latest pet settings with RESULT_OK.
        canJumpMainByPause = false;
        Intent intent = new Intent();
        intent.putExtra("algoMallPetIdentifyInfo", mController.algoMallPetIdentifyInfo);
        setResult(-1, intent);
        super.onBackPressed();
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    /**
     * statusCode is refreshed only while the switch is on. With null info or the switch off, the
     * row is hidden and statusCode keeps its previous value.
     */
    public void setSubProcessStatus(AlgoMallAISubProcessStatusInfo algoMallAISubProcessStatusInfo) {
        if (algoMallAISubProcessStatusInfo == null) {
            llSubProcessStatus.setVisibility(View.GONE);
        } else {
            if (!switchEnable.isChecked()) {
                llSubProcessStatus.setVisibility(View.GONE);
            } else {
                statusCode = algoMallAISubProcessStatusInfo.statusCode + "";
                setStatus();
            }
        }
    }

    /**
     * String form of the last sub-process status code, read by checkOffline. It is null until the
     * first update, and then no code check matches.
     */
    public String statusCode;

    /**
     * Two codes have their own icon and text. Every other code uses the abnormal style and appends
     * the code; for example, 66084 shows the running_ex text followed by "(66084)".
     */
    public void setStatus() {
        llSubProcessStatus.setVisibility(View.VISIBLE);
        if ("66049".equals(statusCode)) {//安装中
            ivAlgorithmStatus.setBackground(getDrawable(R.mipmap.algorithm_status_installing));
            tvAlgorithmStatus.setText(getString(R.string.being_installed));
            tvAlgorithmStatus.setTextColor(getResources().getColor(R.color.color_being_installed));
        } else if ("66052".equals(statusCode)) {//正常运行
            ivAlgorithmStatus.setBackground(getDrawable(R.mipmap.algorithm_status_normal));
            tvAlgorithmStatus.setText(getString(R.string.normal_run));
            tvAlgorithmStatus.setTextColor(getResources().getColor(R.color.get_code));
        } else {//异常/状态未定义
            ivAlgorithmStatus.setBackground(getDrawable(R.mipmap.algorithm_status_abnormal));
            tvAlgorithmStatus.setText(getString(R.string.running_ex) + "(" + statusCode + ")");
            tvAlgorithmStatus.setTextColor(getResources().getColor(R.color.dev_setting_delete_tv_color_new));
        }
    }

    public void setView(AlgoConfigInfo algoConfigInfo) {
        // Kept for later clicks, the upgrade screen and the update receiver, which all read or
        // change it.
        data = algoConfigInfo.data;
        if (!TextUtils.isEmpty(data.deviceAlgoVersion)) {
            tvVersion.setText(data.deviceAlgoVersion);
        }

        // Only upgrade == 1 shows the update marker; 2 is written here after a finished upgrade.
        if (1 == data.upgrade) {
            viewUpdate.setVisibility(View.VISIBLE);
        } else {
            viewUpdate.setVisibility(View.GONE);
        }

        int day;
        // validTime is integer-divided by 1440: 4320 gives 3 and 2000 gives 1. Zero or negative
        // values show 0.
        if (data.validTime <= 0) {
            day = 0;
        } else {
            day = (int) (data.validTime / (1440));
        }
        tvValidTime.setText(day + getResources().getString(R.string.day));
        // The first four characters of the formatted date are parsed as a year; years at or above
        // the threshold show the long-term text. If parsing fails, the formatted date is shown as
        // it is.
        try {
            String algoDate = TimeUtils.getDualDate(data.dueTime);
            int year = Integer.parseInt(algoDate.substring(0, 4));
            if (year >= 2025) {
                tvDueTime.setText(getResources().getString(R.string.algo_long_term_effectiveness));
            } else {
                tvDueTime.setText(algoDate);
            }
        } catch (Exception e){
            tvDueTime.setText(TimeUtils.getDualDate(data.dueTime));
        }
        // renewFlag also gates the buy click in onClick.
        if (data.renewFlag) {
            tvRenewFlag.setText(getResources().getString(R.string.renewal_obs_now));
            ivRenewFlag.setVisibility(View.VISIBLE);
        } else {
            tvRenewFlag.setText(getResources().getString(R.string.opened_automatic_renewal));
            ivRenewFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Null until setView runs; jumpDetails and the buy click check for that.
     */
    private AlgoConfigInfo.DataBean data;
    public Dialog exitDialog;

    /**
     * Turning the switch off also hides the settings arrow and the status row; turning it on shows
     * only the arrow, and setSubProcessStatus shows the status row.
     */
    public void setEnable(boolean enable) {
        switchEnable.setChecked(enable);
        if (enable) {
            arrowSetting.setVisibility(View.VISIBLE);
        } else {
            arrowSetting.setVisibility(View.GONE);
            llSubProcessStatus.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pay_status of true returns RESULT_OK with the did and closes. Anything else reloads
        // the algorithm configuration.
        if (requestCode == 101 && data != null) {
            boolean flag = data.getBooleanExtra("pay_status", false);
            if (flag) {
                Intent intent = new Intent();
                intent.putExtra("did", mDid);
                setResult(-1, intent);
                finish();
            } else {
                mController.getAlgoConfig();
            }
        } else if (requestCode == 1000 && resultCode == -1) {
            // The settings screen returns its edited copy, which replaces the controller's. The
            // switch follows its enable flag, and the values are then fetched again from the
            // device.
            mController.algoMallPetIdentifyInfo = (AlgoMallPetIdentifyInfo) data.getSerializableExtra("algoMallPetIdentifyInfo");
            if (mController.algoMallPetIdentifyInfo != null) {
                setEnable(mController.algoMallPetIdentifyInfo.enable);
            }
            showCommonDialog();
            mController.getPetIdentification();
        } else if (requestCode == REQUEST_UPDATE && resultCode == -1) {
            // After the upgrade screen returns, the sub-process status is refreshed in every case;
            // the version and marker change only when isSuccess is true.
            showCommonDialog();
            mController.getAlgoMallAISubProcessStatusg2();

            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            String version = data.getStringExtra("version");
            if (!isSuccess) {
                return;
            }
            if (!TextUtils.isEmpty(version)) {
                tvVersion.setText(version);
            }
            viewUpdate.setVisibility(View.GONE);
            this.data.upgrade = 2;
        }
    }

    /**
     * An empty token is ignored so the stored one is kept.
     */
    private void saveH5Token(String token) {
        if (!TextUtils.isEmpty(token)) {
            AlgoHttp.getInstance().setToken(token);
        }
    }

    /**
     * Bound to the main looper, so the polling runnable runs on the UI thread. The override only
     * passes each call on to the superclass.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    };
    /**
     * Each run fetches the sub-process status and posts itself again 5000 ms later. This repeats
     * until removeCallbacks is called.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mController.getAlgoMallAISubProcessStatusg2();
            handler.postDelayed(this, 5000);//延迟5000 再次执行task本身实现了循环
        }
    };


    /**
     * Removing any pending run first keeps at most one loop alive. The first poll comes 5000 ms
     * after this call, not at once.
     */
    public void startRunnable() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 5000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reached when the screen pauses without a prior in-app navigation, such as when the app
        // goes to the background.
        if (canJumpMainByPause) {
            ActivityCollector.finishAll2();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are set again on return, so the next pause without a navigation calls
        // finishAll2 again.
        canJumpMainByPause = true;
        isUnRegOnPause = true;
    }
}
