/*
 * Drives the pet identification settings screen. It reads the pet detection switch and its running
 * status from the device over the command channel, and reads the matching server-side algorithm
 * record over HTTP. It handles two device protocols, chosen by interfaceV1: a combined enable
 * config with per-algorithm flags, or a separate pet-identify XML with its own fall and face
 * reads. Several entry points first confirm the device is online through
 * CmdConnect.getDeviceState, then run command callbacks that fill shared model fields. setEnable
 * reconciles those fields with the server record and pushes the device's value to the server when
 * they differ. Saving writes the opposite of the switch's current checked state, may first turn
 * off people detection in the polygon config, and afterwards re-reads algorithm states through
 * getAllAlgoState.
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
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.interfaces.algo.AlgoAddDeviceCallback;
import com.velleno.p6slite.http.interfaces.algo.AlgoCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.activity.AiAlgorithmActivity;
import com.velleno.p6slite.mall.activity.pet.PetIdentificationConfigActivity;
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
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LocalLogUtil;

/**
 * Callbacks throughout call back into mActivity for dialogs, toasts, the switch and status
 * display; mActivity is set only when the root view's context is a
 * PetIdentificationConfigActivity.
 */
public class MallPetIdentificationConfig extends BaseMallController {

    /**
     * Latest device models: the combined enable config (interfaceV1 devices), the pet-identify
     * XML, and the pet sub-process running status. Each stays null until its read succeeds, and
     * setEnable checks them for null to decide which source to trust.
     */
    public AlgoMallEnableConfigInfo algoMallEnableConfigInfo;
    public AlgoMallPetIdentifyInfo algoMallPetIdentifyInfo;
    public AlgoMallAISubProcessStatusInfo algoMallAISubProcessStatusInfo;
    /**
     * peopleDetect mirrors the polygon config's UseForPeopleDetect flag. isGetPeopleDetect turns
     * true once getPolygonConfig finishes in any way, including timeout or an error status.
     */
    public boolean peopleDetect = false;
    public boolean isGetPeopleDetect = false;
    /**
     * Server-side record from getAlgoConfig. Its data.openStatus is the fallback switch value, and
     * setEnable compares it with the device value.
     */
    public AlgoConfigInfo info;
    private PetIdentificationConfigActivity mActivity;
    /**
     * Fixed to "ANIMAL" in the constructor and used for server calls about the pet algorithm
     * itself; fall and face calls pass their type literally.
     */
    private String algoType;

    /**
     * Dialog shown while saving when the switch is unchecked. It is created lazily and reused, and
     * dismissCommonDialog chooses between it and the activity's dialog by the same switch test.
     */
    private Dialog mCommonDialog;
    private Context mContext;

    private PolygonConfig mPolygonConfig;

    /**
     * Retry counters for the 3-second device reads. A read retries while its counter is at most 3,
     * so starting from 1 the counter goes to 2, 3 and 4 over three retries, giving four attempts
     * in all. getAllAlgoState resets them to 1 before each refresh.
     */
    private int fallTimes = 1;
    private int petTimes = 1;
    private int faceTimes = 1;
    private int enableTimes = 1;

    /**
     * Status codes compared against response status codes in putFailure and in the sub-process
     * status handler.
     */
    public final String LACK_OF_RESOURCES = "1001";
    public final String MALL_STATUS_INSTALLING = "1002";
    public final String MALL_STATUS_INSTALLING_OTHER = "1003";
    public final String MALL_STATUS_AI_DEPLOYING = "1004";
    public final String MALL_STATUS_AI_OFFLINE = "66084";
    public final String MALL_STATUS_INSTALL = "66049";
    public final String MALL_STATUS_RUNING = "66052";


    /**
     * Order aggregate ids for the fall and face algorithms, taken in initData. They are passed to
     * updateOpen whenever those algorithms' server open state is synced.
     */
    long fallOrderAggreId = 0;
    long faceOrderAggreId = 0;

