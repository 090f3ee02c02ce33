/*
 * Manages the schedule of the passenger-flow statistics config held in the shared DataController:
 * it turns the seven daily time blocks into a summary label, opens an editor for them, and writes
 * edits back to the device. startNextActivity opens the editor with request code 3000.
 * receiveTimeChange then takes the edited blocks, copies them into the shared config, refreshes
 * the view and sends the XML with setPassengerInfo. Sending goes through NVRTransfer or a direct
 * command, chosen by isTransfer.
 */
package com.velleno.p6slite.cctv.alarm.controller.passenger;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.passenger.PassengerTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseTimeController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

public class PassengerTimeController extends BaseTimeController {
    public PassengerTimeController(BaseControllerModel model, View rootView, DataController controller) {
        super(model, rootView, controller);
    }

    /**
     * Chooses the editor by dataController.TimeMode. When it is set, PassengerTimeActivity gets
     * the full PassengerFlowInfo with device id, channel and transfer flags. Otherwise
     * CCTVRecordTimeActivity gets only the seven block strings from getPassengerList and type 7.
     * Both use request code 3000, so the result arrives under that code.
     */
    @Override
    protected void startNextActivity() {
        Intent intent;
        if (dataController != null && dataController.TimeMode) {
            intent = new Intent(mContext, PassengerTimeActivity.class);
            intent.putExtra("info",dataController.mPassengerFlowInfo);
            intent.putExtra("did", mDid);
            intent.putExtra("channel",mChannel);
            intent.putExtra("methodType",methodType);
            intent.putExtra("isTransfer",isTransfer);
            intent.putExtra("WhiteToolbar",true);
        } else {
            intent = new Intent(mContext, CCTVRecordTimeActivity.class);
            intent.putStringArrayListExtra("record_time", getPassengerList(dataController.mPassengerFlowInfo));
            intent.putExtra("type",7);
        }
        mContext.startActivityForResult(intent,3000);
    }

    /**
     * Labels the schedule from schedTimeSlotBean when present: getTimeType returns a string
     * resource id, and id 0 gives an empty label instead of a lookup. Without the bean it falls
     * back to the block-based label.
     */
    @Override
    protected String getTimeMode2() {
        if (dataController != null && dataController.mPassengerFlowInfo != null
                && dataController.mPassengerFlowInfo.schedTimeSlotBean!= null) {
            int id = AlarmTimeViewModel.getTimeType(dataController.mPassengerFlowInfo.schedTimeSlotBean.schedTimeSlotList);
            if (id == 0) return "";
            return mContext.getString(id);
        }
        return getTimeMode1();
    }

    /**
     * Checks the blocks in a fixed order (all day, daylight only, night only), and the first match
     * wins, so a list passing two checks gets the earlier label; anything else is custom. The
     * label is empty when there is no info or schedule.
     */
    @Override
    protected String getTimeMode1() {
        if (dataController.mPassengerFlowInfo != null && dataController.mPassengerFlowInfo.schedule != null) {
            ArrayList<String> list = getPassengerList(dataController.mPassengerFlowInfo);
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
     * Index i of the list is timeBlock i, for days 0 to 6. The list is empty when info, schedule
     * or timeBlockList is null, while a single null block is added as null.
     */
    private ArrayList<String> getPassengerList(PassengerFlowInfo info) {
        ArrayList<String> list = new ArrayList<>();
        if (info != null && info.schedule != null && info.schedule.timeBlockList != null) {
            list.add(info.schedule.timeBlockList.timeBlock0);
            list.add(info.schedule.timeBlockList.timeBlock1);
            list.add(info.schedule.timeBlockList.timeBlock2);
            list.add(info.schedule.timeBlockList.timeBlock3);
            list.add(info.schedule.timeBlockList.timeBlock4);
            list.add(info.schedule.timeBlockList.timeBlock5);
            list.add(info.schedule.timeBlockList.timeBlock6);
        }
        return list;
    }


    /**
     * A non-empty result is written into the shared config, shown, then saved to the device. A
     * null or empty result instead replaces the shared PassengerFlowInfo with the passed schedule
     * object and only refreshes the view, with no save.
     */
    @Override
    public void receiveTimeChange(int model, ArrayList<String> result, Object schedule) {
        if (result != null && result.size() > 0) {
            getPassengerInfo(model,result);
            updateUi();
            setPassengerInfo(dataController.mPassengerFlowInfo);
        } else {
            dataController.mPassengerFlowInfo = (PassengerFlowInfo)schedule;
            updateUi();
        }
    }

    /**
     * Overwrites the shared blocks in place; result needs at least seven entries or get throws
     * IndexOutOfBoundsException, and entries past index 6 are ignored. Only model 0 sets allDay
     * true; model 1, for example, stores false.
     */
    private void getPassengerInfo(int model,ArrayList<String> result) {
        boolean isAllDay = model == 0;
        PassengerFlowInfo.ScheduleDTO.TimeBlockListDTO timeBlockList = dataController.mPassengerFlowInfo.schedule.timeBlockList;
        dataController.mPassengerFlowInfo.schedule.allDay = isAllDay;
        timeBlockList.timeBlock0 = result.get(0);
        timeBlockList.timeBlock1 = result.get(1);
        timeBlockList.timeBlock2 = result.get(2);
        timeBlockList.timeBlock3 = result.get(3);
        timeBlockList.timeBlock4 = result.get(4);
        timeBlockList.timeBlock5 = result.get(5);
        timeBlockList.timeBlock6 = result.get(6);

    }

    /**
     * The progress dialog opened here is closed either by saveSuccess/saveFailed or explicitly on
     * timeout.
     */
    public void setPassengerInfo(PassengerFlowInfo info) {
        showCommonDialog();
        String xml = PutXMLString.getPassengerFlowXml(info,false);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/PassengerFlowStatisticsUIDesignCfg", xml,new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    PassengerTimeController.this.saveSuccess();
                }

                @Override
                public void onTransferFailed(int responseCode) {
                    // -1001: request timed out
                    if (responseCode == -1001) {
                        PassengerTimeController.this.dismissCommonDialog();
                        PassengerTimeController.this.showToast(R.string.request_timeout);
                    } else {
                        PassengerTimeController.this.saveFailed();
                    }
                }
            });
        } else {
            // The direct command path takes only the device id, not the channel that the transfer
            // path sends.
            CmdPassengerFlowStatistics cmdObj = new CmdPassengerFlowStatistics(mCmdManager);
            cmdObj.setPassengerFlowStatisticsUIDesignCfg(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    PassengerTimeController.this.saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                    PassengerTimeController.this.saveFailed();
                }
            });
        }
    }


}
