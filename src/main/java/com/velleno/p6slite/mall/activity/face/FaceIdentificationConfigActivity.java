/*
 * Shows and controls the face recognition algorithm settings for one device. The screen combines a
 * native panel (an enable switch, settings and face management entries, a version and upgrade row,
 * validity and renewal details) with a web view that loads an H5 page built from the intent
 * extras. setUpListeners reads the extras and the device record. Only when the device is found
 * does it create the controller, register the receiver, set up the web view and attach the click
 * handlers. The controller then calls back into setView, setEnable, setSubProcessStatus and
 * clickChannelUpgrade, and most actions must first pass checkOffline, which reads the status code
 * stored by setSubProcessStatus. Page scripts reach the activity through NativeInterface, and
 * child screens report back through onActivityResult.
 */
package com.velleno.p6slite.mall.activity.face;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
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
import com.velleno.p6slite.http.AlgoHttp;
import com.velleno.p6slite.http.AlgoHttpClient;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.mall.activity.AlgorithmUpgradeActivity;
import com.velleno.p6slite.mall.controller.MallFaceIdentificationConfig;
import com.velleno.p6slite.mall.controller.UpgradeController;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.mall.model.AlgoConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallAISubProcessStatusInfo;
import com.velleno.p6slite.mall.model.AlgoMallFaceRecognitionInfo;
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

public class FaceIdentificationConfigActivity extends BaseWebActivity implements View.OnClickListener {

    /**
     * Device id from the "did" extra. It is used to look up the device record, to filter update
     * broadcasts and as an extra for every child screen.
     */
    public String mDid;
    private LinearLayout llBuy;
    private LinearLayout llUpdate;
    private ArrowView arrowSetting;
    private ArrowView arrowFaceManagement;
    private LinearLayout llSubProcessStatus;
    private ImageView ivAlgorithmStatus;
    private TextView tvAlgorithmStatus;
    public SwitchView switchEnable;
    private TextView tvVersion;
    private View viewUpdate;
    private TextView tvValidTime;
    private TextView tvDueTime;
    private TextView tvRenewFlag;
    private ImageView ivRenewFlag;
    /**
     * Config last delivered to setView. It stays null until the controller supplies it, which is
     * why the buy click and jumpDetails check it first.
     */
    private AlgoConfigInfo.DataBean data;
    public long orderAggreId;
    public long comboId;
    /**
     * String form of the last sub-process status code, set only in setSubProcessStatus. While it
     * is null, none of the code comparisons in checkOffline or setStatus match.
     */
    public String statusCode;
    public Dialog exitDialog;
    /**
     * Request code for the upgrade screen. onActivityResult compares against the literal 1001,
     * which is the same value.
     */
    private final int REQUEST_UPDATE = 1001;
    private MallFaceIdentificationConfig mController;
    /**
     * Hash route appended to the H5 root URL in loadWeb.
     */
    private static String ALGO_DETAIL_PATH = "/#/facialConfiguration";
    //通道号
    public int mChannel = 0;
    private String mAlgoType;
    private int mOperateType;
    //AI算法信息
    public AiAlgoInfo mAiAlgoInfo;
    private String mPayOrderId;
    private int mAutoRenewal;
    private String mChipId;
    private String mDeviceType;
    private String mDeviceSn;
    private String mac;
    private DeviceInfo info;
    /**
     * When this is true at onPause, every activity tracked by ActivityCollector is finished.
     * onResume sets it back to true, and each deliberate navigation clears it first.
     */
    private boolean canJumpMainByPause = true;
    /**
     * Parsed from the device's interfaceV1 text. It selects where the enabled state is read:
     * algoMallEnableConfigInfo.FACE when true, algoMallFaceRecognitionInfo.enable when false.
     */
    private boolean interfaceV1 = false;