    /**
     * Selects the device protocol. True uses the combined enable config with ANIMAL, FACE and
     * TUMBLE flags; false uses the pet-identify XML plus separate fall and face reads. It is
     * parsed from the device info string in initData and stays false when that string is empty.
     */
    private boolean interfaceV1 = false;
    /**
     * Set in initData when the available algorithm list has an order for TUMBLE or FACE. They gate
     * whether those algorithms are read from the device and synced to the server.
     */
    boolean fallTag = false;
    boolean faceTag = false;
    public MallPetIdentificationConfig(View view) {
        super(view);
        mContext = mRootView.getContext();
        // The shared command manager, handler, device id and channel are copied only in this
        // branch, and the device info is looked up by that id.
        if (mContext instanceof PetIdentificationConfigActivity) {
            mActivity = (PetIdentificationConfigActivity) mContext;
            algoType = "ANIMAL";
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

    @Override
    public void initData() {
        // interfaceV1 has to be settled before any read, because every later branch on protocol
        // depends on it.
        if (!TextUtils.isEmpty(mDeviceInfo.interfaceV1)) {
            interfaceV1 = Boolean.parseBoolean(mDeviceInfo.interfaceV1);
        }

        // The polygon read runs in the background so that peopleDetect is known by the time a save
        // starts.
        getPolygonConfig();
        mActivity.showCommonDialog();
        // Only the first order of each available algorithm is used, and algorithms other than
        // TUMBLE and FACE are ignored. For example, a TUMBLE entry whose first order has
        // orderAggreId 42 gives fallOrderAggreId 42 and fallTag true.
        for (AiAlgoInfo.AvailableBean bean : mActivity.mAiAlgoInfo.data.available) {
            if (bean.orderList != null && bean.orderList.size() >= 1) {
                AiAlgoInfo.OrderBean orderBean = bean.orderList.get(0);
                if (bean.orderList != null && bean.orderList.size() > 0) {
                    if ("TUMBLE".equals(bean.algoType)) {
                        fallOrderAggreId = orderBean.orderAggreId;
                        fallTag = true;
                    } else if ("FACE".equals(bean.algoType)) {
                        faceOrderAggreId = orderBean.orderAggreId;
                        faceTag = true;
                    }
                }
            }
        }
        // The device read and the server read run concurrently. setEnable is reached from both
        // completions, so the switch ends up reflecting whichever finishes last.
        getPetIdentification();
        getAlgoConfig();

    }

    public void getAlgoConfig() {
        // Skipped when ObsHttp reports no mall root or the device info is missing; the dialog is
        // shown only after these checks pass.
        if (ObsHttp.isMallRootEmpty()) {
            return;
        }
        if (mDeviceInfo == null) return;
        mActivity.showCommonDialog();
        AlgoApi.getAlgoConfig(mContext, algoType, mDid, mDeviceInfo.deviceType, mDeviceInfo.chipID, mActivity.orderAggreId, new AlgoAddDeviceCallback() {

            @Override
            public void onSuccess(String responseXml) {
                // The body is parsed with EasyGson into AlgoConfigInfo. An empty body, or one
                // without data, leaves the screen and info as they were.
                if (TextUtils.isEmpty(responseXml)) {
                    return;
                }
                info = EasyGson.fromJson(responseXml, AlgoConfigInfo.class);
                if (info != null && info.data != null) {
                    // setEnable needs info in place so it can compare the server openStatus with
                    // the device value.
                    mActivity.setView(info);
                    setEnable();
                }
            }

            @Override
            public boolean onFail(int status, String err) {
                return super.onFail(status, err);
            }
        });
    }

    /**
     * Picks the switch value in priority order: the combined config's ANIMAL flag on interfaceV1
     * devices, then the pet-identify enable flag, then the server openStatus. The server value is
     * used only while the device model for the current protocol is still null.
     */
    private void setEnable() {
        if (isNewInfoEmpty()) {
            mActivity.setEnable(algoMallEnableConfigInfo.ANIMAL);
        } else if (isOldInfoEmpty()) {
            mActivity.setEnable(algoMallPetIdentifyInfo.enable);
        } else if (info != null && info.data != null
                && ((!interfaceV1 && algoMallPetIdentifyInfo == null) || (interfaceV1 && algoMallEnableConfigInfo == null))) {
            mActivity.setEnable(info.data.openStatus);
        }

        //设备和对应服务器配置不一致时，以设备为准
        if (null != info && info.data != null) {
            if (isOldInfoEmpty() && algoMallPetIdentifyInfo.enable != info.data.openStatus) {
                updateOpen(algoMallPetIdentifyInfo.enable, algoType, mActivity.orderAggreId);
            } else if (isNewInfoEmpty() && algoMallEnableConfigInfo.ANIMAL != info.data.openStatus) {
                updateOpen(algoMallEnableConfigInfo.ANIMAL, algoType, mActivity.orderAggreId);
            }
        }

        //开启宠物侦测才显示运行状态
        if (isOldEnable() || isNewEnable()) {
            // Status is shown only once it has been read. putSuccess clears it to null so that a
            // stale running status is not redrawn after a save.
            if (algoMallAISubProcessStatusInfo != null) {
                mActivity.setSubProcessStatus(algoMallAISubProcessStatusInfo);
            }
        }
    }

    /**
     * True when the device uses the older protocol and the pet-identify XML has been read.
     * setEnable relies on this before dereferencing algoMallPetIdentifyInfo.
     */
    private boolean isOldInfoEmpty() {
        return !interfaceV1 && algoMallPetIdentifyInfo != null;
    }

    /**
     * True when the device uses interfaceV1 and the combined enable config has been read.
     */
    private boolean isNewInfoEmpty() {
        return interfaceV1 && algoMallEnableConfigInfo != null;
    }

    /**
     * Both enabled checks include the protocol and null guards above, so a missing model counts as
     * disabled.
     */
    private boolean isNewEnable() {
        return isNewInfoEmpty() && algoMallEnableConfigInfo.ANIMAL;
    }

    private boolean isOldEnable() {
        return isOldInfoEmpty() && algoMallPetIdentifyInfo.enable;
    }

    /*********************** 宠物侦测开关状态 **************************************************************************************/

    /**
     * 获取宠物侦测开关状态
     */
    public void getPetIdentification() {
        // Online check with a 15-second timeout. Status code 1 is treated as online; any other
        // code closes the dialog and shows the offline toast.
        new CmdConnect(mCmdManager).getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15000) {
            @Override
            protected boolean onComplete(String did, int statusCode, String msg, Intent bundle) {
                if (1 == statusCode) {
                    // On interfaceV1 devices both the combined config and the pet-identify XML are
                    // read. This is the first load, so it uses 10-second timeouts and no retries.
                    if (interfaceV1) {
                        getAlgoMallEnableConfig(false);
                    }
                    getAlgoMallPetIdentify(false);
                } else {
                    mActivity.dismissCommonDialog();
                    mActivity.showToast(mActivity.getResources().getString(R.string.device_offline_config_tips));
                }
                // This runs whether the device answered online or not, and also on timeout. The
                // running status is requested here only while none has been read yet.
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
     * Background refresh of the device switch states. It returns at once when the device uses the
     * older protocol and has neither a fall nor a face order, so in that case even the
     * pet-identify XML is not re-read.
     */
    public void getAllAlgoState() {
        if (!fallTag && !faceTag && !interfaceV1) return;
        new CmdConnect(mCmdManager).getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15000) {
            @Override
            protected boolean onComplete(String did, int statusCode, String msg, Intent bundle) {
                if (1 == statusCode) {
                    if (interfaceV1) {
                        // Counters are reset at the start of each refresh so every pass gets its
                        // full set of retries. These reads use 3-second timeouts.
                        enableTimes = 1;
                        getAlgoMallEnableConfig(true);
                    } else {
                        fallTimes = 1;
                        petTimes = 1;
                        faceTimes = 1;
                        if (fallTag) {
                            getAlgoMallFallDetect();
                        }
                        if (faceTag) {
                            getAlgoMallFaceRecognition();
                        }
                        getAlgoMallPetIdentify(true);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                mActivity.dismissCommonDialog();
            }
        });
    }

    /*********************** 其他算法开关状态 **************************************************************************************/

    /**
     * 获取人脸识别开关状态
     */
    private void getAlgoMallFaceRecognition() {
        // Reports the device's face flag to the server under the face order id. On timeout or an
        // error status it retries until faceTimes exceeds 3. This read never closes the dialog.
        new CmdAlgoCustom(mCmdManager).getAlgoMallFaceRecognition(mDid, new CmdSerialCallback(mCmdHandler, 3000) {
            @Override
            protected boolean onResult(String xml, Intent bundle) {
                AlgoMallFaceRecognitionInfo algoMallFaceRecognitionInfo = ModelConverter.convertXml(xml, AlgoMallFaceRecognitionInfo.class);
                if (algoMallFaceRecognitionInfo != null) {
                    updateOpen(algoMallFaceRecognitionInfo.enable, "FACE", faceOrderAggreId);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                if (faceTimes <= 3) {
                    faceTimes++;
                    getAlgoMallFaceRecognition();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent bundle) {
                if (faceTimes <= 3) {
                    faceTimes++;
                    getAlgoMallFaceRecognition();
                }
                return super.onResponseStatus(responsestatus, bundle);
            }
        });
    }

    /**
     * 获取跌倒侦测开关状态
     */
    private void getAlgoMallFallDetect() {
        // Uses the same retry scheme as the face read, but it closes the dialog on a result and
        // once retries are used up.
        new CmdAlgoCustom(mCmdManager).getAlgoMallFallDetect(mDid, new CmdSerialCallback(mCmdHandler, 3000) {
            @Override
            protected boolean onResult(String xml, Intent bundle) {
                mActivity.dismissCommonDialog();
                AlgoMallFallDetectInfo algoMallFallDetectInfo = ModelConverter.convertXml(xml, AlgoMallFallDetectInfo.class);
                if (algoMallFallDetectInfo != null) {
                    updateOpen(algoMallFallDetectInfo.enable, "TUMBLE", fallOrderAggreId);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {

                if (fallTimes <= 3) {
                    fallTimes++;
                    getAlgoMallFallDetect();
                } else {
                    mActivity.dismissCommonDialog();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent bundle) {
                if (fallTimes <= 3) {
                    fallTimes++;
                    getAlgoMallFallDetect();
                } else {
                    mActivity.dismissCommonDialog();
                }
                return super.onResponseStatus(responsestatus, bundle);
            }
        });
    }

    /**
     * 获取对应开关状态
     */
    private void getAlgoMallEnableConfig(boolean is) {
        // is marks a background refresh, which uses a 3-second timeout with retries. Otherwise it
        // is the first load: a 10-second timeout, no retries, and the dialog closes on failure.
        long timeout = 10000;
        if (is) {
            timeout = 3000;
        }
        new CmdAlgoCustom(mCmdManager).getAlgoMallEnableConfig(mDid, new CmdSerialCallback(mCmdHandler, timeout) {
            @Override
            protected boolean onResult(String xml, Intent bundle) {
                mActivity.dismissCommonDialog();
                AlgoMallEnableConfigInfo algoMallEnableConfigInfo1 = ModelConverter.convertXml(xml, AlgoMallEnableConfigInfo.class);
                if (algoMallEnableConfigInfo1 != null) {
                    // Only a successfully parsed config replaces the field. Fall and face server
                    // states are synced only for algorithms that have an order, and then setEnable
                    // reconciles ANIMAL.
                    algoMallEnableConfigInfo = algoMallEnableConfigInfo1;
                    if (faceTag) {
                        updateOpen(algoMallEnableConfigInfo1.FACE, "FACE", faceOrderAggreId);
                    }
                    if (fallTag) {
                        updateOpen(algoMallEnableConfigInfo1.TUMBLE, "TUMBLE", fallOrderAggreId);
                    }
                    setEnable();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // When is is true and enableTimes has passed 3, neither branch runs, so the dialog
                // is left as it is.
                if (is && enableTimes <= 3) {
                    enableTimes++;
                    getAlgoMallEnableConfig(true);
                } else if (!is) {
                    mActivity.dismissCommonDialog();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent bundle) {
                if (is && enableTimes <= 3) {
                    enableTimes++;
                    getAlgoMallEnableConfig(true);
                } else if (!is) {
                    mActivity.dismissCommonDialog();
                }
                return super.onResponseStatus(responsestatus, bundle);
            }
        });
    }

    /*********************** 宠物侦测开关状态 **************************************************************************************/

    /**
     * 获取对应XML，包括是否开启宠物侦测
     */
    private void getAlgoMallPetIdentify(boolean is) {
        // Uses the same timeout and retry split as getAlgoMallEnableConfig, driven by petTimes.
        long timeout = 10000;
        if (is) {
            timeout = 3000;
        }
        new CmdAlgoCustom(mCmdManager).getAlgoMallPetIdentify(mDid, new CmdSerialCallback(mCmdHandler, timeout) {
            @Override
            protected boolean onResult(String xml, Intent bundle) {
                mActivity.dismissCommonDialog();
                AlgoMallPetIdentifyInfo algoMallPetIdentifyInfo1 = ModelConverter.convertXml(xml, AlgoMallPetIdentifyInfo.class);
                if (algoMallPetIdentifyInfo1 != null) {
                    algoMallPetIdentifyInfo = algoMallPetIdentifyInfo1;
                    // setEnable runs only when the device value differs from the switch. An
                    // unchanged read therefore sends nothing to the server from here.
                    if (algoMallPetIdentifyInfo.enable != mActivity.switchEnable.isChecked()) {
                        setEnable();
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                if (is && petTimes <= 3) {
                    petTimes++;
                    getAlgoMallPetIdentify(true);
                } else {
                    mActivity.dismissCommonDialog();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent bundle) {
                // The activity keeps the last response status code. On the first load (is false)
                // an error status just closes the dialog.
                mActivity.statusCode = responsestatus.statusCode;
                if (is && petTimes <= 3) {
                    petTimes++;
                    getAlgoMallPetIdentify(true);
                } else {
                    mActivity.dismissCommonDialog();
                }
                return super.onResponseStatus(responsestatus, bundle);
            }
        });
    }

    /*********************** 宠物侦测配置获取 **************************************************************************************/

    /**
     * 获取宠物侦测运行状态
     */
    public void getAlgoMallAISubProcessStatus() {
        // Queries the sub-process state named "PetIdentifyState", with no explicit timeout given
        // to the callback.
        new CmdAlgoCustom(mCmdManager).getAlgoMallAISubProcessStatus(mDid, "PetIdentifyState", new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent bundle) {
                mActivity.dismissCommonDialog();
                try {
                    algoMallAISubProcessStatusInfo = ModelConverter.convertXml(xml, AlgoMallAISubProcessStatusInfo.class);
                    mActivity.setSubProcessStatus(algoMallAISubProcessStatusInfo);
                    // While the pet-identify XML is still missing, the read chain restarts through
                    // getPetIdentification. That method skips the status request once a status is
                    // held.
                    if (algoMallPetIdentifyInfo == null) {
                        getPetIdentification();
                    }
                } catch (Exception e) {
                    mActivity.setSubProcessStatus(algoMallAISubProcessStatusInfo);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                mActivity.dismissCommonDialog();
                mActivity.setSubProcessStatus(algoMallAISubProcessStatusInfo);
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent bundle) {
                mActivity.dismissCommonDialog();
                mActivity.statusCode = responsestatus.statusCode;
                if (responsestatus != null) {
                    // Only the AI-offline and install codes refresh the activity's displayed
                    // status; any other code is kept in statusCode only.
                    if (MALL_STATUS_AI_OFFLINE.equals(responsestatus.statusCode)) {
                        mActivity.statusCode = MALL_STATUS_AI_OFFLINE;
                        mActivity.setStatus();
                    } else if (MALL_STATUS_INSTALL.equals(responsestatus.statusCode)) {
                        mActivity.statusCode = MALL_STATUS_INSTALL;
                        mActivity.setStatus();
                    }
                }
                return super.onResponseStatus(responsestatus, bundle);
            }
        });
    }

    /**
     * Status query gated on the device being online. A non-online answer does nothing, and a
     * timeout closes the dialog.
     */
    public void getAlgoMallAISubProcessStatusg2() {
        new CmdConnect(mCmdManager).getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15000) {
            @Override
            protected boolean onComplete(String did, int statusCode, String msg, Intent bundle) {
                if (1 == statusCode) {
                    getAlgoMallAISubProcessStatus();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                mActivity.dismissCommonDialog();
            }
        });
    }

    /*********************** 开关状态设置/保存 **************************************************************************************/

    /**
     * 存储宠物侦测配置
     */
    public void setPetIdentification() {
        //返回的XML为空
        if (!interfaceV1) {
            // A save needs the model for the current protocol, because the put methods write into
            // it. Without that model the call returns before any dialog is shown.
            if (null == algoMallPetIdentifyInfo || null == algoMallPetIdentifyInfo.functionCfg) {
                return;
            }
        }
        if (interfaceV1 && algoMallEnableConfigInfo == null) {
            return;
        }
        // The switch still shows the state before the change, so unchecked means detection is
        // being turned on. That case uses the locally built dialog, which dismissCommonDialog
        // matches with the same test.
        if (!mActivity.switchEnable.isChecked()) {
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
        } else {
            mActivity.showCommonDialog();
        }
        new CmdConnect(mCmdManager).getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15000) {
            @Override
            protected boolean onComplete(String did, int statusCode, String msg, Intent bundle) {
                if (1 == statusCode) {
                    //只有开启了通用区域人形侦测 并且是开启动作才做关闭通用区域侦测
                    if (peopleDetect && !mActivity.switchEnable.isChecked()) {
                        // When detection is being turned on while people detection is active, the
                        // polygon config is saved first with people detection off.
                        // putPolygonConfig then continues to the pet save.
                        putPolygonConfig();
                    } else {
                        if (interfaceV1) {
                            putAlgoMallEnableConfig();
                        } else {
                            putAlgoMallPetIdentify();
                        }
                    }
                } else {
                    dismissCommonDialog();
                    mActivity.showToast(mActivity.getResources().getString(R.string.device_offline_config_tips));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                mActivity.showToast(mActivity.getResources().getString(R.string.request_timeout));
                dismissCommonDialog();
            }
        });
    }

    /**
     * 检测设备连接
     */
    public void getDeviceState() {
        // Online check for the channel upgrade action. The raw status code goes to the activity,
        // or -1 on timeout.
        mActivity.exitDialog.show();
        new CmdConnect(mCmdManager).getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15000) {
            @Override
            protected boolean onComplete(String did, int statusCode, String msg, Intent bundle) {
                mActivity.exitDialog.dismiss();
                mActivity.clickChannelUpgrade(statusCode);
                return true;
            }

            @Override
            protected void onTimeOut() {
                LocalLogUtil.writeLog(mActivity, "pet getDeviceState onTimeOut");
                super.onTimeOut();
                mActivity.exitDialog.dismiss();
                mActivity.clickChannelUpgrade(-1);
            }
        });
    }

    /**
     * 存储开关对应状态
     */
    private void putAlgoMallEnableConfig() {
        // The saved value is the opposite of the switch, which has not flipped yet. For example, a
        // switch that is unchecked gives ANIMAL true.
        algoMallEnableConfigInfo.ANIMAL = !mActivity.switchEnable.isChecked();
        // The string from AiAlgorithmActivity.getml is built from the updated config and the
        // device's petList, then sent with the ANIMAL flag.
        String ml = AiAlgorithmActivity.getml(algoMallEnableConfigInfo, mDeviceInfo.petList);
        String XML = PutXMLString.putPetAlgoMallEnableConfigInfo(algoMallEnableConfigInfo.ANIMAL, ml);
        new CmdAlgoCustom(mCmdManager).putAlgoMallEnableConfig(mDid, XML, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                putSuccess();

                //关闭设备上已开启的其他算法开关
                updateOpen();
                // Keeps the pet-identify model, if it was read, equal to the saved ANIMAL flag so
                // later comparisons agree. This runs after putSuccess has already called
                // setEnable.
                if (algoMallPetIdentifyInfo != null) {
                    algoMallPetIdentifyInfo.enable = algoMallEnableConfigInfo.ANIMAL;
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                putFailure(responsestatus);
            }
        });
    }

    /**
     * Rolls the model back to the switch value, which is still the state before the change, so the
     * next save starts from what the screen shows. The combined config is restored in preference
     * to the pet XML when both exist.
     */
    private void putFailure(RESPONSESTATUS responsestatus) {
        dismissCommonDialog();
        //存储失败 还原为开关当前状态
        if (algoMallEnableConfigInfo != null) {
            algoMallEnableConfigInfo.ANIMAL = mActivity.switchEnable.isChecked();
        } else if (algoMallPetIdentifyInfo != null) {
            algoMallPetIdentifyInfo.enable = mActivity.switchEnable.isChecked();
        }
        if (responsestatus != null) {
            // LACK_OF_RESOURCES opens the enable dialog only on the older protocol; on interfaceV1
            // it falls through to the generic failure toast. Both MALL_STATUS_INSTALLING and
            // MALL_STATUS_INSTALL show the installing message.
            if (!interfaceV1 && LACK_OF_RESOURCES.equals(responsestatus.statusCode)) {
                mActivity.showEnableDialog();
            } else if (MALL_STATUS_INSTALLING.equals(responsestatus.statusCode) || MALL_STATUS_INSTALL.equals(responsestatus.statusCode)) {
                mActivity.showToast(R.string.mall_status_installing);
            } else if (MALL_STATUS_INSTALLING_OTHER.equals(responsestatus.statusCode)) {
                mActivity.showToast(R.string.mall_status_installing_other);
            } else if (MALL_STATUS_AI_DEPLOYING.equals(responsestatus.statusCode)) {
                mActivity.showToast(R.string.mall_status_ai_deploying);
            } else {
                mActivity.showToast(R.string.ptz_set_failed);
            }
        } else {
            mActivity.showToast(R.string.ptz_set_failed);
        }
        //修改开关后的状态不一致 这里查一次状态
        getAllAlgoState();
    }

    /**
     * 存储宠物侦测配置 选中开关配置
     */
    private void putAlgoMallPetIdentify() {
        // Writes the inverted switch value into the pet-identify model, then builds the XML from
        // that whole model as it was read from the device.
        algoMallPetIdentifyInfo.enable = !mActivity.switchEnable.isChecked();
        String XML = PutXMLString.putAlgoMallPetIdentifyInfo(algoMallPetIdentifyInfo);
        new CmdAlgoCustom(mCmdManager).putAlgoMallPetIdentify(mDid, XML, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                putSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                putFailure(responsestatus);
            }
        });
    }

    /**
     * Clearing the sub-process status before setEnable keeps the old running status off screen
     * until a fresh one arrives. setEnable can then push the new device value to the server
     * through its mismatch check, and the status is queried again.
     */
    private void putSuccess() {
        dismissCommonDialog();
        mActivity.showToast(R.string.ptz_set_success);
        algoMallAISubProcessStatusInfo = null;
        setEnable();
        //修改开关后的状态不一致 这里查一次状态
        getAllAlgoState();
        getAlgoMallAISubProcessStatus();
        mActivity.startRunnable();
    }

    private void updateOpen() {
        // petList is comma-separated. Empty entries are skipped, and only FallDetect and FaceReco
        // are acted on. For example, "FallDetect,,FaceReco" with both flags on clears both locally
        // and reports false to the server for TUMBLE and FACE.
        String[] pet = mDeviceInfo.petList.split(",");
        for (String tell : pet) {
            if (!TextUtils.isEmpty(tell)) {
                if ("FallDetect".equals(tell)) {
                    if (algoMallEnableConfigInfo.TUMBLE) {
                        algoMallEnableConfigInfo.TUMBLE = false;
                        updateOpen(false, "TUMBLE", fallOrderAggreId);
                    }
                } else if ("FaceReco".equals(tell)) {
                    if (algoMallEnableConfigInfo.FACE) {
                        algoMallEnableConfigInfo.FACE = false;
                        updateOpen(false, "FACE", faceOrderAggreId);
                    }
                }
            }
        }
    }

    /**
     * 关闭common dialog
     */
    private void dismissCommonDialog() {
        // With the switch unchecked, the local dialog is closed if it exists. In every other case
        // the activity's dialog is closed.
        if (!mActivity.switchEnable.isChecked()) {
            if (mCommonDialog != null) {
                mCommonDialog.dismiss();
                return;
            }
        }
        mActivity.dismissCommonDialog();
    }

    /**
     * 获取通用区域侦测
     */
    private void getPolygonConfig() {
        // Reads the polygon config with argument 1. On a result, a timeout or an error status,
        // isGetPeopleDetect becomes true. peopleDetect changes only when the config and its
        // PolygonUseful section both parsed.
        new CmdAlarm(mCmdManager).getPolygonConfig(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent bundle) {
                isGetPeopleDetect = true;
                mPolygonConfig = parsePolygonConfigData(xml);
                if (null != mPolygonConfig && mPolygonConfig.PolygonUseful != null) {
                    peopleDetect = mPolygonConfig.PolygonUseful.UseForPeopleDetect;
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                isGetPeopleDetect = true;
                Log.e("dq", "getAudioAlarmSchedule  ------ timeout");
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent bundle) {
                isGetPeopleDetect = true;
                return super.onResponseStatus(responsestatus, bundle);
            }
        });
    }

    /**
     * 存储通用区域侦测配置
     */
    public void putPolygonConfig() {
        // Needs mPolygonConfig and its PolygonUseful section. Within this class, peopleDetect is
        // set true only after both parsed, and setPetIdentification calls this only when
        // peopleDetect is true.
        mPolygonConfig.PolygonUseful.UseForPeopleDetect = false;
        String XML = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        new CmdAlarm(mCmdManager).putPolygonConfig(mDid, 1, XML, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                // The pet save runs only after the polygon save succeeds. A failure or timeout
                // ends the chain with a failure toast.
                if (interfaceV1) {
                    putAlgoMallEnableConfig();
                } else {
                    putAlgoMallPetIdentify();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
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


    /**
     * 解析通用区域侦测数据
     */
    public PolygonConfig parsePolygonConfigData(String xml) {
        // Returns whatever ModelConverter yields; the caller here checks the result for null.
        return ModelConverter.convertXml(xml, PolygonConfig.class);
    }

    /**
     * Reports one algorithm's open state to the server for the given order, and is skipped without
     * a mall root or device info. On success the cached server record takes the switch's current
     * checked state, not the enable argument.
     */
    private void updateOpen(boolean enable, String algoType, long orderAggreId) {
        if (ObsHttp.isMallRootEmpty()) {
            return;
        }
        if (mDeviceInfo == null) return;
        AlgoApi.updateOpen(mContext, algoType, mDeviceInfo.chipID, orderAggreId, enable, new AlgoCallback() {

            @Override
            public void onSuccess(String json) {
                if (info != null && info.data != null) {
                    info.data.openStatus = mActivity.switchEnable.isChecked();
                }
            }
        });
    }


}
