/*
 * Loads an NVR channel's alarm and smart-detection settings by issuing transfer GET requests to
 * the recorder and keeping each parsed reply in a field inherited from DataController.
 * getDeviceCap sends two capability queries. The later of the two to succeed calls getAllData,
 * which sends one request per feature that the capabilities enable. Each reply, parse error or
 * transfer failure ends in checkDismissDialog, which tells the registered DataControllerCallback
 * to refresh and close its dialog. The UI can push edited models back through update, and switch
 * changes are forwarded unchanged through setSwitchChanged.
 */
package com.velleno.p6slite.cctv.alarm.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.cctv.alarm.callback.DataControllerCallback;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.interfaces.CmdOriginCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.EBikeDetectCfg;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.FaceBaseConfigInfo;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.PushEventInterval;
import com.velleno.p6slite.model.ai.AiCarSnap;
import com.velleno.p6slite.model.ai.AiFace;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.Locale;

public class NVRDataController extends DataController {
    /**
     * Receiver for view events; it may stay null, so every use checks it first.
     */
    private DataControllerCallback callback;

    /**
     * Set by the DeviceCapManager query on success or failure; getAllData runs only once both this
     * and isGetTransferCap are true.
     */
    private boolean isGetCap = false;
    private boolean isGetTransferCap = false;

    /**
     * Face recognition needs both this flag, taken from the transfer capability, and faceReco,
     * taken from the device capability.
     */
    private boolean transferFaceReco = false;
    private boolean faceReco = false;
    /**
     * Fixed at 1 and used only to build per-channel paths such as "/Pictures/1/Motion"; the
     * request itself is addressed with mChannel.
     */
    private int channel = 1;

    /**
     * Counts the requests getAllData sends: with only the electronic fence supported it ends at 3
     * (interval, motion, fence).
     */
    private int alarmInterfaceIndex;

    public NVRDataController(BaseControllerModel baseControllerModel, View parentView) {
        super(baseControllerModel, parentView);
    }

    @Override
    protected void initView() {

    }