    @Override
    public void setUpView() {
        super.setUpView();

        // 设置标题
        setLeftImage(R.mipmap.push_left_back);
        // Removes the base class's status bar placeholder so that ImmersionBar colours the real
        // status bar white with dark text.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.face_identification_configuration), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        commonTitle.setTitleMargin((int) BannerUtils.dp2px(20f));

        switchEnable = (SwitchView) findViewById(R.id.switch_enable);
        arrowSetting = (ArrowView) findViewById(R.id.arrow_setting);
        llBuy = (LinearLayout) findViewById(R.id.ll_buy);
        llUpdate = (LinearLayout) findViewById(R.id.ll_update);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvValidTime = (TextView) findViewById(R.id.tv_validTime);
        tvDueTime = (TextView) findViewById(R.id.tv_dueTime);
        tvRenewFlag = (TextView) findViewById(R.id.tv_renewFlag);
        viewUpdate = findViewById(R.id.view_update);
        ivRenewFlag = (ImageView) findViewById(R.id.iv_renewFlag);
        llSubProcessStatus = findViewById(R.id.ll_sub_process_status);
        ivAlgorithmStatus = findViewById(R.id.iv_algorithm_status);
        tvAlgorithmStatus = findViewById(R.id.tv_algorithm_status);
        arrowFaceManagement = (ArrowView) findViewById(R.id.arrow_face_management);

        // The dialog is built only once, even if setUpView runs again.
        if (null == exitDialog) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
    }

