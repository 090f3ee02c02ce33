/*
 * Loads a device's alarm and smart-detection settings and keeps each one in a public field.
 * initData calls getDeviceCap, which uses AiCapHelper to fetch two capability sets. Only when the
 * DEV_CAP part is present does getAllData send one request per feature, chosen by the isSupport
 * checks. Requests go out back to back and their replies arrive independently. Each reply is
 * parsed into its field, then CheckDismissDialog notifies the DataControllerCallback, so the
 * callback can fire once per reply or timeout. update lets edited models replace the stored ones,
 * and setSwitchChanged passes switch changes on to the callback.
 */
package com.velleno.p6slite.cctv.alarm.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.cctv.alarm.callback.DataControllerCallback;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.CmdPictureByCallback;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.system.CmdCarDetection;
import com.velleno.p6slite.cmd.system.CmdCarFlow;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.cmd.system.CmdEBikeDetectCfg;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdFaceReco;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.cmd.system.CmdPersonStatistic;
import com.velleno.p6slite.cmd.system.CmdPushEventInterval;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.interfaces.CmdOriginCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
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
import com.velleno.p6slite.model.PersonStatisticsCfg;
import com.velleno.p6slite.model.PushEventInterval;
import com.velleno.p6slite.model.ai.AiCarSnap;
import com.velleno.p6slite.model.ai.AiFace;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.FACE;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;

/**
 * Each config field stays null until its reply is parsed or update supplies a replacement. A
 * feature the device lacks keeps its field null, because getAllData never requests it.
 */
public class DataController extends BaseController {
    /**
     * Receiver for UI notifications. Every use is null-checked, so without one the replies still
     * fill fields but nothing is shown or dismissed.
     */
    private DataControllerCallback callback;
    /**
     * Set to 1 and raised by one before each later request in getAllData, so after a load it
     * equals the number of requests sent.
     */
    private int alarmInterfaceIndex;

    /**
     * Device capability set from getDeviceCap. A non-null value is what lets getAllData run, and
     * the face, plate and car-snapshot checks read it.
     */
    public DEV_CAP mDeviceCap;
    public MOVE move;
    /**
     * Each config below is written by the request for the same feature. A timed-out request leaves
     * the previous value, which is null on a first load.
     */
    public FaceBaseConfigInfo mFaceBaseConfig;
    public ElectronicDenceUIDesignCfgInfo mElectronicDenceUIDesignCfgInfo;
    /**
     * AI capability set from the same helper call. The smart-detection checks and the
     * electronic-fence version choice read it. If it is null while mDeviceCap is not, only the
     * checks based on mDeviceCap can pass.
     */
    public AiCap mAiCap;
    public CrossBounderInfo mCrossBounderInfo;
    public PassengerFlowInfo mPassengerFlowInfo;
    public OffDutyDetectUIDesignCfg mOffDutyDetectUIDesignCfg;
    public IntelligentTrackInfo mIntelligentTrackInfo;
    public AiFace mAIFaceSnapshotCfg;
    public AiCarSnap aiCarSnap;
    public CarFlowInfo mCarFlowInfo;
    public FireDetectInfo mFire;
    public EBikeDetectCfg mEBikeDetectCfg;
    public PushEventInterval mPushMsgInterval;
    public PersonStatisticsCfg mPersonStatisticsCfg;

    /**
     * True unless the device reports TimeMode 1. For example, 0 or 2 gives true and 1 gives false.
     * It is set once, when the capability reply arrives.
     */
    public boolean TimeMode = false;


    /**
     * Recognition rule list filled by getRecoRuleList, which is sent only when DEV_CAP reports
     * face recognition.
     */
    public List<FACE> faceList = null;
    public LicensePlateSurveillanceConfig mLicensePlateConfig;

    /**
     * Results reach only a callback set through setCallback. Replies that arrive before it is set
     * still update fields but notify no one.
     */
    public DataController(BaseControllerModel model, View parent) {
        super(model, parent);
    }

