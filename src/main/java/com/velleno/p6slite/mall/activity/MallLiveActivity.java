/*
 * Adds an algorithm-mall layer to the base live-view screen. After capture setup it builds the
 * live controllers, may add a signal entry that opens the algorithm screen, and asks the device
 * for its installed algorithm package. If the package version is below a threshold, or the device
 * replies with status code "3", an upgrade controller is created; its callback shows a firmware
 * dialog that leads to the upgrade screen. A separate cloud query fills currentVersion from the
 * downloadable TUMBLE entry. The canJumpMainByPause flag decides whether pausing finishes every
 * activity, and going offline releases talk, audio, recording and the player until re-login
 * reopens the stream.
 */
package com.velleno.p6slite.mall.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.dialog.FirmwareUpdateInfoDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.interfaces.algo.AlgoAddDeviceCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.LiveActivity;
import com.velleno.p6slite.live.controller.LiveBottomSwitch;
import com.velleno.p6slite.live.controller.LiveCapture;
import com.velleno.p6slite.live.controller.LiveCollapse;
import com.velleno.p6slite.live.controller.LiveMobileDataTips;
import com.velleno.p6slite.live.controller.LiveRecord;
import com.velleno.p6slite.live.controller.ptz.LivePtz;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.controller.AlgorithmUpgradeController;
import com.velleno.p6slite.mall.controller.MallLiveFunc;
import com.velleno.p6slite.mall.controller.MallLiveSignal;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
import com.velleno.p6slite.mall.model.AlgoMallPetIdentifyInfo;
import com.velleno.p6slite.mall.model.AlgoMallPkgInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ObsServerApi;

import java.util.List;

public class MallLiveActivity extends LiveActivity {
    /**
     * Stays null unless the OBS conditions in initControllerAfterCap hold.
     */
    private MallLiveSignal mMallLiveSignal;
    /**
     * Last parsed package reply. It stays null if no reply arrived or the XML did not convert, and
     * startUpgradeActivity then falls back to the TUMBLE type.
     */
    private AlgoMallPkgInfo algoMallPkgInfo;
    /**
     * Set each time the firmware dialog is requested; startUpgradeActivity reads its Version as
     * the latest version.
     */
    private UPDATE_FIRMWARE mUpdateFirmware;
    /**
     * Stays empty until getAiAlgo finds a TUMBLE entry or startUpgradeActivity fills it.
     */
    private String currentVersion = "";

    @Override
    public void setUpView() {
        super.setUpView();

        mMonitorView.setNotPadding();
    }

    @Override
    protected void initControllerAfterCap(View showView) {
        // The signal entry needs all three: OBS mode, a non-empty AI store URL, and an
        // algorithm-capable device.
        if (ObsServerApi.isObs && !TextUtils.isEmpty(ObsServerApi.aiStoreUrl) && DeviceUtils.isAlgorithmDevice(mDeviceInfo)) {
            mMallLiveSignal = new MallLiveSignal(showView, commonTitle);
            mMallLiveSignal.init();
            mMallLiveSignal.setOnItemClickListener(new MallLiveSignal.OnItemClickListener() {
                @Override
                public void onClick() {
                    // Cleared before leaving so the coming onPause does not finish every activity.
                    // onResume sets it back on return, and onActivityResult matches request code
                    // 999.
                    setCanJumpMainByPause(false);
                    Intent intent = new Intent(MallLiveActivity.this, AiAlgorithmActivity.class);
                    intent.putExtra("did", mDid);
                    startActivityForResult(intent, 999);
                }
            });
        }

        mLiveCollapse = new LiveCollapse(showView);
        mLiveCollapse.init();
        new LiveBottomSwitch(showView).init();
        mLivePtz = new LivePtz(showView);
        mLivePtz.init();
        initFunc(showView);
        initAudio(showView);
        mLiveRecord = new LiveRecord(showView);
        mLiveRecord.init();
        initSpeak();
        mLiveCapture = new LiveCapture(showView);
        mLiveCapture.init();
        new LiveMobileDataTips(showView).init();
        // Both algorithm queries start only after every controller is built; their results arrive
        // later through callbacks.
        getAlgoMallPkgInfo();
        getAiAlgo();
    }

    @Override
    protected void initFunc(View showView) {
        // MallLiveFunc takes the place of the base function controller. A quality change refreshes
        // the player's code rate and then saves the chosen quality, and does nothing while no
        // player exists.
        mLiveFunc = new MallLiveFunc(showView);
        mLiveFunc.init();
        mLiveFunc.setVideoQualitySetCallback(i -> {
            if (mLivePlayer != null) {
                mLivePlayer.refreshCodeRate();
                saveQuality(mLivePlayer.getQuality());
            }
        });
    }


