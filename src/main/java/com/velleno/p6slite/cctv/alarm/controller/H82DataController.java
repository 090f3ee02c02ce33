/*
 * Loads the capability description of one device channel and then requests each alarm or
 * smart-detection setting that the channel supports. Each XML reply is parsed into fields
 * inherited from DataController. When capabilities arrive, getAllData fires its requests one after
 * another without waiting for answers, so replies can come back in any order. After every reply,
 * status answer or timeout, the callback gets onSuccess and dismissDialog. update stores edited
 * models back into the same fields the replies fill.
 */
package com.velleno.p6slite.cctv.alarm.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.cctv.alarm.callback.DataControllerCallback;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.CmdPictureByCallback;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.cmd.system.CmdPushEventInterval;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.PushEventInterval;
import com.velleno.p6slite.model.ai.AiFace;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.XmlUtils;

public class H82DataController extends DataController {

    /**
     * May stay null; every notification checks it first, so the controller also works with no
     * listener.
     */
    private DataControllerCallback callback;
    /**
     * Number of queries started by getAllData: 1 for the push interval, plus one per supported
     * feature, with face recognition adding two. For example, electronic fence and face
     * recognition supported gives 1 + 1 + 2 = 4.
     */
    private int alarmInterfaceIndex;


    @Override
    public void setCallback(DataControllerCallback callback) {
        this.callback = callback;
    }

    public H82DataController(BaseControllerModel model, View v) {
        super(model, v);
    }

    @Override
    protected void initView() {}

    @Override
    protected void initData() {
        // Every other query chains from the capability reply, so nothing else is requested here.
        getDeviceCap();
    }

