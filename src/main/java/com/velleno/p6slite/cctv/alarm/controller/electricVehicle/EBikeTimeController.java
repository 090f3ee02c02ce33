/*
 * Handles the alarm time schedule of the EBike detection config held in
 * dataController.mEBikeDetectCfg. It builds a label from the seven day blocks, opens the
 * record-time editor, writes the edited blocks back and sends the config to the device.
 * receiveTimeChange receives the editor result, updates the shared config, refreshes the label and
 * then calls setEBikeInfo. setEBikeInfo turns the config into XML and sends it over NVRTransfer or
 * CmdEBikeDetectCfg, depending on isTransfer.
 */
package com.velleno.p6slite.cctv.alarm.controller.electricVehicle;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseTimeController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdEBikeDetectCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.EBikeDetectCfg;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

public class EBikeTimeController extends BaseTimeController {
    public EBikeTimeController(BaseControllerModel model, View view, DataController mData) {
        super(model, view, mData);
    }

    @Override
    protected void startNextActivity() {
        // Always opens the generic record-time screen as type 4, under request code 14000. It
        // passes the seven day strings plus the channel and transport flags, not the config object
        // itself.
        Intent intent = new Intent(mContext, CCTVRecordTimeActivity.class);
        intent.putStringArrayListExtra("record_time", getEBikeList(dataController.mEBikeDetectCfg));
        intent.putExtra("type", 4);
        intent.putExtra("channel", mChannel);
        intent.putExtra("methodType", methodType);
        intent.putExtra("isTransfer", isTransfer);
        mContext.startActivityForResult(intent, 14000);
    }

    @Override
    protected String getTimeMode2() {
        // There is no slot-based schedule here, so both label modes use the same block-based
        // check.
        return getTimeMode1();
    }

    @Override
    protected String getTimeMode1() {
        if (dataController.mEBikeDetectCfg != null && dataController.mEBikeDetectCfg.schedule != null) {
            ArrayList<String> timeList = getEBikeList(dataController.mEBikeDetectCfg);
            // The order matters: all-day wins over daylight, daylight over night, and anything
            // else is custom.
            if (checkDayAllMode(timeList)) {
                return mContext.getString(R.string.alarm_all_day);
            } else if (checkDaylightMode(timeList)) {
                return mContext.getString(R.string.alarm_only_day);
            } else if (checkNightMode(timeList)) {
                return mContext.getString(R.string.alarm_only_night);
            } else {
                return mContext.getString(R.string.alarm_custom);
            }
        }
        return "";
    }

    private ArrayList<String> getEBikeList(EBikeDetectCfg mEBikeDetectCfg) {
        ArrayList<String> timeList = new ArrayList<>();
        // Missing config, schedule or block list gives an empty list rather than null.
        if (mEBikeDetectCfg != null && mEBikeDetectCfg.schedule != null && mEBikeDetectCfg.schedule.timeBlockList != null) {
            timeList.add(mEBikeDetectCfg.schedule.timeBlockList.timeBlock0);
            timeList.add(mEBikeDetectCfg.schedule.timeBlockList.timeBlock1);
            timeList.add(mEBikeDetectCfg.schedule.timeBlockList.timeBlock2);
            timeList.add(mEBikeDetectCfg.schedule.timeBlockList.timeBlock3);
            timeList.add(mEBikeDetectCfg.schedule.timeBlockList.timeBlock4);
            timeList.add(mEBikeDetectCfg.schedule.timeBlockList.timeBlock5);
            timeList.add(mEBikeDetectCfg.schedule.timeBlockList.timeBlock6);
        }
        return timeList;
    }

    @Override
    public void receiveTimeChange(int type, ArrayList<String> timeList, Object obj) {
        // A non-empty list is copied into the config and saved. When getEBikeInfo returns early,
        // the label is still refreshed and the unchanged config is still sent. An empty or null
        // list instead replaces the shared config with obj, and nothing is sent.
        if (timeList != null && timeList.size() > 0) {
            getEBikeInfo(type, timeList);
            updateUi();
            setEBikeInfo(dataController.mEBikeDetectCfg);
        } else {
            dataController.mEBikeDetectCfg = (EBikeDetectCfg) obj;
            updateUi();
        }
    }

    private void getEBikeInfo(int crossType, ArrayList<String> record) {
        // Missing parts make this method return silently. When the parts are present, record still
        // needs at least seven entries, or get throws.
        if (dataController.mEBikeDetectCfg == null || dataController.mEBikeDetectCfg.schedule == null || dataController.mEBikeDetectCfg.schedule.timeBlockList == null) {
            return;
        }
        // Type 0 marks the schedule as all-day; any other type clears the flag.
        boolean isAllDay = crossType == 0;
        dataController.mEBikeDetectCfg.schedule.allDay = isAllDay;
        dataController.mEBikeDetectCfg.schedule.timeBlockList.timeBlock0 = record.get(0);
        dataController.mEBikeDetectCfg.schedule.timeBlockList.timeBlock1 = record.get(1);
        dataController.mEBikeDetectCfg.schedule.timeBlockList.timeBlock2 = record.get(2);
        dataController.mEBikeDetectCfg.schedule.timeBlockList.timeBlock3 = record.get(3);
        dataController.mEBikeDetectCfg.schedule.timeBlockList.timeBlock4 = record.get(4);
        dataController.mEBikeDetectCfg.schedule.timeBlockList.timeBlock5 = record.get(5);
        dataController.mEBikeDetectCfg.schedule.timeBlockList.timeBlock6 = record.get(6);
    }

    /**
     * 设置电瓶车检测配置
     */
    public void setEBikeInfo(EBikeDetectCfg mEBikeDetectCfg) {
        // A null config returns before the dialog appears, so nothing is sent and no callback
        // runs.
        if (mEBikeDetectCfg == null) {
            return;
        }
        showCommonDialog();
        String xml = PutXMLString.getEBikeDetectCfgXmlString(mEBikeDetectCfg);
        if (isTransfer) {
            // The transfer URI is fixed whatever methodType is, and every failure code, -1001
            // included, is treated as a failed save.
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/EBikeDetectCfg", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent msg) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int rspCode) {
                    saveFailed();
                }
            });
        } else {
            // The direct command gets the device id but not the channel.
            new CmdEBikeDetectCfg(mCmdManager).setEBikeDetectCfg(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent msg) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent msg) {
                    saveFailed();
                }
            });
        }
    }
}
