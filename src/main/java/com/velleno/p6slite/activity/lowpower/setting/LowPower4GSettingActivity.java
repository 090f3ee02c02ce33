/*
 * Settings screen for one low-power 4G camera, chosen by the "did" intent extra and looked up in
 * FList. setUpView binds the views, builds a two-column card grid and asks for device
 * capabilities. setUpListeners attaches the click handlers and then calls initData, which runs
 * ReConnectManager's connection check before actionAfterConn queries capabilities and
 * firmware-upgrade state. Each capability reply fans out into separate device commands (power, SIM
 * signal, AI capability, motion, people detection, record schedule, version), and their callbacks
 * fill the header and update cards. Cards are shared state: addCard, updateCard and the adapter
 * click switch all use the same integer card types. Ads are set up lazily in onResume and released
 * in onPause and onDestroy.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.InstallationFakerThreeSettingActivity;
import com.velleno.p6slite.activity.InstallationSettingActivity;
import com.velleno.p6slite.activity.InstallationSettingActivityNew;
import com.velleno.p6slite.activity.aov.setting.AOVInfoActivity;
import com.velleno.p6slite.activity.aov.setting.AOVOperatingModeActivity;
import com.velleno.p6slite.activity.aov.setting.AOVSdCardActivity;
import com.velleno.p6slite.activity.controller.delete.DeleteController;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.lowpower.BatteryManagerActivity;
import com.velleno.p6slite.activity.lowpower.LightingAndNightVisionActivity;
import com.velleno.p6slite.activity.lowpower.RecordingModeActivity;
import com.velleno.p6slite.activity.lowpower.SoundSettingsActivity;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.activity.sleep.DeviceSleepActivity;
import com.velleno.p6slite.adapter.LowPower4GSettingAdapter;
import com.velleno.p6slite.cctv.activity.CCTVUpgradeActivity;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.CmdSdcardRecord;
import com.velleno.p6slite.cmd.info.CmdInfo;
import com.velleno.p6slite.cmd.network.Cmd4GCardInfo;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.system.CmdReboot;
import com.velleno.p6slite.control.AovSettingController;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.CloudUpgradeManager;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.sim.ExternalCardController;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.SimCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.linkwill.activity.LinkDeviceShareActivity;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.Card4GInfo;
import com.velleno.p6slite.model.CardParam;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.XunBaoInfo;
import com.velleno.p6slite.model.YiLianCardInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.CFG_4GCARD;
import com.velleno.p6slite.model.xmlconfig.Card4GModule;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PIR_DETECT;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.utils.ad.NewAdManager;
import com.velleno.p6slite.view.component.ArrowView;

import java.text.MessageFormat;

/**
 * Extends LowPowerBaseActivity and relies on its mContext, mCmdManager, mCmdHandler, mDid and
 * dialog helpers. Its own fields hold the device record, the latest capability and
 * people-detection replies, and the ad and upgrade managers.
 */
public class LowPower4GSettingActivity extends LowPowerBaseActivity {

    protected TextView tvName;
    protected TextView tvChargeStatus;
    protected TextView tvStatus;
    protected TextView tvCharge;
    protected TextView tvSignal;
    protected RecyclerView recyclerView;
    protected ArrowView arrowBatteryManager;
    protected ArrowView arrowInstall;
    protected ArrowView arrowLight;
    protected ArrowView arrowSound;
    protected ArrowView arrow4G;
    protected ArrowView arrowSdcard;
    protected ArrowView arrowSleep;
    protected ArrowView arrowShare;
    protected ArrowView arrowUpdate;
    protected ArrowView arrowReboot;
    protected ArrowView arrowObs;
    protected ArrowView arrowObsMsg;

    protected TextView tvDelete;

    protected ImageView ivSignal;

    protected ConstraintLayout layoutInfo;