    @Override
    public void setCallback(DataControllerCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initData() {
        // Data is not requested here directly; it follows once both capability replies have
        // arrived.
        getDeviceCap();
    }

    @Override
    protected void getDeviceCap() {
        // The two capability queries are sent back to back, and either may finish first; each
        // callback checks the other's flag so getAllData runs after the second completion.
        AiCapHelper aiCapHelper = new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        aiCapHelper.getTransferCap(mChannel, new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap, AiCap aiCap) {
                isGetTransferCap = true;
                mDeviceCap = dev_cap;
                mAiCap = aiCap;
                if (mDeviceCap != null) {
                    // TimeMode becomes true for any device value other than 1.
                    TimeMode = dev_cap.TimeMode != 1;
                    transferFaceReco = mDeviceCap.faceReco;
                } else {
                    transferFaceReco = false;
                    if (callback != null) {
                        callback.showDefaultView();
                        callback.dismissDialog();
                    }
                }
                // A null capability still counts as a completed query, so loading continues if the
                // device capability has already arrived.
                if (isGetCap) {
                    getAllData();
                }
            }

            @Override
            public void onFailed() {
                // Failure here leaves isGetTransferCap false, so neither callback will ever call
                // getAllData; the view falls back to its default state instead.
                isGetTransferCap = false;
                transferFaceReco = false;
                if (callback != null) {
                    callback.showDefaultView();
                    callback.dismissDialog();
                }
            }
        });
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                isGetCap = true;
                if (dev_cap != null) {
                    faceReco = dev_cap.faceFunctionFaceReco;
                } else {
                    faceReco = false;
                }
                if (isGetTransferCap) {
                    getAllData();
                }
            }

            @Override
            public void onFailed() {
                // Unlike the transfer query, a failed device capability query still allows
                // loading, with face recognition treated as unsupported.
                isGetCap = true;
                faceReco = false;
                if (isGetTransferCap) {
                    getAllData();
                }
            }
        });
    }

    @Override
    protected void getAllData() {
        // Interval and motion settings are always requested; every other request depends on a
        // capability check, and the index is bumped before each one.
        alarmInterfaceIndex = 1;
        getAlarmMsgInterval();
        alarmInterfaceIndex++;
        getAlarmMotion();
        if (isSupportElectronic()) {
            alarmInterfaceIndex++;
            getElectronDence();
        }

        if (isSupportCross()) {
            alarmInterfaceIndex++;
            getCrossBorder();
        }

        if (isSupportPassenger()) {
            alarmInterfaceIndex++;
            getPassengerData();
        }

        if (isSupportOffDuty()) {
            alarmInterfaceIndex++;
            getOffDutyDetectUIDesignCfg();
        }

        if (isSupportPeopleTrack()) {
            alarmInterfaceIndex++;
            getIntelligentTrack();
        }

        // Base config and rule list are fetched together, so both requests go out only when both
        // capability sources report face recognition.
        if (faceReco && transferFaceReco) {
            alarmInterfaceIndex++;
            getFaceReco();//人脸识别
            alarmInterfaceIndex++;
            getRecoRuleList();//人脸识别规则列表
        }

        if (isSupportFaceSnap()) {
            alarmInterfaceIndex++;
            getFaceSnapshotCfg();//人脸抓拍配置
        }

        if (isSupportCarSnap()) {
            alarmInterfaceIndex++;
            getCarSnapshotCfg();//车辆抓拍/车牌抓拍
        }

        if (isSupportCarFlow()) {
            alarmInterfaceIndex++;
            getCarFlowCfg();//车流量
        }

        if (isSupportFire()) {
            alarmInterfaceIndex++;
            getFireData();//火焰烟雾告警回显
        }

        // Gated directly on the device capability flag rather than an isSupport method.
        if (mDeviceCap.LPSurveillance) {
            alarmInterfaceIndex++;
            getLicensePlate();//车牌监测
        }

        if (isSupportEBikeDetect()) {
            alarmInterfaceIndex++;
            getEBikeDetectCfg();
        }
    }

    @Override
    protected void getAlarmMsgInterval() {
        // With channel at 1 this requests "/System/1/PushEventInterval".
        String path = String.format(Locale.ENGLISH, "/System/%s/PushEventInterval", channel);
        NVRTransfer.get(mCmdManager, mDid, mChannel, path, safeTransferCallback((resultXml, data) -> {
            mPushMsgInterval = ModelConverter.convertXml(resultXml, PushEventInterval.class);
            checkDismissDialog();
        }));
    }

    @Override
    protected void getAlarmMotion() {
        String path = String.format(Locale.ENGLISH, "/Pictures/%s/Motion", channel);
        NVRTransfer.get(mCmdManager, mDid, mChannel, path, safeTransferCallback((resultXml, data) -> {
            move = XmlUtils.parseMove(resultXml);
            checkDismissDialog();
        }));
    }

    @Override
    protected void getElectronDence() {
        String path = "/System/ElectronicDenceUIDesignCfg";
        // The V2 path is used only when the AI capability reports fence version 2; a null anywhere
        // in the chain keeps the original path.
        if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
            path = "/System/ElectronicDenceUIDesignCfgV2";
        }
        NVRTransfer.get(mCmdManager, mDid, mChannel, path, safeTransferCallback((resultXml, data) -> {
            mElectronicDenceUIDesignCfgInfo = ModelConverter.convertXml(resultXml, ElectronicDenceUIDesignCfgInfo.class);
            checkDismissDialog();
        }));
    }

    @Override
    protected void getOffDutyDetectUIDesignCfg() {
        String path = "/System/OffDutyDetectUIDesignCfg";
        NVRTransfer.get(mCmdManager, mDid, mChannel, path, safeTransferCallback((resultXml, data) -> {
            mOffDutyDetectUIDesignCfg = ModelConverter.convertXml(resultXml, OffDutyDetectUIDesignCfg.class);
            checkDismissDialog();
        }));
    }

    @Override
    protected void getCrossBorder() {
        String path = "/System/CrossBorderDetectUIDesignInfo";
        NVRTransfer.get(mCmdManager, mDid, mChannel, path, safeTransferCallback((resultXml, data) -> {
            // Cuts the CrossBorderDetectUIDesignCfg element out of the reply: for
            // "<R><CrossBorderDetectUIDesignCfg>…</CrossBorderDetectUIDesignCfg></R>" startIndex
            // is 3 and the substring ends just after the closing tag. If the tag is absent (-1) or
            // at position 0, the whole reply is parsed.
            int startIndex = resultXml.indexOf("<CrossBorderDetectUIDesignCfg");
            int endIndex = resultXml.indexOf("</CrossBorderDetectUIDesignCfg>") + "</CrossBorderDetectUIDesignCfg>".length();
            String xml = startIndex > 0 ? resultXml.substring(startIndex, endIndex) : resultXml;
            mCrossBounderInfo = ModelConverter.convertXml(xml, CrossBounderInfo.class);
            checkDismissDialog();
        }));
    }

    @Override
    protected void getPassengerData() {
        String path = "/System/PassengerFlowStatisticsUIDesignCfg";
        NVRTransfer.get(mCmdManager, mDid, mChannel, path, safeTransferCallback((resultXml, data) -> {
            LogUtils.e("rzk", "getPassengerFlowStatisticsUIDesignCfg responseXml: " + resultXml);
            // This reply is parsed with EasyGson.fromXml instead of ModelConverter; the fire
            // config below does the same.
            mPassengerFlowInfo = EasyGson.fromXml(resultXml, PassengerFlowInfo.class);
            checkDismissDialog();
        }));
    }

    @Override
    protected void getIntelligentTrack() {
        String path = "/AI/IntelligentTrack";
        NVRTransfer.get(mCmdManager, mDid, mChannel, path, safeTransferCallback((resultXml, data) -> {
            mIntelligentTrackInfo = ModelConverter.convertXml(resultXml, IntelligentTrackInfo.class);
            checkDismissDialog();
        }));
    }

    @Override
    protected void getFaceReco() {
        String path = String.format(Locale.ENGLISH, "/FaceReco/%s/BaseConfig", channel);
        NVRTransfer.get(mCmdManager, mDid, mChannel, path, safeTransferCallback((resultXml, data) -> {
            mFaceBaseConfig = ModelConverter.convertXml(resultXml, FaceBaseConfigInfo.class);
            checkDismissDialog();
        }));
    }

    @Override
    protected void getRecoRuleList() {
        String path = String.format(Locale.ENGLISH, "/FaceReco/%s/RecoRuleList", channel);
        NVRTransfer.get(mCmdManager, mDid, mChannel, path, safeTransferCallback((resultXml, data) -> {
            // Parsed by a dedicated XmlUtils helper into the inherited faceList rather than into a
            // single model.
            faceList = XmlUtils.parseFaceList(resultXml);
            checkDismissDialog();
        }));
    }

    @Override
    protected void getFaceSnapshotCfg() {
        String path = "/AI/FaceSnapshotCfg";
        NVRTransfer.get(mCmdManager, mDid, mChannel, path, safeTransferCallback((resultXml, data) -> {
            mAIFaceSnapshotCfg = ModelConverter.convertXml(resultXml, AiFace.class);
            checkDismissDialog();
        }));
    }

    @Override
    protected void getCarSnapshotCfg() {
        String path = "/AI/CarPlateSnap";
        NVRTransfer.get(mCmdManager, mDid, mChannel, path, safeTransferCallback((resultXml, data) -> {
            LogUtils.e("TAG", "getCarSnapshotCfg = " + resultXml);
            aiCarSnap = ModelConverter.convertXml(resultXml, AiCarSnap.class);
            checkDismissDialog();
        }));
    }

    @Override
    protected void getCarFlowCfg() {
        String path = "/System/TrafficStatisticsUIDesignCfg";
        NVRTransfer.get(mCmdManager, mDid, mChannel, path, safeTransferCallback((resultXml, data) -> {
            LogUtils.e("TAG", "getCarFlowCfg = " + resultXml);
            mCarFlowInfo = ModelConverter.convertXml(resultXml, CarFlowInfo.class);
            checkDismissDialog();
        }));
    }

    @Override
    protected void getFireData() {
        String path = "/System/FireDetectCfgInfo";
        NVRTransfer.get(mCmdManager, mDid, mChannel, path, safeTransferCallback((resultXml, data) -> {
            LogUtils.e("TAG", "getFireData responseXml: " + resultXml);
            mFire = EasyGson.fromXml(resultXml, FireDetectInfo.class);
            checkDismissDialog();
        }));
    }

    @Override
    protected void getLicensePlate() {
        String path = "/System/LicensePlateSurveillanceUIDesignCfg";

        // Uses a plain CmdOriginCallback, so the raw response must first be unwrapped with
        // XmlUtils.parseTransfer before conversion.
        NVRTransfer.get(mCmdManager, mDid, mChannel, path, new CmdOriginCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml) {
                try {
                    String result = XmlUtils.parseTransfer(responseXml);
                    mLicensePlateConfig = ModelConverter.convertXml(result, LicensePlateSurveillanceConfig.class);
                } catch (Exception e) {
                    LogUtils.e("NVRTransfer", "getLicensePlate parse failed" + e);
                }
                // The dialog check is posted to mCmdHandler about 100 ms later instead of running
                // inline.
                mCmdHandler.postDelayed(()-> checkDismissDialog(),100);
                return true;
            }

            @Override
            protected void onTimeOut() {
                // A timeout also ends in checkDismissDialog, so this request cannot leave the
                // dialog open.
                super.onTimeOut();
                checkDismissDialog();
            }
        });
    }

    @Override
    protected void getEBikeDetectCfg() {
        String path = "/System/EBikeDetectCfg";

        NVRTransfer.get(mCmdManager, mDid, mChannel, path, safeTransferCallback((resultXml, data) -> {
            LogUtils.e("TAG", "getEBikeDetectCfg responseXml: " + resultXml);
            mEBikeDetectCfg = ModelConverter.convertXml(resultXml, EBikeDetectCfg.class);
            checkDismissDialog();
        }));
    }

    /**
     * Called once per reply, not once after all of them, so the callback's onSuccess and
     * dismissDialog fire many times per load, including after failed fetches.
     */
    private void checkDismissDialog() {
        if (callback != null) {
            callback.onSuccess();
            callback.dismissDialog();
        }
    }

    @Override
    public void setSwitchChanged(int switchType) {
        if (callback != null) {
            callback.onSwitchChanged(switchType);
        }
    }

    @Override
    public void update(Object object) {
        // Replaces the cached model whose class matches the object's runtime type; objects of any
        // other type, and null, are ignored without error.
        if (object instanceof MOVE) {
            move = (MOVE) object;
        } else if (object instanceof ElectronicDenceUIDesignCfgInfo) {
            mElectronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) object;
        } else if (object instanceof CrossBounderInfo) {
            mCrossBounderInfo = (CrossBounderInfo) object;
        } else if (object instanceof PassengerFlowInfo) {
            mPassengerFlowInfo = (PassengerFlowInfo) object;
        } else if (object instanceof OffDutyDetectUIDesignCfg) {
            mOffDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) object;
        } else if (object instanceof IntelligentTrackInfo) {
            mIntelligentTrackInfo = (IntelligentTrackInfo) object;
        } else if (object instanceof AiFace) {
            mAIFaceSnapshotCfg = (AiFace) object;
        } else if (object instanceof CarFlowInfo) {
            mCarFlowInfo = (CarFlowInfo) object;
        } else if (object instanceof FireDetectInfo) {
            mFire = (FireDetectInfo) object;
        } else if (object instanceof EBikeDetectCfg) {
            mEBikeDetectCfg = (EBikeDetectCfg) object;
        }
    }

    /**
     * 人物轨迹
     */
    @Override
    public boolean isSupportPeopleTrack() {
        // Returns false until the transfer capability has supplied mAiCap; after that the
        // object-track support flag decides.
        if (mAiCap == null) {
            return false;
        }
        return mAiCap.smartDetect.objectTrack.support;
    }

    /**
     * Lets the per-request lambdas throw checked exceptions so parsing errors can be turned into
     * the failure path.
     */
    private interface TransferSuccessHandler {
        void onSuccess(String resultXml, Intent data) throws Exception;
    }

    /**
     * Wraps a success handler so that any exception, whether from the base class result handling
     * or from the handler's parsing, is logged and routed to onTransferFailed(-1).
     */
    private TransferGetCallback safeTransferCallback(TransferSuccessHandler handler) {
        return new TransferGetCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String resultXml, Intent data) {
                try {
                    // If the base handling throws, the exception is logged, failure is reported
                    // with -1, and true is returned.
                    return super.onResult(resultXml, data);
                } catch (Exception e) {
                    LogUtils.e("NVRTransfer", "onResult parse failed" + e);
                    onTransferFailed(-1);
                    return true;
                }
            }

            @Override
            public void onTransferSuccess(String resultXml, Intent data) {
                try {
                    // The handler stores the parsed model and calls checkDismissDialog itself; if
                    // it throws before that, onTransferFailed below makes the same call.
                    handler.onSuccess(resultXml, data);
                } catch (Exception e) {
                    LogUtils.e("NVRTransfer", "onTransferSuccess parse failed" + e);
                    onTransferFailed(-1);
                }
            }

            @Override
            public void onTransferFailed(int businessErrorCode) {
                // The outer controller's method is named explicitly; a failed transfer therefore
                // still reports success to the callback and dismisses the dialog, leaving the
                // related field at its previous value.
                NVRDataController.this.checkDismissDialog();
            }
        };
    }
}
