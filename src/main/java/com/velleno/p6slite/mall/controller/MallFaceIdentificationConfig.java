/*
 * Lets a user view and switch the face-recognition algorithm on a device, keeping the device's
 * switches, the server's open status and the activity's screen in step. A device-state check
 * (state 1 means online) comes first. Reads then fetch either the newer combined switch config or
 * the older face-recognition config, chosen by interfaceV1. setEnable() then picks which source
 * drives the on-screen switch and pushes any difference to the server through updateOpen. Writes
 * go through setPetIdentification, which saves the opposite of the current switch value and then
 * refreshes pet, fall and sub-process state. All callbacks share the cached info objects and the
 * per-request retry counters held in the fields.
 */
package com.velleno.p6slite.mall.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.velleno.p6slite.mall.activity.face.FaceIdentificationConfigActivity;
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
 * 人脸配置
 */
public class MallFaceIdentificationConfig extends BaseMallController {

    /**
     * Server-side config from getAlgoConfig; its data.openStatus is the fallback switch value and
     * the value compared against the device in setEnable.
     */
    public AlgoConfigInfo info;
    private Context mContext;
    private FaceIdentificationConfigActivity mActivity;
    private String algoType;
    private Dialog mCommonDialog;
    /**
     * Retry counters for the 3-second reads: each starts at 1 and a timeout or error status
     * retries while it is at most 3, so a read is sent at most four times (1→2, 2→3, 3→4, then
     * stop). Only getAllAlgoState resets them.
     */
    private int fallTimes = 1;//防跌倒获取次数
    private int petTimes = 1;//宠物识别获取次数
    private int faceTimes = 1;//人脸识别获取次数
    private int enableTimes = 1;//总开关获取次数
    public AlgoMallFaceRecognitionInfo algoMallFaceRecognitionInfo;//旧接口 人脸识别配置
    public AlgoMallEnableConfigInfo algoMallEnableConfigInfo;//新接口 总开关
    public AlgoMallAISubProcessStatusInfo algoMallAISubProcessStatusInfo;
    /**
     * Status codes compared with responseStatus.statusCode from device replies to choose a toast
     * or a status screen.
     */
    public final String LACK_OF_RESOURCES = "1001";//错误码 算力不足
    public final String MALL_STATUS_INSTALLING = "1002";//安装中
    public final String MALL_STATUS_INSTALLING_OTHER = "1003";
    public final String MALL_STATUS_AI_DEPLOYING = "1004";
    public final String MALL_STATUS_AI_OFFLINE = "66084";//AI算法中台离线
    public final String MALL_STATUS_INSTALL = "66049";//安装算法服务
    public final String MALL_STATUS_RUNING = "66052";
    public boolean peopleDetect;//人形侦测开关
    /**
     * Parsed from the device info string in initData; false when that string is empty, so the
     * older face-recognition interface is the default.
     */
    private boolean interfaceV1 = false;//新接口为true 旧接口为false
    /**
     * Order ids and tags come from the first order of the ANIMAL and TUMBLE entries in initData; a
     * tag stays false when that algorithm has no order, and then its state is never read or
     * pushed.
     */
    long petOrderAggreId = 0L;//宠物识别服务ID
    long fallOrderAggreId = 0L;//防跌倒服务ID
    private PolygonConfig mPolygonConfig;//人形侦测配置
    /**
     * Set to true whether the polygon read succeeds, times out or returns an error status, so it
     * marks that the read has finished, not that it succeeded.
     */
    public boolean isGetPeopleDetect;//是否获取完人形侦测，包括获取成功和失败
    boolean petTag = false;
    boolean fallTag = false;

