/*
 * Drives the settings screen for one camera, chosen by the "did" intent extra and looked up in
 * FList. setUpView finds the views and wires the password field. setUpListeners then registers a
 * receiver for "Update_Finish" broadcasts, fills in the device name, id and password, starts a
 * firmware check through CCTVUpgradeController, and runs a connection check through
 * ReConnectManager. Whichever of connectSuccess or connectFailed answers first switches the online
 * or offline panel and sets up the settings ad once. Password and nickname changes both go through
 * DeviceHttp.modifyDevice. The shared fields mDevicePwd, mDeviceInfo and the upgrade flags are
 * updated by text, lifecycle and network callbacks.
 */
package com.velleno.p6slite.cctv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.cctv.controller.CCTVSettingOffline;
import com.velleno.p6slite.cctv.controller.CCTVSettingOnline;
import com.velleno.p6slite.cctv.controller.CCTVUpgradeController;
import com.velleno.p6slite.cmd.callback.CmdDevInfoCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.HistoryOpenAiManager;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.utils.ad.NewAdManager;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.component.ArrowView;

public class CCTVSettingActivity extends CanBackByBaseActivity {

    /**
     * Compared in onActivityResult: when a result comes back with this code, the history refresh
     * from setUpListeners runs again for the same device.
     */
    public static final int REQUEST_CODE_CLOUD_BUY = 131;

    /**
     * Comes from the "did" intent extra. The receiver and every device lookup and request on this
     * screen are keyed by it.
     */
    public String mDid;
    private EditText editDevicePwd;
    private TextView tvDeviceName, tvDeviceDid, tvDeviceStatus;
    private ImageView ivDeviceStatus;
    private View llOnline, llOfflineDelete, llOffline;
    private SharedPreferences session;
    /**
     * Password to send with modifyDevice. initDeviceInfo seeds it from the device record, and the
     * text watcher then replaces it with the trimmed field text on every edit.
     */
    private String mDevicePwd;

    private CCTVSettingOnline mSettingOnline;
    private CCTVSettingOffline mSettingOffline;
    /**
     * Read from the "position" extra, with -1 when that extra is absent.
     */
    public int position;
    private DeviceInfo mDeviceInfo;
    private LinearLayout llPassword;

    public CCTVUpgradeController mUpgradeController;
    private ArrowView avUpgrade;
    /**
     * These three upgrade fields are set either from the "list" intent extra in setUpListeners or
     * by the upgrade controller callback. The receiver clears mHasUpgrade after a successful
     * upgrade.
     */
    public boolean isUpgradeInit = false;
    public boolean mHasUpgrade = false;
    public UPDATE_FIRMWARE mUpdateFirmware;


    private RelativeLayout adContainer;
    private NewAdManager adManager;
    private boolean isSettingAdInit = false;
    /**
     * Makes the ad setup in connectSuccess and connectFailed run only once, in whichever of the
     * two runs first. A later status refresh does not create the ads again.
     */
    private boolean isFirst = true;

