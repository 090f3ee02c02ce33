/*
 * Shows and edits the schedule of the face-snapshot alarm, reading and writing the same shared
 * `mAIFaceSnapshotCfg` as the alarm controller. One condition, checked in both `startNextActivity`
 * and `getTime`, picks between two schedule formats. In one, the time-slot list is read through
 * `AlarmTimeViewModel` and edited in `AiFaceTimeActivity`. In the other, seven per-day time blocks
 * are edited in `CCTVRecordTimeActivity`. `receiveTimeChange` takes the edited result, updates the
 * config and the label, and saves the full config the same way the alarm controller does.
 */
package com.velleno.p6slite.cctv.alarm.controller.face;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.face.AiFaceTimeActivity;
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
import com.velleno.p6slite.model.ai.AiFace;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

public class FaceSnapTimeController extends BaseTimeController {


    public FaceSnapTimeController(BaseControllerModel model, View view,DataController dataController) {
        super(model, view,dataController);
    }

    /**
     * The block-list editor is used only when `dataController` exists, `TimeMode` is false, the
     * capability object exists and `FaceCapTimeMode` equals 1. Every other case opens the slot
     * editor. Both editors use request code 7000.
     */
    protected void startNextActivity() {
        Intent intent;
        if (dataController == null || dataController.TimeMode || dataController.mDeviceCap == null || dataController.mDeviceCap.FaceCapTimeMode!=1){
            intent = new Intent(mContext,AiFaceTimeActivity.class);
            intent.putExtra("info",dataController.mAIFaceSnapshotCfg);
            intent.putExtra("did",mDid);
            intent.putExtra("channel",mChannel);
            intent.putExtra("isTransfer",isTransfer);
            intent.putExtra("WhiteToolbar",true);
            mContext.startActivityForResult(intent, 7000);
        }else {
            intent = new Intent(mContext, CCTVRecordTimeActivity.class);
            // Passes the seven day blocks in order `timeBlock0`..`timeBlock6`, and type 7 for the
            // editor.
            intent.putStringArrayListExtra("record_time",getFaceSnapList(dataController.mAIFaceSnapshotCfg));
            intent.putExtra("type",7);
            mContext.startActivityForResult(intent, 7000);
        }
    }

    /**
     * Uses the same condition as `startNextActivity`, so the label always describes the format the
     * editor will open.
     */
    @Override
    protected String getTime(){
       if (dataController == null || dataController.TimeMode || dataController.mDeviceCap == null || dataController.mDeviceCap.FaceCapTimeMode!=1){
            return getTimeMode2();
        }else{
            return getTimeMode1();
        }
    }

    /**
     * `getTimeType` returns a string resource id, with 0 meaning no matching label, which yields
     * an empty string. Without a slot list, the block-based label is used instead.
     */
    protected String getTimeMode2(){
        if (dataController!=null && dataController.mAIFaceSnapshotCfg!=null && dataController.mAIFaceSnapshotCfg.schedTimeSlotBean!=null){
            int res = AlarmTimeViewModel.getTimeType(dataController.mAIFaceSnapshotCfg.schedTimeSlotBean.schedTimeSlotList);
            if (res == 0){
                return "";
            }else {
                return mContext.getString(res);
            }
        }else {
            return getTimeMode1();
        }
    }

    /**
     * The checks run in order (all day, daytime only, night only), so the first match wins and
     * anything else is labelled custom. A missing config or schedule gives an empty label.
     */
    protected String getTimeMode1(){
        if (dataController.mAIFaceSnapshotCfg!=null && dataController.mAIFaceSnapshotCfg.Schedule!=null){
            ArrayList<String> mRecordList = getFaceSnapList(dataController.mAIFaceSnapshotCfg);
            if (checkDayAllMode(mRecordList)) {
                return mContext.getString(R.string.alarm_all_day);
            } else if (checkDaylightMode(mRecordList)) {
                return mContext.getString(R.string.alarm_only_day);
            } else if (checkNightMode(mRecordList)) {
                return mContext.getString(R.string.alarm_only_night);
            } else {
                return mContext.getString(R.string.alarm_custom);
            }
        }

        return "";
    }