    /**
     * Asks the device for its pet identification setting and shows the one-key tease only when the
     * reply converts and is enabled.
     */
    private void getPetIdentification(View showView) {
        CmdAlgoCustom mCmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        mCmdAlgoCustom.getAlgoMallPetIdentify(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String strResult, Intent extra) {
                AlgoMallPetIdentifyInfo algoMallPetIdentifyInfo = ModelConverter.convertXml(strResult, AlgoMallPetIdentifyInfo.class);
                if (algoMallPetIdentifyInfo != null && algoMallPetIdentifyInfo.enable) {
                    mLiveFunc.showOneKeyTease();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS respStats, Intent extra) {
                return super.onResponseStatus(respStats, extra);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the reply from AiAlgorithmActivity. The fall-track toggle follows the returned
        // enable flag, and a missing extra leaves it unchanged.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            AlgoMallFallDetectInfo algoMallFallDetectInfo = (AlgoMallFallDetectInfo) data.getSerializableExtra("algoMallFallDetectInfo");
            if (algoMallFallDetectInfo != null) {
                mLiveFunc.setFallTrack(algoMallFallDetectInfo.enable);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is true after each resume unless the algorithm screen was just launched, so
        // leaving the screen any other way finishes the collected activities.
        if (isCanJumpMainByPause()) {
            ActivityCollector.finishAll2();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCanJumpMainByPause(true);
    }

    /**
     * Reads the device's algorithm package, keeps it in algoMallPkgInfo, and decides whether to
     * start an upgrade check for that package type.
     */
    public void getAlgoMallPkgInfo() {
        CmdAlgoCustom mCmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        mCmdAlgoCustom.getAlgoMallPkgInfo(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String strResult, Intent extra) {
                algoMallPkgInfo = ModelConverter.convertXml(strResult, AlgoMallPkgInfo.class);
                if (algoMallPkgInfo != null && !TextUtils.isEmpty(algoMallPkgInfo.pkgVersion)) {
                    // Only the text before the first '-' is compared. Dots are removed and the
                    // rest is parsed as an integer, so "1.0.0-x" gives 100 < 111 and starts a
                    // check, while "1.1.1-x" gives 111 and does not. A part that is not a number
                    // throws, the exception is swallowed, and no check starts.
                    String[] versions = algoMallPkgInfo.pkgVersion.split("-");
                    if (versions != null && versions.length > 0) {
                        try {
                            int version = Integer.parseInt(versions[0].replace(".", ""));
                            if (version < 111) {
                                initUpgradeInfo(algoMallPkgInfo.pkgType);
                            }

                        } catch (Exception e) {

                        }
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS respStats, Intent extra) {
                // Status code "3" starts an upgrade check for the TUMBLE type, and the base status
                // handling still runs afterwards.
                if (respStats != null && "3".equals(respStats.statusCode)) {
                    initUpgradeInfo("TUMBLE");
                }
                return super.onResponseStatus(respStats, extra);
            }

        });
    }

    /**
     * Each call builds a new controller that replaces the earlier one. Its callback shows the
     * firmware dialog only when an upgrade is reported.
     */
    private void initUpgradeInfo(String mAlgoType) {
        mUpgradeController = new AlgorithmUpgradeController(this, mDid, mDeviceInfo, mAlgoType, mCmdManager, mCmdHandler);
        mUpgradeController.setNewCheckUpgradeCallback((hasUpgrade, mUpdateFirmware, json) -> {
            if (hasUpgrade) {
                showFirmwareVersionDialog(mUpdateFirmware);
            }
        });
        mUpgradeController.initFirmwareUpdate();
    }

    private AlgorithmUpgradeController mUpgradeController;
    FirmwareUpdateInfoDialog dialog;
    private CustomTipsDialog customTipsDialog;

    /**
     * The dialog is built once with the first firmware info and then reused, while the field is
     * updated on every call. A dialog already showing makes the call return, so repeated checks
     * don't stack. Title and text are set after each show.
     */
    protected void showFirmwareVersionDialog(UPDATE_FIRMWARE update_firmware) {
        mUpdateFirmware = update_firmware;
        if (dialog == null) {
            dialog = new FirmwareUpdateInfoDialog(mContext, update_firmware,
                    new FirmwareUpdateInfoDialog.OnUpdateClickListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            startUpgradeActivity();
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling doesn't close the flow outright; it asks the user to
                            // confirm giving up, and confirming there still goes on to the
                            // upgrade.
                            showConfirmDialog();
                        }
                    });
        }
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
        dialog.setTitle(getResources().getString(R.string.al_face_version_update));
        dialog.setTv();
    }

    /**
     * Built once and reused. Only the confirm action has a listener here, and it leads to the
     * upgrade screen.
     */
    private void showConfirmDialog() {
        if(customTipsDialog == null){
            customTipsDialog = new CustomTipsDialog(this);
            customTipsDialog.setTitle(getResources().getString(R.string.surrender_algo_upgrade));
            customTipsDialog.setCancel(getResources().getString(R.string.surrender));
            customTipsDialog.setConfirm(getResources().getString(R.string.continue_to_upgrade));
            customTipsDialog.setShowCancel(true);
            customTipsDialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
                @Override
                public void onConfirm(CustomTipsDialog dialog) {
                    customTipsDialog.dismiss();
                    startUpgradeActivity();
                }
            });
        }
        if (customTipsDialog.isShowing()) {
            return;
        }
        customTipsDialog.show();
        customTipsDialog.setCancelColor(getResources().getColor(R.color.color_passenger_flow_tv));
        customTipsDialog.setShowContent(false);
    }