    /**
     * Handles only broadcasts whose "DID" extra matches this screen. A missing extra also returns
     * early, because equals(null) is false.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String did = intent.getStringExtra("DID");
            String status = intent.getStringExtra("status");
            if (!mDid.equals(did)) {
                return;
            }
            switch (action) {
                case "Update_Finish":
                    dismissCommonDialog();
                    // Only status "0" counts as a finished upgrade. In that case the red dot goes
                    // away and the row shows the version of the firmware that was offered. Any
                    // other status just closes the dialog.
                    if ("0".equals(status)) {
                        mHasUpgrade = false;
                        avUpgrade.showCCTVRedDot(false);
                        avUpgrade.setValue(mUpdateFirmware.Version);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected String[] getActions() {
        // The action list combines those of DevSubManager and ReConnectManager with the
        // network-info and device-capability results, so the managers started on this screen get
        // their replies.
        String[] cmds1 = CommonUtils.copyArr(DevSubManager.ACTIONS, ReConnectManager.ACTIONS);
        String[] cmds2 = new String[]{
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_DEVICECAP",
        };
        return CommonUtils.copyArr(cmds1, cmds2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_setting;
    }

    @Override
    public void setUpView() {
        tvDeviceName = findViewById(R.id.cctv_setting_device_name);
        editDevicePwd = findViewById(R.id.cctv_setting_pwd_edit);
        tvDeviceDid = findViewById(R.id.cctv_setting_device_did);
        ivDeviceStatus = findViewById(R.id.cctv_setting_device_status_icon);
        tvDeviceStatus = findViewById(R.id.cctv_setting_device_status);
        llOnline = findViewById(R.id.layout_cctv_setting);
        llPassword = findViewById(R.id.ll_password);
        llOffline = findViewById(R.id.layout_cctv_setting_offline);
        llOfflineDelete = findViewById(R.id.cctv_offline_delete_layout);
        avUpgrade = findViewById(R.id.cctv_setting_device_upgrade);
        adContainer = findViewById(R.id.ad_container);

        CheckBox cbShowPassword = findViewById(R.id.cb_show_password);
        TextView etPlaceHolder = findViewById(R.id.cctv_setting_pwd_placeholder);
        // Switches between plain and masked text. The cursor is then moved to the end of the
        // current text so it stays after the last character.
        cbShowPassword.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                editDevicePwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                editDevicePwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            if (editDevicePwd.getText() != null) {
                editDevicePwd.setSelection(editDevicePwd.getText().length());
            }
        });
        // A placeholder text view stands in for the edit field while it is not being edited.
        // Tapping it swaps the two views and focuses the field.
        etPlaceHolder.setOnClickListener(v -> {
            etPlaceHolder.setVisibility(View.GONE);
            editDevicePwd.setVisibility(View.VISIBLE);
            editDevicePwd.requestFocus();
        });
        // Losing focus hides the field and brings the placeholder back. The show-password checkbox
        // is enabled only while the field has focus.
        editDevicePwd.setOnFocusChangeListener((v, hasFocus) -> {
            editDevicePwd.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            etPlaceHolder.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            cbShowPassword.setEnabled(hasFocus);
        });

        initTitle();
    }

    @Override
    public void setUpListeners() {
        this.session = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        Intent intent = getIntent();
        mDid = intent.getStringExtra("did");
        position = intent.getIntExtra("position", -1);
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        // Without a device record nothing below runs. No receiver is registered, no status check
        // starts and no upgrade controller is built.
        if (mDeviceInfo == null) {
            return;
        }
        regFilter();
        initDeviceInfo();
        initUpgradeInfo();

        // Runs after initUpgradeInfo, so a non-null "list" extra marks an upgrade as available
        // right away. A later controller callback can still overwrite these values.
        UPDATE_FIRMWARE mFirmwareInfoCloud = (UPDATE_FIRMWARE) getIntent().getSerializableExtra("list");
        this.mUpdateFirmware = mFirmwareInfoCloud;
        if (mUpdateFirmware != null) {
            mUpgradeController.mUpdateFirmware = mUpdateFirmware;
            isUpgradeInit = true;
            mHasUpgrade = true;
            avUpgrade.showCCTVRedDot(true);
        }
        mSettingOnline = new CCTVSettingOnline(mRootView);
        mSettingOnline.init();

        mSettingOffline = new CCTVSettingOffline(mRootView);
        mSettingOffline.init();

        // The upgrade row is shown only when cloud_upgrade equals "true", ignoring case. Any other
        // value, including null, leaves the row with the visibility it already has.
        if ("true".equalsIgnoreCase(mDeviceInfo.cloud_upgrade)) {
            avUpgrade.setVisibility(View.VISIBLE);
        }
        HistoryOpenAiManager.getInstance().refreshHistoryOpenAi(mContext, mDid, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CLOUD_BUY) {
            HistoryOpenAiManager.getInstance().refreshHistoryOpenAi(mContext, mDid, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.onSettingPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That happens when setUpListeners returned early, so the exception is caught
        // here.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // do nothing
            }
        }
        if (adManager != null) {
            adManager.onDestroy();
        }
    }

    @Override
    protected void clickRight() {
        // The right title button shows the save icon set in initTitle. Pressing it submits the
        // current password.
        changePassword();
    }

    private void changePassword() {
        // Sends the user "admin", the edited password and the unchanged nickname. On success,
        // FList and the local record both take the new password, and the connection check runs
        // again so the status line reflects it.
        DeviceHttp.modifyDevice(mContext, mDid, "admin", mDevicePwd, mDeviceInfo.nickName, null, new EasyLoadingCallback(mCommonDialog) {
            @Override
            public void onSuccess(String msg) {
                FList.getInstance().setDevicePwd(mDid, mDevicePwd);
                mDeviceInfo.password = mDevicePwd;
                // English locales get a literal message, and other locales get the localized
                // success string.
                if (LanguageTypeUtils.isEnglish(mContext)) {
                    showToast("Updated successfully");
                } else {
                    showToast(R.string.ptz_set_success);
                }
                checkDeviceStatus();
            }
        });
    }

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        setRightImage(R.drawable.ic_cctv_setting_save);
        // Removes the base class status-bar view and lets ImmersionBar paint the status bar white
        // with dark icons, so it matches the white title.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.set),
                getResources().getColor(R.color.color_passenger_flow_tv), 18);
        showRight(true);
    }

    private void initDeviceInfo() {
        mDevicePwd = mDeviceInfo.password;
        int status = mDeviceInfo.getStatus();
        // Status 5 or 7 goes straight to the offline view. Otherwise a check runs only when the
        // local or server status is 1. For example, local status 0 with server status 1 checks,
        // but status 5 with server status 1 does not.
        if (status != 5 && status != 7
                && (status == 1 || mDeviceInfo.getServerStatus() == 1)) {
            checkDeviceStatus();
        } else {
            connectFailed();
        }
        // mDeviceInfo is already known to be non-null here, so setOfflineDid always runs.
        if (mDeviceInfo != null) {
            setOfflineDid(mDid);
        }

        tvDeviceName.setText(mDeviceInfo.nickName);
        tvDeviceDid.setText(mDeviceInfo.did);
        // Asks the device for its info. The reply fills the upgrade row with the firmware version.
        getInfo(mDid);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mDevicePwd = s.toString().trim();
            }
        };
        editDevicePwd.addTextChangedListener(textWatcher);

        findViewById(R.id.btn_cctv_setting_modify_device_name).setOnClickListener(v -> showModifyNicknameDialog());
        findViewById(R.id.btn_cctv_device_did_qrcode).setOnClickListener(v -> clickDidQrcode());
        // The row shows "connecting" first, and the check starts 200 ms later.
        findViewById(R.id.btn_cctv_setting_device_status_refresh).setOnClickListener(v -> {
            tvDeviceStatus.setText(getText(R.string.tips_wifi_connecting));
            tvDeviceStatus.postDelayed(() -> checkDeviceStatus(), 200);
        });
    }

    private void checkDeviceStatus() {
        // The loading dialog is closed in each of the four callbacks. Success shows the online
        // view. Failure and timeout show the offline view with a toast, and a rebind tip shows the
        // offline view without a toast.
        showCommonDialog();
        ReConnectManager.getInstance()
                .init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
                    @Override
                    public void onReConnectSuccess() {
                        super.onReConnectSuccess();
                        dismissCommonDialog();
                        connectSuccess();
                    }

                    @Override
                    public void onReConnectFailed() {
                        super.onReConnectFailed();
                        dismissCommonDialog();
                        connectFailed();
                        showToast(R.string.device_connect_failed);
                    }

                    @Override
                    public void onTimeOut() {
                        super.onTimeOut();
                        dismissCommonDialog();
                        connectFailed();
                        showToast(R.string.device_connect_failed);
                    }

                    @Override
                    public void onReBindTip() {
                        super.onReBindTip();
                        dismissCommonDialog();
                        connectFailed();
                    }
                })
                .checkFirst(mDid);
    }

    private void connectSuccess() {
        // Shows the online panel and hides both offline panels.
        updateDeviceStatus(true);
        UIUtils.setVisibility(llOnline, true);
        UIUtils.setVisibility(llOffline, false);
        UIUtils.setVisibility(llOfflineDelete, false);
        if (isFirst) {
            isFirst = false;
            if (adManager == null) {
                adManager = new NewAdManager(mContext, null, adContainer);
            }
            // The settings event is posted 2 s after the first status result. The settings ad is
            // prepared only when NewAdManager.canSettingAdShow allows it, and it is loaded another
            // 2 s after setup.
            mRootView.postDelayed(() -> adManager.qtSettingEventDelay(), 2000);
            if (NewAdManager.canSettingAdShow(mContext)) {
                ensureSettingAdReady(new Runnable() {
                    @Override
                    public void run() {
                        mRootView.postDelayed(() -> adManager.loadSettingAd(), 2000);
                    }
                });
            }
        }
    }


    private void connectFailed() {
        // Mirror of connectSuccess: the panels are reversed, and the one-time ad block is the
        // same.
        updateDeviceStatus(false);
        UIUtils.setVisibility(llOnline, false);
        UIUtils.setVisibility(llOffline, true);
        UIUtils.setVisibility(llOfflineDelete, true);
        if (isFirst) {
            isFirst = false;
            if (adManager == null) {
                adManager = new NewAdManager(mContext, null, adContainer);
            }
            mRootView.postDelayed(() -> adManager.qtSettingEventDelay(), 2000);
            if (NewAdManager.canSettingAdShow(mContext)) {
                ensureSettingAdReady(new Runnable() {
                    @Override
                    public void run() {
                        mRootView.postDelayed(() -> adManager.loadSettingAd(), 2000);
                    }
                });
            }
        }
    }

    /**
     * Does nothing, not even the callback, when the layout has no ad container. initSettingAd runs
     * at most once per screen because of isSettingAdInit.
     */
    private void ensureSettingAdReady(Runnable afterReady) {
        if (adContainer != null) {
            if (adManager == null) {
                adManager = new NewAdManager(mContext, null, adContainer);
            }
            if (!isSettingAdInit) {
                adManager.initSettingAd();
                isSettingAdInit = true;
            }
            if (afterReady != null) {
                afterReady.run();
            }
        }
    }

