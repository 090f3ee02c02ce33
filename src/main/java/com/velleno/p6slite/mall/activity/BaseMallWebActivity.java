/*
 * Hosts an algorithm-mall H5 page in a WebView for one device and algorithm type, and bridges the
 * page back to native navigation, tokens and upgrades. setUpListeners reads the intent extras and
 * the device record. loadWeb then builds the page URL from those fields, and the JavaScript bridge
 * lets the page finish this screen, open detail pages or hand back a refreshed token. The
 * canJumpMainByPause flag is shared by onPause, onResume and every native launch: it is cleared
 * before starting another screen so that pausing does not close the whole stack. The upgrade state
 * filled by the UpgradeController callback is read later by checkUpgrade.
 */
package com.velleno.p6slite.mall.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.web.BaseWebActivity;
import com.velleno.p6slite.http.AlgoHttp;
import com.velleno.p6slite.http.AlgoHttpClient;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.controller.BaseMallController2;
import com.velleno.p6slite.mall.controller.UpgradeController;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.mall.model.AlgoConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallEnableConfigInfo;
import com.velleno.p6slite.mall.utils.AlgoRoute;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMallWebActivity extends BaseWebActivity implements View.OnClickListener {

    protected long comboId;
    protected int mAutoRenewal;
    protected long orderAggreId;
    protected AiAlgoInfo mAiAlgoInfo;
    protected SwitchView switchEnable;
    protected ArrowView arrowSetting;
    protected BaseMallController2 mController;
    protected LinearLayout llBuy, llUpdate;
    protected String mDeviceType, mDeviceSn, mChipId, mAlgoType, mac, statusCode;
    protected Dialog exitDialog;
    protected int mOperateType;
    protected DeviceInfo info;

    protected final int REQUEST_UPDATE = 1001;

    /**
     * Hash-route suffixes appended to ObsServerApi.aiStoreH5Url in loadWeb, one per supported
     * algorithm type.
     */
    private static String ALGO_DETAIL_FACE_PATH = "/#/facialConfiguration";
    private static String ALGO_DETAIL_PET_PATH = "/#/petIdentificationConfiguration";
    private static String ALGO_DETAIL_FIRE_PATH = "/#/fireDetectionConfiguration";
    private static String ALGO_DETAIL_FALL_PATH = "/#/fallDetection";

    /**
     * When true, onPause closes every collected activity. Each navigation away from this screen
     * sets it false first, and onResume sets it true again.
     */
    protected boolean canJumpMainByPause = true;

    /**
     * Set from the device record's string flag in setUpListeners. It decides whether code "1001"
     * opens the error dialog and whether checkOffline requires the controller's enable config.
     */
    protected boolean interfaceV1 = false;//新老接口

    public UpgradeController mUpgradeController;

    /**
     * Listens for the "Algo_Update_Finish" broadcast registered in regFilter. It only reacts when
     * the broadcast's "DID" matches this screen's device.
     */
    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String DID = intent.getStringExtra("DID");
            String version = intent.getStringExtra("version");
            if (!mDid.equals(DID)) {
                return;
            }
            switch (action) {
                case "Algo_Update_Finish":
                    // The version text is kept unless the broadcast carries a non-empty version.
                    // The update row is hidden and the controller's update tag is cleared either
                    // way.
                    if (!TextUtils.isEmpty(version)) {
                        mController.tvVersion.setText(version);
                    }
                    mController.viewUpdate.setVisibility(View.GONE);
                    data.upgrade = 2;
                    mController.updateTag = false;
                    break;
            }
        }
    };

    /**
     * Empty tokens are ignored, so the token AlgoHttp already holds stays in place.
     */
    private void saveH5Token(String token) {
        if (!TextUtils.isEmpty(token)) {
            AlgoHttp.getInstance().setToken(token);
        }
    }

    @Override
    public void setUpView() {
        super.setUpView();
        switchEnable = findViewById(R.id.switch_enable);
        arrowSetting = findViewById(R.id.arrow_setting);
        llBuy = findViewById(R.id.ll_buy);
        llUpdate = findViewById(R.id.ll_update);

        // The exit dialog is built only once, even if setUpView runs again.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
    }

    @Override
    public void setUpListeners() {
        orderAggreId = getIntent().getLongExtra("orderAggreId", 0);
        comboId = getIntent().getLongExtra("comboId", -1);
        // mDid must be read before the device lookup on the next line, since the lookup is keyed
        // by it.
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDevice(mDid);
        mAlgoType = getIntent().getStringExtra("algo_type");
        mOperateType = getIntent().getIntExtra("operate_type", 1);
        mAutoRenewal = getIntent().getIntExtra("auto_renewal", 0);
        mAiAlgoInfo = (AiAlgoInfo) getIntent().getSerializableExtra("aiAlgoInfo");
        // Without a device record or id this returns early. super.setUpListeners and
        // initUpgradeInfo are then skipped and the device fields stay null.
        if (info == null || TextUtils.isEmpty(mDid)) {
            return;
        }
        if (!TextUtils.isEmpty(info.interfaceV1)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other
            // non-empty value sets false.
            interfaceV1 = Boolean.parseBoolean(info.interfaceV1);
        }
        // A preSaleStatus of exactly 1 hides the pre-sale layout.
        if (info.preSaleStatus == 1)
            findViewById(R.id.layout_pre_sale).setVisibility(View.GONE);
        mChipId = info.chipID;
        mDeviceType = info.deviceType;
        mDeviceSn = info.deviceSn;
        mac = info.mac;
        super.setUpListeners();
        initUpgradeInfo();
    }

    @Override
    protected void initWeb() {
        super.initWeb();
        // Page scripts reach the NativeInterface methods through the global name "AndroidNative".
        mWebView.addJavascriptInterface(new NativeInterface(this), "AndroidNative");
        setPageFinishedCallback(new PageFinishedCallback() {
            @Override
            public void onPageFinished() {
                // After each page load the WebView is widened to the screen width and heightened
                // to the screen height plus extra room that depends on algo type and language.
                // FLAME or TUMBLE get 600dp extra in non-Chinese locales and 220dp otherwise.
                // ANIMAL gets 300dp and FACE 150dp, but only in non-Chinese locales. Every other
                // case uses the screen height alone.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth(BaseMallWebActivity.this);
                if (!LanguageTypeUtils.isChinese(mContext) &&
                        ("FLAME".equals(mAlgoType) || "TUMBLE".equals(mAlgoType))) {
                    layoutParams.height = ScreenUtils.getScreenHeight(BaseMallWebActivity.this) + ScreenUtils.dip2px(mContext, 600);
                } else if ("FLAME".equals(mAlgoType) || "TUMBLE".equals(mAlgoType)) {
                    layoutParams.height = ScreenUtils.getScreenHeight(BaseMallWebActivity.this) + ScreenUtils.dip2px(mContext, 220);
                } else if (!LanguageTypeUtils.isChinese(mContext) && "ANIMAL".equals(mAlgoType)) {
                    layoutParams.height = ScreenUtils.getScreenHeight(BaseMallWebActivity.this) + ScreenUtils.dip2px(mContext, 300);
                } else if (!LanguageTypeUtils.isChinese(mContext) && "FACE".equals(mAlgoType)) {
                    layoutParams.height = ScreenUtils.getScreenHeight(BaseMallWebActivity.this) + ScreenUtils.dip2px(mContext, 150);
                } else {
                    layoutParams.height = ScreenUtils.getScreenHeight(BaseMallWebActivity.this);
                }

                mWebView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_buy:
                // Rapid repeat taps are dropped, and buying is only offered when the loaded config
                // has renewFlag set.
                if (!DoubleClickAble.isFastDoubleClick()) {
                    if (data != null && data.renewFlag) {
                        canJumpMainByPause = false;
                        isUnRegOnPause = false;
                        // Opens the purchase flow with operate type 2 and the comboId from the
                        // intent.
                        AlgoRoute.toBuy(this, mDid, mAlgoType, 2, comboId);
                    }
                }
                break;
        }
    }

    /**
     * The dialog survives outside touches but can be closed with Back or its OK button.
     */
    public void showEnableErrorDialog() {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Returns true and shows a message when the action must be blocked, or false when it may
     * proceed. Status codes are checked first, then missing config, then the v1 enable config,
     * then a running firmware download. With interfaceV1 set, "1001" is not caught here and falls
     * through to the later checks.
     */
    protected boolean checkOffline() {
        if ("66084".equals(statusCode)) {
            showToast(getResources().getString(R.string.mall_status_aioffline));
            return true;
        } else if ("66049".equals(statusCode)) {
            showToast(getResources().getString(R.string.mall_status_installing));
            return true;
        } else if (!interfaceV1 && "1001".equals(statusCode)) {
            showEnableErrorDialog();
            return true;
        } else if ("1002".equals(statusCode)) {
            showToast(R.string.mall_status_installing);
            return true;
        } else if ("1003".equals(statusCode)) {
            showToast(R.string.mall_status_installing_other);
            return true;
        } else if ("1004".equals(statusCode)) {
            showToast(R.string.mall_status_ai_deploying);
            return true;
        } else if (data == null) {
            showToast(getResources().getString(R.string.algo_error_tips));
            return true;
        } else if (interfaceV1 && mController.algoMallEnableConfigInfo == null) {
            showToast(getResources().getString(R.string.algo_error_tips));
            return true;
        } else if (MyApplication.isDown) {
            showToast(getResources().getString(R.string.firmware_upgrading));
            return true;
        }
        return false;
    }

    /**
     * Expects data to be non-null, so checkOffline should pass first. It returns false only when
     * maxVersion is non-empty. Before the upgrade callback has run it returns true without any
     * message. Once the callback has reported, it either shows an error or starts the firmware
     * upgrade and returns to main.
     */
    public boolean checkUpgrade() {
        if (!TextUtils.isEmpty(data.maxVersion)) {
            return false;
        } else if (!isUpgradeInit) {
            return true;
        } else if (!mHasUpgrade) {
            showToast(getResources().getString(R.string.algo_error_tips));
            return true;
        } else {
            mUpgradeController.isToMain = true;
            mUpgradeController.clickUpgrade();
            return true;
        }
    }

    @Override
    protected void loadWeb() {
        super.loadWeb();
        // Nothing is loaded when the H5 root address is empty.
        if (ObsHttp.isAlgoH5RootEmpty()) return;
        String algoH5Url = "";
        if ("TUMBLE".equals(mAlgoType)) {
            algoH5Url = ObsServerApi.aiStoreH5Url + ALGO_DETAIL_FALL_PATH;
        } else if ("FACE".equals(mAlgoType)) {
            algoH5Url = ObsServerApi.aiStoreH5Url + ALGO_DETAIL_FACE_PATH;
        } else if ("ANIMAL".equals(mAlgoType)) {
            algoH5Url = ObsServerApi.aiStoreH5Url + ALGO_DETAIL_PET_PATH;
        } else if ("FLAME".equals(mAlgoType)) {
            algoH5Url = ObsServerApi.aiStoreH5Url + ALGO_DETAIL_FIRE_PATH;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("language", LanguageTypeUtils.getObsLanguage(mContext));
        params.put("token", AlgoHttp.getInstance().getToken());
        params.put("did", mDid);
        params.put("currentChannel", 1);
        params.put("algoType", mAlgoType);
        params.put("chipId", mChipId);
        params.put("operateType", mOperateType);
        // autoRenewal is only sent when it equals 1. comboId is left out when it still holds the
        // -1 default from setUpListeners.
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
        if (comboId != -1)
            params.put("comboId", comboId);
        params.put("channelNumber", 1);
        params.put("gotype", 1);
        params.put("currency", "CNY");
        params.put("pageType", 1);
        // Reads info without a null check, so the device record must have been found in
        // setUpListeners.
        params.put("isPreSales", info.preSaleStatus);

        String url = EasyRequest.getUrl(algoH5Url, params);
        mWebView.loadUrl(url);
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }

    /**
     * Opens the upgrade screen with the device's current and latest algorithm versions. The result
     * comes back with request code REQUEST_UPDATE.
     */
    protected void clickChannelUpgrade() {
        if (data == null)
            return;
        canJumpMainByPause = false;
        isUnRegOnPause = false;

        Intent intent = new Intent(this, AlgorithmUpgradeActivity.class);
        intent.putExtra("algo_type", mAlgoType);
        intent.putExtra("did", mDid);
        intent.putExtra("currentVersion", data.deviceAlgoVersion);
        intent.putExtra("latestVersion", data.algoVersion);
        startActivityForResult(intent, REQUEST_UPDATE);
    }

    protected void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Algo_Update_Finish");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Pending controller callbacks are removed before the handler is dropped, so a posted
        // runnable cannot run after the screen is destroyed.
        mController.handler.removeCallbacks(mController.runnable);
        mController.handler = null;
        super.onDestroy();
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unless a native launch cleared the flag, leaving this screen for any other reason
        // finishes the collected activities.
        if (canJumpMainByPause)
            ActivityCollector.finishAll2();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores both flags so that the next plain pause finishes the stack again.
        canJumpMainByPause = true;
        isUnRegOnPause = true;
    }

    /**
     * Bridge object exposed to page JavaScript. WebView calls these methods on its own background
     * thread, not on the UI thread.
     */
    public class NativeInterface {
        private Context mContext;

        public NativeInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void debugtoken(String url) {
        }

        @JavascriptInterface
        public void goback(String url) {
            // The string argument is stored as the H5 token. Then the screen finishes with
            // RESULT_OK and returns the device id to the caller. jumpconfiguration and packageconf
            // do the same.
            saveH5Token(url);
            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(RESULT_OK, intent);
            finish();
        }

        @JavascriptInterface
        public void jumpconfiguration(String url) {
            saveH5Token(url);
            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(RESULT_OK, intent);
            finish();
        }

        @JavascriptInterface
        public void jumpWx(String url) {
            mWebView.loadUrl(url);
        }

        @JavascriptInterface
        public String jumpvideo2(String url) {
            showToast(url);
            return "Android data";
        }

        //时区
        @JavascriptInterface
        public String apptimezone() {
            // Reports the raw offset in milliseconds with a leading "+", for example UTC+8 gives
            // "+28800000". Daylight saving is not included in getRawOffset.
            TimeZone aDefault = Calendar.getInstance().getTimeZone();
            int rawOffset = aDefault.getRawOffset();
            String tzRaw = "";
            if (rawOffset >= 0) {
                tzRaw = "+" + rawOffset;
            }
            LogUtils.e("js_", "tzRaw:" + tzRaw);
            return tzRaw;
        }

        //token重新拉端参数使用
        @JavascriptInterface
        public String apperrortoken() {
            return AlgoHttpClient.getAlgoToken();
        }

        //账号
        @JavascriptInterface
        public String appaccount() {
            return UserUtil.getAccount(mContext);
        }

        @JavascriptInterface
        public void packageconf(String url) {
            saveH5Token(url);
            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(RESULT_OK, intent);
            finish();
        }

        @JavascriptInterface
        public void jumpDetails(String url) {
            // The argument is ignored. The comboId comes from the loaded config, and the local
            // variable hides the field of the same name.
            if (data == null)
                return;
            canJumpMainByPause = false;
            isUnRegOnPause = false;
            long comboId = data.comboId;
            AlgoRoute.toAlgoDetail(BaseMallWebActivity.this, mDid, mAlgoType, mOperateType, comboId);
        }

        @JavascriptInterface
        public void toAlgoDetail(String url) {
            try {
                // Expects a JSON object string. Missing keys yield "" for strings and 0 for
                // comboId, and malformed JSON is only logged, so no navigation happens.
                JSONObject jsonObject = new JSONObject(url);
                String did = jsonObject.optString("did");
                long comboId = jsonObject.optLong("comboId");
                String algoType = jsonObject.optString("algoType");
                String token = jsonObject.optString("token");
                saveH5Token(token);
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                AlgoRoute.toAlgoDetail(BaseMallWebActivity.this, did, algoType, mOperateType, comboId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Config bean for the current algorithm. Null until populated, so checkOffline,
     * clickChannelUpgrade and jumpDetails test for null before using it.
     */
    public AlgoConfigInfo.DataBean data;

    /**
     * Both flags are written only by the UpgradeController callback and read by checkUpgrade.
     */
    public boolean isUpgradeInit = false;
    public boolean mHasUpgrade = false;

    private void initUpgradeInfo() {

        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        // The controller is built with this screen's command manager and handler, so its device
        // commands share them.
        mUpgradeController = new UpgradeController(mContext, mDid, deviceInfo, mCmdManager, mCmdHandler);

        mUpgradeController.setToMain(true);

        mUpgradeController.initFirmwareUpdate();

        mUpgradeController.setCheckUpgradeCallback(new UpgradeController.CheckUpgradeCallback() {
            @Override
            public void onUpgrade(boolean hasUpgrade, String did) {
                // Marks the check as done, which lets checkUpgrade move past its silent early
                // return.
                isUpgradeInit = true;
                mHasUpgrade = hasUpgrade;
            }

            @Override
            public void onFinish() {

            }
        });

    }


    /**
     * Fetches the update-server description for the given algorithm type. Any non-empty response
     * body is passed unchanged to the device through putCloudUpdateServerInfo.
     */
    public void putServerInfo(String algoType) {

        String url = DeviceUtils.getUpdateUrl(false);
        StringBuilder urlStr = new StringBuilder(url);
        // The algorithm type is appended as the only query parameter of the update URL.
        urlStr.append("?algorithmType=").append(algoType);
        EasyHttp.getInstance().getWithRawCallback(urlStr.toString(), null, new EasyCallBack() {

            @Override
            public void onSuccess(String jsonString) {
                if (TextUtils.isEmpty(jsonString))
                    return;

                StringBuilder stringBuilder = new StringBuilder(jsonString);
                putCloudUpdateServerInfo(stringBuilder.toString());
            }

            @Override
            public boolean onFail(int errorCode, String msg) {
                return super.onFail(errorCode, msg);
            }
        });

    }

    private void putCloudUpdateServerInfo(String serverInfo) {
        // Sends the raw server JSON to the device as a command. A success response is accepted
        // without further handling.
        new CmdAlgoCustom(mCmdManager).putAlgoMallServerInfo(mDid, serverInfo, new ResponseStatusCallback(mCmdHandler) {
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                return true;
            }
        });
    }

    public boolean peopleTrack;

    /**
     * Builds the localized list of features named in the comma-separated str whose matching enable
     * flag is set. PeopleDetect uses the people argument instead of a config flag. Names are
     * joined with "、" and the people-track label is added last when peopleTrack is true. For
     * example, "FallDetect,,FaceReco" with TUMBLE true and FACE false gives only the
     * fall-detection name. A null config returns "".
     */
    public String isShowEnableDialog(AlgoMallEnableConfigInfo algoMallEnableConfigInfo, String str, boolean people) {
        if (algoMallEnableConfigInfo == null) return "";
        String[] parts = str.split(",");
        StringBuilder notice = new StringBuilder();
        for (String part : parts) {

            // Empty items from doubled or trailing commas are skipped. Repeated items are appended
            // again each time.
            if (TextUtils.isEmpty(part))
                continue;
            if ("FallDetect".equals(part) && algoMallEnableConfigInfo.TUMBLE) {// TUMBLE
                notice.append(TextUtils.isEmpty(notice.toString()) ? getString(R.string.FallDetect) : "、" + getString(R.string.FallDetect));
            } else if ("PetDetect".equals(part) && algoMallEnableConfigInfo.ANIMAL) {// animal
                notice.append(TextUtils.isEmpty(notice.toString()) ? getString(R.string.PetDetect) : "、" + getString(R.string.PetDetect));
            } else if ("FaceReco".equals(part) && algoMallEnableConfigInfo.FACE) {// face
                notice.append(TextUtils.isEmpty(notice.toString()) ? getString(R.string.FaceReco) : "、" + getString(R.string.FaceReco));
            } else if ("FireDetect".equals(part) && algoMallEnableConfigInfo.FLAME) {// flame
                notice.append(TextUtils.isEmpty(notice.toString()) ? getString(R.string.FireDetect) : "、" + getString(R.string.FireDetect));
            } else if ("PeopleDetect".equals(part) && people) { // peopleDetect
                notice.append(TextUtils.isEmpty(notice.toString()) ? getString(R.string.PeopleDetect) : "、" + getString(R.string.PeopleDetect));
            }
        }
        if (peopleTrack) {
            notice.append(TextUtils.isEmpty(notice.toString()) ? getString(R.string.dev_people_track) : "、" + getString(R.string.dev_people_track));
        }
        return notice.toString();
    }

    @Override
    protected void onReceivedError() {
        // On a load error the title bar is shown and the WebView hidden, so the user still has a
        // back control.
        commonTitle.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

}
