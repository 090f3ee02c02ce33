/*
 * Drives a fall-detection settings screen. It reads the device's fall-detection and AI enable
 * state through device commands, and reads the cloud-side algorithm config over HTTP. It then
 * keeps the screen switch, the device and the cloud open status in agreement. Most device commands
 * first query the connection state, and the real get or put goes out only when that state is 1.
 * The interfaceV1 flag picks one of two device protocols: an enable-config document with
 * per-algorithm flags (TUMBLE, ANIMAL, FACE), or a fall-detect document with its own enable flag.
 * setEnable merges whichever results have arrived, and retry counters shared across calls are
 * reset by getAllAlgoState.
 */
package com.velleno.p6slite.mall.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdAlarm;
import com.velleno.p6slite.cmd.callback.CmdGetStatusCallback;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.system.CmdDeviceCap;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.http.interfaces.algo.AlgoAddDeviceCallback;
import com.velleno.p6slite.http.interfaces.algo.AlgoCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.mall.activity.fall.FallDetectionConfigActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AiAlgoInfo;
import com.velleno.p6slite.mall.model.AlgoConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallAISubProcessStatusInfo;
import com.velleno.p6slite.mall.model.AlgoMallEnableConfigInfo;
import com.velleno.p6slite.mall.model.AlgoMallFaceRecognitionInfo;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
import com.velleno.p6slite.mall.model.AlgoMallPetIdentifyInfo;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LocalLogUtil;
import com.velleno.p6slite.utils.XmlUtils;

/**
 * Controller bound to a FallDetectionConfigActivity root view. It borrows the activity's command
 * manager, handler, device id and channel, and reports every result back through activity methods
 * and fields.
 */
public class MallFallDetectionConfig extends BaseMallController {

    /**
     * Busy dialog built on first use, shown while fall detection is being turned on (switch
     * unchecked). When the switch is checked, the activity's own common dialog is used instead.
     */
    private Dialog mCommonDialog;
    /**
     * Cloud config from getAlgoConfig; its data.openStatus is the cloud's record of whether fall
     * detection is on, and it is compared against device state in setEnable.
     */
    public AlgoConfigInfo info;
    private FallDetectionConfigActivity mActivity;
    /**
     * Set to "TUMBLE" in the constructor, and only when the context is the activity; it is the
     * algorithm key sent to the cloud for this screen.
     */
    private String algoType;
    /**
     * Filled from the people-detect Track flag once the capability chain in initAi reaches a
     * result.
     */
    public boolean peopleTrack = false;
    /**
     * Becomes true when the polygon config read ends in any way (result, status or timeout), so it
     * marks completion rather than success.
     */
    public boolean isGetPeopleDetect = false;
    /**
     * Polygon config read at start for V1 devices that list PeopleDetect; putPolygonConfig edits
     * and writes this same object back.
     */
    private PolygonConfig mPolygonConfig;
    /**
     * Last sub-process status read for "FallDetectState"; cleared after each successful save so
     * the next read replaces it.
     */
    public AlgoMallAISubProcessStatusInfo algoMallAISubProcessStatusInfo;
    /**
     * Device fall-detect document; null until the first successful read, and setFallDetection
     * refuses to act on non-V1 devices while it or its functionCfg is null.
     */
    public AlgoMallFallDetectInfo algoMallFallDetectInfo;
    /**
     * Retry counters start at 1 and are incremented before each retry while the value is at most
     * 3. For example, 1→2, 2→3 and 3→4 each retry, and the next failure at 4 stops, giving four
     * attempts in all.
     */
    private int fallTimes = 1;
    private int petTimes = 1;
    private int faceTimes = 1;
    private int enableTimes = 1;
    /**
     * The codes below are compared as strings with RESPONSESTATUS.statusCode in the save-failure
     * and status handlers.
     */
    public final String LACK_OF_RESOURCES = "1001";//ai资源不足
    public final String MALL_STATUS_INSTALLING = "1002";//商城正在安装当前算法
    public final String MALL_STATUS_INSTALLING_OTHER = "1003";//商城安装其他算法
    public final String MALL_STATUS_AI_DEPLOYING = "1004";//ai算法正在下发中
    public final String MALL_STATUS_AI_OFFLINE = "66084";//ai算法离线
    /**
     * Handled like the installing code in save failures, and copied to the activity's statusCode
     * together with setStatus during a sub-process read.
     */
    public final String MALL_STATUS_INSTALL = "66049";
    public final String MALL_STATUS_RUNING = "66052";
    public AlgoMallEnableConfigInfo algoMallEnableConfigInfo;
    /**
     * Order ids of the first pet and face orders found in initData. They stay 0 when no such order
     * exists, and they are passed to the cloud updateOpen calls.
     */
    long petOrderAggreId = 0;
    long faceOrderAggreId = 0;
    private Context mContext;
    /**
     * Parsed from the device info string and left false when that string is empty.
     * Boolean.parseBoolean gives true only for "true", ignoring case.
     */
    private boolean interfaceV1 = false;
    /**
     * Whether the polygon config is used for people detection. When true and fall detection is
     * being turned on, setFallDetection goes through putPolygonConfig to clear it first.
     */
    public boolean peopleDetect = false;
    /**
     * Set true when the AI-cap / device-cap / people-detect chain stops, including on each failure
     * path.
     */
    public boolean isGetPeopleTrack = false;