    private void updateDeviceStatus(boolean deviceOnline) {
        ivDeviceStatus.setVisibility(View.VISIBLE);
        tvDeviceStatus.setVisibility(View.VISIBLE);
        ivDeviceStatus.setSelected(deviceOnline);
        // The password row is hidden by default. It appears only when the device is offline with
        // status 5, so the user can correct the password.
        llPassword.setVisibility(View.GONE);
        if (deviceOnline) {
            tvDeviceStatus.setText(R.string.connstus_connected);
        } else {
            int status = mDeviceInfo.getStatus();
            if (status == 5) llPassword.setVisibility(View.VISIBLE);
            tvDeviceStatus.setText(statusUtil(status));
        }
    }

    /**
     * Maps a status code to display text. Codes 0, 1, 7 and 8 have fixed texts, and any other code
     * reads as offline. Code 5 reads as connected with a wrong password, except for a shared
     * device whose attr3 is empty, "null" or negative, or when "cloud_local" is not "cloud", which
     * read as offline.
     */
    private String statusUtil(int state) {
        String cloudLocal = session.getString("cloud_local", "");
        String text = getText(R.string.device_offline).toString();
        switch (state) {
            case 0:
                return getText(R.string.tips_wifi_connecting).toString();
            case 1:
                return getText(R.string.connstus_connected).toString();
            case 5:
                // The checks run left to right, so empty or "null" attr3 values never reach
                // parseInt. For example, a shared device with attr3 "2" and cloud_local "cloud"
                // shows "connected(wrong password)".
                if (mDeviceInfo.isDeviceShared && (TextUtils.isEmpty(mDeviceInfo.getAttr3()) || "null".equals(mDeviceInfo.getAttr3()) || Integer.parseInt(mDeviceInfo.getAttr3()) < 0 || !"cloud".equals(cloudLocal))) {
                    return text;
                } else {
                    return getString(R.string.connstus_connected) + "(" + getText(R.string.tips_wifi_wrongpassword).toString() + ")";
                }
            case 7:
                return getString(R.string.connstus_connected) + "(" + getText(R.string.connstus_connection_too_many).toString() + ")";
            case 8:
                return getText(R.string.device_status_abnormal).toString();
            default:
                return text;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the record so changes made on other screens show up. setText fires the text
        // watcher once it is attached, which keeps mDevicePwd in step with the field.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        if (mDeviceInfo != null && !CommonUtils.isEmpty(mDeviceInfo.password)) {
            editDevicePwd.setText(mDeviceInfo.password);
        }
    }

