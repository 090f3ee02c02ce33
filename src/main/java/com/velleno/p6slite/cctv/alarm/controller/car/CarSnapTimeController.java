/*
 * Edits the AI car-plate-snap schedule. It mirrors the car-flow controller but works on
 * DataController.aiCarSnap. Both which editor opens and which label is shown depend on the same
 * test: TimeMode must be false and the device capability CarCapTimeMode must equal 1. Only then
 * does the day-block path apply; otherwise the slot-based path is used. After a day-block edit,
 * the model is updated in place, redrawn, serialized with getAiCarDetectXml and saved. A transfer
 * timeout gets its own toast instead of the generic failure handling.
 */
package com.velleno.p6slite.cctv.alarm.controller.car;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.face.AiCarSnapTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseTimeController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ScheduleBean;
import com.velleno.p6slite.model.ai.AiCarSnap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

public class CarSnapTimeController extends BaseTimeController {

    public CarSnapTimeController(BaseControllerModel model, View view, DataController dataController) {
        super(model, view, dataController);
    }

    @Override
    protected void startNextActivity() {
        Intent intent;
        // The generic record-time screen, tagged type 8, is used only when all of these hold:
        // dataController is present, TimeMode is off, capabilities are known and CarCapTimeMode is
        // 1. Any other case, including missing capabilities, opens AiCarSnapTimeActivity.
        if (dataController != null && dataController.TimeMode == false && (dataController.mDeviceCap != null
                && dataController.mDeviceCap.CarCapTimeMode == 1)) {
            intent = new Intent(mContext, CCTVRecordTimeActivity.class);
            intent.putStringArrayListExtra("record_time", getCarSnapList(dataController.aiCarSnap));
            intent.putExtra("type", 8);
        } else {
            intent = new Intent(mContext, AiCarSnapTimeActivity.class);
            intent.putExtra("info", dataController.aiCarSnap);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
            intent.putExtra("WhiteToolbar", true);
        }
        // Request code 10000 distinguishes this editor's result from the car-flow one, which uses
        // 11000.
        mContext.startActivityForResult(intent, 10000);
    }

    @Override
    protected String getTime() {
        // The condition matches startNextActivity's, so the label always reflects the schedule
        // format that the chosen editor edits.
        if (dataController != null && !dataController.TimeMode && (dataController.mDeviceCap != null && dataController.mDeviceCap.CarCapTimeMode == 1)) {
            return getTimeMode1();
        } else {
            return getTimeMode2();
        }
    }

    @Override
    protected String getTimeMode2() {
        if (dataController != null && dataController.aiCarSnap != null && dataController.aiCarSnap.schedTimeSlotBean != null) {
            // getTimeType returns a string resource id, or 0 meaning no label, which yields an
            // empty string.
            int type = AlarmTimeViewModel.getTimeType(dataController.aiCarSnap.schedTimeSlotBean.schedTimeSlotList);
            if (type == 0) {
                return "";
            }
            return mContext.getString(type);
        } else {
            return getTimeMode1();
        }
    }

    @Override
    protected String getTimeMode1() {
        if (dataController.aiCarSnap != null && dataController.aiCarSnap.Schedule != null) {
            ArrayList<String> list = getCarSnapList(dataController.aiCarSnap);
            // The first matching check wins: all day, then daytime, then night, then custom.
            if (checkDayAllMode(list)) {
                return mContext.getString(R.string.alarm_all_day);
            } else if (checkDaylightMode(list)) {
                return mContext.getString(R.string.alarm_only_day);
            } else if (checkNightMode(list)) {
                return mContext.getString(R.string.alarm_only_night);
            } else {
                return mContext.getString(R.string.alarm_custom);
            }
        }
        return "";
    }

    @Override
    public void receiveTimeChange(int crossType, ArrayList<String> record, Object object) {
        if (record != null && record.size()>0){
            getAiCarSnapInfo(crossType, record);
            updateUi();
            setAiCarSnapInfo(dataController.aiCarSnap);
        }else {
            // The cast throws ClassCastException for any other type, and a null object clears
            // aiCarSnap.
            dataController.aiCarSnap = (AiCarSnap)object;
            updateUi();
        }
    }

    /**
     * Expects at least seven entries in the order timeBlock0 to timeBlock6, plus a non-null
     * Schedule and timeBlockList. crossType 0 sets allDay; any other value clears it.
     */
    private void getAiCarSnapInfo(int crossType, ArrayList<String> record) {
        boolean isAllDay = crossType == 0;
        ScheduleBean.TimeBlockListBean timeBlock = dataController.aiCarSnap.Schedule.timeBlockList;
        dataController.aiCarSnap.Schedule.allDay = isAllDay;
        timeBlock.timeBlock0 = record.get(0);
        timeBlock.timeBlock1 = record.get(1);
        timeBlock.timeBlock2 = record.get(2);
        timeBlock.timeBlock3 = record.get(3);
        timeBlock.timeBlock4 = record.get(4);
        timeBlock.timeBlock5 = record.get(5);
        timeBlock.timeBlock6 = record.get(6);
    }

    /**
     * Produces the seven-entry list that CCTVRecordTimeActivity and the mode checks read. It is
     * empty if any level of the model is null.
     */
    private ArrayList<String> getCarSnapList(AiCarSnap dataInfo) {
        ArrayList<String> recordTimeList = new ArrayList<>();
        if (dataInfo != null) {
            if (dataInfo.Schedule != null) {
                if (dataInfo.Schedule.timeBlockList != null) {
                    recordTimeList.add(dataInfo.Schedule.timeBlockList.timeBlock0);
                    recordTimeList.add(dataInfo.Schedule.timeBlockList.timeBlock1);
                    recordTimeList.add(dataInfo.Schedule.timeBlockList.timeBlock2);
                    recordTimeList.add(dataInfo.Schedule.timeBlockList.timeBlock3);
                    recordTimeList.add(dataInfo.Schedule.timeBlockList.timeBlock4);
                    recordTimeList.add(dataInfo.Schedule.timeBlockList.timeBlock5);
                    recordTimeList.add(dataInfo.Schedule.timeBlockList.timeBlock6);
                }
            }
        }
        return recordTimeList;
    }

    public void setAiCarSnapInfo(AiCarSnap data) {
        // The dialog opened here is closed by saveSuccess, saveFailed, or the explicit dismiss in
        // the timeout branch.
        showCommonDialog();
        String xml = PutXMLString.getAiCarDetectXml(data);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager,mDid,mChannel ,"/AI/CarPlateSnap",
                    xml, new TransferPutCallback(mCmdHandler) {
                        @Override
                        public void onTransferSuccess(Intent intent) {
                            saveSuccess();
                        }

                        @Override
                        public void onTransferFailed(int errorCode) {
                            // Error code -1001 dismisses the dialog and shows a request-timeout
                            // toast without calling saveFailed. All other codes go through
                            // saveFailed.
                            if (errorCode == -1001) {
                                dismissCommonDialog();
                                showToast(R.string.request_timeout);
                            }
                            else {
                                saveFailed();
                            }
                        }
                    });
        }
        else {
            // The direct-device path has no timeout special case; every failure reaches
            // saveFailed.
            CmdAi cmdAi = new CmdAi(mCmdManager);
            cmdAi.putAiCarSnapDetectCfg(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                    saveFailed();
                }
            });
        }
    }
}