    @Override
    public void setUpListeners() {
        // Defaults when an extra is absent: orderAggreId 0 and comboId -1. loadWeb treats -1 as
        // "no combo" and leaves the parameter out.
        orderAggreId = getIntent().getLongExtra("orderAggreId", 0);
        comboId = getIntent().getLongExtra("comboId", -1);
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDevice(mDid);
        mAlgoType = getIntent().getStringExtra("algo_type");
        mOperateType = getIntent().getIntExtra("operate_type", 1);
        mAutoRenewal = getIntent().getIntExtra("auto_renewal", 0);
        // The algorithm info is deserialized from the intent and may be null when the caller did
        // not pass it.
        mAiAlgoInfo = (AiAlgoInfo) getIntent().getSerializableExtra("aiAlgoInfo");

        // Without both a device record and a non-empty id, the early return below skips the
        // controller, receiver, web view, listeners and super.setUpListeners.
        if (info != null && !TextUtils.isEmpty(mDid)) {
            if (!TextUtils.isEmpty(info.interfaceV1)) {
                // Boolean.parseBoolean returns true only for "true" in any letter case. Any other
                // text leaves interfaceV1 false.
                interfaceV1 = Boolean.parseBoolean(info.interfaceV1);
            }
            mChipId = info.chipID;
            mDeviceType = info.deviceType;
            mDeviceSn = info.deviceSn;
            mac = info.mac;

            // The controller is created on the root view before regFilter and initWeb. Its data
            // fields are read by every check in this activity.
            mController = new MallFaceIdentificationConfig(mRootView);
            mController.init();

            regFilter();
            initWeb();

            switchEnable.setOnSwitchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkOffline()) {
                        return;
                    }

                    if (interfaceV1) {
                        // On V1 devices whose faceList mentions PeopleDetect, switch clicks are
                        // ignored until the controller reports isGetPeopleDetect.
                        if (!TextUtils.isEmpty(info.faceList) && info.faceList.contains("PeopleDetect") && !mController.isGetPeopleDetect) {
                            return;
                        }
                    }

                    // If the algorithm is currently off, turning it on goes through a confirmation
                    // dialog. If it is on, setPetIdentification is called with no dialog.
                    if ((!interfaceV1 && !mController.algoMallFaceRecognitionInfo.enable) || (interfaceV1 && !mController.algoMallEnableConfigInfo.FACE)) {
                        // A non-empty result on a V1 device first shows the mutual-exclusion
                        // dialog. Its text joins the face label and the returned option with "、"
                        // and formats them into the string resource.
                        String option = AiAlgorithmActivity.isShowEnableDialog(mController.algoMallEnableConfigInfo, info.faceList, mController.peopleDetect);
                        if (interfaceV1 && !TextUtils.isEmpty(option)) {
                            String xx = getString(R.string.FaceReco) + "、" + option;
                            showEnableDialog(String.format(getString(R.string.android_al_mutually_exclusive_02), xx));
                        } else {
                            showEnableDialog();
                        }
                    } else {
                        mController.setPetIdentification();
                    }
                }
            });
            arrowSetting.setOnClickListener(this);
            llBuy.setOnClickListener(this);
            llUpdate.setOnClickListener(this);
            arrowFaceManagement.setOnClickListener(this);
        } else {
            return;
        }

        // The base listeners are attached only on the device-found path.
        super.setUpListeners();
    }

    /**
     * Compares the device's info.version ("number-suffix") with a fixed reference and returns true
     * only when the device is older. For example, "0.9.9-5" gives 99 against the reference's 100,
     * so the result is true.
     */
    private boolean checkVersion() {
        try {
            String[] newVersion = info.version.split("-");
            String cur = "1.0.0-20231122";
            String[] oldVersion = cur.split("-");

            // Removing the dots turns the dotted part into one integer: "1.0.0" becomes 100.
            String str1 = newVersion[0].replace(".", "");
            String str2 = oldVersion[0].replace(".", "");

            int version1 = Integer.parseInt(str1);
            int version2 = Integer.parseInt(str2);

            int version3;
            int version4;
            // A suffix longer than 8 characters is cut to its first 8 digits so that it still fits
            // in an int.
            if (newVersion[1].length() > 8) {
                version3 = Integer.parseInt(newVersion[1].substring(0, 8));
            } else {
                version3 = Integer.parseInt(newVersion[1]);
            }

            if (oldVersion[1].length() > 8) {
                version4 = Integer.parseInt(oldVersion[1].substring(0, 8));
            } else {
                version4 = Integer.parseInt(oldVersion[1]);
            }

            // The numeric part is compared first. The suffix decides only when the numeric parts
            // are equal, and fully equal versions return false.
            if (version1 < version2) {
                return true;
            } else if (version1 == version2) {
                if (version3 < version4) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    protected void initWeb() {
        super.initWeb();
        // Exposes NativeInterface to page scripts as the object "AndroidNative". WebView calls
        // these methods on its own bridge thread, not on the UI thread.
        mWebView.addJavascriptInterface(new NativeInterface(this), "AndroidNative");

        // After each page load, the web view is resized to the full screen width and height. The
        // cast requires a RelativeLayout parent.
        setPageFinishedCallback(new PageFinishedCallback() {
            @Override
            public void onPageFinished() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                params.width = ScreenUtils.getScreenWidth(FaceIdentificationConfigActivity.this);
                params.height = ScreenUtils.getScreenHeight(FaceIdentificationConfigActivity.this);
                mWebView.setLayoutParams(params);
            }
        });
    }

    /**
     * Returns true, after showing a toast or dialog, when the current state blocks an action.
     * Status codes are checked first, then any missing controller data.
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
        if (!interfaceV1) {
            // Code "1001" opens the error dialog only on non-V1 devices. On V1 devices that code
            // passes through to the later checks.
            if ("1001".equals(statusCode)) {
                showEnableErrorDialog();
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
        if (mController.algoMallFaceRecognitionInfo == null) {
            showToast(getResources().getString(R.string.algo_error_tips));
            return true;
        }
        if (interfaceV1) {
            if (mController.algoMallEnableConfigInfo == null) {
                showToast(getResources().getString(R.string.algo_error_tips));
                return true;
            }
        }
        // Missing sub-process status blocks the action only while the algorithm is enabled. On V1
        // devices, algoMallEnableConfigInfo has already been checked for null above.
        if (mController.algoMallAISubProcessStatusInfo == null) {
            if ((!interfaceV1 && mController.algoMallFaceRecognitionInfo.enable) || (interfaceV1 && mController.algoMallEnableConfigInfo.FACE)) {
                showToast(getResources().getString(R.string.algo_error_tips));
                return true;
            }
        }
        return false;
    }

    @Override
    protected void loadWeb() {
        super.loadWeb();

        // Nothing is loaded when the H5 root address is empty.
        if (ObsHttp.isAlgoH5RootEmpty()) {
            return;
        }
        String mLoadUrl = ObsServerApi.aiStoreH5Url + ALGO_DETAIL_PATH;

        // Each entry becomes a query parameter through EasyRequest.getUrl. Optional entries are
        // added only when they are set. currentChannel and channelNumber are always 1, whatever
        // mChannel holds.
        Map<String, Object> map = new HashMap<>();
        map.put("language", LanguageTypeUtils.getObsLanguage(mContext));
        // This is the current AlgoHttp token. saveH5Token may later replace it with a token the
        // page hands back.
        map.put("token", AlgoHttp.getInstance().getToken());
        map.put("did", mDid);
        map.put("currentChannel", 1);
        map.put("algoType", mAlgoType);
        map.put("chipId", mChipId);
        map.put("operateType", mOperateType);
        if (mAutoRenewal == 1) {
            map.put("autoRenewal", mAutoRenewal);
        }
        if (!TextUtils.isEmpty(mDeviceType)) {
            map.put("deviceType", mDeviceType);
        }
        if (!TextUtils.isEmpty(mDeviceSn)) {
            map.put("deviceSn", mDeviceSn);
        }
        if (!TextUtils.isEmpty(mac)) {
            map.put("mac", mac);
        }
        if (comboId != -1) {
            map.put("comboId", comboId);
        }
        map.put("channelNumber", 1);
        map.put("gotype", 1);
        map.put("currency", "CNY");
        map.put("pageType", 1);

        String url2 = EasyRequest.getUrl(mLoadUrl, map);
        mWebView.loadUrl(url2);
    }

    /**
     * Information-only dialog: OK simply dismisses it.
     */
    public void showEnableErrorDialog() {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        View tvOk = dialog.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Final confirmation for enabling. OK dismisses the dialog and calls setPetIdentification; No
     * only dismisses it.
     */
    public void showEnableDialog() {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_face_config_enable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        View tvOk = dialog.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mController.setPetIdentification();
            }
        });
        View tvNo = dialog.findViewById(R.id.tv_no);
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * First step when conflicting options exist. It shows the formatted conflict text, and OK
     * leads to the final confirmation, so enabling takes two confirmations.
     */
    public void showEnableDialog(String option) {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContent(option);
        dialog.setTips(mContext.getString(R.string.dev_face_detection));
        View tvOk = dialog.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second dialog is opened before this one is dismissed.
                showEnableDialog();
                dialog.dismiss();
            }
        });

        View llCancel = dialog.findViewById(R.id.ll_cancel);
        llCancel.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every branch is debounced by DoubleClickAble, so a fast repeat tap does nothing.
        int id = v.getId();
        if (id == R.id.arrow_setting) {
            if (DoubleClickAble.isFastDoubleClick()) {
                return;
            }
            if (checkOffline()) {
                return;
            }

            // Both flags are cleared so that the onPause caused by opening the child screen does
            // not finish the activity stack. Request 1000 is handled in onActivityResult.
            canJumpMainByPause = false;
            isUnRegOnPause = false;
            Intent intent = new Intent(this, FaceIdentificationSettingActivity.class);
            intent.putExtra("algoMallFaceRecognitionInfo", mController.algoMallFaceRecognitionInfo);
            intent.putExtra("orderAggreId", orderAggreId);
            intent.putExtra("did", mDid);
            startActivityForResult(intent, 1000);
        } else if (id == R.id.ll_buy) {
            if (DoubleClickAble.isFastDoubleClick()) {
                return;
            }
            // Buying is allowed only after the config has loaded and its renewFlag is true,
            // matching the renew-now label set in setView.
            if (data == null || !data.renewFlag) {
                return;
            }

            canJumpMainByPause = false;
            isUnRegOnPause = false;
            AlgoRoute.toBuy(this, mDid, "FACE", 2, comboId);
        } else if (id == R.id.ll_update) {
            if (DoubleClickAble.isFastDoubleClick()) {
                return;
            }
            // Upgrading is blocked while any other device is in isDowns. It is allowed when the
            // map is empty or already holds this device.
            if (MyApplication.isDowns.size() > 0) {
                if (!(MyApplication.isDowns.containsKey(mDid))) {
                    showToast(getResources().getString(R.string.other_device_upgrading));
                    return;
                }
            }
            // The device state is queried when the algorithm is enabled (per interfaceV1) or when
            // the controller's info reports openStatus.
            if ((!interfaceV1 && mController.algoMallFaceRecognitionInfo != null && mController.algoMallFaceRecognitionInfo.enable) || (interfaceV1 && mController.algoMallEnableConfigInfo != null && mController.algoMallEnableConfigInfo.FACE)) {
                mController.getDeviceState();
            } else if (mController.info != null && mController.info != null && mController.info.data.openStatus) {
                mController.getDeviceState();
            } else {
                // Otherwise a "not opened" notice is shown with a single OK button.
                WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(this);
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
        } else if (id == R.id.arrow_face_management) {
            if (DoubleClickAble.isFastDoubleClick()) {
                return;
            }
            if (checkOffline()) {
                return;
            }

            // Face management starts with startActivity, so it returns no result to
            // onActivityResult.
            canJumpMainByPause = false;
            isUnRegOnPause = false;
            Intent intent = new Intent(this, FaceManageActivity.class);
            intent.putExtra("did", mDid);
            startActivity(intent);
        }
    }

    /**
     * Only status 1 opens the upgrade screen. Any other value is written to the local log and a
     * device-offline toast is shown.
     */
    public void clickChannelUpgrade(int status) {
        if (1 != status) {
            LocalLogUtil.writeLog(this, "pet getDeviceState : " + status);
            showToast(getResources().getString(R.string.device_offline_config_tips));
            return;
        }

        canJumpMainByPause = false;
        isUnRegOnPause = false;
        Intent intent = new Intent(this, AlgorithmUpgradeActivity.class);
        intent.putExtra("algo_type", mAlgoType);
        intent.putExtra("did", mDid);
        // Current and latest versions come from the config stored by setView.
        intent.putExtra("currentVersion", data.deviceAlgoVersion);
        intent.putExtra("latestVersion", data.algoVersion);
        startActivityForResult(intent, REQUEST_UPDATE);
    }

    /**
     * Action names handed to the base class. They are separate from the "Algo_Update_Finish"
     * filter registered in regFilter.
     */
    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
                "com.welteren.gcd10000.GET_DEVICES_STATE"
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_identification_config;
    }

    /**
     * Copies the config into the native panel and keeps it in data for later clicks and for the
     * web interface.
     */
    public void setView(AlgoConfigInfo info) {
        data = info.data;

        if (!TextUtils.isEmpty(data.deviceAlgoVersion)) {
            tvVersion.setText(data.deviceAlgoVersion);
        }

        // Upgrade value 1 shows the update marker. A successful upgrade result or broadcast sets
        // the value to 2 and hides the marker.
        if (1 == data.upgrade) {
            viewUpdate.setVisibility(View.VISIBLE);
        } else {
            viewUpdate.setVisibility(View.GONE);
        }

        int validTime;
        if (data.validTime <= 0) {
            validTime = 0;
        } else {
            // validTime is converted from minutes to whole days: 43200 / 1440 gives 30. Zero or
            // negative values show 0.
            validTime = (int) (data.validTime / 1440);
        }
        tvValidTime.setText(validTime + getResources().getString(R.string.day));

        try {
            // The year is read from the first 4 characters of the formatted due date. A year at or
            // past the threshold shows the long-term text instead of the date, and a parse failure
            // shows the date as it is.
            String date = TimeUtils.getDualDate(data.dueTime);
            int year = Integer.parseInt(date.substring(0, 4));
            if (year >= 2025) {
                tvDueTime.setText(getResources().getString(R.string.algo_long_term_effectiveness));
            } else {
                tvDueTime.setText(date);
            }
        } catch (Exception e) {
            tvDueTime.setText(TimeUtils.getDualDate(data.dueTime));
        }

        // True shows the renew-now text and its icon. False shows the auto-renewal text and hides
        // the icon.
        if (data.renewFlag) {
            tvRenewFlag.setText(getResources().getString(R.string.renewal_obs_now));
            ivRenewFlag.setVisibility(View.VISIBLE);
        } else {
            tvRenewFlag.setText(getResources().getString(R.string.opened_automatic_renewal));
            ivRenewFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Turning the switch off also hides the sub-process row. Turning it on leaves that row to
     * setSubProcessStatus.
     */
    public void setEnable(boolean enable) {
        switchEnable.setChecked(enable);
        if (enable) {
            arrowSetting.setVisibility(View.VISIBLE);
            arrowFaceManagement.setVisibility(View.VISIBLE);
        } else {
            arrowSetting.setVisibility(View.GONE);
            arrowFaceManagement.setVisibility(View.GONE);
            llSubProcessStatus.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 101 the result code is ignored; only the data matters. A pay_status of true
        // ends this screen with the device id, and anything else reloads the config.
        if (requestCode == 101 && data != null) {
            boolean payStatus = data.getBooleanExtra("pay_status", false);
            if (payStatus) {
                Intent intent = new Intent();
                intent.putExtra("did", mDid);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                mController.getAlgoConfig();
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // The settings screen returns edited info, which replaces the controller's copy. The
            // switch is refreshed, a loading dialog is shown and the info is fetched again.
            mController.algoMallFaceRecognitionInfo = (AlgoMallFaceRecognitionInfo) data.getSerializableExtra("algoMallFaceRecognitionInfo");
            if (mController.algoMallFaceRecognitionInfo != null) {
                setEnable(mController.algoMallFaceRecognitionInfo.enable);
            }
            showCommonDialog();
            mController.getFaceRecognition();
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            showCommonDialog();
            // After an upgrade the sub-process status is requested again whether or not the
            // upgrade succeeded.
            mController.getAlgoMallAISubProcessStatusg2();

            boolean isSuccess = data.getBooleanExtra("isSuccess", false);
            String version = data.getStringExtra("version");
            if (isSuccess) {
                if (!TextUtils.isEmpty(version)) {
                    tvVersion.setText(version);
                }

                viewUpdate.setVisibility(View.GONE);
                // this.data is needed because the Intent parameter shadows the config field.
                this.data.upgrade = 2;
            }
        }
    }

    /**
     * A null or empty token is ignored so that the existing AlgoHttp token is kept.
     */
    private void saveH5Token(String token) {
        //没有token,不保存
        if (TextUtils.isEmpty(token)) {
            return;
        }
        AlgoHttp.getInstance().setToken(token);
    }

    /**
     * Reacts only to events whose "DID" extra matches this device. A finished update shows the new
     * version and clears the update marker, just like the upgrade result in onActivityResult.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String did = intent.getStringExtra("DID");
            String currentVersion = intent.getStringExtra("version");
            if (!mDid.equals(did)) {
                return;
            }

            switch (action) {
                case "Algo_Update_Finish":
                    if (!TextUtils.isEmpty(currentVersion)) {
                        tvVersion.setText(currentVersion);
                    }
                    viewUpdate.setVisibility(View.GONE);
                    FaceIdentificationConfigActivity.this.data.upgrade = 2;
                    break;
            }
        }
    };

    /**
     * Methods callable from page scripts. goback, jumpconfiguration and packageconf all store the
     * page token and finish with RESULT_OK carrying the device id.
     */
    public class NativeInterface {
        private Context mContext;

        public NativeInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void goback(String token) {
            saveH5Token(token);

            Intent intent = new Intent();
            intent.putExtra("did", mDid);
            setResult(RESULT_OK, intent);
            finish();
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
        public void jumpWx(String weixinUrl) {
            // Loads the given address in the same web view.
            mWebView.loadUrl(weixinUrl);
        }

        @JavascriptInterface
        public String jumpvideo2(String message) {
            // Shows the page's message as a toast and returns a fixed reply string to the script.
            showToast(message);
            return "Android data";
        }

        @JavascriptInterface
        public void debugtoken(String token) {

        }

        /**
         * Returns the raw UTC offset in milliseconds, ignoring daylight saving. A non-negative
         * offset gets a "+" prefix, for example 28800000 becomes "+28800000", and a negative
         * offset returns an empty string.
         */
        @JavascriptInterface
        public String apptimezone() {
            TimeZone tZone = Calendar.getInstance().getTimeZone();
            int tzRaw = tZone.getRawOffset();
            String tzRawStr = "";
            if (tzRaw >= 0) {
                tzRawStr = "+" + tzRaw;
            }
            LogUtils.e("js_", "tzRaw:" + tzRawStr);
            return tzRawStr;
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
            setResult(RESULT_OK, intent);
            finish();
        }

        /**
         * The argument is not read. The combo id comes from the loaded config, and nothing happens
         * before setView has run.
         */
        @JavascriptInterface
        public void jumpDetails(String details) {
            if (data == null) {
                return;
            }

            canJumpMainByPause = false;
            isUnRegOnPause = false;
            long comboId = data.comboId;
            AlgoRoute.toAlgoDetail(FaceIdentificationConfigActivity.this, mDid, "FACE", mOperateType, comboId);
        }

        /**
         * Reads did, comboId, algoType and token from the JSON. Missing fields become "" or 0
         * through the opt calls, and an empty token is then ignored by saveH5Token. Invalid JSON
         * is only printed.
         */
        @JavascriptInterface
        public void toAlgoDetail(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String did = jsonObject.optString("did");
                long comboId = jsonObject.optLong("comboId");
                String algoType = jsonObject.optString("algoType");
                String token = jsonObject.optString("token");

                saveH5Token(token);

                canJumpMainByPause = false;
                isUnRegOnPause = false;
                AlgoRoute.toAlgoDetail(FaceIdentificationConfigActivity.this, did, algoType, mOperateType, comboId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The row is hidden when the status is null or the switch is off. In both cases statusCode
     * keeps its previous value for checkOffline.
     */
    public void setSubProcessStatus(AlgoMallAISubProcessStatusInfo algoMallAISubProcessStatusInfo) {
        if (algoMallAISubProcessStatusInfo == null) {
            llSubProcessStatus.setVisibility(View.GONE);
            return;
        }

        if (!switchEnable.isChecked()) {
            llSubProcessStatus.setVisibility(View.GONE);
            return;
        }

        // The int code is turned into text so it can be compared with the string literals used
        // here and in checkOffline.
        statusCode = algoMallAISubProcessStatusInfo.statusCode + "";
        setStatus();
    }

    /**
     * Two codes map to the installing and normal styles. Any other code uses the abnormal style
     * with the code in brackets, for example "(66084)".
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
     * Created during construction, so the no-argument Handler binds to the main thread's looper.
     * The override only delegates to the parent method.
     */
    Handler handler = new Handler() {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
    };

    /**
     * Any pending run is removed before posting, so only one polling chain exists. The first poll
     * comes after 5000 ms.
     */
    public void startRunnable() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 5000L);
        }
    }

    // Polls the AI sub-process status every 5 seconds
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mController.getAlgoMallAISubProcessStatusg2();
            // Each run schedules the next one, so polling continues until onDestroy removes the
            // callbacks.
            handler.postDelayed(this, 5000L);
        }
    };

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Algo_Update_Finish");
        // Registers the receiver for update-finished events; onDestroy unregisters it.
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        // Polling is stopped before the base teardown so that no status request runs after
        // destruction.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Hands the current face recognition info back to the caller as the result.
        canJumpMainByPause = false;
        Intent intent = new Intent();
        intent.putExtra("algoMallFaceRecognitionInfo", mController.algoMallFaceRecognitionInfo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving through anything other than a deliberate navigation, such as switching apps,
        // finishes every activity tracked by ActivityCollector.
        if (canJumpMainByPause) {
            ActivityCollector.finishAll2();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-arms both flags each time the screen returns to the foreground.
        canJumpMainByPause = true;
        isUnRegOnPause = true;
    }

    private UpgradeController mUpgradeController;
    private boolean isUpgradeInit = false;
    private boolean mHasUpgrade = false;

    /**
     * Builds the upgrade controller with the base class's command manager and handler. Its
     * callback stores whether an upgrade exists in mHasUpgrade and marks isUpgradeInit.
     */
    private void initUpgradeInfo() {
        mUpgradeController = new UpgradeController(mContext, mDid, info, mCmdManager, mCmdHandler);
        mUpgradeController.initFirmwareUpdate();
        mUpgradeController.setCheckUpgradeCallback(new UpgradeController.CheckUpgradeCallback() {
            @Override
            public void onUpgrade(boolean hasUpgrade, String did) {
                isUpgradeInit = true;
                mHasUpgrade = hasUpgrade;
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
