/*
 * Runs the schedule row of the fire panel. The row shows a summary label built from mFire's seven
 * time blocks, and a click opens CCTVRecordTimeActivity to edit them. The blocks are turned into a
 * seven-entry list in order 0 to 6 for the editor and the summary checks. Results come back
 * through receiveTimeChange, which either writes the edited blocks into mFire and saves them or
 * replaces mFire with a supplied object.
 */
package com.velleno.p6slite.cctv.alarm.controller.fire;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseTimeController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

public class FireTimeController extends BaseTimeController {

    /**
     * Passed as the "type" extra so the time editor is opened in fire mode; the request code used
     * is 12000.
     */
    public static final int TIME_FIRE = 10;

    public FireTimeController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    @Override
    protected void startNextActivity(){
        Intent intent = new Intent(mContext, CCTVRecordTimeActivity.class);
        intent.putStringArrayListExtra("record_time", getElectronicList(dataController.mFire));
        intent.putExtra("type", TIME_FIRE);
        mContext.startActivityForResult(intent, 12000);
    }

    @Override
    protected String getTimeMode2() {
        return getTimeMode1();
    }

    @Override
    protected String getTimeMode1() {
        // The null checks look at mElectronicDenceUIDesignCfgInfo and its schedule, while the
        // label itself comes from mFire's blocks. If either checked object is missing, the result
        // is an empty string.
        if (dataController.mElectronicDenceUIDesignCfgInfo != null){
            if (dataController.mElectronicDenceUIDesignCfgInfo.schedule == null){
                return "";
            }
            ArrayList<String> list = getElectronicList(dataController.mFire);
            // The checks run in order: all day, then daylight only, then night only; the first
            // match wins, and anything else is labelled custom.
            if (checkDayAllMode(list)) return mContext.getString(R.string.alarm_all_day);
            if (checkDaylightMode(list)) return mContext.getString(R.string.alarm_only_day);
            if (checkNightMode(list)) return mContext.getString(R.string.alarm_only_night);
            return mContext.getString(R.string.alarm_custom);
        }

        return "";
    }

    /**
     * Returns an empty list if the info, its schedule or its block list is null. Otherwise it
     * returns exactly seven entries, where index i holds timeBlock i, and entries may themselves
     * be null.
     */
    private ArrayList<String> getElectronicList(FireDetectInfo fireDetectInfo) {
        ArrayList<String> list = new ArrayList<>();
        if (fireDetectInfo != null && fireDetectInfo.schedule != null && fireDetectInfo.schedule.timeBlockList != null) {
            list.add(fireDetectInfo.schedule.timeBlockList.timeBlock0);
            list.add(fireDetectInfo.schedule.timeBlockList.timeBlock1);
            list.add(fireDetectInfo.schedule.timeBlockList.timeBlock2);
            list.add(fireDetectInfo.schedule.timeBlockList.timeBlock3);
            list.add(fireDetectInfo.schedule.timeBlockList.timeBlock4);
            list.add(fireDetectInfo.schedule.timeBlockList.timeBlock5);
            list.add(fireDetectInfo.schedule.timeBlockList.timeBlock6);
        }
        return list;
    }

    @Override
    public void receiveTimeChange(int type, ArrayList<String> record, Object obj) {
        // A non-empty record means the user edited the blocks: they are copied into the model, the
        // row is redrawn and the config is saved. Otherwise mFire is replaced by obj with no save,
        // and a non-FireDetectInfo obj would throw ClassCastException.
        if (record != null && record.size() > 0) {
            getFireInfo(type, record);
            updateUi();
            setElectronicInfo(dataController.mFire);
        }else {
            dataController.mFire = (FireDetectInfo) obj;
            updateUi();
        }
    }

    /**
     * deployType 0 sets allDay true and any other value sets it false. record must hold at least
     * seven entries, or get throws IndexOutOfBoundsException, and entries past index 6 are
     * ignored. schedule and timeBlockList must be non-null.
     */
    private void getFireInfo(int deployType,  ArrayList<String> record) {
        boolean isAllDay = deployType == 0;
        dataController.mFire.schedule.allDay = isAllDay;
        dataController.mFire.schedule.timeBlockList.timeBlock0 = record.get(0);
        dataController.mFire.schedule.timeBlockList.timeBlock1 = record.get(1);
        dataController.mFire.schedule.timeBlockList.timeBlock2 = record.get(2);
        dataController.mFire.schedule.timeBlockList.timeBlock3 = record.get(3);
        dataController.mFire.schedule.timeBlockList.timeBlock4 = record.get(4);
        dataController.mFire.schedule.timeBlockList.timeBlock5 = record.get(5);
        dataController.mFire.schedule.timeBlockList.timeBlock6 = record.get(6);
    }

    /**
     * Sends the given info as the full fire config XML; the progress dialog is shown before either
     * route is taken.
     */
    public void setElectronicInfo(FireDetectInfo fireDetectInfo) {
        showCommonDialog();
        String xml = PutXMLString.getFireDetectXml(fireDetectInfo);
        if (isTransfer){
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/FireDetectCfgInfo",
                    xml, new TransferPutCallback(mCmdHandler) {
                        @Override
                        public void onTransferSuccess(Intent data) {
                            saveSuccess();
                        }

                        @Override
                        public void onTransferFailed(int errorCode) {
                            // -1001 is treated as a request timeout: the dialog is closed and a
                            // toast is shown instead of saveFailed.
                            if (errorCode == -1001){
                                dismissCommonDialog();
                                showToast(R.string.request_timeout);
                            }else {
                                saveFailed();
                            }
                        }
                    });
        }else {
            new CmdFireDetectCfgInfo(mCmdManager).setFireDetectCfgInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent data) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent data) {
                    saveFailed();
                }
            });
        }
    }

}