    private TextWatcher textWatcher;

    private void showModifyNicknameDialog() {
        // Touching outside the dialog does not close it, but Back and Cancel do.
        CustomDialogFullScreen modifyDeviceNameDialog = new CustomDialogFullScreen(mContext,
                R.style.CommonDialogStyle,
                R.layout.dialog_edit_dev_name);
        modifyDeviceNameDialog.setCanceledOnTouchOutside(false);
        modifyDeviceNameDialog.setCancelable(true);
        modifyDeviceNameDialog.show();
        modifyDeviceNameDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> modifyDeviceNameDialog.dismiss());

        EditText editNickname = modifyDeviceNameDialog.findViewById(R.id.edtNickName);
        editNickname.setText(mDeviceInfo.nickName);
        modifyDeviceNameDialog.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            String nickName = editNickname.getText().toString().trim();
            // An empty name or a name longer than 30 characters gets a toast and keeps the dialog
            // open. A valid name is passed through UserUtil.filterAlias before it is sent.
            if (nickName.length() == 0) {
                showToast(R.string.tips_camera_name);
                return;
            } else if (nickName.length() > 30) {
                showToast(R.string.link_add_device_step3_dev_name_toolong);
                return;
            }
            String alias = UserUtil.filterAlias(nickName);
            // Sends mDevicePwd with the new name, so an unsaved password edit goes out in the same
            // request.
            modifyNickname(mDid, mDevicePwd, alias, modifyDeviceNameDialog);
        });
    }

    private void modifyNickname(String did, String pwd, final String nickname, CustomDialogFullScreen dialog) {
        // On success the dialog is closed, and the new name goes to the title view, FList and the
        // local record.
        DeviceHttp.modifyDevice(mContext, did, "admin", pwd, nickname, null, new EasyLoadingCallback(mCommonDialog) {
            @Override
            public void onSuccess(String msg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                tvDeviceName.setText(nickname);
                FList.getInstance().setNickname(did, nickname);
                mDeviceInfo.nickName = nickname;
                if (LanguageTypeUtils.isEnglish(mContext)) {
                    showToast("Updated successfully");
                } else {
                    showToast(R.string.ptz_set_success);
                }
                // 已订阅设备推送时, 需要重新订阅
                String str = SharedPreferenceUtil.getString(mContext, did + "_sub");
                if (!TextUtils.isEmpty(str)) {
                    String lang = LanguageTypeUtils.getSubLanguage(mContext);
                    new DevSubManager(mContext, mCmdManager, lang, null).startSub(did, true);
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                return true;
            }
        });
    }

    private void clickDidQrcode() {
        // Opens the QR screen with this device's id and iccid.
        Intent intent = new Intent(this, CCTVDidQRActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("iccid", mDeviceInfo.iccid);
        startActivity(intent);
    }

    private void initUpgradeInfo() {
        // The controller gets this screen, the device record and the command manager and handler.
        // Its callback keeps the red dot and the upgrade fields in step, and initFirmwareUpdate
        // starts the check.
        mUpgradeController = new CCTVUpgradeController(this, mDid, mDeviceInfo, mCmdManager, mCmdHandler);
        mUpgradeController.setCheckUpgradeCallback(new CCTVUpgradeController.CheckUpgradeCallback() {
            @Override
            public void onUpgrade(boolean hasUpgrade, UPDATE_FIRMWARE updateFirmware) {
                avUpgrade.showCCTVRedDot(hasUpgrade);
                isUpgradeInit = true;
                mHasUpgrade = hasUpgrade;
                mUpdateFirmware = updateFirmware;
            }
        });
        mUpgradeController.initFirmwareUpdate();
    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Update_Finish");
        // "Update_Finish" is the only action registered here. The other actions come from
        // getActions.
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, filter);
    }

    private void getInfo(String mDid) {
        // The parameter shadows the field. The callback looks the device up again by the id in the
        // reply, and a non-empty "version" goes into the upgrade row. A timeout does nothing, so
        // the row keeps its current value.
        new CmdConnect(mCmdManager).getInfo(mDid, new CmdDevInfoCallback(mCmdHandler) {
            @Override
            protected boolean onComplete(String did, Intent intent) {
                DeviceInfo mDeviceInfo = FList.getInstance().getDeviceInfoById(did);
                if (mDeviceInfo != null) {
                    String firmwareversion = intent.getStringExtra("version");
                    if (!TextUtils.isEmpty(firmwareversion)) {
                        avUpgrade.setValue(firmwareversion);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
            }
        });
    }
}