    public void setCallback(DataControllerCallback callback) {
        this.callback = callback;
    }

    /**
     * Loading has two stages: capabilities first, then the per-feature requests sent from inside
     * the capability callback. The order matters because every isSupport check reads the
     * capability fields.
     */
    @Override
    protected void initData() {
        getDeviceCap();
    }

    @Override
    protected void initView() {

    }

    /**
     * 获取设备能力集
     */
    protected void getDeviceCap() {
        // The helper is built from the inherited command manager, handler and device id, and its
        // callback delivers both capability sets together.
        AiCapHelper helper = new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        helper.getCap(new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap, AiCap aiCap) {
                mDeviceCap = devCap;
                mAiCap = aiCap;
                // Without DEV_CAP nothing else is requested: the callback shows the default view
                // and closes the dialog. A non-null AiCap alone is not enough to continue.
                if (mDeviceCap != null) {
                    TimeMode = devCap.TimeMode != 1;
                    // Runs only after both capability fields are stored, so the isSupport checks
                    // inside getAllData see this reply.
                    getAllData();
                } else {
                    if (callback != null) {
                        callback.showDefaultView();
                        callback.dismissDialog();
                    }
                }
            }

            @Override
            public void onFailed() {
                // A failure ends the load the same way as a missing DEV_CAP.
                if (callback != null) {
                    callback.showDefaultView();
                    callback.dismissDialog();
                }

            }
        });
    }

    /**
     * 获取所有数据
     */
    protected void getAllData() {

        // The interval and motion requests are sent for every device, and the rest only when their
        // check passes. All calls are asynchronous, so this method returns before any reply and
        // replies may come in any order. Example: a device supporting only face recognition sends
        // interval, motion, face base and rule list, leaving alarmInterfaceIndex at 4.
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
        // Face recognition needs two requests, the face base config and the rule list, so the
        // counter rises twice here.
        if (isSupportFaceReco()) {
            alarmInterfaceIndex++;
            getFaceReco();
            alarmInterfaceIndex++;
            getRecoRuleList();
        }

        if (isSupportFaceSnap()) {
            alarmInterfaceIndex++;
            getFaceSnapshotCfg();
        }

        if (isSupportCarSnap()) {
            alarmInterfaceIndex++;
            getCarSnapshotCfg();
        }

        if (isSupportCarFlow()) {
            alarmInterfaceIndex++;
            getCarFlowCfg();
        }
        if (isSupportFire()) {
            alarmInterfaceIndex++;
            getFireData();
        }

        // Reads mDeviceCap without a null check. This relies on getDeviceCap calling getAllData
        // only when mDeviceCap is non-null.
        if (mDeviceCap.LPSurveillance) {
            alarmInterfaceIndex++;
            getLicensePlate();
        }

        if (isSupportEBikeDetect()) {
            alarmInterfaceIndex++;
            getEBikeDetectCfg();
        }

        if (isSupportCountStatistics()) {
            alarmInterfaceIndex++;
            getHeadCountStatisticCfg();
        }

    }

    /**
     * Fills mFaceBaseConfig from the XML reply. Only onResult and onTimeOut are overridden, so any
     * other reply kind follows the base CmdSerialCallback handling.
     */
    protected void getFaceReco() {
        CmdFaceReco cmdFaceReco = new CmdFaceReco(this.mCmdManager);
        cmdFaceReco.getFaceBase(this.mDid, 1, new CmdSerialCallback(this.mCmdHandler) {
            @Override
            protected boolean onResult(String info, Intent e) {
                mFaceBaseConfig = ModelConverter.convertXml(info, FaceBaseConfigInfo.class);
                CheckDismissDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }

        });
    }

    /**
     * Uses CmdOriginCallback instead of CmdSerialCallback, so onResult receives only the raw reply
     * string.
     */
    protected void getLicensePlate() {
        CmdCarDetection cmdCarDetection = new CmdCarDetection(this.mCmdManager);
        cmdCarDetection.getLicensePlateCfgByCallback(this.mDid, new CmdOriginCallback(this.mCmdHandler) {
            @Override
            protected boolean onResult(String info) {
                mLicensePlateConfig = ModelConverter.convertXml(info, LicensePlateSurveillanceConfig.class);
                // The notification is posted on the inherited mHandler and runs 100 ms after the
                // field is set, rather than inline as in the other requests.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CheckDismissDialog();
                    }
                }, 100);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }
        });
    }

    /**
     * Parses with XmlUtils.parseFaceList instead of ModelConverter and replaces faceList as a
     * whole.
     */
    protected void getRecoRuleList() {
        CmdFaceReco cmdFaceReco = new CmdFaceReco(this.mCmdManager);
        cmdFaceReco.getRecoRuleList(this.mDid, 1, new CmdSerialCallback(this.mCmdHandler) {
            @Override
            protected boolean onResult(String info, Intent e) {
                faceList = XmlUtils.parseFaceList(info);
                CheckDismissDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }

        });
    }

    /**
     * Always the first request in getAllData; fills mPushMsgInterval. update has no
     * PushEventInterval branch, so this field changes only through this request or direct
     * assignment.
     */
    protected void getAlarmMsgInterval() {
        CmdPushEventInterval cmd = new CmdPushEventInterval(mCmdManager);
        cmd.getPushEventInterval(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String info, Intent e) {
                mPushMsgInterval = ModelConverter.convertXml(info, PushEventInterval.class);
                CheckDismissDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }
        });
    }

    /**
     * 获取移动侦测数据
     */
    protected void getAlarmMotion() {
        // Fills move through XmlUtils.parseMove. Like the interval request, it is sent for every
        // device regardless of capability.
        CmdPictureByCallback cmd = new CmdPictureByCallback(mCmdManager);
        cmd.getMotion(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String info, Intent e) {
                move = XmlUtils.parseMove(info);
                CheckDismissDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }
        });
    }

    /**
     * 获取电子围栏数据
     */
    protected void getElectronDence() {
        // One callback serves whichever of the three request variants is chosen below. A
        // status-only reply and a timeout both notify the UI just like a data reply.
        CmdSerialCallback callback = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                mElectronicDenceUIDesignCfgInfo = ModelConverter.convertXml(responseXml, ElectronicDenceUIDesignCfgInfo.class);
                CheckDismissDialog();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                CheckDismissDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }
        };
        // Version 2 of the fence AI capability selects a V2 request. Each link is null-checked, so
        // a partial AiCap falls back to the legacy request. Example: version 2 on a multi-channel
        // device sends the channel-specific V2 request with the inherited mChannel. Version 2 on a
        // single-channel device sends V2 without a channel. Version 1 or a missing fence node
        // sends the legacy request.
        if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
            if (mDeviceCap != null && mDeviceCap.MultiChannelCap) {
                CmdElectronicDenceUIDesignCfg cmdElectronicDenceUIDesignCfg = new CmdElectronicDenceUIDesignCfg(mCmdManager);
                cmdElectronicDenceUIDesignCfg.getElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, callback);
            } else {
                CmdElectronicDenceUIDesignCfg cmdElectronicDenceUIDesignCfg = new CmdElectronicDenceUIDesignCfg(mCmdManager);
                cmdElectronicDenceUIDesignCfg.getElectronicDenceUIDesignCfgV2(mDid, callback);
            }
        } else {
            CmdElectronicDenceUIDesignCfg cmdElectronicDenceUIDesignCfg = new CmdElectronicDenceUIDesignCfg(mCmdManager);
            cmdElectronicDenceUIDesignCfg.getElectronicDenceUIDesignCfg(mDid, callback);
        }

    }

    protected void getOffDutyDetectUIDesignCfg() {
        CmdOffDutyDetectUIDesignCfg offDutyDetectUIDesignCfg = new CmdOffDutyDetectUIDesignCfg(mCmdManager);
        // The second argument is 0 here, while most other getters in this class pass 1.
        offDutyDetectUIDesignCfg.getOffDutyDetectUIDesignCfg(mDid, 0, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String info, Intent e) {
                mOffDutyDetectUIDesignCfg = ModelConverter.convertXml(info, OffDutyDetectUIDesignCfg.class);
                CheckDismissDialog();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                CheckDismissDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }
        });

    }


    /**
     * 获取越界侦测数据
     */
    protected void getCrossBorder() {
        CmdCrossBorderDetect crossBorderDetect = new CmdCrossBorderDetect(mCmdManager);
        crossBorderDetect.getCrossBorder(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String info, Intent e) {
                // The reply may wrap the config element in other markup, so only the span from the
                // opening tag through the closing tag goes to the converter.
                int startIndex = info.indexOf("<CrossBorderDetectUIDesignCfg");
                int endIndex = info.indexOf("</CrossBorderDetectUIDesignCfg>");
                String result;

                // A value above zero means the tag starts after some prefix. Index 0 (the reply
                // already starts with the element) and -1 (tag absent) both pass the whole reply.
                // Example: for
                // <Envelope><CrossBorderDetectUIDesignCfg>…</CrossBorderDetectUIDesignCfg></Envelope>,
                // startIndex is 10, so the outer wrapper is dropped.
                if (startIndex > 0) {
                    // The end bound adds the closing tag's length so the closing tag itself stays
                    // in the substring.
                    result = info.substring(startIndex, endIndex + "</CrossBorderDetectUIDesignCfg>".length());
                } else {
                    result = info;
                }
                mCrossBounderInfo = ModelConverter.convertXml(result, CrossBounderInfo.class);
                CheckDismissDialog();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                CheckDismissDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }
        });
    }

    /**
     * 获取人员统计数据
     */
    protected void getPassengerData() {
        // The same request is sent whichever of the two passenger-flow capability flags made
        // isSupportPassenger true. The reply is parsed with EasyGson.fromXml instead of
        // ModelConverter.
        CmdPassengerFlowStatistics crossBorderDetect = new CmdPassengerFlowStatistics(mCmdManager);
        crossBorderDetect.getPassengerFlowStatisticsUIDesignCfg(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String info, Intent e) {
                LogUtils.e("rzk", "getPassengerFlowStatisticsUIDesignCfg responseXml: " + info);
                mPassengerFlowInfo = EasyGson.fromXml(info, PassengerFlowInfo.class);
                CheckDismissDialog();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                CheckDismissDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }
        });
    }

    /**
     * 获取智能追踪数据
     */
    protected void getIntelligentTrack() {
        CmdIntelligentTrack cmdIntelligentTrack = new CmdIntelligentTrack(mCmdManager);
        // Sent only when object tracking is supported and the device is an IPC, as
        // isSupportPeopleTrack requires.
        cmdIntelligentTrack.getIntelligentTrack(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String info, Intent e) {
                mIntelligentTrackInfo = ModelConverter.convertXml(info, IntelligentTrackInfo.class);
                CheckDismissDialog();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                CheckDismissDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }
        });
    }

    /**
     * Fills mAIFaceSnapshotCfg from the AI face-detect config. This request is gated on the
     * faceSnapshot flag of DEV_CAP, not on AiCap.
     */
    protected void getFaceSnapshotCfg() {
        CmdAi cmdAi = new CmdAi(mCmdManager);
        cmdAi.getAiFaceDetectCfg(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String info, Intent e) {
                mAIFaceSnapshotCfg = ModelConverter.convertXml(info, AiFace.class);
                CheckDismissDialog();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                CheckDismissDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }
        });

    }


    /**
     * Gated on the LPR flag of DEV_CAP; fills aiCarSnap. update has no AiCarSnap branch, so this
     * field changes only through this request or direct assignment.
     */
    protected void getCarSnapshotCfg() {
        CmdAi cmdAi = new CmdAi(mCmdManager);
        // longer timeout for the car snapshot config request
        cmdAi.getAiCarSnapDetectCfg(mDid, new CmdSerialCallback(mCmdHandler, 30000L) {
            @Override
            protected boolean onResult(String info, Intent e) {
                LogUtils.e("TAG", "getCarSnapshotCfg = " + info);
                aiCarSnap = ModelConverter.convertXml(info, AiCarSnap.class);
                CheckDismissDialog();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                CheckDismissDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }
        });
    }

    /**
     * Fills mCarFlowInfo. No onResponseStatus override is given here.
     */
    protected void getCarFlowCfg() {
        CmdCarFlow cmdCarFlow = new CmdCarFlow(mCmdManager);
        cmdCarFlow.getCarFLowInfo(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String info, Intent e) {
                LogUtils.e("TAG", "getCarFlowCfg = " + info);
                mCarFlowInfo = ModelConverter.convertXml(info, CarFlowInfo.class);
                CheckDismissDialog();
                return true;
            }

            // Only the base timeout handling runs. This override does not call CheckDismissDialog,
            // so a timeout of this request does not notify the callback.
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });

    }

    /**
     * Parsed with EasyGson.fromXml into mFire, like the passenger-flow reply.
     */
    protected void getFireData() {
        CmdFireDetectCfgInfo cmdFireDetectCfgInfo = new CmdFireDetectCfgInfo(mCmdManager);
        cmdFireDetectCfgInfo.getFireDetectCfgInfo(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String info, Intent e) {
                LogUtils.e("TAG", "getPassengerFlowStaticsExCfg responseXml: " + info);
                mFire = EasyGson.fromXml(info, FireDetectInfo.class);
                CheckDismissDialog();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                CheckDismissDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }
        });
    }

    /**
     * Sent only when every AiCap link down to electricBike is present and supported; fills
     * mEBikeDetectCfg.
     */
    protected void getEBikeDetectCfg() {
        CmdEBikeDetectCfg cmdEBikeDetectCfg = new CmdEBikeDetectCfg(mCmdManager);
        cmdEBikeDetectCfg.getEBikeDetectCfg(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String info, Intent e) {
                LogUtils.e("TAG", "getEBikeDetectCfg responseXml: " + info);
                mEBikeDetectCfg = ModelConverter.convertXml(info, EBikeDetectCfg.class);
                CheckDismissDialog();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                CheckDismissDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }
        });
    }

    /**
     * Passes 0 as the second argument, like the off-duty request, and fills mPersonStatisticsCfg.
     */
    protected void getHeadCountStatisticCfg() {
        CmdPersonStatistic cmdPersonStatistic = new CmdPersonStatistic(mCmdManager);
        cmdPersonStatistic.getPersonStatistic(mDid, 0, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String info, Intent e) {
                LogUtils.e("TAG", "getHeadCountStatisticCfg responseXml: " + info);
                mPersonStatisticsCfg = ModelConverter.convertXml(info, PersonStatisticsCfg.class);
                CheckDismissDialog();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                CheckDismissDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                CheckDismissDialog();
            }
        });
    }

    /**
     * 是否支持人脸识别
     */
    public boolean isSupportFaceReco() {
        // This check and the other DEV_CAP-based checks return false until the capability reply
        // has stored mDeviceCap.
        if (mDeviceCap == null) {
            return false;
        }
        return mDeviceCap.faceReco;
    }

    public boolean isSupportFaceSnap() {
        if (mDeviceCap == null) {
            return false;
        }
        return mDeviceCap.faceSnapshot;
    }

    public boolean isSupportCarSnap() {
        if (mDeviceCap == null) {
            return false;
        }
        return mDeviceCap.LPR;
    }

    public boolean isSupportCarFlow() {
        // Only mAiCap is null-checked, so smartDetect and its trafficFlowStatistics node must be
        // present whenever mAiCap is. The fence, cross, off-duty, tracking and fire checks below
        // rely on the same precondition.
        if (mAiCap == null) {
            return false;
        }
        return mAiCap.smartDetect.trafficFlowStatistics.support;
    }

    /**
     * 是否支持电子围栏
     */
    public boolean isSupportElectronic() {
        if (mAiCap == null) {
            return false;
        }
        return mAiCap.smartDetect.electronicFence.support;
    }

    public boolean isSupportCross() {
        if (mAiCap == null) {
            return false;
        }
        return mAiCap.smartDetect.traversePlane.support;
    }
    public boolean isSupportPassenger() {
        if (mAiCap == null) {
            return false;
        }
        // True when either version of passenger-flow statistics is supported. Because || stops
        // early, the second node is read only when the first flag is false, and must then be
        // non-null.
        return mAiCap.smartDetect.passengerFlowStatics.support || mAiCap.smartDetect.passengerFlowStaticsV2.support;
    }
    public boolean isSupportOffDuty() {
        if (mAiCap == null) {
            return false;
        }
        return mAiCap.smartDetect.offDutyDetect.support;
    }

    public boolean isSupportPeopleTrack() {
        if (mAiCap == null) {
            return false;
        }
        // Tracking also needs DeviceUtils.isIPC on the inherited device info. That test runs only
        // when the capability flag is true.
        return mAiCap.smartDetect.objectTrack.support && DeviceUtils.isIPC(mDeviceInfo);
    }

    public boolean isSupportFire() {
        if (mAiCap == null) {
            return false;
        }
        return mAiCap.smartDetect.fireDetect.support;
    }

    public boolean isSupportEBikeDetect() {
        // Null-checks every link, so a missing node gives false rather than an exception.
        // isSupportCountStatistics below follows the same pattern.
        return mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electricBike != null && mAiCap.smartDetect.electricBike.support;
    }

    public boolean isSupportCountStatistics() {
        return mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.headcountStatistic != null && mAiCap.smartDetect.headcountStatistic.support;
    }

    /**
     * Called after every reply and after most timeouts. With N requests pending, onSuccess and
     * dismissDialog can run up to N times, and onSuccess fires even for a status-only reply or a
     * timeout.
     */
    private void CheckDismissDialog() {
        if (callback != null) {
            callback.onSuccess();
            callback.dismissDialog();
        }
    }

    /**
     * Only passes the type on to the callback; no stored field changes.
     */
    public void setSwitchChanged(int type) {
        if (callback != null) {
            callback.onSwitchChanged(type);
        }
    }


    /**
     * Stores obj in the field that matches its runtime class. Types without a branch, such as
     * PushEventInterval, FaceBaseConfigInfo, AiCarSnap or LicensePlateSurveillanceConfig, are
     * ignored, and so is null. The callback is not notified.
     */
    public void update(Object obj) {
        if (obj instanceof MOVE) {
            this.move = (MOVE) obj;
        } else if (obj instanceof ElectronicDenceUIDesignCfgInfo) {
            this.mElectronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) obj;
        } else if (obj instanceof CrossBounderInfo) {
            this.mCrossBounderInfo = (CrossBounderInfo) obj;
        } else if (obj instanceof PassengerFlowInfo) {
            this.mPassengerFlowInfo = (PassengerFlowInfo) obj;
        } else if (obj instanceof OffDutyDetectUIDesignCfg) {
            this.mOffDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) obj;
        } else if (obj instanceof IntelligentTrackInfo) {
            this.mIntelligentTrackInfo = (IntelligentTrackInfo) obj;
        } else if (obj instanceof AiFace) {
            this.mAIFaceSnapshotCfg = (AiFace) obj;
        } else if (obj instanceof CarFlowInfo) {
            this.mCarFlowInfo = (CarFlowInfo) obj;
        } else if (obj instanceof FireDetectInfo) {
            this.mFire = (FireDetectInfo) obj;
        } else if (obj instanceof EBikeDetectCfg) {
            this.mEBikeDetectCfg = (EBikeDetectCfg) obj;
        } else if (obj instanceof PersonStatisticsCfg) {
            this.mPersonStatisticsCfg = (PersonStatisticsCfg) obj;
        }
    }
}