    /**
     * An empty or null list means the slot editor returned a whole `AiFace`, which replaces the
     * shared config without a save. A non-empty list holds edited day blocks, which are written
     * into the schedule and then sent to the device.
     */
    @Override
    public void receiveTimeChange(int tag,ArrayList<String> list, Object mTimeObject) {
        if (list==null || list.size()<=0){
            dataController.mAIFaceSnapshotCfg = (AiFace) mTimeObject;
            updateUi();
        }else {
            getAiFaceInfo(tag, list);
            updateUi();
            setAiFaceInfo(dataController.mAIFaceSnapshotCfg);
        }
    }

    /**
     * Type 0 marks the schedule as all day. The list must hold at least seven entries, and
     * `Schedule` and its `timeBlockList` must already exist, since entries 0 to 6 are copied into
     * them directly.
     */
    private void getAiFaceInfo(int type, ArrayList<String> recordTime) {
        final boolean isAllDay = type == 0;
        ScheduleBean.TimeBlockListBean timeBlockList = dataController.mAIFaceSnapshotCfg.Schedule.timeBlockList;
        dataController.mAIFaceSnapshotCfg.Schedule.allDay = isAllDay;
        timeBlockList.timeBlock0 = recordTime.get(0);
        timeBlockList.timeBlock1 = recordTime.get(1);
        timeBlockList.timeBlock2 = recordTime.get(2);
        timeBlockList.timeBlock3 = recordTime.get(3);
        timeBlockList.timeBlock4 = recordTime.get(4);
        timeBlockList.timeBlock5 = recordTime.get(5);
        timeBlockList.timeBlock6 = recordTime.get(6);
    }

    /**
     * Returns an empty list when the config, its schedule or its block list is missing. Otherwise
     * it returns exactly seven entries, which the `check*Mode` helpers and the block editor both
     * read.
     */
    private ArrayList<String> getFaceSnapList(AiFace mAIFaceSnapshotCfg) {
        ArrayList<String> recordList = new ArrayList<>();
        if (mAIFaceSnapshotCfg != null && mAIFaceSnapshotCfg.Schedule != null && mAIFaceSnapshotCfg.Schedule.timeBlockList != null) {
            recordList.add(mAIFaceSnapshotCfg.Schedule.timeBlockList.timeBlock0);
            recordList.add(mAIFaceSnapshotCfg.Schedule.timeBlockList.timeBlock1);
            recordList.add(mAIFaceSnapshotCfg.Schedule.timeBlockList.timeBlock2);
            recordList.add(mAIFaceSnapshotCfg.Schedule.timeBlockList.timeBlock3);
            recordList.add(mAIFaceSnapshotCfg.Schedule.timeBlockList.timeBlock4);
            recordList.add(mAIFaceSnapshotCfg.Schedule.timeBlockList.timeBlock5);
            recordList.add(mAIFaceSnapshotCfg.Schedule.timeBlockList.timeBlock6);
        }
        return recordList;
    }

    public void setAiFaceInfo(AiFace info) {
        showCommonDialog();
        String xml = PutXMLString.getAiFaceDetectXml(info);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/AI/FaceSnapshotCfg", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    FaceSnapTimeController.this.saveSuccess();
                }

                @Override
                public void onTransferFailed(int error) {
                    // As in the alarm controller, error -1001 is treated as a timeout with its own
                    // toast rather than a generic failure.
                    if (error == -1001){
                        FaceSnapTimeController.this.dismissCommonDialog();
                        FaceSnapTimeController.this.showToast(R.string.request_timeout);
                    }else{
                        FaceSnapTimeController.this.saveFailed();
                    }
                }
            });
        } else {
            CmdAi cmdManager = new CmdAi(mCmdManager);
            cmdManager.putAiFaceDetectCfg(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    FaceSnapTimeController.this.saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    FaceSnapTimeController.this.saveFailed();
                }
            });
        }
    }
}