    /**
     * Fields are copied only when the view's context is the fall-detection activity. Every other
     * method relies on mActivity, mDid and mDeviceInfo having been set here.
     */
    public MallFallDetectionConfig(View rootView) {
        super(rootView);
        mContext = mRootView.getContext();
        if (mContext instanceof FallDetectionConfigActivity) {
            mActivity = (FallDetectionConfigActivity) mContext;
            algoType = "TUMBLE";
            mCmdManager = mActivity.mCmdManager;
            mCmdHandler = mActivity.mCmdHandler;
            mDid = mActivity.mDid;
            mChannel = mActivity.mChannel;
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        }
    }

    @Override
    protected void initView() {

    }

    /**
     * Startup order: an optional polygon read, the AI capability chain, the busy dialog, then
     * pet/face order tagging, a device state read and a cloud config read. The device and cloud
     * reads run in parallel, so setEnable is written to accept whichever answers first.
     */
    @Override
    public void initData() {
        // mDeviceInfo must be non-null here; interfaceV1 decides which device documents every
        // later read and write uses.
        if (!TextUtils.isEmpty(mDeviceInfo.interfaceV1)) {
            interfaceV1 = Boolean.parseBoolean(mDeviceInfo.interfaceV1);
        }
        if (interfaceV1) {
            if (!TextUtils.isEmpty(mDeviceInfo.fallList) && mDeviceInfo.fallList.contains("PeopleDetect")) {//是否含有人体侦测
                getPolygonConfig();
            }
        }
        initAi();
        mActivity.showCommonDialog();
        // Requires mActivity.mAiAlgoInfo.data.available to be non-null. Each ANIMAL or FACE entry
        // that has orders overwrites the matching id, so the last such entry wins.
        for (AiAlgoInfo.AvailableBean info : mActivity.mAiAlgoInfo.data.available) {
            if (info.orderList != null && info.orderList.size() >= 1) {
                // Only the first order is used. An ANIMAL entry with orders [A, B] sets
                // petOrderAggreId to A's id and petTag to true.
                AiAlgoInfo.OrderBean orderBean = info.orderList.get(0);
                if (info.orderList != null && info.orderList.size() > 0) {
                    if ("ANIMAL".equals(info.algoType)) {
                        petOrderAggreId = orderBean.orderAggreId;
                        petTag = true;
                    } else if ("FACE".equals(info.algoType)) {
                        faceOrderAggreId = orderBean.orderAggreId;
                        faceTag = true;
                    }
                }
            }
        }
        // Both reads are issued without waiting for each other. Their callbacks meet in setEnable.
        getFallDetection();
        getAlgoConfig();
    }

    /**
     * Queries the connection with a 15-second timeout and reads the sub-process status only when
     * the state is 1. Other states do nothing beyond returning true.
     */
    public void getAlgoMallAISubProcessStatus2() {
        CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        cmdConnect.getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler,15 * 1000) {
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                mActivity.dismissCommonDialog();
            }