    /**
     * Picks the current version in order: the package reply's pkgVersion, then a version already
     * held (for example from getAiAlgo), then a fixed default. Callers reach this only from the
     * two dialogs, after showFirmwareVersionDialog has set mUpdateFirmware.
     */
    private void startUpgradeActivity() {

        if (algoMallPkgInfo != null) {
            currentVersion = algoMallPkgInfo.pkgVersion;
        } else if (TextUtils.isEmpty(currentVersion)) {
            currentVersion = "1.0.0-20230922";
        }

        Intent intent = new Intent(this, AlgorithmUpgradeActivity.class);
        // Without package info the upgrade screen is told the algorithm type is TUMBLE, the same
        // type used for status code "3".
        intent.putExtra("algo_type", algoMallPkgInfo == null ? "TUMBLE" : algoMallPkgInfo.pkgType);
        intent.putExtra("did", mDid);
        intent.putExtra("currentVersion", currentVersion);
        intent.putExtra("latestVersion", mUpdateFirmware.Version);
        intent.putExtra("isGone", true);
        intent.putExtra("mUpdateFirmware", mUpdateFirmware);
        intent.putExtra("tag", true);
        startActivity(intent);
    }

    @Override
    protected String[] getActions() {
        // Adds three network-related broadcast actions to the actions the base activity listens
        // for.
        return CommonUtils.copyArr(super.getActions(), new String[]{
                "com.welteren.gcd10000.RET_GET_NETCFG",
                "com.welteren.gcd10000.RET_GET_NETWORK_INFO",
                "com.welteren.gcd10000.RET_GET_WIFI_INFO"

        });
    }


    /**
     * Cloud lookup of the device's algorithms. It is skipped when the mall root is empty or device
     * info is missing, and failures are ignored.
     */
    public void getAiAlgo() {
        if (ObsHttp.isMallRootEmpty()) return;
        if(mDeviceInfo == null) return;
        AlgoApi.getAiAlgo(mContext, mDid, mDeviceInfo.deviceType, mDeviceInfo.chipID, new AlgoAddDeviceCallback() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    AiAlgoInfo algoInfo = EasyGson.fromJson(result, AiAlgoInfo.class);
                    if (algoInfo != null && algoInfo.data != null) {
                        List<AiAlgoInfo.DownloadableBean> downloadableList = algoInfo.data.downloadable;
                        if (downloadableList != null && downloadableList.size() > 0) {
                            for (AiAlgoInfo.DownloadableBean bean : downloadableList) {
                                // If the list has several TUMBLE entries, the last one sets
                                // currentVersion.
                                if ("TUMBLE".equals(bean.algoType)) {
                                    currentVersion = bean.deviceAlgoVersion;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                return true;
            }
        });
    }

    //---------------------------------- begin 掉线与断网处理 ------------------------------------
    private void resetStatus() {
        // The releases are posted to the UI thread. Full-duplex talk is released only while it is
        // speaking; the other controllers are released whenever they exist.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLiveSpeak != null) {
                    mLiveSpeak.release();
                }

                if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
                    mLiveSpeakFullDuplex.release();
                }
                if (mLiveAudio != null) {
                    mLiveAudio.release();
                }
                if (mLiveRecord != null) {
                    mLiveRecord.release();
                }
            }
        });
    }

    private void releaseWhenDisconnect() {
        resetStatus();
        if (mLivePlayer != null) {
            // The player is released but keeps its reference, so reOpenWhenReLogin can reopen the
            // stream on the same instance.
            mLivePlayer.releaseWithoutUnReg(true);
        }
    }

    private void reOpenWhenReLogin() {
        if (mLivePlayer != null) {
            mLivePlayer.openStreamWithoutReg();
        }
    }

    @Override
    public void onOffline(int chl) {
        super.onOffline(chl);
        // Runs after the base offline handling and frees media resources until a re-login.
        releaseWhenDisconnect();
    }


    @Override
    public void onLiveReLoginSuccess() {
        super.onLiveReLoginSuccess();
        // Runs after the base re-login handling. It reopens the stream only if a player exists.
        reOpenWhenReLogin();
    }
    //---------------------------------- end 掉线与断网处理 --------------------------------------
}
