/*
 * Shows and edits the pet-identification algorithm settings for one device, combining a native
 * panel (enable switch, version, validity, renewal and run-status row) with an embedded H5 store
 * page. setUpListeners reads the device and order extras, builds the controller, registers the
 * update receiver and loads the web page, whose script calls back through NativeInterface to
 * return results or open other screens. The controller pushes data back through setView, setEnable
 * and setSubProcessStatus, and the statusCode it leaves behind gates the switch and button actions
 * in checkOffline. The canJumpMainByPause flag must be cleared before any navigation, or onPause
 * closes every activity.
 */
package com.velleno.p6slite.mall.activity;

import android.app.Activity;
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
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.web.BaseWebActivity;
import com.velleno.p6slite.http.AlgoHttp;
import com.velleno.p6slite.http.AlgoHttpClient;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.mall.activity.pet.PetIdentificationSettingActivity;
import com.velleno.p6slite.mall.controller.MallPetIdentificationConfig;
import com.velleno.p6slite.mall.model.AlgoConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallAISubProcessStatusInfo;
import com.velleno.p6slite.mall.model.AlgoMallPetIdentifyInfo;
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

public class PetIdentificationConfigActivity extends BaseWebActivity implements View.OnClickListener {
    public SwitchView switchEnable;
    private ArrowView arrowSetting;
    private LinearLayout llBuy;
    private TextView tvVersion;
    public String mDid;
    private ImageView ivRenewFlag;
    private LinearLayout llSubProcessStatus;
    private ImageView ivAlgorithmStatus;
    private TextView tvAlgorithmStatus;
    private DeviceInfo info;
    private String mAlgoType;
    /**
     * Route fragment appended to ObsServerApi.aiStoreH5Url in loadWeb to form the page address
     * before the query string is added.
     */
    private static String ALGO_DETAIL_PATH = "/#/petIdentificationConfiguration";
    private String mChipId;
    /**
     * Read from the "operate_type" extra with a default of 1, and passed both to the H5 page and
     * to AlgoRoute.toAlgoDetail.
     */
    private int mOperateType;
    private int mAutoRenewal;
    private String mPayOrderId;
    public long orderAggreId2;
    public long orderAggreId;
    /**
     * Defaults to -1 when the intent has no "comboId" extra; loadWeb uses that value as the marker
     * for leaving the parameter out.
     */
    public long comboId;
    private String mDeviceType;
    private String mDeviceSn;
    private String mac;

    private LinearLayout llUpdate;
    private TextView tvValidTime;
    private TextView tvDueTime;
    private TextView tvRenewFlag;
    private View viewUpdate;

    private final int REQUEST_UPDATE = 1001;
    /**
     * Latest config from setView; stays null until the controller first delivers one, so ll_buy
     * clicks, jumpDetails and clickChannelUpgrade depend on it having arrived.
     */
    private AlgoConfigInfo.DataBean data;
    public Dialog exitDialog;
    public int mChannel = 0;
    private MallPetIdentificationConfig mController;
    /**
     * Run-status code kept as a string by setSubProcessStatus so checkOffline, setStatus and the
     * ll_update branch can compare it with string literals; null until the first status arrives.
     */
    public String statusCode;

    /**
     * Reset to true in onResume; each navigation clears it first so that leaving for a child
     * screen does not trigger ActivityCollector.finishAll2 in onPause.
     */
    private boolean canJumpMainByPause = true;