    /**
     * Only when the view lives in FaceIdentificationConfigActivity are the command manager,
     * handler, device id, channel and device info copied from it; the other methods use mActivity
     * without a null check, so the controller needs that activity as host.
     */
    public MallFaceIdentificationConfig(View rootView) {
        super(rootView);
        mContext = this.mRootView.getContext();
        if (mContext instanceof FaceIdentificationConfigActivity) {
            mActivity = (FaceIdentificationConfigActivity) mContext;
            algoType = "FACE";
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
        // A non-empty string is parsed with Boolean.parseBoolean, so any value other than "true"
        // (ignoring case) leaves interfaceV1 false.
        if (!TextUtils.isEmpty(mDeviceInfo.interfaceV1)) {
            interfaceV1 = Boolean.parseBoolean(mDeviceInfo.interfaceV1);
        }
        // People-detect state is only needed on the new interface, where turning face recognition
        // on first turns people detection off (see setPetIdentification).
        if (interfaceV1 && !TextUtils.isEmpty(mDeviceInfo.faceList) && mDeviceInfo.faceList.contains("PeopleDetect")) {
            getPolygonConfig();//人形侦测获取
        }
        mActivity.showCommonDialog();
        // Entries with no orders are skipped; for the rest only the first order's id is kept. For
        // example, an ANIMAL entry with two orders sets petOrderAggreId to the first order's id
        // and petTag to true.
        for (AiAlgoInfo.AvailableBean available : mActivity.mAiAlgoInfo.data.available) {
            if (available.orderList == null || available.orderList.size() < 1) {
                continue;
            }
            AiAlgoInfo.OrderBean orderBean = available.orderList.get(0);
            if (available.orderList != null && available.orderList.size() > 0) {
                if ("ANIMAL".equals(available.algoType)) {
                    petOrderAggreId = orderBean.orderAggreId;
                    petTag = true;
                } else if ("TUMBLE".equals(available.algoType)) {
                    fallOrderAggreId = orderBean.orderAggreId;
                    fallTag = true;
                }
            }
        }

        // Two independent paths start here: the device-side switch read through the command
        // channel, and the server-side config over HTTP. Whichever finishes last calls setEnable
        // with both results present.
        getFaceRecognition();//取一个状态 人脸识别状态
        getAlgoConfig();
    }

    /**
     * 获取服务配置
     */
    public void getAlgoConfig() {
        // Silently does nothing when the mall root is not set or the device is unknown, so the
        // screen keeps whatever state it had.
        if (ObsHttp.isMallRootEmpty()) {
            return;
        }
        if (mDeviceInfo == null) {
            return;
        }
        mActivity.showCommonDialog();
        AlgoApi.getAlgoConfig(mContext, algoType, mDid, mDeviceInfo.deviceType, mDeviceInfo.chipID, mActivity.orderAggreId,
                new AlgoAddDeviceCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        // The switch is only drawn once both the body and its data parse; an empty
                        // or unparsable reply leaves info as it was.
                        info = EasyGson.fromJson(result, AlgoConfigInfo.class);
                        if (info != null && info.data != null) {
                            mActivity.setView(info);
                            setEnable();
                        }
                    }

                    @Override
                    public boolean onFail(int status, String msg) {
                        return super.onFail(status, msg);
                    }
                });
    }

    /**
     * Chooses the switch value in priority order: the new combined config's FACE flag when on the
     * new interface, else the old config's enable flag, else the server's openStatus. When the
     * device value is known and differs from the server, the device value is sent to the server,
     * so the device wins. Sub-process status is shown only when face recognition is on.
     */
    private void setEnable() {
        if (isNewInfoEmpty()) {
            mActivity.setEnable(algoMallEnableConfigInfo.FACE);
        } else if (isOldInfoEmpty()) {
            mActivity.setEnable(algoMallFaceRecognitionInfo.enable);
        } else {
            if ((!interfaceV1 && algoMallFaceRecognitionInfo == null)
                    || (interfaceV1 && algoMallEnableConfigInfo == null)) {
                // When the branch is reached, the device value for the current interface has not
                // arrived yet; this uses the server value for now.
                mActivity.setEnable(info.data.openStatus);
            }
        }
        if (info != null && info.data != null) {
            if (isOldInfoEmpty() && algoMallFaceRecognitionInfo.enable != info.data.openStatus) {
                updateOpen(algoMallFaceRecognitionInfo.enable, algoType, mActivity.orderAggreId);
            } else if (isNewInfoEmpty() && algoMallEnableConfigInfo.FACE != info.data.openStatus) {
                updateOpen(algoMallEnableConfigInfo.FACE, algoType, mActivity.orderAggreId);
            }
        }
        if (isOldEnable() || isNewEnable()) {
            if (algoMallAISubProcessStatusInfo != null) {
                mActivity.setSubProcessStatus(algoMallAISubProcessStatusInfo);
            }
        }

    }

    /**
     * True only on the old interface with its config loaded; the name is used as it stands.
     */
    private boolean isOldInfoEmpty() {
        return (!interfaceV1 && algoMallFaceRecognitionInfo != null);
    }

    /**
     * True only on the new interface with the combined config loaded.
     */
    private boolean isNewInfoEmpty() {
        return interfaceV1 && algoMallEnableConfigInfo != null;
    }

    private boolean isNewEnable() {
        return isNewInfoEmpty() && algoMallEnableConfigInfo.FACE;
    }

    private boolean isOldEnable() {
        return isOldInfoEmpty() && algoMallFaceRecognitionInfo.enable;
    }

    /**
     * 获取人脸识别状态
     */
    public void getFaceRecognition() {
        // The 15-second device-state check runs before any read so an offline device gets a toast
        // instead of a long command timeout.
        new CmdConnect(mCmdManager).getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15000L) {
            @Override
            protected boolean onComplete(String mDid, int state, String mErrorMessage, Intent intent) {
                if (1 == state) {
                    if (interfaceV1) {
                        // Both reads use tag false: a 10-second timeout, no retry, and they close
                        // the loading dialog themselves.
                        getAlgoMallEnableConfig(false);
                    }
                    getAlgoMallFaceRecognition(false);
                } else {
                    mActivity.dismissCommonDialog();
                    mActivity.showToast(mActivity.getResources().getString(R.string.device_offline_config_tips));
                }
                // Whether the device is online or not, the sub-process status is requested once
                // while it is unknown, and the activity's periodic task is started.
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
     * 获取宠物识别 防跌倒 人脸识别
     */
    public void getAllAlgoState() {
        // Nothing to refresh on the old interface when neither pet nor fall detection has an
        // order; on the new interface the face switch still needs reading.
        if (!petTag && !fallTag && !interfaceV1) {
            return;
        }
        new CmdConnect(mCmdManager).getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15000L) {
            @Override
            protected boolean onComplete(String mDid, int state, String mErrorMessage, Intent intent) {
                if (1 == state) {
                    // On the new interface one combined read returns face, pet and fall switches
                    // together. The old interface needs one read per algorithm, each with its own
                    // counter reset here.
                    if (interfaceV1) {
                        enableTimes = 1;
                        getAlgoMallEnableConfig(true);
                    } else {
                        fallTimes = 1;
                        petTimes = 1;
                        faceTimes = 1;
                        if (petTag) {
                            getAlgoMallPetIdentify();
                        }

                        if (fallTag) {
                            getAlgoMallFallDetect();
                        }
                        getAlgoMallFaceRecognition(true);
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

    //宠物识别
    private void getAlgoMallPetIdentify() {
        // Reads the device's pet switch and sends it to the server under the ANIMAL order id; an
        // unparsable reply is ignored.
        new CmdAlgoCustom(mCmdManager).getAlgoMallPetIdentify(mDid, new CmdSerialCallback(mCmdHandler, 3000L) {
            @Override
            protected boolean onResult(String params, Intent intent) {
                AlgoMallPetIdentifyInfo info = ModelConverter.convertXml(params, AlgoMallPetIdentifyInfo.class);
                if (info != null) {
                    updateOpen(info.enable, "ANIMAL", petOrderAggreId);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // Retry comes before super.onTimeOut() so the next request is already queued when
                // the base timeout handling runs.
                if (petTimes <= 3) {
                    petTimes++;
                    getAlgoMallPetIdentify();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                if (petTimes <= 3) {
                    petTimes++;
                    getAlgoMallPetIdentify();
                }
                return super.onResponseStatus(responseStatus, intent);
            }
        });
    }

    //防跌倒
    private void getAlgoMallFallDetect() {
        // Same flow as the pet read, for the fall switch under the TUMBLE order id.
        new CmdAlgoCustom(mCmdManager).getAlgoMallFallDetect(mDid, new CmdSerialCallback(mCmdHandler, 3000L) {
            @Override
            protected boolean onResult(String params, Intent intent) {
                AlgoMallFallDetectInfo info = ModelConverter.convertXml(params, AlgoMallFallDetectInfo.class);
                if (info != null) {
                    updateOpen(info.enable, "TUMBLE", fallOrderAggreId);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                if (fallTimes <= 3) {
                    fallTimes++;
                    getAlgoMallFallDetect();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                if (fallTimes <= 3) {
                    fallTimes++;
                    getAlgoMallFallDetect();
                }
                return super.onResponseStatus(responseStatus, intent);
            }
        });
    }

    /**
     * 总开关 新接口
     * tag为true时超时3s并重试，否则超时10s
     */

    private void getAlgoMallEnableConfig(boolean tag) {
        // tag true is the background refresh after a save: a 3-second timeout with up to three
        // retries. tag false is the first load, which waits 10 seconds and closes the dialog on
        // failure.
        long time = 10000;
        if (tag) {
            time = 3000;
        }
        new CmdAlgoCustom(mCmdManager).getAlgoMallEnableConfig(mDid, new CmdSerialCallback(mCmdHandler, time) {
            @Override
            protected boolean onResult(String params, Intent intent) {
                // The dialog is closed on any result, even during a background refresh.
                mActivity.dismissCommonDialog();
                AlgoMallEnableConfigInfo info = ModelConverter.convertXml(params, AlgoMallEnableConfigInfo.class);
                if (info != null) {
                    algoMallEnableConfigInfo = info; //总开关
                    // Pet and fall switches are pushed to the server only for algorithms that have
                    // an order id from initData.
                    if (petTag) {
                        updateOpen(info.ANIMAL, "ANIMAL", petOrderAggreId);
                    }
                    if (fallTag) {
                        updateOpen(info.TUMBLE, "TUMBLE", fallOrderAggreId);
                    }
                    setEnable();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                if (tag && (enableTimes <= 3)) {
                    enableTimes++;
                    getAlgoMallEnableConfig(true);
                } else if (!tag) {
                    mActivity.dismissCommonDialog();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                if (tag && (enableTimes <= 3)) {
                    enableTimes++;
                    getAlgoMallEnableConfig(true);
                } else if (!tag) {
                    mActivity.dismissCommonDialog();
                }
                return super.onResponseStatus(responseStatus, intent);
            }
        });
    }

    /**
     * 人脸识别 旧接口
     */

    private void getAlgoMallFaceRecognition(boolean tag) {
        // Timeout rules match getAlgoMallEnableConfig: 3 seconds with retries when tag is true, 10
        // seconds and a dialog close on failure when false.
        long time = 10000;
        if (tag) {
            time = 3000;
        }
        new CmdAlgoCustom(mCmdManager).getAlgoMallFaceRecognition(mDid, new CmdSerialCallback(mCmdHandler, time) {
            @Override
            protected boolean onResult(String params, Intent intent) {
                if (!tag) {
                    mActivity.dismissCommonDialog();
                }
                AlgoMallFaceRecognitionInfo info = ModelConverter.convertXml(params, AlgoMallFaceRecognitionInfo.class);
                if (info != null) {
                    algoMallFaceRecognitionInfo = info;
                    // setEnable runs only when the device value differs from the switch on screen,
                    // so matching replies cause no redraw and no server update.
                    if (info.enable != mActivity.switchEnable.isChecked()) {
                        setEnable();
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                if (tag && (faceTimes <= 3)) {
                    faceTimes++;
                    getAlgoMallFaceRecognition(true);
                } else if (!tag) {
                    mActivity.dismissCommonDialog();
                }
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                // The device's status code is kept on the activity so the screen can show why the
                // read failed.
                mActivity.statusCode = responseStatus.statusCode;
                if (tag && (faceTimes <= 3)) {
                    faceTimes++;
                    getAlgoMallFaceRecognition(true);
                } else if (!tag) {
                    mActivity.dismissCommonDialog();
                }
                return super.onResponseStatus(responseStatus, intent);
            }
        });
    }

    /**
     * Has no custom timeout, unlike the other reads. A good reply updates the screen, and if the
     * face config still has not arrived, the whole device-state and face read is started again. A
     * parse exception still updates the screen with the last cached status.
     */
    public void getAlgoMallAISubProcessStatus() {
        new CmdAlgoCustom(mCmdManager).getAlgoMallAISubProcessStatus(mDid, "FACE", new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String s, Intent intent) {
                mActivity.dismissCommonDialog();
                try {
                    algoMallAISubProcessStatusInfo = ModelConverter.convertXml(s, AlgoMallAISubProcessStatusInfo.class);
                    mActivity.setSubProcessStatus(algoMallAISubProcessStatusInfo);
                    if (algoMallFaceRecognitionInfo == null) {
                        getFaceRecognition();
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
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                mActivity.dismissCommonDialog();
                mActivity.statusCode = responseStatus.statusCode;
                if (responseStatus != null) {
                    // Only the AI-offline and install codes switch the activity to a status
                    // screen; other codes just close the dialog.
                    if (MALL_STATUS_AI_OFFLINE.equals(responseStatus.statusCode)) {
                        mActivity.statusCode = MALL_STATUS_AI_OFFLINE;
                        mActivity.setStatus();
                    } else if (MALL_STATUS_INSTALL.equals(responseStatus.statusCode)) {
                        mActivity.statusCode = MALL_STATUS_INSTALL;
                        mActivity.setStatus();
                    }
                }
                return super.onResponseStatus(responseStatus, intent);
            }
        });

    }

    public void getAlgoMallAISubProcessStatusg2() {
        // Same sub-process query, but only after the device reports online; an offline device gets
        // no query and no message.
        new CmdConnect(mCmdManager).getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15000L) {
            @Override
            protected boolean onComplete(String mDid, int state, String mErrorMessage, Intent intent) {
                if (1 == state) {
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

    /**
     * 配置开关状态
     */
    public void setPetIdentification() {
        // Does nothing until the config needed for the current interface is loaded; on the old
        // interface that includes both track configs, which are written back unchanged with the
        // new enable flag.
        if (!interfaceV1
                && (algoMallFaceRecognitionInfo == null || algoMallFaceRecognitionInfo.fellowTrackCfg == null
                || algoMallFaceRecognitionInfo.strangerTrackCfg == null)) {
            return;
        }
        if (interfaceV1 && algoMallEnableConfigInfo == null) {
            return;
        }
        // An unchecked switch means the user is turning recognition on: a local cancelable dialog
        // is shown, created once and reused. Turning off uses the activity's dialog.
        // dismissCommonDialog makes the same choice, so the switch must not change before the
        // request finishes.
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

        new CmdConnect(mCmdManager).getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15000L) {
            @Override
            protected boolean onComplete(String mDid, int state, String mErrorMessage, Intent intent) {
                if (1 == state) {
                    if (interfaceV1) {
                        // On the new interface, turning face recognition on while people detection
                        // is on first saves the polygon config with people detection off;
                        // putPolygonConfig then continues with the switch save.
                        if (peopleDetect && !mActivity.switchEnable.isChecked()) {
                            putPolygonConfig();
                        } else {
                            putAlgoMallEnableConfig();
                        }
                    } else {
                        putAlgoMallPetIdentify();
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
     * 获取设备状态后进行通道升级
     */
    public void getDeviceState() {
        // A state of -1 is passed to clickChannelUpgrade on timeout; otherwise the device's own
        // state is passed.
        mActivity.exitDialog.show();
        new CmdConnect(mCmdManager).getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15000L) {
            @Override
            protected boolean onComplete(String mDid, int state, String mErrorMessage, Intent intent) {
                mActivity.exitDialog.dismiss();
                mActivity.clickChannelUpgrade(state);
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
     * 设置总开关 新接口
     */
    private void putAlgoMallEnableConfig() {
        // The saved value is the opposite of the switch, because the switch still shows the old
        // state while the save runs. On failure it is put back to the switch value.
        algoMallEnableConfigInfo.FACE = !mActivity.switchEnable.isChecked();
        // The combined XML is built from the whole cached config and the device's algorithm list,
        // with the new FACE value applied on top.
        String xml = AiAlgorithmActivity.getml(algoMallEnableConfigInfo, mDeviceInfo.faceList);
        String xmls = PutXMLString.putFaceAlgoMallEnableConfigInfo(algoMallEnableConfigInfo.FACE, xml);
        new CmdAlgoCustom(mCmdManager).putAlgoMallEnableConfig(mDid, xmls, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                mActivity.showToast(R.string.ptz_set_success);
                // The cached sub-process status is cleared so the follow-up query and the periodic
                // task show the state after the change.
                algoMallAISubProcessStatusInfo = null;
                setEnable();
                // After each successful save, any listed fall or pet algorithm that is currently
                // on is turned off locally and on the server.
                updateOpen();
                getAllAlgoState();
                getAlgoMallAISubProcessStatus();
                // Keeps the old-interface cache in line so both caches agree.
                if (algoMallFaceRecognitionInfo != null) {
                    algoMallFaceRecognitionInfo.enable = algoMallEnableConfigInfo.FACE;
                }
                mActivity.startRunnable();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                algoMallEnableConfigInfo.FACE = mActivity.switchEnable.isChecked();
                if (responseStatus != null) {
                    // The "installing" toast is shared by two codes; unknown or missing codes show
                    // a generic failure. Either way, all states are read again so the screen
                    // matches the device.
                    if (MALL_STATUS_INSTALLING.equals(responseStatus.statusCode) ||
                            MALL_STATUS_INSTALL.equals(responseStatus.statusCode)) {
                        mActivity.showToast(R.string.mall_status_installing);
                    } else if (MALL_STATUS_INSTALLING_OTHER.equals(responseStatus.statusCode)) {
                        mActivity.showToast(R.string.mall_status_installing_other);
                    } else if (MALL_STATUS_AI_DEPLOYING.equals(responseStatus.statusCode)) {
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
     * Walks the comma-separated algorithm list, skipping empty items; for example
     * "FallDetect,,PetDetect" checks fall, skips the empty item, then checks pet. Only switches
     * that are on are changed, so nothing is sent for ones already off.
     */
    private void updateOpen() {
        String[] arr = mDeviceInfo.faceList.split(",");
        for (String item : arr) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            if ("FallDetect".equals(item)) {
                if (algoMallEnableConfigInfo.TUMBLE) {
                    algoMallEnableConfigInfo.TUMBLE = false;
                    updateOpen(algoMallEnableConfigInfo.TUMBLE, "TUMBLE", fallOrderAggreId);
                }

            } else if ("PetDetect".equals(item)) {
                if (algoMallEnableConfigInfo.ANIMAL) {
                    algoMallEnableConfigInfo.ANIMAL = false;
                    updateOpen(algoMallEnableConfigInfo.ANIMAL, "ANIMAL", petOrderAggreId);
                }
            }

        }
    }

    /**
     * 设置人脸识别开关 旧接口
     */
    private void putAlgoMallPetIdentify() {
        // Same toggle as putAlgoMallEnableConfig for the old interface: save the opposite of the
        // switch and put it back on failure.
        algoMallFaceRecognitionInfo.enable = !mActivity.switchEnable.isChecked();
        String xml = PutXMLString.putAlgoMallFaceRecognitionInfo(algoMallFaceRecognitionInfo);
        new CmdAlgoCustom(mCmdManager).putAlgoMallFaceRecognitionInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                mActivity.showToast(R.string.ptz_set_success);
                algoMallAISubProcessStatusInfo = null;
                setEnable();
                getAllAlgoState();
                getAlgoMallAISubProcessStatus();
                mActivity.startRunnable();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                algoMallFaceRecognitionInfo.enable = mActivity.switchEnable.isChecked();
                if (responseStatus != null) {
                    // Only the old interface maps the lack-of-resources code, to a dialog instead
                    // of a toast.
                    if (LACK_OF_RESOURCES.equals(responseStatus.statusCode)) {
                        mActivity.showEnableErrorDialog();
                    } else if (MALL_STATUS_INSTALLING.equals(responseStatus.statusCode) ||
                            MALL_STATUS_INSTALL.equals(responseStatus.statusCode)) {
                        mActivity.showToast(R.string.mall_status_installing);
                    } else if (MALL_STATUS_INSTALLING_OTHER.equals(responseStatus.statusCode)) {
                        mActivity.showToast(R.string.mall_status_installing_other);
                    } else if (MALL_STATUS_AI_DEPLOYING.equals(responseStatus.statusCode)) {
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
     * Closes whichever dialog setPetIdentification opened, chosen by the same switch check; if the
     * local dialog was never created, it falls back to the activity's dialog.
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
     * Sends one algorithm's open flag to the server under its order id. On success the cached
     * openStatus is set from the switch on screen, not from open, for every type, pet and fall
     * included.
     */
    private void updateOpen(boolean open, String type, long orderAggreId) {
        if (ObsHttp.isMallRootEmpty()) {
            return;
        }
        if (mDeviceInfo == null) {
            return;
        }
        AlgoApi.updateOpen(mContext, type, mDeviceInfo.chipID, orderAggreId,
                open, new AlgoCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (info != null && info.data != null) {
                            info.data.openStatus = mActivity.switchEnable.isChecked();
                        }
                    }
                });
    }

    private void getPolygonConfig() {
        // Channel 1 is requested. peopleDetect changes only when the reply parses and has a
        // PolygonUseful section, so a failed read leaves it false.
        new CmdAlarm(mCmdManager).getPolygonConfig(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                isGetPeopleDetect = true;
                mPolygonConfig = parsePolygonConfigData(xml);
                if (mPolygonConfig != null) {
                    if (mPolygonConfig.PolygonUseful != null) {
                        peopleDetect = mPolygonConfig.PolygonUseful.UseForPeopleDetect;
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                isGetPeopleDetect = true;
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                isGetPeopleDetect = true;
                return super.onResponseStatus(responseStatus, intent);
            }
        });
    }

    /**
     * Expects mPolygonConfig and its PolygonUseful to be loaded. Within this class, peopleDetect
     * only becomes true after both were non-null, and this is reached only when peopleDetect is
     * true. The switch save is chained only after the polygon save succeeds.
     */
    public void putPolygonConfig() {
        mPolygonConfig.PolygonUseful.UseForPeopleDetect = false;
        String xml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        new CmdAlarm(mCmdManager).putPolygonConfig(mDid, 1,
                xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                        putAlgoMallEnableConfig();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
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
     * Returns whatever ModelConverter produces for the XML; callers check for null before use.
     */
    public PolygonConfig parsePolygonConfigData(String xml) {
        return ModelConverter.convertXml(xml, PolygonConfig.class);
    }

}