    @Override
    protected void getDeviceCap() {
        // The helper shares this controller's command manager, handler and device id, so its reply
        // comes back on the same handler as the later queries.
        AiCapHelper aiCapHelper = new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        aiCapHelper.getCapByChannel(mChannel, new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP result, AiCap aiCap) {
                //保存
                mDeviceCap = result;
                mAiCap=aiCap;
                if (mDeviceCap != null) {
                    // TimeMode is true unless the device reports 1. A reported 0 gives true, and 1
                    // gives false.
                    TimeMode = mDeviceCap.TimeMode != 1;
                    getAllData();
                } else {
                    // With no capability description, no feature queries are sent; the default
                    // view is shown and the dialog closed.
                    if (callback != null) {
                        callback.showDefaultView();
                        callback.dismissDialog();
                    }
                }
            }

            @Override
            public void onFailed() {
                // A failed capability fetch ends the same way as an empty one.
                if (callback != null) {
                    callback.showDefaultView();
                    callback.dismissDialog();
                }
            }
        });
    }

    @Override
    protected void getAllData() {
        alarmInterfaceIndex = 1;
        // The push-event interval is queried on every device, whatever it supports.
        getAlarmMsgInterval();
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


        // Face recognition needs both its settings and its rule list, hence two requests and two
        // increments.
        if (isSupportFaceReco()){
            alarmInterfaceIndex++;
            getFaceReco();
            alarmInterfaceIndex++;
            getRecoRuleList();
        }
        if (isSupportFaceSnap()){
            alarmInterfaceIndex++;
            getFaceSnapshotCfg();
        }
        if(isSupportCarSnap()){
            alarmInterfaceIndex++;
            getCarSnapshotCfg();
        }
    }

    @Override
    protected void getAlarmMsgInterval() {
        CmdPushEventInterval interval = new CmdPushEventInterval(mCmdManager);
        interval.getPushEventInterval(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String serial, Intent intent) {
                // The parsed interval replaces the inherited field. The dialog is closed after
                // each single reply, not after all replies.
                mPushMsgInterval = ModelConverter.convertXml(serial, PushEventInterval.class);
                checkDismissDialog();
                return true;
            }
            @Override
            protected void onTimeOut() {
                // The base timeout handling runs first, then the listener is told, so a timed-out
                // query still closes the dialog.
                super.onTimeOut();
                checkDismissDialog();
            }
        });
    }

    @Override
    protected void getAlarmMotion() {
        CmdPictureByCallback pictureByCallback = new CmdPictureByCallback(mCmdManager);
        pictureByCallback.getMotion(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String serial, Intent intent) {
                // The motion reply is parsed by XmlUtils.parseMove rather than ModelConverter, and
                // the result goes into the inherited move field.
                move = XmlUtils.parseMove(serial);
                checkDismissDialog();
                return true;
            }
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                checkDismissDialog();
            }
        });
    }

    @Override
    protected void getCrossBorder() {
        CmdCrossBorderDetect detect = new CmdCrossBorderDetect(mCmdManager);
        detect.getCrossBorderV1(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String serial, Intent intent) {
                // Replies may wrap the config in an outer element. The text from the opening tag
                // through the end of the closing tag is cut out before parsing. For
                // "<R><CrossBorderDetectUIDesignCfg ...>...</CrossBorderDetectUIDesignCfg></R>"
                // only the inner element is passed on.
                String startLabel = "<CrossBorderDetectUIDesignCfg";
                String endLabel = "</CrossBorderDetectUIDesignCfg>";
                int startIndex = serial.indexOf(startLabel);
                int endIndex = serial.indexOf(endLabel);
                if (startIndex > 0) {
                    String str = serial.substring(startIndex, endIndex + endLabel.length());
                    mCrossBounderInfo = ModelConverter.convertXml(str, CrossBounderInfo.class);
                } else {
                    mCrossBounderInfo = ModelConverter.convertXml(serial, CrossBounderInfo.class);
                }
                checkDismissDialog();
                return true;
            }
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                checkDismissDialog();
                return true;
            }
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                checkDismissDialog();
            }
        });
    }

    @Override
    protected void getIntelligentTrack() {
        CmdIntelligentTrack track = new CmdIntelligentTrack(mCmdManager);
        track.getIntelligentTrackV1(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String serial, Intent intent) {
                mIntelligentTrackInfo = ModelConverter.convertXml(serial, IntelligentTrackInfo.class);
                checkDismissDialog();
                return true;
            }
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                checkDismissDialog();
                return true;
            }
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                checkDismissDialog();
            }
        });
    }


    @Override
    public boolean isSupportElectronic() {
        // Before the capability reply arrives mAiCap is null, so every AI feature reads as
        // unsupported.
        if(mAiCap==null){
            return false;
        }
        return mAiCap.smartDetect.electronicFence.support;
    }

    @Override
    public boolean isSupportCross() {
        if(mAiCap==null){
            return false;
        }
        return mAiCap.smartDetect.traversePlane.support;
    }

    @Override
    public boolean isSupportPassenger() {
        if(mAiCap==null){
            return false;
        }
        return mAiCap.smartDetect.passengerFlowStatics.support;
    }

    @Override
    public boolean isSupportOffDuty() {
        if(mAiCap==null){
            return false;
        }
        return mAiCap.smartDetect.offDutyDetect.support;
    }

    @Override
    public boolean isSupportPeopleTrack() {
        if(mAiCap==null){
            return false;
        }
        // Object tracking counts only when the AI capability allows it and the device is an IPC
        // per DeviceUtils.isIPC.
        return mAiCap.smartDetect.objectTrack.support && DeviceUtils.isIPC(mDeviceInfo) ;
    }

    @Override
    public boolean isSupportFaceReco() {
        try {
            // Channels are numbered from 1, so channel 1 reads list element 0. Any broken link in
            // the chain or an out-of-range channel throws, and the catch turns that into false.
            return mDeviceCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.get(mChannel-1).faceFunction.FaceReco;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public boolean isSupportFaceSnap() {
        try {
            // Same lookup as face recognition, reading the snapshot flag of the channel.
            return mDeviceCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.get(mChannel-1).faceFunction.FaceSnapshot;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public boolean isSupportCarSnap() {
        if(mDeviceCap==null){
            return false;
        }
        // Licence-plate snapshot depends on the device-wide LPR flag, not on a per-channel entry.
        return mDeviceCap.LPR;
    }

    /**
     * Shared by every query callback, so the listener gets onSuccess and dismissDialog once per
     * finished request.
     */
    private void checkDismissDialog() {
        if (callback != null) {
            callback.onSuccess();
            callback.dismissDialog();
        }
    }

    @Override
    public void setSwitchChanged(int cap) {
        if (callback != null) {
            // Passes the capability value straight to the listener; nothing is stored here.
            callback.onSwitchChanged(cap);
        }
    }

    @Override
    public void update(Object object) {
        // The first type that matches decides which field is replaced. Objects of any other type,
        // and null, are ignored.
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
        } else if (object instanceof AiFace){
            mAIFaceSnapshotCfg = (AiFace)object;
        }
    }

}