    /**
     * Device id read from the intent in setUpView; every device command, FList lookup and
     * child-screen intent here is keyed by it.
     */
    protected String did;
    /**
     * Written only by deviceCapCallback. The reply handled in getDeviceCap is passed along as a
     * parameter and does not update this field.
     */
    protected DEV_CAP devCap;
    protected DeviceInfo deviceInfo;
    /**
     * Latest parsed people-detection config from showPeople. It stays null until that reply
     * arrives, so gotoPeopleTrack shows the enable-detection toast when tapped earlier.
     */
    protected PEOPLE people;
    /**
     * Holds the feature cards. Items are identified by CardParam.type, which the click switch,
     * addCard and updateCard all depend on.
     */
    protected LowPower4GSettingAdapter adapter;
    private RelativeLayout adContainer;
    private NewAdManager adManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_low_power_4g_setting;
    }

    /**
     * Becomes true only after a successful reconnect. From then on every onResume re-runs
     * actionAfterConn, so capabilities and upgrade state are queried again when the user returns
     * from a child screen.
     */
    private boolean enableOnResume = false;
    protected CloudUpgradeManager cloudUpgradeManager;
    /**
     * Set when the upgrade-check callback first fires. upgrade() ignores taps until then, because
     * cloudUpgradeManager has no result to pass on before that point.
     */
    protected boolean isUpgradeInit = false;
    /**
     * Makes sure initSettingAd runs at most once per activity instance, however many times
     * onResume calls ensureSettingAdReady.
     */
    private boolean isSettingAdInit = false;
    private AovSettingController aovSettingController;

    @Override
    public void setUpView() {
        isUnRegOnPause = false;
        setWhiteTitle(getString(R.string.device_setting));
        did = getIntent().getStringExtra("did");
        deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // If the id is unknown to FList, the screen closes and returns before any view is bound or
        // any command is sent.
        if (null == deviceInfo) {
            finish();
            return;
        }
        tvName = findViewById(R.id.tv_name);
        tvStatus = findViewById(R.id.tv_status);
        tvCharge = findViewById(R.id.tv_charge);
        tvChargeStatus = findViewById(R.id.tv_charge_status);
        tvSignal = findViewById(R.id.tv_signal);
        recyclerView = findViewById(R.id.recyclerView);
        arrowBatteryManager = findViewById(R.id.arrow_battery_manager);
        arrowInstall = findViewById(R.id.arrow_install);
        arrowLight = findViewById(R.id.arrow_light);
        arrowSound = findViewById(R.id.arrow_sound);
        arrow4G = findViewById(R.id.arrow_4g);
        arrowSdcard = findViewById(R.id.arrow_sdcard);
        arrowSleep = findViewById(R.id.arrow_sleep);
        arrowShare = findViewById(R.id.arrow_share);
        ivSignal = findViewById(R.id.img2);
        // The share entry is visible only for devices flagged as shared.
        if (!deviceInfo.isDeviceShared) {
            arrowShare.setVisibility(View.GONE);
        }
        arrowUpdate = findViewById(R.id.arrow_upgrade);
        arrowReboot = findViewById(R.id.arrow_reboot);
        tvDelete = findViewById(R.id.tv_delete);
        layoutInfo = findViewById(R.id.layout_info);
        adContainer = findViewById(R.id.ad_container);
        arrowObs = findViewById(R.id.arrow_obs);
        arrowObsMsg = findViewById(R.id.arrow_obs_msg);
        // The cloud and message entries stay hidden by default and are revealed only when the
        // DeviceUtils checks pass. The message entry also requires the device not to match
        // isZTEDevice.
        if (DeviceUtils.isShowCloudBuyPort(deviceInfo)) {
            arrowObs.setVisibility(View.VISIBLE);
        }
        if (DeviceUtils.isObsMessageDev(deviceInfo) && !DeviceUtils.isZTEDevice(deviceInfo)) {
            arrowObsMsg.setVisibility(View.VISIBLE);
        }
        aovSettingController = new AovSettingController(this, did, deviceInfo);
        // Initial status checks pass false. The same controller methods are called with true when
        // arrowObs or arrowObsMsg is tapped.
        aovSettingController.checkMsgStatus(false);
        aovSettingController.checkCloudStatus(false);
        // Two columns with vertical scrolling turned off, so the grid never scrolls inside the
        // RecyclerView itself.
        RecyclerView.LayoutManager manager = new GridLayoutManager(mContext, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(manager);
        adapter = new LowPower4GSettingAdapter(this);
        // Dispatches on CardParam.type: 1 motion, 2 AI, 3 people track, 4 alarm, 5 record mode, 7
        // detection management, 8 AOV operating mode, 9 share. Any other type, such as 6, does
        // nothing. Types 7 and 8 use the card's own did, which addCard copies from the did field.
        adapter.setOnItemClickListener(value -> {
            if (value == null) return;
            switch (value.type) {
                case 1:
                    startNextActivity(did, LowPowerMotionActivity.class);
                    break;
                case 2:
                    startNextActivity(did, LowPowerAiSettingActivity.class);
                    break;
                case 3:
                    gotoPeopleTrack();
                    break;
                case 4:
                    gotoAlarmManage();
                    break;
                case 5:
                    toRecordModePage(did);
                    break;
                case 7:
                    startNextActivity(value.did, LowPowerDetectManageActivity.class);
                    break;
                case 8:
                    startNextActivity(value.did, AOVOperatingModeActivity.class);
                    break;
                case 9:
                    toShare();
                    break;
            }
        });
        recyclerView.setAdapter(adapter);
        // A server status of exactly 1 shows "connected"; any other value shows "disconnected".
        tvStatus.setText(deviceInfo.getServerStatus() == 1 ? mContext.getString(R.string.connstus_connected) : mContext.getString(R.string.connstus_disconnect));

        // Early capability fetch through deviceCapCallback. It runs before the reconnect check and
        // is separate from getDeviceCap, which runs after it.
        getDevCap();

    }

    /**
     * Stores the capability in the field and copies cloud_upgrade to the device record. It shows
     * the upgrade entry when the flag equals "true", ignoring case, but never hides it.
     */
    private DeviceCapCallback deviceCapCallback = new DeviceCapCallback() {
        @Override
        public void onSuccess(DEV_CAP devCap) {
            LowPower4GSettingActivity.this.devCap = devCap;
            deviceInfo.cloud_upgrade = devCap.cloud_upgrade;
            if ("true".equalsIgnoreCase(deviceInfo.cloud_upgrade)) {
                arrowUpdate.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * IPC devices use the overload without a channel argument; all other devices pass channel 1.
     */
    private void getDevCap() {
        if (DeviceUtils.isIPC(deviceInfo)) {
            DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(did, mCmdManager, mCmdHandler, deviceCapCallback);
        } else {
            DeviceCapManager.INSTANCE.getDeviceCapAndUpdate(did, 1, mCmdManager, mCmdHandler, deviceCapCallback);
        }
    }

    protected void gotoAlarmManage() {
        startNextActivity(did, LowPowerAlarmManageActivity.class);
    }

    /**
     * Opens people tracking only when a people config has been parsed and its Enable flag is true;
     * otherwise it shows a toast asking the user to turn on human detection.
     */
    protected void gotoPeopleTrack() {
        if (people != null && people.Enable) {
            startNextActivity(did, LowPowerPeopleTrackActivity.class);
        } else {
            showToast(R.string.tip_open_human_detect);
        }
    }

    protected void gotoLightManage() {
        startNextActivity(did, LightingAndNightVisionActivity.class);
    }

    /**
     * Started for a result so that onActivityResult can update card 5 from the returned extra
     * without querying the device again.
     */
    private void toRecordModePage(String did) {
        Intent intent = new Intent(mContext, RecordingModeActivity.class);
        intent.putExtra("did", did);
        startActivityForResult(intent, REQUEST_CODE_RECODE_MODE);
    }

    private static final int REQUEST_CODE_RECODE_MODE = 0x65;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying data for this request code is handled. A "recordMode" of
        // "SequenceRecord" gives the mixed-record label; any other value gives the event-record
        // label.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == REQUEST_CODE_RECODE_MODE) {
            String recoderMode = data.getStringExtra("recordMode");
            updateCard(5, CommonUtils.isEquals(recoderMode, "SequenceRecord") ? mContext.getString(R.string.record_mode_mix) : mContext.getString(R.string.record_mode_event));
        }
    }

    /**
     * Message code for the delete flow's 15-second timeout, posted when the delete callback
     * reports code 0.
     */
    private static final int TIME_OUT = 0;
    /**
     * Runs on the main looper so it can touch views. On TIME_OUT it shows the timeout toast and
     * dismisses the loading dialog. Delete codes 2 to 5 clear it before it fires.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(LowPower4GSettingActivity.this, getString(R.string.request_timeout));
                    dismissCommonDialog();
                    break;
            }
        }
    };

    /**
     * Shows the loading dialog before the connection check; each ReConnCallback branch dismisses
     * it.
     */
    private void initData() {
        if (tvName != null && deviceInfo != null) {
            tvName.setText(deviceInfo.getNickName());
        }
        showCommonDialog();
        checkDev(did);
    }

    /**
     * A separate CmdManager registered for ReConnectManager.ACTIONS only, apart from the base
     * mCmdManager. It is unregistered on failure, timeout, rebind and in onDestroy, and after a
     * successful reconnect it stays registered until onDestroy.
     */
    private CmdManager cmdManagerForRecoo;

    private void checkDev(String did) {
        cmdManagerForRecoo = new CmdManager();
        cmdManagerForRecoo.regReceiver(this, ReConnectManager.ACTIONS);

        // On success, later resumes are enabled and the queries run. On failure or timeout, a
        // toast is shown and actionAfterConn still runs, so the queries are tried anyway. A rebind
        // tip closes the screen without any query.
        ReConnectManager.getInstance().init(this, cmdManagerForRecoo, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                dismissCommonDialog();
                enableOnResume = true;
                actionAfterConn();
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                dismissCommonDialog();
                showToast(R.string.device_connect_failed);
                cmdManagerForRecoo.unRegReceiver();
                actionAfterConn();
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.device_connect_failed);
                cmdManagerForRecoo.unRegReceiver();
                actionAfterConn();
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
                dismissCommonDialog();
                cmdManagerForRecoo.unRegReceiver();
                finish();
            }
        }).checkFirst(did);
    }

    /**
     * The dialog is shown again and closed by getDeviceCap's reply. The upgrade manager is created
     * once for channel 1. Later calls clear the red dot first and then re-run initFirmwareUpdate,
     * whose callback sets the dot again.
     */
    private void actionAfterConn() {
        showCommonDialog();
        getDeviceCap();
        if (cloudUpgradeManager == null) {
            cloudUpgradeManager = new CloudUpgradeManager(mContext, did, 1, mCmdManager, mCmdHandler);
            // Each upgrade-check result updates the device record and the red dot, and unlocks
            // upgrade().
            cloudUpgradeManager.setCheckUpgradeCallback((isCloudUpgrade, version) -> {
                deviceInfo.isCloudUpgrade = isCloudUpgrade;
                arrowUpdate.showRedDot(isCloudUpgrade);
                isUpgradeInit = true;
            });
            cloudUpgradeManager.initFirmwareUpdate();
        } else {
            arrowUpdate.showRedDot(false);
            cloudUpgradeManager.initFirmwareUpdate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tvName != null && deviceInfo != null) {
            tvName.setText(deviceInfo.getNickName());
        }
        if (enableOnResume) {
            actionAfterConn();
        }
        // The ad manager is created on the first resume if ensureSettingAdReady has not done so.
        // The delayed setting event is sent on every resume, and the ad is loaded only when
        // canSettingAdShow allows it.
        if (adManager == null) {
            adManager = new NewAdManager(mContext, null, adContainer);
        }
        adManager.qtSettingEventDelay();
        if (NewAdManager.canSettingAdShow(mContext)) {
            ensureSettingAdReady(new Runnable() {
                @Override
                public void run() {
                    adManager.loadSettingAd();
                }
            });
        }
    }

    /**
     * Returns without running afterReady when the layout has no ad container. Otherwise it creates
     * the manager if needed, initialises the setting ad once, then runs afterReady.
     */
    private void ensureSettingAdReady(final Runnable afterReady) {
        if (adContainer == null) {
            return;
        }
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

    @Override
    protected void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.onSettingPause();
        }
    }

    @Override
    public void setUpListeners() {
        // AOV devices open the AOV info page; all other devices open the low-power info page.
        layoutInfo.setOnClickListener(v -> {
            if (DeviceUtils.isAOV(deviceInfo)) {
                startNextActivity(did, AOVInfoActivity.class);
            } else {
                startNextActivity(did, LowPowerInfoActivity.class);
            }
        });
        arrowSdcard.setOnClickListener(v -> {
            startNextActivity(did, AOVSdCardActivity.class);
        });
        arrowSleep.setOnClickListener(v -> {
            startNextActivity(did, DeviceSleepActivity.class);
        });
        arrowUpdate.setOnClickListener(v -> {
            upgrade();
        });
        arrowReboot.setOnClickListener(v -> {
            clickReboot();
        });
        // Picks the installation page by channel count. For example, 3 or 4 channels open the new
        // page, 2 channels on a triocular device open the three-lens page, and 1 channel, or 2
        // channels without triocular, open the default page.
        arrowInstall.setOnClickListener(v -> {
            if (deviceInfo != null && (deviceInfo.channelSize == 4 || deviceInfo.channelSize == 3)) {
                startNextActivity(did, InstallationSettingActivityNew.class);
            } else if (deviceInfo != null && deviceInfo.channelSize == 2 && deviceInfo.isTriocular()) {
                startNextActivity(did, InstallationFakerThreeSettingActivity.class);
            } else {
                startNextActivity(did, InstallationSettingActivity.class);
            }
        });
        arrowBatteryManager.setOnClickListener(v -> {
            startNextActivity(did, BatteryManagerActivity.class);
        });
        arrowLight.setOnClickListener(v -> {
            gotoLightManage();
        });
        arrowSound.setOnClickListener(v -> {
            startNextActivity(did, SoundSettingsActivity.class);
        });

        // SimManager resolves the card from did and iccid and calls back on one route, and each
        // route opens its own web page with did and iccid. Only the first route ignores fast
        // double taps and blocks devices that still need activation.
        arrow4G.setOnClickListener(view -> SimManager.getInstance().getCardInfo(deviceInfo.did, deviceInfo.iccid, new SimCallback() {
            @Override
            public void onJinRui(boolean isHaveSurplusFlow) {
                if (DoubleClickAble.isFastDoubleClick()) {
                    return;
                }
                if (deviceInfo.isNeedActive()) {
                    showToast(R.string.migration_dev_limit_title);
                    return;
                }
                SimRoute.toJinRuiWeb(mContext, did, deviceInfo.iccid);
            }

            @Override
            public void onExternal() {
                // If the not-supported toast was shown, the generic external-card toast is
                // skipped.
                if (ExternalCardController.showSimNotSupportToast(mContext, deviceInfo)) {
                    return;
                }
                SimRoute.showExternalToast(mContext);

            }

            @Override
            public void onBeiWei(BeiWeiInfo beiWeiInfo) {
                SimRoute.toBeiWeiWeb(mContext, did, deviceInfo.iccid);
            }

            @Override
            public void onCommonSim(CommonSimInfo simInfo) {
                SimRoute.toCommonWeb(mContext, did, deviceInfo.iccid);
            }

            @Override
            public void onXunBao(XunBaoInfo xunBaoInfo) {
                SimRoute.toXunBaoWeb(mContext, did, deviceInfo.iccid);
            }

            @Override
            public void onYiLian(YiLianCardInfo yiLianInfo) {
                SimRoute.toYiLianWeb(mContext, did, deviceInfo.iccid);
            }
        }));
        arrowShare.setOnClickListener(v -> {
            toShare();
        });
        // DeleteController reports progress codes. Code 0 shows the dialog and arms the 15000 ms
        // timeout, code 1 only shows the dialog, and codes 2 to 5 dismiss it and remove every
        // pending handler message, including that timeout. Any other code is ignored.
        tvDelete.setOnClickListener(v -> {
            DeleteController deleteController = new DeleteController(this, did, mCmdManager, mCmdHandler);
            deleteController.setCallback(((code, tip) -> {
                switch (code) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        dismissCommonDialog();
                        handler.removeCallbacksAndMessages(null);
                        break;
                    case 1:
                        showCommonDialog();
                        break;
                    case 0:
                        showCommonDialog();
                        handler.sendEmptyMessageDelayed(TIME_OUT, 15000);
                        break;
                }
            }));
            deleteController.unbind();
        });
        arrowObs.setOnClickListener(v -> {
            aovSettingController.checkCloudStatus(true);
        });
        arrowObsMsg.setOnClickListener(v -> {
            aovSettingController.checkMsgStatus(true);
        });
        // Called last, so every listener is attached before the connection check and its follow-up
        // queries begin.
        initData();
    }

    /**
     * Ignores fast repeat taps and any tap made before the first upgrade-check result. It passes
     * the manager's current checkUpgrade answer and mUpdateFirmware to the upgrade screen, keyed
     * by mDid.
     */
    protected void upgrade() {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        if (!this.isUpgradeInit) {
            return;
        }

        Intent intent = new Intent(mContext, CCTVUpgradeActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("mHasUpgrade", cloudUpgradeManager.checkUpgrade());
        intent.putExtra("mUpdateFirmware", cloudUpgradeManager.mUpdateFirmware);
        mContext.startActivity(intent);
    }

    /**
     * Devices that need activation get a toast instead. Link-type ids open the link share screen
     * and others open the device config screen. The tag is "tag_share_host" when attr3 equals "0"
     * and "tag_share" for any other value, and the FList position of the device is passed along
     * too.
     */
    private void toShare() {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        if (deviceInfo.isNeedActive()) {
            ToastUtil.showToast(mContext, getString(R.string.migration_dev_limit_title));
            return;
        }
        Intent intent;
        if (LinkDeviceType.isLinkUid(deviceInfo.getDid())) {
            intent = new Intent(mContext, LinkDeviceShareActivity.class);
        } else {
            intent = new Intent(mContext, DeviceConfigActivity.class);
        }
        if ("0".equals(deviceInfo.getAttr3())) {
            intent.putExtra("tag", "tag_share_host");
        } else {
            intent.putExtra("tag", "tag_share");
        }
        intent.putExtra("position", FList.getInstance().getPosition(deviceInfo.getDid()));
        startActivity(intent);
    }

    /**
     * Every child screen opened this way receives only the "did" extra and is started from
     * mContext without expecting a result.
     */
    protected void startNextActivity(String did, Class<?> clazz) {
        Intent intent = new Intent(mContext, clazz);
        intent.putExtra("did", did);
        mContext.startActivity(intent);
    }

    /**
     * Adds the people-track card (type 3) when the device capability reports PeopleTrack or
     * AdvancePeopleTrack, or when the AI capability reports object tracking. If the AI request
     * fails, only the device capability is considered.
     */
    protected void getAicap(DEV_CAP devCap) {
        DeviceCapManager.INSTANCE.getAiCap(did, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap aiCap) {
                if ((devCap != null && (devCap.PeopleTrack || devCap.AdvancePeopleTrack)) || (aiCap != null && aiCap.smartDetect.objectTrack.support)) {
                    Drawable up = getDrawable(R.drawable.rx_icon03);
                    String motion = getString(R.string.dev_people_track);
                    addCard(motion, null, up, 3);
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
                if (devCap != null && (devCap.PeopleTrack || devCap.AdvancePeopleTrack)) {
                    Drawable up = getDrawable(R.drawable.rx_icon03);
                    String motion = getString(R.string.dev_people_track);
                    addCard(motion, null, up, 3);
                }
            }
        });
    }

    /**
     * On reply, the capability is cached in FList and the dialog is dismissed. Power and signal
     * queries go out first, then the base cards are added and the adapter notified, then motion,
     * people, record and version queries follow. The record query is sent only when RecordPlanV2
     * is set, matching the record card in addCard.
     */
    protected void getDeviceCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                FList.getInstance().addCap(did, devCap);
                dismissCommonDialog();
                showPower(devCap);
                show4GSingnalInfo(devCap);
                getAicap(devCap);
                addCard(devCap);
                notifyAfterAdd();
                showMotion();
                showPeople(devCap);
                if (devCap != null && devCap.RecordPlanV2) {
                    showRecord(devCap);
                }
                showVersion();
                // Syncs HomeNoPlayback to the server. An empty local value with a non-empty
                // capability value adds the attribute, and a different non-empty value replaces
                // it. For example, local "" and reply "1" adds it, local "0" and reply "1"
                // replaces it, and an empty reply makes no call.
                if (TextUtils.isEmpty(deviceInfo.HomeNoPlayback) && !TextUtils.isEmpty(devCap.HomeNoPlayback)) {
                    ErpServerApi.addAttr5New(LowPower4GSettingActivity.this, did, "HomeNoPlayback", devCap.HomeNoPlayback);
                } else if (!TextUtils.isEmpty(devCap.HomeNoPlayback) && !devCap.HomeNoPlayback.equals(deviceInfo.HomeNoPlayback)) {
                    ErpServerApi.replaceAttrNew(LowPower4GSettingActivity.this, did, "HomeNoPlayback", devCap.HomeNoPlayback);
                }
                // The local copy always takes the capability value, even an empty one. An empty
                // value means the next reply with a value will be added rather than replaced.
                deviceInfo.HomeNoPlayback = devCap.HomeNoPlayback;
                deviceInfo.cloud_upgrade = devCap.cloud_upgrade;
                if ("true".equalsIgnoreCase(deviceInfo.cloud_upgrade)) {
                    arrowUpdate.setVisibility(View.VISIBLE);
                }
                // The battery manager entry appears only for AOV devices whose capability sets
                // BatteryManage.
                if (devCap.BatteryManage && DeviceUtils.isAOV(deviceInfo)) {
                    arrowBatteryManager.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Adds cards in a fixed order: motion (1), AI with a tips line (2), push alarm (4), record
     * mode (5) only with RecordPlanV2, then detection settings (7). Type 3 comes from getAicap;
     * types 8 and 9 are never added in this class.
     */
    protected void addCard(DEV_CAP devCap) {
        Drawable motion = getDrawable(R.drawable.yund_icon01);
        String motionStr = getString(R.string.motion_detection);
        addCard(motionStr, null, motion, 1);

        Drawable ai = getDrawable(R.drawable.ai_fenx_icon02);
        String aiStr = getString(R.string.ai_analysis);
        addCard(aiStr, mContext.getString(R.string.ai_analysis_tips), ai, 2);

        Drawable pushAlarm = getDrawable(R.drawable.bj_icon04);
        String pushAlarmStr = getString(R.string.push_alarm);
        addCard(pushAlarmStr, null, pushAlarm, 4);

        if (devCap != null && devCap.RecordPlanV2) {
            Drawable videoMode = getDrawable(R.drawable.lx_icon05);
            String videoModeStr = getString(R.string.video_mode);
            addCard(videoModeStr, null, videoMode, 5);
        }
        Drawable detectionSetting = getDrawable(R.drawable.lx_icon06);
        String detectionSettingStr = getString(R.string.detection_setting);
        addCard(detectionSettingStr, null, detectionSetting, 7);
    }

    /**
     * Fills the battery header from the power config. An empty percentage leaves both views
     * untouched.
     */
    protected void showPower(DEV_CAP devCap) {
        new CmdPowerConfig(mCmdManager).getPowerConfig(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent handler) {
                POWER_MANAGEMENT cfgPowerConfig = XmlUtils.parsePowerManagement(responseXml);
                if (cfgPowerConfig != null && !TextUtils.isEmpty(cfgPowerConfig.CurrentPowerPercentage)) {
                    int percent = cfgPowerConfig.getPowerPercentage();
                    tvCharge.setText(String.format(mContext.getString(R.string.device_charge), percent + "%"));
                    // A 100% reading always shows the full status in green, whatever PowerStatus
                    // says. Otherwise PowerStatus "2" shows power_status3 in green, "1" shows the
                    // not-powered label in red, and any other value hides the status label.
                    if (percent == 100) {
                        tvChargeStatus.setText(getString(R.string.power_status4));
                        tvChargeStatus.setTextColor(getResources().getColor(R.color.color_23ce68));
                        tvChargeStatus.setBackgroundResource(R.drawable.bg_corner_23ce86_4dp);
                    } else if ("2".equalsIgnoreCase(cfgPowerConfig.PowerStatus)) {
                        tvChargeStatus.setText(getString(R.string.power_status3));
                        tvChargeStatus.setTextColor(getResources().getColor(R.color.color_23ce68));
                        tvChargeStatus.setBackgroundResource(R.drawable.bg_corner_23ce86_4dp);
                    } else if ("1".equalsIgnoreCase(cfgPowerConfig.PowerStatus)) {
                        tvChargeStatus.setText(getString(R.string.low_power_power_not_power));
                        tvChargeStatus.setTextColor(getResources().getColor(R.color.color_ff757b));
                        tvChargeStatus.setBackgroundResource(R.drawable.bg_corner_ff757b_4dp);
                    } else {
                        tvChargeStatus.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Chooses one of three signal sources. Devices with CardNumber 2 or the signal flag read the
     * SIM list. Devices with config UI version 1 read a 0 to 4 level. All other devices read the
     * card config, and only when the device has an iccid.
     */
    protected void show4GSingnalInfo(DEV_CAP devCap) {
        if (devCap != null) {
            if (devCap.CardNumber == 2 || devCap.signal) {
                new Cmd4GCardInfo(mCmdManager).getSIMInfo(did, new CmdSerialCallback() {
                    @Override
                    protected boolean onResult(String responseXml, Intent handler) {
                        dismissCommonDialog();
                        Card4GModule card4GInfo = EasyGson.fromXml(responseXml, Card4GModule.class);
                        if (card4GInfo != null && card4GInfo.cardInfoList != null) {
                            // show the signal of the card currently in use
                            for (int i = 0; i < card4GInfo.cardInfoList.size(); i++) {
                                Card4GModule.CardInfoBean cardInfoBean = card4GInfo.cardInfoList.get(i);
                                if (cardInfoBean != null && "true".equalsIgnoreCase(cardInfoBean.isInUse)) {
                                    tvSignal.setText(MessageFormat.format("{0}{1}%", mContext.getString(R.string.signal_4g_strength), cardInfoBean.signalStrength));
                                    break;
                                }
                            }
                        }
                        return true;
                    }
                });
            } else {
                if (devCap._4GConfigUIVersion == 1) {
                    new Cmd4GCardInfo(mCmdManager).get4GCardInfo(did, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String responseXml, Intent handler) {
                            Card4GInfo card4GInfo = EasyGson.fromXml(responseXml, Card4GInfo.class);
                            int signalstrength = Integer.parseInt(card4GInfo.signalstrength);
                            String str;
                            // Maps the level in steps of 20, so 0 gives "20%" and 3 gives "80%".
                            // Any level outside 0 to 4 shows "0%".
                            switch (signalstrength) {
                                case 0:
                                    str = "20%";
                                    break;
                                case 1:
                                    str = "40%";
                                    break;
                                case 2:
                                    str = "60%";
                                    break;
                                case 3:
                                    str = "80%";
                                    break;
                                case 4:
                                    str = "100%";
                                    break;
                                default:
                                    str = "0%";
                                    break;
                            }
                            tvSignal.setText(MessageFormat.format("{0}{1}", mContext.getString(R.string.signal_4g_strength), str));
                            return true;
                        }
                    });
                } else {
                    if (!TextUtils.isEmpty(deviceInfo.iccid)) {
                        new Cmd4GCardInfo(mCmdManager).get4GCardCfg(did, new CmdSerialCallback() {
                            @Override
                            protected boolean onResult(String responseXml, Intent handler) {
                                CFG_4GCARD cfg_4GCARD = XmlUtils.parse4GCARDCFG(responseXml);
                                // An empty or negative SignalVal leaves the signal text unchanged;
                                // a value such as 57 is shown as "57%".
                                if (cfg_4GCARD != null && !TextUtils.isEmpty(cfg_4GCARD.SignalVal) && Integer.parseInt(cfg_4GCARD.SignalVal) >= 0) {
                                    int signalVal = Integer.parseInt(cfg_4GCARD.SignalVal);
                                    tvSignal.setText(MessageFormat.format("{0}{1}%", mContext.getString(R.string.signal_4g_strength), signalVal));
                                }
                                return true;
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Reads the PIR config for channel 1 and puts a detection-distance summary on card 1.
     * Sensitivity "high" maps to far, "middle" to mid and "low" to near, and any other value shows
     * the not-open label.
     */
    protected void showMotion() {
        new CmdMotion(mCmdManager).getMotionPir(did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent handler) {
                LogUtils.e("TAG", "responseXml = " + responseXml);
                PIR_DETECT pirDetect = XmlUtils.parsePirDetect(responseXml);
                if (pirDetect != null) {
                    String sens = mContext.getString(R.string.not_open);
                    switch (pirDetect.senstive) {
                        case "high":
                            sens = mContext.getString(R.string.detection_distance) + ": " + mContext.getString(R.string.link_camera_distance_far);
                            break;
                        case "middle":
                            sens = mContext.getString(R.string.detection_distance) + ": " + mContext.getString(R.string.link_camera_distance_mid);
                            break;
                        case "low":
                            sens = mContext.getString(R.string.detection_distance) + ": " + mContext.getString(R.string.link_camera_distance_nearly);
                            break;
                    }
                    updateCard(1, sens);
                }
                return false;
            }
        });
    }

    /**
     * Devices with HumanSensitivity use the V1 people-detect command; others use the older one.
     * Both share one callback, which stores the parsed config and dismisses the dialog on timeout.
     */
    private void showPeople(DEV_CAP devCap) {
        if (devCap == null) return;
        CmdSerialCallback serialCallback = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent handler) {
                people = XmlUtils.parsePeople(responseXml);
                if (people != null) {
                    Drawable up = getDrawable(R.drawable.rx_icon03);
                    String motion = getString(R.string.dev_people_track);
                    // Card 3 reads "opened" only when both Track and Enable are true. Enable
                    // alone, which is enough for gotoPeopleTrack to open the page, still shows
                    // "not open".
                    String status = people.Track && people.Enable ? mContext.getString(R.string.opened) : mContext.getString(R.string.not_open);
                    updateCard(3, status);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        };
        if (devCap.HumanSensitivity) {
            new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(did, 1, serialCallback);
        } else {
            new CmdPeopleDetect(mCmdManager).getPeopleDetectByCmdId(did, 1, serialCallback);
        }
    }

    /**
     * Guards on RecordPlanV2 again, so the query is skipped whenever card 5 was not added. A
     * record type of "SequenceRecord", ignoring case, shows the mixed label; any other type shows
     * the event label.
     */
    private void showRecord(DEV_CAP devCap) {
        if (devCap == null || !devCap.RecordPlanV2) {
            return;
        }
        new CmdSdcardRecord(mCmdManager).getRecordScheduleV2(did, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent handler) {
                dismissCommonDialog();
                RecordScheduleV2 recordScheduleV2 = XmlUtils.parseRecordScheduleV2(responseXml);
                Drawable up = getDrawable(R.drawable.lx_icon05);
                String motion = getString(R.string.video_mode);
                String status = recordScheduleV2.getRecordType().equalsIgnoreCase("SequenceRecord") ? mContext.getString(R.string.record_mode_mix) : mContext.getString(R.string.record_mode_event);
                updateCard(5, status);
                return true;
            }
        });
    }

    /**
     * Shows the firmware's software version as the value text on the upgrade entry.
     */
    protected void showVersion() {
        new CmdInfo(mCmdManager).getDeviceInfoXml(did, new CmdSerialCallback() {

            @Override
            protected boolean onResult(String responseXml, Intent handler) {
                DeviceInfoCGI cfgInfo = EasyGson.fromXml(responseXml, DeviceInfoCGI.class);
                if (cfgInfo != null) {
                    arrowUpdate.setValue(cfgInfo.softWareVersion);
                }
                return true;
            }
        });
    }

    /**
     * Broadcast actions this screen listens for, returned to the base class.
     */
    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
                "com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_GET_WIFI_INFO",
        };
    }

    /**
     * Every card carries this screen's did, which the click switch uses for types 7 and 8.
     */
    protected void addCard(String name, String value, Drawable drawable, int type) {
        CardParam item = new CardParam();
        item.img = drawable;
        item.name = name;
        item.value = value;
        item.type = type;
        item.did = did;
        adapter.addCard(item);
    }

    protected void notifyAfterAdd() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends only the type and the new value, so the adapter has to find the existing card by type.
     * Name and icon are not resent.
     */
    protected void updateCard(int type, String value) {
        CardParam item = new CardParam();
        item.value = value;
        item.type = type;
        adapter.updateCard(item);
    }

    /**
     * Asks for confirmation before rebooting. On confirm, a reboot is sent for mDid. Status "0"
     * shows a toast and, 3000 ms later, closes the activities through
     * ActivityCollector.finishAll2. One other specific code gets its own toast, any other code
     * shows the restart-failed toast, and a timeout shows the reboot-error toast.
     */
    private void clickReboot() {

        CustomDialog customDialog = new CustomDialog(mContext);
        customDialog.setTitle(mContext.getString(R.string.restart_camera_tips));
        customDialog.setShowTitle(true);
        customDialog.setShowContent(false);
        customDialog.setCancelColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                showCommonDialog();
                new CmdReboot(mCmdManager).putDeviceReboot(mDid, new ResponseStatusCallback() {
                    @Override
                    public boolean onSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                        dismissCommonDialog();
                        if ("0".equals(responseStatus.statusCode)) {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.device_battery_level_is_too_low_reboot));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityCollector.finishAll2();
                                }
                            }, 3000);
                        } else if ("-1859583998".equals(responseStatus.statusCode)) {
                            showToast(R.string.device_battery_level_is_too_low_reboot_1);
                        } else {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.restart_failed_device_1));
                        }
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        dismissCommonDialog();
                        ToastUtil.showToast(mContext, mContext.getString(R.string.dev_reboot_error));
                        super.onTimeOut();
                    }
                });
            }
        });
        customDialog.show();

    }

    /**
     * Low-power devices log out of ReConnectManager unless the screen was opened with
     * INTENT_RECONN_LOW_POWER set to true. The reconnect receiver and ad manager are then released
     * if they were ever created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceInfo != null && deviceInfo.isLowPower && !getIntent().getBooleanExtra("INTENT_RECONN_LOW_POWER", false))
            ReConnectManager.getInstance().logout();
        if (cmdManagerForRecoo != null) {
            cmdManagerForRecoo.unRegReceiver();
        }
        if (adManager != null) {
            adManager.onDestroy();
        }
    }
}