            @Override
            protected boolean onComplete(String mDid, int status, String errorInfo, Intent context) {
                if (1 == status) {
                    getAlgoMallAISubProcessStatus();
                }
                return true;
            }
        });
    }

    /**
     * Reads the "FallDetectState" sub-process status and hands it to the activity. On timeout or a
     * parse exception, the previously stored value, possibly null, is handed over instead.
     */
    public void getAlgoMallAISubProcessStatus() {
        CmdAlgoCustom cmdOptimizeAlgo = new CmdAlgoCustom(mCmdManager);
        cmdOptimizeAlgo.getAlgoMallAISubProcessStatus(mDid, "FallDetectState", new CmdSerialCallback(mCmdHandler) {
            @Override
            protected void onTimeOut() {
                mActivity.dismissCommonDialog();
                mActivity.setSubProcessStatus(algoMallAISubProcessStatusInfo);
                super.onTimeOut();
            }

            @Override
            protected boolean onResult(String values, Intent context) {
                mActivity.dismissCommonDialog();
                try {
                    algoMallAISubProcessStatusInfo = ModelConverter.convertXml(values, AlgoMallAISubProcessStatusInfo.class);
                    mActivity.setSubProcessStatus(algoMallAISubProcessStatusInfo);
                    // The sub-process read can complete before the fall-detect read has produced
                    // anything. In that case the fall-detect read is started again.
                    if (algoMallFallDetectInfo == null) {
                        getFallDetection();
                    }
                } catch (Exception e) {
                    mActivity.setSubProcessStatus(algoMallAISubProcessStatusInfo);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent context) {
                mActivity.dismissCommonDialog();
                // Any status code is recorded on the activity. Only the AI-offline and install
                // codes also call setStatus.
                mActivity.statusCode = status.statusCode;
                if (status != null) {
                    if (MALL_STATUS_AI_OFFLINE.equals(status.statusCode)) {//ai算法离线
                        mActivity.statusCode = MALL_STATUS_AI_OFFLINE;
                        mActivity.setStatus();
                    } else if (MALL_STATUS_INSTALL.equals(status.statusCode)) {
                        mActivity.statusCode = MALL_STATUS_INSTALL;
                        mActivity.setStatus();
                    }
                }
                return super.onResponseStatus(status, context);
            }
        });
    }

    /**
     * True when initData found an order for pet (ANIMAL) or face (FACE) recognition. These flags
     * gate the cloud sync of those algorithms and the pet/face reads in getAllAlgoState.
     */
    boolean petTag = false;
    boolean faceTag = false;

    /**
     * Skipped when the mall root is empty or there is no device info. It sends the activity's
     * orderAggreId for this algorithm. Failures go to the default callback handling, and an empty
     * body is ignored.
     */
    public void getAlgoConfig() {
        if (ObsHttp.isMallRootEmpty()) return;
        if (mDeviceInfo == null) return;
        AlgoApi.getAlgoConfig(mContext, algoType, mDid, mDeviceInfo.deviceType, mDeviceInfo.chipID, mActivity.orderAggreId, new AlgoAddDeviceCallback() {
            @Override
            public boolean onFail(int code, String message) {
                return super.onFail(code, message);
            }

            @Override
            public void onSuccess(String res) {
                if (TextUtils.isEmpty(res)) {
                    return;
                }
                // Only a parsed config with data updates the view and triggers reconciliation with
                // any device state already loaded.
                info = EasyGson.fromJson(res, AlgoConfigInfo.class);
                if (info != null && info.data != null) {
                    mActivity.setView(info);
                    setEnable();
                }
            }
        });
    }

    /**
     * Picks the switch value by priority: V1 TUMBLE if loaded, else non-V1 fall-detect enable if
     * loaded, else cloud openStatus while the device document is missing. It then pushes the
     * device value to the cloud when they differ. For example, non-V1 with device enable=true and
     * cloud openStatus=false shows true and calls updateOpen(true, "TUMBLE", orderAggreId).
     */
    private void setEnable() {
        if (isNewInfoEmpty()) {
            mActivity.setEnable(algoMallEnableConfigInfo.TUMBLE);
        } else if (isOldInfoEmpty()) {
            mActivity.setEnable(algoMallFallDetectInfo.enable);
        } else if (info != null && info.data != null
                && ((!interfaceV1 && algoMallFallDetectInfo == null)
                || (interfaceV1 && algoMallEnableConfigInfo == null))) {
            mActivity.setEnable(info.data.openStatus);
        }
        if (info != null && info.data != null) {
            if (isOldInfoEmpty() && algoMallFallDetectInfo.enable != info.data.openStatus) {
                updateOpen(algoMallFallDetectInfo.enable, algoType, mActivity.orderAggreId);
            } else if (isNewInfoEmpty() && algoMallEnableConfigInfo.TUMBLE != info.data.openStatus) {
                updateOpen(algoMallEnableConfigInfo.TUMBLE, algoType, mActivity.orderAggreId);
            }
        }
        // While the device reports fall detection on, the cached sub-process status is re-applied,
        // because the view may have just been reset by setEnable.
        if (isOldEnable() || isNewEnable()) {
            if (algoMallAISubProcessStatusInfo != null) {
                mActivity.setSubProcessStatus(algoMallAISubProcessStatusInfo);
            }
        }
    }

    /**
     * True when the device uses the non-V1 protocol and its fall-detect document has been loaded.
     */
    private boolean isOldInfoEmpty() {
        return !interfaceV1 && algoMallFallDetectInfo != null;
    }

    /**
     * True when the device uses the V1 protocol and its enable-config document has been loaded.
     */
    private boolean isNewInfoEmpty() {
        return interfaceV1 && algoMallEnableConfigInfo != null;
    }

    private boolean isNewEnable() {
        return isNewInfoEmpty() && algoMallEnableConfigInfo.TUMBLE;
    }

    private boolean isOldEnable() {
        return isOldInfoEmpty() && algoMallFallDetectInfo.enable;
    }

    /**
     * Toggle handler, called while the switch still shows the old state. The value written is the
     * negation of isChecked. It returns without doing anything until the device document for the
     * active protocol is loaded.
     */
    public void setFallDetection() {
        if ((!interfaceV1 && (algoMallFallDetectInfo == null || algoMallFallDetectInfo.functionCfg == null))
                || (interfaceV1 && algoMallEnableConfigInfo == null)
        ) {
            return;
        }
        // Checked means fall detection is being turned off, which uses the activity dialog.
        // Unchecked means it is being turned on, which uses the local dialog. dismissCommonDialog
        // makes the same choice later.
        if (mActivity.switchEnable.isChecked()) {
            mActivity.showCommonDialog();
        } else {
            if (mCommonDialog == null) {
                mCommonDialog = new Dialog(mContext, R.style.CommonDialogStyle);
                mCommonDialog.setContentView(R.layout.dialog_layout2);
                mCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                mCommonDialog.setCancelable(true);
                mCommonDialog.setOwnerActivity(mActivity);
            } else {
                mCommonDialog.setCancelable(true);
            }
            mCommonDialog.show();
        }
        CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        cmdConnect.getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15 * 1000) {
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                mActivity.showToast(mActivity.getResources().getString(R.string.request_timeout));
                dismissCommonDialog();
            }

            @Override
            protected boolean onComplete(String mDid, int status, String errorInfo, Intent context) {
                if (1 == status) {
                    if (interfaceV1) {
                        // On V1 devices whose polygon is used for people detection, turning fall
                        // detection on first clears that use in putPolygonConfig, which then
                        // continues to the enable write.
                        if (peopleDetect && !mActivity.switchEnable.isChecked()) {
                            putPolygonConfig();
                        } else {
                            putAlgoMallEnableConfig();
                        }
                    } else {
                        putAlgoMallFallDetect();
                    }
                } else {
                    dismissCommonDialog();
                    mActivity.showToast(mActivity.getResources().getString(R.string.device_offline_config_tips));
                }
                return true;
            }
        });
    }

    /**
     * Shows the exit dialog and passes the connection state to clickChannelUpgrade. A timeout is
     * reported as -1 so the activity can tell it apart from a real state.
     */
    public void getDeviceState() {
        mActivity.exitDialog.show();
        CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        cmdConnect.getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15 * 1000) {
            @Override
            protected void onTimeOut() {
                LocalLogUtil.writeLog(mActivity, "fall getDeviceState onTimeOut");
                super.onTimeOut();
                mActivity.exitDialog.dismiss();
                mActivity.clickChannelUpgrade(-1);
            }

            @Override
            protected boolean onComplete(String mDid, int status, String errorInfo, Intent context) {
                mActivity.exitDialog.dismiss();
                mActivity.clickChannelUpgrade(status);
                return true;
            }
        });
    }


    /**
     * Optimistically sets TUMBLE to the new value, then builds the enable XML from it and from the
     * device's fallList.
     */
    private void putAlgoMallEnableConfig() {
        algoMallEnableConfigInfo.TUMBLE = !mActivity.switchEnable.isChecked();
        String newMl = AiAlgorithmActivity.getml(algoMallEnableConfigInfo, mDeviceInfo.fallList);
        String xml = PutXMLString.putFallAlgoMallEnableConfigInfo(algoMallEnableConfigInfo.TUMBLE, newMl);
        CmdAlgoCustom cmdOptimizeAlgo = new CmdAlgoCustom(mCmdManager);
        cmdOptimizeAlgo.putAlgoMallEnableConfig(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent context) {
                // After success: clear the cached sub-process status, reconcile the switch, turn
                // pet and face off, re-read all states and the sub-process status, then start the
                // activity's runnable.
                dismissCommonDialog();
                mActivity.showToast(R.string.ptz_set_success);
                algoMallAISubProcessStatusInfo = null;
                setEnable();
                updateOpen();
                getAllAlgoState();
                getAlgoMallAISubProcessStatus();
                // V1 devices may also hold a fall-detect document (getFallDetection reads both),
                // so its enable is kept equal to TUMBLE.
                if (algoMallFallDetectInfo != null) {
                    algoMallFallDetectInfo.enable = algoMallEnableConfigInfo.TUMBLE;
                }
                mActivity.startRunnable();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent context) {
                dismissCommonDialog();
                // The switch still holds the pre-toggle value, so copying it back undoes the
                // optimistic change made above.
                algoMallEnableConfigInfo.TUMBLE = mActivity.switchEnable.isChecked();
                if (status != null) {
                    if (MALL_STATUS_INSTALLING.equals(status.statusCode) || MALL_STATUS_INSTALL.equals(status.statusCode)) {
                        mActivity.showToast(R.string.mall_status_installing);
                    } else if (MALL_STATUS_INSTALLING_OTHER.equals(status.statusCode)) {
                        mActivity.showToast(R.string.mall_status_installing_other);
                    } else if (MALL_STATUS_AI_DEPLOYING.equals(status.statusCode)) {
                        mActivity.showToast(R.string.mall_status_ai_deploying);
                    } else {
                        mActivity.showToast(R.string.ptz_set_failed);
                    }
                } else {
                    mActivity.showToast(R.string.ptz_set_failed);
                }
                getAllAlgoState();
            }
        });
    }

    /**
     * Runs after every successful V1 save, whichever way TUMBLE went. For each PetDetect or
     * FaceReco entry in the comma-separated fallList whose flag is on, it clears the flag locally
     * and reports it off to the cloud. For example, "PetDetect,,FaceReco" with both flags on skips
     * the empty piece and makes two cloud updates.
     */
    private void updateOpen() {
        String split[] = mDeviceInfo.fallList.split(",");
        for (String s : split) {
            if (TextUtils.isEmpty(s)) continue;
            if ("PetDetect".equals(s) && algoMallEnableConfigInfo.ANIMAL) {
                algoMallEnableConfigInfo.ANIMAL = false;
                updateOpen(false, "ANIMAL", petOrderAggreId);
            } else if ("FaceReco".equals(s) && algoMallEnableConfigInfo.FACE) {
                algoMallEnableConfigInfo.FACE = false;
                updateOpen(false, "FACE", faceOrderAggreId);
            }
        }

    }

    /**
     * Non-V1 counterpart of putAlgoMallEnableConfig. It flips the fall-detect enable before
     * serialising the whole document.
     */
    private void putAlgoMallFallDetect() {
        algoMallFallDetectInfo.enable = !mActivity.switchEnable.isChecked();

        String xml = PutXMLString.putAlgoMallFallDetectInfo(algoMallFallDetectInfo);
        CmdAlgoCustom cmdOptimizeAlgo = new CmdAlgoCustom(mCmdManager);
        cmdOptimizeAlgo.putAlgoMallFallDetect(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent context) {
                dismissCommonDialog();
                mActivity.showToast(R.string.ptz_set_success);
                algoMallAISubProcessStatusInfo = null;
                setEnable();
                getAllAlgoState();
                getAlgoMallAISubProcessStatus();
                mActivity.startRunnable();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent context) {
                dismissCommonDialog();
                // Undoes the optimistic flip, using the switch value that has not changed yet.
                algoMallFallDetectInfo.enable = mActivity.switchEnable.isChecked();
                if (status != null) {
                    // Only this path handles the lack-of-resources code, and it shows the
                    // activity's enable dialog instead of a toast.
                    if (LACK_OF_RESOURCES.equals(status.statusCode)) {
                        mActivity.showEnableDialog();
                    } else if (MALL_STATUS_INSTALLING.equals(status.statusCode) || MALL_STATUS_INSTALL.equals(status.statusCode)) {
                        mActivity.showToast(R.string.mall_status_installing);
                    } else if (MALL_STATUS_INSTALLING_OTHER.equals(status.statusCode)) {
                        mActivity.showToast(R.string.mall_status_installing_other);
                    } else if (MALL_STATUS_AI_DEPLOYING.equals(status.statusCode)) {
                        mActivity.showToast(R.string.mall_status_ai_deploying);
                    } else {
                        mActivity.showToast(R.string.ptz_set_failed);
                    }
                } else {
                    mActivity.showToast(R.string.ptz_set_failed);
                }
                getAllAlgoState();

            }
        });
    }

    /**
     * Repeats the choice made in setFallDetection. It must run before the switch changes, or it
     * would close a different dialog from the one shown.
     */
    private void dismissCommonDialog() {
        if (mActivity.switchEnable.isChecked()) {
            mActivity.dismissCommonDialog();
        } else {
            if (mCommonDialog != null) {
                mCommonDialog.dismiss();
            } else {
                mActivity.dismissCommonDialog();
            }
        }
    }


    /**
     * Uses the callback's default timeout. On state 1, V1 devices read both the enable config and
     * the fall-detect document as first attempts, with a 10-second timeout and no retry.
     */
    public void getFallDetection() {
        CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        cmdConnect.getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler) {

            @Override
            protected boolean onComplete(String mDid, int status, String errorInfo, Intent context) {
                if (1 == status) {
                    if (interfaceV1) {
                        getAlgoMallEnableConfig(false);
                    }
                    getAlgoMallFallDetect(false);
                } else {
                    mActivity.dismissCommonDialog();
                    mActivity.showToast(mActivity.getResources().getString(R.string.device_offline_config_tips));
                }
                // Runs even when the device is offline. The sub-process status is requested only
                // while nothing is cached, and the activity runnable starts at the same time.
                if (algoMallAISubProcessStatusInfo == null) {
                    getAlgoMallAISubProcessStatus();
                    mActivity.startRunnable();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                mActivity.dismissCommonDialog();
                if (algoMallAISubProcessStatusInfo == null) {
                    getAlgoMallAISubProcessStatus();
                    mActivity.startRunnable();
                }
            }
        });
    }

    /**
     * A first read (isRepeat false) gets 10 seconds and closes the dialog on failure. Repeat reads
     * get 3 seconds and retry through enableTimes.
     */
    private void getAlgoMallEnableConfig(boolean isRepeat) {
        long timeOut = 10 * 1000;
        if (isRepeat) {
            timeOut = 3 * 1000;
        }
        CmdAlgoCustom cmdOptimizeAlgo = new CmdAlgoCustom(mCmdManager);
        cmdOptimizeAlgo.getAlgoMallEnableConfig(mDid, new CmdSerialCallback(mCmdHandler, timeOut) {
            @Override
            protected void onTimeOut() {
                if (isRepeat && enableTimes <= 3) {
                    enableTimes++;
                    getAlgoMallEnableConfig(true);
                } else if (!isRepeat) {
                    mActivity.dismissCommonDialog();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResult(String values, Intent context) {
                mActivity.dismissCommonDialog();
                // Only a non-null parse replaces the stored config. It then syncs tagged pet/face
                // flags to the cloud and reconciles the switch.
                AlgoMallEnableConfigInfo info = ModelConverter.convertXml(values, AlgoMallEnableConfigInfo.class);
                if (info != null) {
                    algoMallEnableConfigInfo = info;
                    if (petTag) {
                        updateOpen(info.ANIMAL, "ANIMAL", petOrderAggreId);
                    }
                    if (faceTag) {
                        updateOpen(info.FACE, "FACE", faceOrderAggreId);
                    }
                    setEnable();
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent context) {
                if (isRepeat && enableTimes <= 3) {
                    enableTimes++;
                    getAlgoMallEnableConfig(true);
                } else if (!isRepeat) {
                    mActivity.dismissCommonDialog();
                }
                return super.onResponseStatus(status, context);
            }
        });
    }

    /**
     * 获取所有算法开启状态
     */
    public void getAllAlgoState() {
        // Returns early for non-V1 devices with no pet or face order. Otherwise it checks the
        // connection with a 15-second timeout before re-reading.
        if (!petTag && !faceTag && !interfaceV1) return;
        CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        cmdConnect.getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15 * 1000) {
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                mActivity.dismissCommonDialog();
            }

            @Override
            protected boolean onComplete(String mDid, int status, String errorInfo, Intent context) {
                if (1 == status) {
                    if (interfaceV1) {
                        // Counters are reset here so that each refresh gets its own set of up to
                        // three retries.
                        enableTimes = 1;
                        getAlgoMallEnableConfig(true);
                    } else {
                        fallTimes = 1;
                        petTimes = 1;
                        faceTimes = 1;
                        if (petTag) {
                            getAlgoMallPetIdentify();
                        }
                        if (faceTag) {
                            getAlgoMallFaceRecognition();
                        }
                        getAlgoMallFallDetect(true);
                    }
                }
                return true;
            }
        });

    }

    /**
     * Pet-recognition read with a 3-second timeout. A result reports the device's pet enable to
     * the cloud, and timeouts and status replies retry through petTimes.
     */
    private void getAlgoMallPetIdentify() {
        CmdAlgoCustom cmdOptimizeAlgo = new CmdAlgoCustom(mCmdManager);
        cmdOptimizeAlgo.getAlgoMallPetIdentify(mDid, new CmdSerialCallback(mCmdHandler, 3 * 1000) {
            @Override
            protected void onTimeOut() {
                if (petTimes <= 3) {
                    petTimes++;
                    getAlgoMallPetIdentify();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResult(String values, Intent context) {
                AlgoMallPetIdentifyInfo info = ModelConverter.convertXml(values, AlgoMallPetIdentifyInfo.class);
                if (info != null) {
                    updateOpen(info.enable, "ANIMAL", petOrderAggreId);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent context) {
                if (petTimes <= 3) {
                    petTimes++;
                    getAlgoMallPetIdentify();
                } else {
                    // After the retries are used up, a status reply closes the activity dialog.
                    mActivity.dismissCommonDialog();
                }
                return super.onResponseStatus(status, context);
            }
        });
    }

    /**
     * Face-recognition read with the same 3-second timeout and retry scheme as the pet read, using
     * faceTimes.
     */
    private void getAlgoMallFaceRecognition() {
        CmdAlgoCustom cmdOptimizeAlgo = new CmdAlgoCustom(mCmdManager);
        cmdOptimizeAlgo.getAlgoMallFaceRecognition(mDid, new CmdSerialCallback(mCmdHandler, 3 * 1000) {
            @Override
            protected void onTimeOut() {
                if (faceTimes <= 3) {
                    faceTimes++;
                    getAlgoMallFaceRecognition();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResult(String values, Intent context) {
                AlgoMallFaceRecognitionInfo info = ModelConverter.convertXml(values, AlgoMallFaceRecognitionInfo.class);
                if (info != null) {
                    updateOpen(info.enable, "FACE", faceOrderAggreId);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent context) {
                if (faceTimes <= 3) {
                    faceTimes++;
                    getAlgoMallFaceRecognition();
                }
                return super.onResponseStatus(status, context);
            }
        });
    }

    /**
     * Same timing as the enable-config read: 10 seconds for a first read and 3 seconds for repeats
     * retried through fallTimes. Unlike that read, a first-read failure and exhausted retries both
     * close the dialog.
     */
    private void getAlgoMallFallDetect(boolean isRepeat) {
        long timeOut = 10 * 1000;
        if (isRepeat) {
            timeOut = 3 * 1000;
        }
        CmdAlgoCustom cmdOptimizeAlgo = new CmdAlgoCustom(mCmdManager);
        cmdOptimizeAlgo.getAlgoMallFallDetect(mDid, new CmdSerialCallback(mCmdHandler, timeOut) {
            @Override
            protected void onTimeOut() {
                if (isRepeat && fallTimes <= 3) {
                    fallTimes++;
                    getAlgoMallFallDetect(true);
                } else {
                    mActivity.dismissCommonDialog();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResult(String values, Intent context) {
                mActivity.dismissCommonDialog();
                AlgoMallFallDetectInfo info = ModelConverter.convertXml(values, AlgoMallFallDetectInfo.class);
                // Replaces the stored document only on first load or when enable changed. A read
                // that differs only in other fields, such as functionCfg, leaves the stored copy
                // as it was.
                if (info != null && (algoMallFallDetectInfo == null || info.enable != algoMallFallDetectInfo.enable)) {
                    algoMallFallDetectInfo = info;
                    setEnable();
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent context) {
                // The status code is recorded on the activity before the retry decision is made.
                mActivity.statusCode = status.statusCode;
                if (isRepeat && fallTimes <= 3) {
                    fallTimes++;
                    getAlgoMallFallDetect(true);
                } else {
                    mActivity.dismissCommonDialog();
                }
                return super.onResponseStatus(status, context);
            }
        });
    }


    /**
     * Reports an algorithm's open state to the cloud, skipped under the same conditions as
     * getAlgoConfig. On success the local cloud copy takes the switch's current checked state, not
     * openStatus. For example, updateOpen(false, "ANIMAL", id) with the switch checked sets
     * info.data.openStatus to true.
     */
    private void updateOpen(boolean openStatus, String algoType, long orderAggreId) {
        if (ObsHttp.isMallRootEmpty()) return;
        if (mDeviceInfo == null) return;
        AlgoApi.updateOpen(mContext, algoType, mDeviceInfo.chipID, orderAggreId, openStatus, new AlgoCallback() {

            @Override
            public void onSuccess(String res) {
                if (info != null && info.data != null) {
                    info.data.openStatus = mActivity.switchEnable.isChecked();
                }
            }
        });
    }

    /**
     * Step one of the people-track chain: the AI capability lookup leads to the device capability
     * read, which leads to the people-detect read. Any failure marks the chain finished.
     */
    private void initAi() {
        DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap cap) {
                getDeviceCap();
            }

            @Override
            public void onFailed() {
                isGetPeopleTrack = true;
            }
        });
    }

    /**
     * 获取能力集
     */
    private void getDeviceCap() {
        // Parses the capability XML and passes it on. A timeout ends the chain with
        // isGetPeopleTrack set.
        CmdDeviceCap cmdDeviceCap = new CmdDeviceCap(mCmdManager);
        cmdDeviceCap.getDeviceCapByCmdId(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String values, Intent context) {
                DEV_CAP devCap = XmlUtils.parseCAP(values);
                getPeopleDetect(devCap);
                return true;
            }

            @Override
            protected void onTimeOut() {
                isGetPeopleTrack = true;
                super.onTimeOut();
            }
        });
    }

    /**
     * 获取人体侦测配置中的人体轨迹开关
     */
    private void getPeopleDetect(DEV_CAP cap) {
        // Without capabilities there is no way to choose the people-detect command, so the chain
        // stops here.
        if (cap == null) {
            isGetPeopleTrack = true;
            return;
        }
        // The same callback serves both command variants. A result marks the chain finished and
        // stores the Track switch.
        CmdSerialCallback peopleCallBack = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String values, Intent context) {
                isGetPeopleTrack = true;
                PEOPLE people = XmlUtils.parsePeople(values);
                peopleTrack = people.Track;
                return true;
            }

            @Override
            protected void onTimeOut() {
                isGetPeopleTrack = true;
                super.onTimeOut();
            }
        };
        // Devices reporting HumanSensitivity use the V1 people-detect command. Both variants query
        // channel 1.
        if (cap.HumanSensitivity) {
            new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(mDid, 1, peopleCallBack);
        } else {
            new CmdPeopleDetect(mCmdManager).getPeopleDetectByCmdId(mDid, 1, peopleCallBack);
        }
    }

    /**
     * Reads the polygon config for channel 1. peopleDetect changes only when the parse gives a
     * PolygonUseful section, so it stays false otherwise.
     */
    private void getPolygonConfig() {
        CmdAlarm cmdAlarm = new CmdAlarm(mCmdManager);
        cmdAlarm.getPolygonConfig(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String values, Intent context) {
                isGetPeopleDetect = true;
                mPolygonConfig = parsePolygonConfigData(values);
                if (mPolygonConfig != null && mPolygonConfig.PolygonUseful != null) {
                    peopleDetect = mPolygonConfig.PolygonUseful.UseForPeopleDetect;
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent context) {
                isGetPeopleDetect = true;
                return super.onResponseStatus(status, context);
            }

            @Override
            protected void onTimeOut() {
                isGetPeopleDetect = true;
                Log.e("dq", "getAudioAlarmSchedule  ------ timeout");
                super.onTimeOut();
            }
        });
    }

    public PolygonConfig parsePolygonConfigData(String values) {
        return ModelConverter.convertXml(values, PolygonConfig.class);
    }

    /**
     * Requires mPolygonConfig and its PolygonUseful to be non-null. setFallDetection routes here
     * only when peopleDetect is true, and that flag is set only after both were parsed.
     */
    public void putPolygonConfig() {
        mPolygonConfig.PolygonUseful.UseForPeopleDetect = false;
        String xml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        CmdAlarm cmdAlarm = new CmdAlarm(mCmdManager);
        cmdAlarm.putPolygonConfig(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent context) {
                // The enable config is written only after the polygon change is saved. Failure or
                // timeout ends the toggle with a failure toast and no enable write.
                putAlgoMallEnableConfig();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent context) {
                dismissCommonDialog();
                mActivity.showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                mActivity.showToast(R.string.ptz_set_failed);
            }
        });
    }
}
