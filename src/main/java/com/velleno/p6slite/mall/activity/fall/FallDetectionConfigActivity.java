/*
 * Runs the fall-detection configuration screen, which puts native controls (enable switch, area
 * and settings entries, buy and upgrade rows, algorithm status row) above a web view that shows
 * the algorithm-mall H5 detail page. setUpListeners reads the intent extras and the device record,
 * then creates a MallFallDetectionConfig controller over the root view and registers a broadcast
 * receiver. The controller fetches data and pushes it back through setView, setEnable,
 * setSubProcessStatus and clickChannelUpgrade. The page calls native code through the
 * AndroidNative bridge, which stores tokens, opens other screens or finishes with a result.
 * statusCode gates user actions through checkOffline, and canJumpMainByPause decides whether
 * onPause calls ActivityCollector.finishAll2, so each in-app navigation clears it before leaving.
 */
package com.velleno.p6slite.mall.activity.fall;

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
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.web.BaseWebActivity;
import com.velleno.p6slite.http.AlgoHttp;
import com.velleno.p6slite.http.AlgoHttpClient;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.mall.activity.AlgorithmUpgradeActivity;
import com.velleno.p6slite.mall.controller.MallFallDetectionConfig;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.mall.model.AlgoConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallAISubProcessStatusInfo;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FallDetectionConfigActivity extends BaseWebActivity implements View.OnClickListener {
    /**
     * Request code for AlgorithmUpgradeActivity; onActivityResult matches it by the literal 1001.
     */
    private final int REQUEST_UPDATE = 1001;
    public String mDid;
    /**
     * Stays -1 when the extra is absent, and loadWeb then leaves comboId out of the page query.
     */
    public long comboId;
    public long orderAggreId;
    public SwitchView switchEnable;
    public int mChannel = 0;
    private ArrowView arrowSetting;
    private LinearLayout llBuy;
    private LinearLayout llUpdate;
    private LinearLayout llArea;
    private TextView tvVersion;
    private TextView tvValidTime;
    /**
     * Defaults to 1 and is passed both to the H5 query and to every AlgoRoute.toAlgoDetail call.
     */
    private int mOperateType;
    private TextView tvDueTime;
    private TextView tvRenewFlag;
    /**
     * Added to the page query only when it equals 1.
     */
    private int mAutoRenewal;
    private View viewUpdate;
    private ImageView ivRenewFlag;
    private LinearLayout llSubProcessStatus;
    private ImageView ivAlgorithmStatus;
    private TextView tvAlgorithmStatus;
    public AiAlgoInfo mAiAlgoInfo;
    private DeviceInfo info;
    /**
     * Config delivered by setView; it is null until then, which is why jumpDetails and the buy row
     * check it first.
     */
    private AlgoConfigInfo.DataBean data;
    /**
     * String form of the latest sub-process status code; it stays null until setSubProcessStatus
     * runs, and checkOffline then goes on to its null checks.
     */
    public String statusCode;
    public Dialog exitDialog;
    /**
     * Hash route appended to the H5 root URL in loadWeb.
     */
    private static String ALGO_DETAIL_PATH = "/#/fallDetection";
    private MallFallDetectionConfig mController;
    /**
     * Set back to true on every onResume; cleared before starting another screen or going back, so
     * that onPause does not close all activities.
     */
    private boolean canJumpMainByPause = true;
    /**
     * Chooses which controller object counts as "fall detection on":
     * algoMallEnableConfigInfo.TUMBLE when true, algoMallFallDetectInfo.enable when false.
     */
    private boolean interfaceV1 = false;
    private String mPayOrderId;
    private String mAlgoType;
    private String mChipId;
    private String mDeviceType;
    private String mDeviceSn;
    private String mac;
    /**
     * Volatile because the main thread writes it in loadWeb and onPageFinished, while bridge
     * methods such as jumpWx and isAlgoH5Page read or write it from the JavaScript bridge thread.
     */
    private volatile String mPageUrl;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();

            String did = intent.getStringExtra("DID");
            String version = intent.getStringExtra("version");
            // Broadcasts carry the device id, so update notices for other cameras are ignored.
            if (!mDid.equals(did)) {
                return;
            }
            switch (action) {
                case "Algo_Update_Finish":
                    if (!TextUtils.isEmpty(version)) {
                        tvVersion.setText(version);
                    }
                    viewUpdate.setVisibility(View.GONE);
                    // Matches the upgrade result in onActivityResult; any value other than 1 keeps
                    // the update marker hidden when setView runs again.
                    data.upgrade = 2;
                    break;
            }
        }
    };

    @Override
    public void setUpView() {
        super.setUpView();
        setLeftImage(R.mipmap.push_left_back);
        // The base status bar view is removed so that the ImmersionBar white status bar set next
        // is the one that shows.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.fall_detection_configuration), getResources().getColor(R.color.color_passenger_flow_tv), 18);

        switchEnable = (SwitchView) findViewById(R.id.switch_enable);
        arrowSetting = (ArrowView) findViewById(R.id.arrow_setting);
        llBuy = (LinearLayout) findViewById(R.id.ll_buy);
        llUpdate = (LinearLayout) findViewById(R.id.ll_update);
        llArea = (LinearLayout) findViewById(R.id.ll_area);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvValidTime = (TextView) findViewById(R.id.tv_validTime);
        tvDueTime = (TextView) findViewById(R.id.tv_dueTime);
        tvRenewFlag = (TextView) findViewById(R.id.tv_renewFlag);
        viewUpdate = (View) findViewById(R.id.view_update);
        ivRenewFlag = (ImageView) findViewById(R.id.iv_renewFlag);
        llSubProcessStatus = (LinearLayout) findViewById(R.id.ll_sub_process_status);
        ivAlgorithmStatus = (ImageView) findViewById(R.id.iv_algorithm_status);
        tvAlgorithmStatus = (TextView) findViewById(R.id.tv_algorithm_status);

        // The null guard reuses the dialog if setUpView runs again.
        if (exitDialog == null) {
            exitDialog = new Dialog(FallDetectionConfigActivity.this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
    }

    @Override
    public void setUpListeners() {
        // Extras are read first because the early return below needs mDid and info.
        orderAggreId = getIntent().getLongExtra("orderAggreId", 0);
        comboId = getIntent().getLongExtra("comboId", -1);
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDevice(mDid);
        mAlgoType = getIntent().getStringExtra("algo_type");
        mOperateType = getIntent().getIntExtra("operate_type", 1);
        mAutoRenewal = getIntent().getIntExtra("auto_renewal", 0);
        mAiAlgoInfo = (AiAlgoInfo) getIntent().getSerializableExtra("aiAlgoInfo");
        // With no device record or did, the controller, receiver, web view and click listeners are
        // never set up, and super.setUpListeners is skipped.
        if (info == null || TextUtils.isEmpty(mDid)) return;

        // interfaceV1 stays false unless the device's string parses as true (Boolean.parseBoolean
        // ignores case).
        if (!TextUtils.isEmpty(info.interfaceV1)) {
            interfaceV1 = Boolean.parseBoolean(info.interfaceV1);
        }
        mChipId = info.chipID;
        mDeviceType = info.deviceType;
        mDeviceSn = info.deviceSn;
        mac = info.mac;

        // The controller must exist before initWeb and before the click handlers, because all of
        // them read its fields.
        mController = new MallFallDetectionConfig(mRootView);
        mController.init();
        regFilter();

        initWeb();

        switchEnable.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkOffline shows its own message whenever it blocks the toggle.
                if (checkOffline()) return;

                // Once the algorithm warehouse has been used, toggling waits until the controller
                // has loaded the people-track state.
                if ("true".equals(FList.getInstance().getDeviceInfoById(mDid).algorithmWarehouse)) {
                    //启用过，判断是否刷新成功
                    if (!mController.isGetPeopleTrack) return;
                }

                // Turning the switch on is refused while the controller reports peopleTrack.
                if (mController.peopleTrack && !switchEnable.isChecked()) {
                    //语言：请先启用语音跟踪
                    showToast(getResources().getString(R.string.audio_fall_open_tips));
                    return;
                }

                //人员检测
                if (interfaceV1 && !TextUtils.isEmpty(info.fallList) && info.fallList.contains("PeopleDetect")) {
                    //启用过，判断是否刷新成功
                    if (!mController.isGetPeopleDetect) return;
                }

                // isShowEnableDialog gives the names of conflicting algorithms. On V1 devices with
                // TUMBLE off and a non-empty result, a confirm dialog lists fall detection plus
                // those names, and its OK button calls setFallDetection; otherwise the toggle is
                // sent at once.
                String result = AiAlgorithmActivity.isShowEnableDialog(mController.algoMallEnableConfigInfo, info.fallList, mController.peopleDetect);
                if (interfaceV1 && !mController.algoMallEnableConfigInfo.TUMBLE && !TextUtils.isEmpty(result)) {
                    String algorithmEnable = getString(R.string.FallDetect) + "、" + result;
                    showEnableDialog(String.format(getString(R.string.android_al_mutually_exclusive_02), algorithmEnable));
                } else
                    mController.setFallDetection();
            }
        });

        arrowSetting.setOnClickListener(this);
        llArea.setOnClickListener(this);
        llBuy.setOnClickListener(this);
        llUpdate.setOnClickListener(this);


        // The base listener setup runs last, after this screen's own listeners are attached.
        super.setUpListeners();
    }

    /**
     * Returns true, and tells the user why, when an action must not go ahead. Status codes are
     * checked before the controller data, so a code such as "1004" wins even when data is also
     * missing. On non-V1 devices "1001" opens the info dialog instead of a toast, while V1 devices
     * move on to the data checks.
     */
    private boolean checkOffline() {
        if ("66084".equals(statusCode)) {
            showToast(getResources().getString(R.string.mall_status_aioffline));
            return true;
        }
        if ("66049".equals(statusCode)) {
            //语言：算法安装中
            showToast(getResources().getString(R.string.mall_status_installing));
            return true;
        }
        if (!interfaceV1 && "1001".equals(statusCode)) {
            showEnableDialog();
            return true;
        }
        if ("1002".equals(statusCode)) {
            //算法正在强制覆盖安装，请等待安装完成后再使用
            showToast(R.string.mall_status_installing);
            return true;
        }
        if ("1003".equals(statusCode)) {
            //算法与其他摄像机正在覆盖安装，请稍候再试
            showToast(R.string.mall_status_installing_other);
            return true;
        }
        if ("1004".equals(statusCode)) {
            //远程进行中，请稍后尝试
            showToast(R.string.mall_status_ai_deploying);
            return true;
        }

        // The null checks below also stop calls from dereferencing data the controller has not
        // loaded yet.
        if (mController.algoMallFallDetectInfo == null) {
            //语言：服务异常，请稍后再试。
            showToast(getResources().getString(R.string.algo_error_tips));
            return true;
        }
        if (interfaceV1 && mController.algoMallEnableConfigInfo == null) {
            //语言：服务异常，请稍后再试。
            showToast(getResources().getString(R.string.algo_error_tips));
            return true;
        }
        // Sub-process status is required only while the algorithm is on. That means enable for
        // non-V1 devices and TUMBLE for V1; TUMBLE is known to be non-null here because of the
        // check just above.
        if (mController.algoMallAISubProcessStatusInfo == null &&
                ((!interfaceV1 && mController.algoMallFallDetectInfo.enable) ||
                        (interfaceV1 && mController.algoMallEnableConfigInfo.TUMBLE))) {
            //语言：服务异常，请稍后再试。
            showToast(getResources().getString(R.string.algo_error_tips));
            return true;
        }
        return false;
    }

    @Override
    protected void initWeb() {
        super.initWeb();

        // Exposes NativeInterface to page scripts under the name AndroidNative.
        mWebView.addJavascriptInterface(new NativeInterface(FallDetectionConfigActivity.this), "AndroidNative");
        setPageFinishedCallback(new BaseWebActivity.PageFinishedCallback() {
            @Override
            public void onPageFinished() {
                // Recording the finished URL lets isAlgoH5Page follow navigations inside the web
                // view, not just the first URL.
                mPageUrl = mWebView.getUrl();
                ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
                // The cast assumes the web view's parent is a RelativeLayout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
                lp.width = ScreenUtils.getScreenWidth(FallDetectionConfigActivity.this);
                // The height is the screen height plus 220 dp. For example, a 2340 px screen at
                // density 3 gives about 2340 + 660 = 3000 px, taller than the screen so the page
                // scrolls with the native content.
                int maxHeight = ScreenUtils.getScreenHeight(FallDetectionConfigActivity.this) + ScreenUtils.dip2px(FallDetectionConfigActivity.this, 220);
                lp.height = maxHeight;
                mWebView.setLayoutParams(lp);
            }
        });

    }

    @Override
    protected void loadWeb() {
        super.loadWeb();

        //H5根地址为空，则不加载
        if (ObsHttp.isAlgoH5RootEmpty()) return;

        String ALGO_DETAIL = ObsServerApi.aiStoreH5Url + ALGO_DETAIL_PATH;

        Map<String, Object> param = new HashMap<>();
        param.put("language", LanguageTypeUtils.getObsLanguage(mContext));
        param.put("token", AlgoHttp.getInstance().getToken());
        param.put("did", mDid);
        // The remaining fixed values (channel 1, gotype 1, CNY, pageType 1) are sent unchanged on
        // every load.
        param.put("currentChannel", 1);
        param.put("algoType", mAlgoType);
        param.put("chipId", mChipId);
        param.put("operateType", mOperateType);
        if (mAutoRenewal == 1) {
            param.put("autoRenewal", mAutoRenewal);
        }
        // Device fields are added only when present, so the page never gets empty keys for them.
        if (!TextUtils.isEmpty(mDeviceType)) {
            param.put("deviceType", mDeviceType);
        }
        if (!TextUtils.isEmpty(mDeviceSn)) {
            param.put("deviceSn", mDeviceSn);
        }
        if (!TextUtils.isEmpty(mac)) {
            param.put("mac", mac);
        }
        if (comboId != -1) {
            param.put("comboId", comboId);
        }

        param.put("channelNumber", 1);
        param.put("gotype", 1);
        param.put("currency", "CNY");
        param.put("pageType", 1);

        // EasyRequest turns the parameter map into the query of the detail URL.
        String url = EasyRequest.getUrl(ALGO_DETAIL, param);

        // Set before loading so the origin check already works while the page is still loading.
        mPageUrl = url;
        mWebView.loadUrl(url);
    }

    private boolean isAlgoH5Page() {
        // The volatile field is read once so that all three comparisons use the same URL.
        String pageUrl = mPageUrl;
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(ObsServerApi.aiStoreH5Url)) return false;
        Uri page = Uri.parse(pageUrl);
        Uri root = Uri.parse(ObsServerApi.aiStoreH5Url);
        // Only scheme, host (both ignoring case) and port are compared; path, hash and query are
        // not. A page on the same host over http while the root uses https gives false. When
        // neither URL gives a port, both report -1 and match.
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(root.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(root.getHost())
                && page.getPort() == root.getPort();
    }

    /**
     * Methods called by the H5 page through the AndroidNative bridge; most of them store the token
     * the page sends and then navigate or finish.
     */
    public class NativeInterface {
        private Context mContext;

        public NativeInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public String jumpvideo2(String msg) {
            showToast(msg);
            return "Android data";
        }

        @JavascriptInterface
        public void goback(String msg) {
            saveH5Token(msg);
            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(-1, intent);
            finish();
        }

        @JavascriptInterface
        public void jumpconfiguration(String msg) {
            saveH5Token(msg);
            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(-1, intent);
            finish();
        }

        @JavascriptInterface
        public void packageconf(String data) {
            saveH5Token(data);
            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(-1, intent);
            finish();
        }

        @JavascriptInterface
        public void debugtoken(String msg) {

        }

        @JavascriptInterface
        public void jumpDetails(String msg) {
            if (data == null) return;
            long comboId = data.comboId;
            // Both flags are cleared so the pause caused by the new screen does not close all
            // activities.
            canJumpMainByPause = false;
            isUnRegOnPause = false;
            AlgoRoute.toAlgoDetail(FallDetectionConfigActivity.this, mDid, "TUMBLE", mOperateType, comboId);
        }

        @JavascriptInterface
        public void jumpWx(String msg) {
            mPageUrl = msg;
            mWebView.loadUrl(msg);
        }

        @JavascriptInterface
        public void toAlgoDetail(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String did = jsonObject.optString("did");
                long comboId = jsonObject.optLong("comboId");
                String algoType = jsonObject.optString("algoType");
                String token = jsonObject.optString("token");
                saveH5Token(token);
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                AlgoRoute.toAlgoDetail(FallDetectionConfigActivity.this, did, algoType, mOperateType, comboId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String appaccount() {
            // The account is returned only while the current page shares scheme, host and port
            // with the H5 root; otherwise an empty string is returned.
            if (!isAlgoH5Page()) return "";
            return UserUtil.getAccount(mContext);
        }

        @JavascriptInterface
        public String apptimezone() {
            String tzRaw = "";
            int rawOffset = Calendar.getInstance().getTimeZone().getRawOffset();
            if (rawOffset >= 0) {
                tzRaw = tzRaw + "+" + rawOffset;
            }
            LogUtils.e("js_", "tzRaw:" + tzRaw);
            return tzRaw;
        }

        @JavascriptInterface
        public String apperrortoken() {
            // Same origin gate as appaccount, applied to the algo token.
            if (!isAlgoH5Page()) return "";
            return AlgoHttpClient.getAlgoToken();
        }
    }

    /**
     * Information-only dialog whose OK button just dismisses it; checkOffline shows it for status
     * "1001" on non-V1 devices.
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
     * Confirm dialog used before enabling fall detection alongside conflicting algorithms; only OK
     * sends setFallDetection, while the cancel button, made visible here, just dismisses.
     */
    public void showEnableDialog(String result) {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContent(result);
        dialog.setTips(mContext.getString(R.string.fall_detection));
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.setFallDetection();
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
            case R.id.ll_buy:
                // Each branch is debounced, so a fast second tap does nothing.
                if (DoubleClickAble.isFastDoubleClick()) return;
                // Buying is offered only once config is loaded and renewFlag is true;
                // AlgoRoute.toBuy is called with operate type 2.
                if (data == null || !data.renewFlag) {
                    return;
                }

                canJumpMainByPause = false;
                isUnRegOnPause = false;
                AlgoRoute.toBuy(FallDetectionConfigActivity.this, mDid, "TUMBLE", 2, comboId);
                break;
            case R.id.ll_update:
                if (DoubleClickAble.isFastDoubleClick()) return;

                // If any device is in MyApplication.isDowns and this one is not, another upgrade
                // is running, so this one is refused.
                if (MyApplication.isDowns.size() > 0 && !MyApplication.isDowns.containsKey(mDid)) {
                    showToast(getResources().getString(R.string.other_device_upgrading));
                    return;
                }

                // When the algorithm is on, judged by enable or TUMBLE depending on interfaceV1,
                // the controller is asked for device state. Otherwise the controller's openStatus
                // decides between asking and showing the not-opened dialog.
                if ((!interfaceV1 && mController.algoMallFallDetectInfo != null && mController.algoMallFallDetectInfo.enable)
                        || (interfaceV1 && mController.algoMallEnableConfigInfo != null && mController.algoMallEnableConfigInfo.TUMBLE)) {
                    mController.getDeviceState();
                } else {
                    if (mController.info != null && mController.info.data.openStatus) {
                        mController.getDeviceState();
                    } else {
                        //语言：未开启算法
                        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(FallDetectionConfigActivity.this);
                        builder.setTitle(R.string.algo_no_open);
                        builder.hideEdit();
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
                break;
            case R.id.ll_area:
                if (DoubleClickAble.isFastDoubleClick()) return;
                // The area and settings screens both get the current detect info and use request
                // code 1000, whose result reloads fall detection.
                if (checkOffline()) return;
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                Intent intent = new Intent(FallDetectionConfigActivity.this, FallAreaActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("algoMallFallDetectInfo", mController.algoMallFallDetectInfo);
                startActivityForResult(intent, 1000);
                break;
            case R.id.arrow_setting:
                if (DoubleClickAble.isFastDoubleClick()) return;
                if (checkOffline()) return;
                Intent intent1 = new Intent(FallDetectionConfigActivity.this, FallDetectionSettingActivity.class);
                canJumpMainByPause = false;
                isUnRegOnPause = false;
                intent1.putExtra("did", mDid);
                intent1.putExtra("orderAggreId", orderAggreId);
                intent1.putExtra("algoMallFallDetectInfo", mController.algoMallFallDetectInfo);
                startActivityForResult(intent1, 1000);
                break;
        }
    }

    /**
     * Status 1 opens the upgrade screen with the current and latest versions from data, so data
     * must already be loaded. Any other status is logged to the local file and the device-offline
     * toast is shown.
     */
    public void clickChannelUpgrade(int status) {
        if (1 == status) {
            canJumpMainByPause = false;
            isUnRegOnPause = false;
            Intent intent = new Intent(FallDetectionConfigActivity.this, AlgorithmUpgradeActivity.class);
            intent.putExtra("algo_type", mAlgoType);
            intent.putExtra("did", mDid);
            intent.putExtra("currentVersion", data.deviceAlgoVersion);
            intent.putExtra("latestVersion", data.algoVersion);
            startActivityForResult(intent, REQUEST_UPDATE);
        } else {
            LocalLogUtil.writeLog(FallDetectionConfigActivity.this, "fall getDeviceState : " + status);
            //语言：设备不在线，请重新尝试配置
            showToast(getResources().getString(R.string.device_offline_config_tips));
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fall_detection_config;
    }

    public void setView(AlgoConfigInfo algoConfigInfo) {
        // Replaces the screen's copy of the config; the buy row, jumpDetails and
        // clickChannelUpgrade all read it.
        data = algoConfigInfo.data;
        if (!TextUtils.isEmpty(data.deviceAlgoVersion)) {
            tvVersion.setText(data.deviceAlgoVersion);
        }
        if (1 == data.upgrade) {
            viewUpdate.setVisibility(View.VISIBLE);
        } else {
            viewUpdate.setVisibility(View.GONE);
        }

        // validTime is divided by 1440 minutes per day: 43200 gives "30", and any value of zero or
        // less gives "0".
        int day = (data.validTime <= 0) ? 0 : (int) (data.validTime / (60 * 24));
        tvValidTime.setText(day + getResources().getString(R.string.day));

        try {
            // The first four characters of the formatted due date are read as a year. At or beyond
            // the threshold year the long-term text is shown; if parsing fails, the formatted date
            // is shown as is.
            String date = TimeUtils.getDualDate(data.dueTime);
            int year = Integer.parseInt(date.substring(0, 4));
            //长期有效算法
            if (year >= 2025) {
                tvDueTime.setText(getResources().getString(R.string.algo_long_term_effectiveness));
            } else {
                tvDueTime.setText(date);
            }
        } catch (Exception e) {
            tvDueTime.setText(TimeUtils.getDualDate(data.dueTime));
        }

        // renewFlag also decides whether the buy row responds in onClick.
        if (data.renewFlag) {
            tvRenewFlag.setText(getResources().getString(R.string.renewal_obs_now));
            ivRenewFlag.setVisibility(View.VISIBLE);
        } else {
            tvRenewFlag.setText(getResources().getString(R.string.opened_automatic_renewal));
            ivRenewFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Turning off also hides the status row, but turning on does not show it; setSubProcessStatus
     * does that once status arrives.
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
        // A successful payment finishes this screen with result -1. Otherwise the config is
        // fetched again so renewal and due dates refresh.
        if (requestCode == 101 && data != null) {
            boolean isPaySuccess = data.getBooleanExtra("pay_status", false);
            if (isPaySuccess) {
                Intent intent = new Intent();
                intent.putExtra("did", mDid);
                setResult(-1, intent);
                finish();
            } else {
                mController.getAlgoConfig();
            }
        } else if (requestCode == 1000 && resultCode == -1) {
            // Takes the detect info returned by the area or settings screen, updates the switch,
            // then shows the loading dialog and refetches from the device.
            mController.algoMallFallDetectInfo = (AlgoMallFallDetectInfo) data.getSerializableExtra("algoMallFallDetectInfo");
            if (mController.algoMallFallDetectInfo != null) {
                setEnable(mController.algoMallFallDetectInfo.enable);
            }
            showCommonDialog();
            mController.getFallDetection();
        } else if (requestCode == 1001 && resultCode == -1) {
            // After an upgrade the status is refreshed at once. On success the version and marker
            // are updated exactly as the update-finished broadcast does.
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
     * Empty tokens are ignored, so the stored token is never cleared from here.
     */
    private void saveH5Token(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            AlgoHttp.getInstance().setToken(msg);
        }
    }

    /**
     * Pending callbacks are removed first, so repeated calls never stack several polling loops.
     * The first refresh comes after 5 s, and the runnable then posts itself again every 5 s until
     * onDestroy removes it.
     */
    public void startRunnable() {
        if (handler == null) return;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 5000);
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    };
    /**
     * Reposts itself after each refresh, so polling goes on until its callbacks are removed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //每5s刷新一次
            mController.getAlgoMallAISubProcessStatus2();
            handler.postDelayed(this, 5000);
        }
    };

    private void regFilter() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("Algo_Update_Finish");
        // The receiver registered here is unregistered in onDestroy.
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intent);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (handler != null) {
            // Removing the runnable stops the 5 s polling so the controller is not called after
            // the screen is gone.
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The flag is cleared so the pause caused by finishing does not call finishAll2. The
        // current detect info is returned as result -1.
        canJumpMainByPause = false;
        Intent intent = new Intent();
        intent.putExtra("algoMallFallDetectInfo", mController.algoMallFallDetectInfo);
        setResult(-1, intent);
        super.onBackPressed();
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    public void setSubProcessStatus(AlgoMallAISubProcessStatusInfo algoMallAISubProcessStatusInfo) {
        // A missing status or a switch that is off hides the row and leaves the previous
        // statusCode unchanged.
        if (algoMallAISubProcessStatusInfo == null || !switchEnable.isChecked()) {
            llSubProcessStatus.setVisibility(View.GONE);
            return;
        }

        // Stored as a string because checkOffline and setStatus compare string literals; a code of
        // 66052 becomes "66052".
        statusCode = algoMallAISubProcessStatusInfo.statusCode + "";
        setStatus();
    }

    public void setStatus() {
        llSubProcessStatus.setVisibility(View.VISIBLE);
        // Per the code's own comments, "66049" shows installing and "66052" normal running. Any
        // other code shows the abnormal state with the code appended, for example "(1004)".
        if ("66049".equals(statusCode)) {
            ivAlgorithmStatus.setBackground(getDrawable(R.mipmap.algorithm_status_installing));
            //语言：安装中
            tvAlgorithmStatus.setText(getString(R.string.being_installed));
            tvAlgorithmStatus.setTextColor(getResources().getColor(R.color.color_being_installed));
        } else if ("66052".equals(statusCode)) {
            ivAlgorithmStatus.setBackground(getDrawable(R.mipmap.algorithm_status_normal));
            //语言：正常运行
            tvAlgorithmStatus.setText(getString(R.string.normal_run));
            tvAlgorithmStatus.setTextColor(getResources().getColor(R.color.get_code));
        } else {
            ivAlgorithmStatus.setBackground(getDrawable(R.mipmap.algorithm_status_abnormal));
            //语言：运行异常
            tvAlgorithmStatus.setText(getString(R.string.running_ex) + "(" + statusCode + ")");
            tvAlgorithmStatus.setTextColor(getResources().getColor(R.color.dev_setting_delete_tv_color_new));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving by any route that did not clear the flag, such as the home key, calls
        // ActivityCollector.finishAll2.
        if (canJumpMainByPause) {
            ActivityCollector.finishAll2();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are reset on every resume, so the next pause triggers finishAll2 unless a
        // navigation clears them again.
        canJumpMainByPause = true;
        isUnRegOnPause = true;
    }
}
