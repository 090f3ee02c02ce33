/*
 * Edits the car-flow alarm schedule and reports it as a short label. The label comes from a
 * slot-based schedule when one is present, otherwise from seven per-day time-block strings
 * classified as all day, daytime, night or custom. startNextActivity opens either a dedicated
 * schedule screen or the generic record-time screen. receiveTimeChange takes that screen's result
 * back. An edit of the day blocks is written into the shared DataController model, the UI is
 * redrawn, and the model is serialized to XML and pushed to the device, directly or through NVR
 * transfer.
 */
package com.velleno.p6slite.cctv.alarm.controller.car;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseTimeController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarFlow;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.ScheduleBean;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

public class CarFlowTimeController extends BaseTimeController {

    public CarFlowTimeController(BaseControllerModel model, View view, DataController controller){
        super(model, view, controller);
    }

    @Override
    protected void startNextActivity() {
        Intent intent = null;
        // TimeMode chooses between the rich editor, which gets the whole CarFlowInfo plus device
        // and channel context, and the generic record-time screen, which gets only the seven day
        // blocks tagged with type 7.
        if (dataController != null && dataController.TimeMode) {
            intent = new Intent(mContext, CarFlowTimeActivity.class);
            intent.putExtra("info", dataController.mCarFlowInfo);
            intent.putExtra("did", mDid);
            intent.putExtra("WhiteToolbar", true);
            intent.putExtra("channel", mChannel);
            intent.putExtra("isTransfer", isTransfer);
            intent.putExtra("methodType", methodType);
        } else {
            intent = new Intent(mContext, CCTVRecordTimeActivity.class);
            intent.putStringArrayListExtra("record_time",getPassengerList(dataController.mCarFlowInfo));
            intent.putExtra("type", 7);
        }
        // Request code 11000 lets the hosting activity route the result back to this controller.
        mContext.startActivityForResult(intent, 11000);
    }


    @Override
    protected String getTimeMode2(){
        if (dataController != null && dataController.mCarFlowInfo != null && dataController.mCarFlowInfo.schedTimeSlotBean != null){
            int type = AlarmTimeViewModel.getTimeType(dataController.mCarFlowInfo.schedTimeSlotBean.schedTimeSlotList);
            if (type == 0){
                return "";
            }
            return mContext.getString(type);
        }else {
            // Without a slot-based schedule, the label falls back to the day-block classification.
            return getTimeMode1();
        }
    }

    @Override
    protected String getTimeMode1() {
        if (dataController.mCarFlowInfo!=null && dataController.mCarFlowInfo.schedule != null) {
            ArrayList<String> list = getPassengerList(dataController.mCarFlowInfo);
            // The checks run in order and the first match wins, so a list that satisfies several
            // modes is labeled all day before daytime or night.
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

    /**
     * Returns timeBlock0 to timeBlock6 at indexes 0 to 6, or an empty list when the info, its
     * schedule or its block list is null. Entries may themselves be null.
     */
    private ArrayList<String> getPassengerList(CarFlowInfo mCarFlowInfo) {
        ArrayList<String> recordTimeList = new ArrayList<>();

        if (mCarFlowInfo != null) {
            if (mCarFlowInfo.schedule != null) {
                if (mCarFlowInfo.schedule.timeBlockList != null) {
                    recordTimeList.add(mCarFlowInfo.schedule.timeBlockList.timeBlock0);
                    recordTimeList.add(mCarFlowInfo.schedule.timeBlockList.timeBlock1);
                    recordTimeList.add(mCarFlowInfo.schedule.timeBlockList.timeBlock2);
                    recordTimeList.add(mCarFlowInfo.schedule.timeBlockList.timeBlock3);
                    recordTimeList.add(mCarFlowInfo.schedule.timeBlockList.timeBlock4);
                    recordTimeList.add(mCarFlowInfo.schedule.timeBlockList.timeBlock5);
                    recordTimeList.add(mCarFlowInfo.schedule.timeBlockList.timeBlock6);
                }
            }
        }
        return recordTimeList;
    }

    @Override
    public void receiveTimeChange(int crossType, ArrayList<String> record, Object object) {
        // A non-empty record means the day blocks were edited and must be saved. Otherwise the
        // returned object is taken as a whole replacement CarFlowInfo and only the UI is
        // refreshed, with no save request.
        if (record != null && record.size()>0){
            getPassengerInfo(crossType, record);
            updateUi();
            // updateUi runs before the save, so the new label shows while the request is in
            // flight.
            setCarFlowInfo(dataController.mCarFlowInfo);
        }else {
            // The cast throws ClassCastException if the object is not a CarFlowInfo. A null object
            // clears the model.
            dataController.mCarFlowInfo = (CarFlowInfo)object;
            updateUi();
        }
    }

    /**
     * Requires a record of at least seven entries, mapped in order to timeBlock0 to timeBlock6; a
     * shorter one throws IndexOutOfBoundsException. Also requires schedule and timeBlockList to be
     * non-null. The blocks are modified in place.
     */
    private void getPassengerInfo(int crossType, ArrayList<String> record) {
        // Only crossType 0 marks the schedule all day. Any other value, for example 1, sets allDay
        // to false.
        boolean isAllDay = crossType == 0;
        ScheduleBean.TimeBlockListBean timeBlock = dataController.mCarFlowInfo.schedule.timeBlockList;
        dataController.mCarFlowInfo.schedule.allDay = isAllDay;
        timeBlock.timeBlock0 = record.get(0);
        timeBlock.timeBlock1 = record.get(1);
        timeBlock.timeBlock2 = record.get(2);
        timeBlock.timeBlock3 = record.get(3);
        timeBlock.timeBlock4 = record.get(4);
        timeBlock.timeBlock5 = record.get(5);
        timeBlock.timeBlock6 = record.get(6);
    }

    public void setCarFlowInfo(CarFlowInfo data){
        // The progress dialog is shown before either request path. Each callback then ends in
        // saveSuccess or saveFailed.
        showCommonDialog();
        String xml = PutXMLString.getCarFlowXml(data);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager,mDid,mChannel , "/System/TrafficStatisticsUIDesignCfg",
                    xml, new TransferPutCallback(mCmdHandler) {
                        @Override
                        public void onTransferSuccess(Intent intent) {
                            saveSuccess();
                        }

                        @Override
                        public void onTransferFailed(int errorCode) {
                            // The error code is ignored; every transfer failure is reported the
                            // same way.
                            saveFailed();
                        }
                    });
        }
        else {
            CmdCarFlow cmdCarFlow = new CmdCarFlow(mCmdManager);
            cmdCarFlow.setCarFLowInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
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