    @Override
    public void setUpView() {
        super.setUpView();
        setLeftImage(R.mipmap.push_left_back);
        // The base class's status-bar view is removed so ImmersionBar can paint a white bar with
        // dark icons matching the white title.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);

        setCommonTitle(getResources().getString(R.string.pet_identification_configuration), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        commonTitle.setTitleMargin((int) BannerUtils.dp2px(20));
        switchEnable = findViewById(R.id.switch_enable);
        arrowSetting = findViewById(R.id.arrow_setting);
        llBuy = findViewById(R.id.ll_buy);

        llUpdate = findViewById(R.id.ll_update);
        tvVersion = findViewById(R.id.tv_version);
        tvValidTime = findViewById(R.id.tv_validTime);
        tvDueTime = findViewById(R.id.tv_dueTime);
        tvRenewFlag = findViewById(R.id.tv_renewFlag);
        viewUpdate = findViewById(R.id.view_update);

        ivRenewFlag = findViewById(R.id.iv_renewFlag);

        llSubProcessStatus = findViewById(R.id.ll_sub_process_status);
        ivAlgorithmStatus = findViewById(R.id.iv_algorithm_status);
        tvAlgorithmStatus = findViewById(R.id.tv_algorithm_status);
        // Built only once per activity instance, so repeated setUpView calls reuse the same
        // dialog.
        if (null == exitDialog) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
    }

    @Override
    public void setUpListeners() {
        // All intent extras are read before the device lookup so they are set even when the method
        // returns early.
        orderAggreId = getIntent().getLongExtra("orderAggreId", 0);
        orderAggreId2 = getIntent().getLongExtra("orderAggreId2", 0);
        comboId = getIntent().getLongExtra("comboId", -1);
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDevice(mDid);
        mAlgoType = getIntent().getStringExtra("algo_type");
        mOperateType = getIntent().getIntExtra("operate_type", 1);
        mAutoRenewal = getIntent().getIntExtra("auto_renewal", 0);
        // Without a known device or did nothing below runs: no controller, receiver, web page or
        // click listeners are set up, and super.setUpListeners is skipped.
        if (null == info || TextUtils.isEmpty(mDid)) {
            return;
        }
        mChipId = info.chipID;
        mDeviceType = info.deviceType;
        mDeviceSn = info.deviceSn;
        mac = info.mac;
        // The controller works from the root view and is created before initWeb, because the click
        // handlers and checkOffline read its fields.
        mController = new MallPetIdentificationConfig(mRootView);
        mController.init();

        regFilter();
        initWeb();
        switchEnable.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkOffline returns true when the toggle must be blocked; it has already shown
                // the matching toast or dialog in that case.
                if (checkOffline()) {
                    return;
                }
                mController.setPetIdentification();
            }
        });
        arrowSetting.setOnClickListener(this);
        llBuy.setOnClickListener(this);

        llUpdate.setOnClickListener(this);
        super.setUpListeners();
    }

    @Override
    protected void initWeb() {
        super.initWeb();
        // The page's script reaches the NativeInterface methods under the name "AndroidNative".
        mWebView.addJavascriptInterface(new NativeInterface(this), "AndroidNative");
        // Once the page finishes loading, the web view is stretched to the full screen width and
        // height.
        setPageFinishedCallback(new PageFinishedCallback() {
            @Override
            public void onPageFinished() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                params.width = ScreenUtils.getScreenWidth(PetIdentificationConfigActivity.this);
                params.height = ScreenUtils.getScreenHeight(PetIdentificationConfigActivity.this);
                mWebView.setLayoutParams(params);
            }
        });
    }

    /**
     * Returns true when the current state forbids changing the feature, after telling the user
     * why. The codes are tested in order and the first match wins: 66084, 66049, 1002, 1003 and
     * 1004 each show their own toast, while 1001 opens the enable-failure dialog instead. When no
     * code matches, the action is still blocked if the controller has not yet loaded either the
     * pet identification info or the sub-process status, so the switch and settings screen stay
     * unusable until both requests have returned.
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
        if (mController.algoMallPetIdentifyInfo == null) {
            showToast(getResources().getString(R.string.algo_error_tips));
            return true;
        }
        if (mController.algoMallAISubProcessStatusInfo == null) {
            showToast(getResources().getString(R.string.algo_error_tips));
            return true;
        }
        return false;
    }

    @Override
    protected void loadWeb() {
        super.loadWeb();

        // If no H5 root address is configured, no page is loaded and the native panel is shown
        // alone.
        if (ObsHttp.isAlgoH5RootEmpty()) {
            return;
        }

        String url = ObsServerApi.aiStoreH5Url + ALGO_DETAIL_PATH;
        // Fixed parameters are always sent; autoRenewal, device type, serial, mac and comboId are
        // added only when present, so comboId -1 or an empty mac leaves that key out.
        // EasyRequest.getUrl then merges the map into the query string.
        Map<String, Object> par = new HashMap<>();
        par.put("language", "zh_CN");
        par.put("token", AlgoHttp.getInstance().getToken());
        par.put("did", mDid);
        par.put("currentChannel", 1);
        par.put("algoType", mAlgoType);
        par.put("chipId", mChipId);
        par.put("operateType", mOperateType);

        if (mAutoRenewal == 1) {
            par.put("autoRenewal", mAutoRenewal);
        }
        if (!TextUtils.isEmpty(mDeviceType)) {
            par.put("deviceType", mDeviceType);
        }
        if (!TextUtils.isEmpty(mDeviceSn)) {
            par.put("deviceSn", mDeviceSn);
        }
        if (!TextUtils.isEmpty(mac)) {
            par.put("mac", mac);
        }
        if (comboId != -1) {
            par.put("comboId", comboId);
        }
        par.put("channelNumber", 1);
        par.put("gotype", 1);
        par.put("currency", "CNY");
        par.put("pageType", 1);

        url = EasyRequest.getUrl(url, par);
        mWebView.loadUrl(url);
    }

    /**
     * Modal dialog shown for status code 1001; tapping outside does not close it, but the back key
     * or the OK button does.
     */
    public void showEnableDialog() {
        final CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.findViewById(R.id.iv_algorithm_enablement_failure).setBackground(getResources().getDrawable(R.drawable.enable_pet_identification_failure));
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Bridge object whose methods the H5 page calls. WebView runs these calls on its own
     * background thread rather than the main thread.
     */
    public class NativeInterface {
        private Context mContext;

        public NativeInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void debugtoken(String token) {
        }

        /**
         * goback, jumpconfiguration and packageconf all behave the same way: keep any non-empty
         * token from the page, return RESULT_OK with the did to the caller and close this screen.
         */
        @JavascriptInterface
        public void goback(String token) {
            saveH5Token(token);

            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @JavascriptInterface
        public void jumpconfiguration(String token) {
            saveH5Token(token);

            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @JavascriptInterface
        public void jumpWx(String orderSn) {
            mWebView.loadUrl(orderSn);
        }

        /**
         * Shows the page's text as a toast and hands back a fixed string to the script.
         */
        @JavascriptInterface
        public String jumpvideo2(String hei) {
            showToast(hei);

            return "Android data";
        }

        /**
         * Reports the raw UTC offset in milliseconds, without daylight saving, prefixed with a
         * plus sign; for example UTC+8 gives 28800000 and the page receives "+28800000".
         */
        @JavascriptInterface
        public String apptimezone() {
            TimeZone timeZoneNow = Calendar.getInstance().getTimeZone();
            int tzRaw = timeZoneNow.getRawOffset();
            String tz = "";
            if (tzRaw >= 0) {
                tz += "+" + tzRaw;
            }
            LogUtils.e("js_", "tzRaw:" + tz);
            return tz;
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
        public void packageconf(String token) {
            saveH5Token(token);
            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        /**
         * Opens the algorithm detail page for "ANIMAL" using the comboId from the last loaded
         * config; it does nothing before setView has supplied that config.
         */
        @JavascriptInterface
        public void jumpDetails(String token) {
            if (null == data) {
                return;
            }
            canJumpMainByPause = false;
            isUnRegOnPause = false;

            long comboId = data.comboId;
            AlgoRoute.toAlgoDetail(PetIdentificationConfigActivity.this, mDid, "ANIMAL", mOperateType, comboId);
        }

        /**
         * Unlike jumpDetails, the did, algo type and comboId come from the page's JSON; missing
         * keys give empty strings or 0, and malformed JSON only prints the stack trace and
         * navigates nowhere.
         */
        @JavascriptInterface
        public void toAlgoDetail(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String did, token;
                long comboId;
                did = jsonObject.optString("did");
                comboId = jsonObject.optLong("comboId");
                String algoType = jsonObject.optString("algoType");
                token = jsonObject.optString("token");

                saveH5Token(token);
                canJumpMainByPause = false;
                isUnRegOnPause = false;

                AlgoRoute.toAlgoDetail(PetIdentificationConfigActivity.this, did, algoType, mOperateType, comboId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.arrow_setting) {
            // Each branch first drops rapid repeat taps so a double tap cannot open two screens.
            if (DoubleClickAble.isFastDoubleClick()) {
                return;
            }
            if (checkOffline()) {
                return;
            }
            canJumpMainByPause = false;
            isUnRegOnPause = false;
            Intent intent = new Intent(this, PetIdentificationSettingActivity.class);
            // The settings screen gets the current info and is started with request 1000, whose
            // result onActivityResult copies back into the controller.
            intent.putExtra("algoMallPetIdentifyInfo", mController.algoMallPetIdentifyInfo);
            intent.putExtra("orderAggreId", orderAggreId);
            intent.putExtra("did", mDid);
            startActivityForResult(intent, 1000);
        } else if (id == R.id.ll_buy) {
            if (DoubleClickAble.isFastDoubleClick()) {
                return;
            }
            // Buying or renewing is allowed only once the config is loaded and its renewFlag is
            // true, matching the "renew now" label shown by setView.
            if (null == data || !data.renewFlag) {
                return;
            }
            canJumpMainByPause = false;
            isUnRegOnPause = false;
            AlgoRoute.toBuy(this, mDid, "ANIMAL", 2, comboId);
        } else if (id == R.id.ll_update) {
            if (DoubleClickAble.isFastDoubleClick()) {
                return;
            }
            // Only the offline code is checked here, not the full checkOffline list, so an upgrade
            // can still be attempted during the other states.
            if ("66084".equals(statusCode)) {
                showToast(getResources().getString(R.string.mall_status_aioffline));
                return;
            }
            // The feature counts as enabled when either the pet identification info says so or the
            // controller's config info reports openStatus; otherwise a dialog is shown and no
            // device query is made.
            if (null != mController.algoMallPetIdentifyInfo && mController.algoMallPetIdentifyInfo.enable) {
                mController.getDeviceState();
            } else {
                if (mController.info != null && null != mController.info && mController.info.data.openStatus) {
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
            }
        }
    }

    /**
     * Continues to the upgrade screen only when state is 1; any other value is logged and answered
     * with the device-offline toast. It reads data's version fields, so config must already be
     * loaded.
     */
    public void clickChannelUpgrade(int state) {
        if (1 != state) {
            LocalLogUtil.writeLog(this,"pet getDeviceState : "+state);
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

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pet_identification_config;
    }

    @Override
    protected String[] getActions() {
        // Broadcast actions handled by the base class for this screen; the Update_Finish receiver
        // below is registered separately.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }

    public void setView(AlgoConfigInfo data) {
        this.data = data.data;

        if (!TextUtils.isEmpty(this.data.deviceAlgoVersion)) {
            tvVersion.setText(this.data.deviceAlgoVersion);
        }

        // An upgrade value of 1 shows the update marker; any other value, such as the 2 set after
        // a finished upgrade, hides it.
        if (1 == this.data.upgrade) {
            viewUpdate.setVisibility(View.VISIBLE);
        } else {
            viewUpdate.setVisibility(View.GONE);
        }

        // validTime is divided by 1440 (60 * 24) and labelled with the day string, so 4320 shows 3
        // and 1439 shows 0 because the division truncates; zero or negative values show 0.
        int validTime = this.data.validTime <= 0 ? 0 : (int) ((this.data.validTime / (60 * 24)));
        this.tvValidTime.setText(validTime + getResources().getString(R.string.day));
        this.tvDueTime.setText(TimeUtils.getDualDate(this.data.dueTime));
        if (this.data.renewFlag) {
            this.tvRenewFlag.setText(getResources().getString(R.string.renewal_obs_now));
            ivRenewFlag.setVisibility(View.VISIBLE);
        } else {
            this.tvRenewFlag.setText(getResources().getString(R.string.opened_automatic_renewal));
            ivRenewFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Turning the feature off also hides the status row, because that row only applies while the
     * switch is on.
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
        // A payment flow returning with pay_status true closes this screen with RESULT_OK; without
        // it the config is reloaded to show the current state.
        if (requestCode == 101 && null != data) {
            if (data.getBooleanExtra("pay_status", false)) {
                Intent intent = new Intent();
                intent.putExtra("did", mDid);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                mController.getAlgoConfig();
            }
        } else if (requestCode == 1000) {
            // -1 is Activity.RESULT_OK. The settings screen's info replaces the controller's copy,
            // the switch follows its enable flag, and a loading dialog covers the reload of the
            // pet identification info.
            if (resultCode == -1) {
                mController.algoMallPetIdentifyInfo = (AlgoMallPetIdentifyInfo) data.getSerializableExtra("algoMallPetIdentifyInfo");
                if (null != mController.algoMallPetIdentifyInfo) {
                    setEnable(mController.algoMallPetIdentifyInfo.enable);
                }
                showCommonDialog();
                mController.getPetIdentification();
            }
        } else if (requestCode == REQUEST_UPDATE && resultCode == Activity.RESULT_OK) {
            showCommonDialog();
            mController.getAlgoMallAISubProcessStatusg2();
            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            String version = data.getStringExtra("version");
            if (isSuccess) {
                if (!TextUtils.isEmpty(version)) {
                    tvVersion.setText(version);
                }
                viewUpdate.setVisibility(View.GONE);
                this.data.upgrade = 2L;
            }
        }
    }

    /**
     * Empty tokens are ignored so a page call without a token keeps the one already held by
     * AlgoHttp.
     */
    private void saveH5Token(String token) {
        if (!TextUtils.isEmpty(token)) {
            AlgoHttp.getInstance().setToken(token);
        }

    }

    /**
     * Posts to the main looper, so the polling runnable runs on the UI thread and can touch views
     * through the controller's callbacks.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    };

    // Polls the AI sub-process status every 5 seconds
    Runnable runnable = new Runnable() {
        // Each run asks for the status again and then schedules itself 5 seconds later, so polling
        // continues until the callbacks are removed.
        @Override
        public void run() {
            mController.getAlgoMallAISubProcessStatusg2();
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Removing any pending copy before posting keeps at most one polling chain scheduled, however
     * often this is called.
     */
    public void startRunnable() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 5000);
        }
    }

    /**
     * 注册广播
     */
    private void regFilter() {
        IntentFilter dynamic_filter = new IntentFilter();
        dynamic_filter.addAction("Update_Finish");
        registerReceiver(receiver, dynamic_filter);
    }

    /**
     * Reacts only to broadcasts whose "DID" extra matches this screen's device; a missing DID
     * fails the equals check and is ignored. On Update_Finish it makes the same view changes as a
     * successful upgrade result.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String did = intent.getStringExtra("DID");
            String version = intent.getStringExtra("version");
            if (!mDid.equals(did)) {
                return;
            }
            switch (action) {
                case "Update_Finish":
                    if (!TextUtils.isEmpty(version)) {
                        tvVersion.setText(version);
                    }
                    viewUpdate.setVisibility(View.GONE);
                    data.upgrade = 2;
                    break;
            }
        }
    };

    /**
     * The receiver is unregistered and the polling callbacks removed before the base class tears
     * down.
     */
    @Override
    public void onDestroy() {
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
        if (null != handler) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    /**
     * Clears the flag so onPause does not close everything, and returns the current pet
     * identification info to the caller with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        canJumpMainByPause = false;
        Intent intent = new Intent();
        intent.putExtra("algoMallPetIdentifyInfo", mController.algoMallPetIdentifyInfo);
        setResult(Activity.RESULT_OK, intent);

        super.onBackPressed();
    }

    /**
     * The title bar's back arrow follows the same path as the system back key.
     */
    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    /**
     * A status is recorded only while the switch is on; a null status or a disabled switch hides
     * the row instead. For example, an int statusCode of 66052 is stored as "66052".
     */
    public void setSubProcessStatus(AlgoMallAISubProcessStatusInfo info) {
        if (null != info && switchEnable.isChecked()) {
            statusCode = info.statusCode + "";
            setStatus();
        } else {
            llSubProcessStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Three display states: 66049 and 66052 each have their own icon, text and colour, and any
     * other code shows the abnormal style with the code in brackets, for example "(1004)".
     */
    public void setStatus() {
        llSubProcessStatus.setVisibility(View.VISIBLE);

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

    /**
     * Still true here means the user left without going through one of the handled navigations, so
     * every activity tracked by ActivityCollector is finished.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (canJumpMainByPause) {
            ActivityCollector.finishAll2();
        }
    }

    /**
     * Both flags are set back to true each time the screen returns to the front, so the next
     * navigation has to clear them again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        canJumpMainByPause = true;
        isUnRegOnPause = true;
    }
}
