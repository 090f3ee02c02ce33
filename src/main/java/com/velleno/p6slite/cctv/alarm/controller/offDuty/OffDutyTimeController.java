/*
 * Manages the arming schedule for off-duty detection: it labels the current schedule, opens a
 * schedule editor, copies the edited times back into the shared config and saves that config to
 * the device. The schedule lives in dataController.mOffDutyDetectUIDesignCfg, which is shared with
 * other controllers. receiveTimeChange writes the seven day blocks, refreshes the view, then calls
 * setOffDutyInfo, which serializes the whole config to XML. Saving goes through NVRTransfer when
 * isTransfer is set, otherwise through a direct device command, and both routes end in saveSuccess
 * or saveFailed.
 */
package com.velleno.p6slite.cctv.alarm.controller.offDuty;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.off_duty.OffDutyTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseTimeController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.ScheduleBean;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;

/**
 * 脱岗检测 布防时间控制器
 */
public class OffDutyTimeController extends BaseTimeController {

    public OffDutyTimeController(BaseControllerModel model, View view, DataController dataController) {
        super(model, view, dataController);
    }

    /**
     * The editor is chosen by dataController.TimeMode. When it is true, OffDutyTimeActivity
     * receives the full config object along with the device id, channel, method type and transfer
     * flag. Otherwise CCTVRecordTimeActivity receives only the seven day blocks as strings plus
     * type 7. Both editors are opened with request code 4000.
     */
    @Override
    protected void startNextActivity() {
        Intent timeIntent;
        if (dataController != null && dataController.TimeMode) {
            timeIntent = new Intent(mContext, OffDutyTimeActivity.class);
            timeIntent.putExtra("info", dataController.mOffDutyDetectUIDesignCfg);
            timeIntent.putExtra("did", mDid);
            timeIntent.putExtra("WhiteToolbar", true);
            timeIntent.putExtra("channel", mChannel);
            timeIntent.putExtra("methodType", methodType);
            timeIntent.putExtra("isTransfer", isTransfer);
        } else {
            timeIntent = new Intent(mContext, CCTVRecordTimeActivity.class);
            timeIntent.putStringArrayListExtra("record_time", getOffDutyList(dataController.mOffDutyDetectUIDesignCfg));
            timeIntent.putExtra("type", 7);
        }

        mContext.startActivityForResult(timeIntent, 4000);
    }

    /**
     * The schedule is labelled from schedTimeSlotList when that list exists. When the config,
     * dataController or schedTimeSlotBean is missing, the method falls back to the block-based
     * label from getTimeMode1.
     */
    @Override
    protected String getTimeMode2() {
        String str = "";
        if (dataController == null || dataController.mOffDutyDetectUIDesignCfg == null ||
                dataController.mOffDutyDetectUIDesignCfg.schedTimeSlotBean == null) {
            return getTimeMode1();
        }
        int id = AlarmTimeViewModel.getTimeType(dataController.mOffDutyDetectUIDesignCfg.schedTimeSlotBean.schedTimeSlotList);
        // getTimeType returns a string resource id, and 0 means there is no label, which gives the
        // empty string.
        if (id == 0) {
            return str;
        } else {
            return mContext.getString(id);
        }
    }

    /*
     * 脱岗检测场景切换的布防时间只有全天，白天，黑夜，自定义
     * */
    @Override
    protected String getTimeMode1() {
        // There is no label when no schedule is loaded.
        if (dataController.mOffDutyDetectUIDesignCfg == null ||
                dataController.mOffDutyDetectUIDesignCfg.schedule == null) {
            return "";
        }

        ArrayList<String> timeList = getOffDutyList(dataController.mOffDutyDetectUIDesignCfg);

        // The seven blocks are tested in order: all day, then daytime, then night. The first match
        // wins, and a schedule that matches none of them is labelled custom.
        if (checkDayAllMode(timeList)) {
            return mContext.getString(R.string.alarm_all_day);
        }else if (checkDaylightMode(timeList)) {
            return mContext.getString(R.string.alarm_only_day);
        } else if (checkNightMode(timeList)) {
            return mContext.getString(R.string.alarm_only_night);
        } else {
            return mContext.getString(R.string.alarm_custom);
        }
    }

    /**
     * Returns timeBlock0 to timeBlock6 in order, so index i holds day block i. If any level of the
     * config is missing, the result is an empty list rather than a partial one.
     */
    private ArrayList<String> getOffDutyList(OffDutyDetectUIDesignCfg mOffDutyDetectUIDesignCfg) {
        ArrayList<String> list = new ArrayList<>();
        if (mOffDutyDetectUIDesignCfg == null || mOffDutyDetectUIDesignCfg.schedule == null ||
                mOffDutyDetectUIDesignCfg.schedule.timeBlockList == null) {
            return list;
        }
        list.add(mOffDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock0);
        list.add(mOffDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock1);
        list.add(mOffDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock2);
        list.add(mOffDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock3);
        list.add(mOffDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock4);
        list.add(mOffDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock5);
        list.add(mOffDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock6);

        return list;
    }

    /**
     * A non-empty timeRecord carries edited day blocks: they are copied into the shared schedule,
     * the view is refreshed, and then the whole config is saved. A null or empty timeRecord
     * instead means obj is a complete replacement config, which must be an
     * OffDutyDetectUIDesignCfg or the cast throws. That replacement is only shown on screen and is
     * not sent to the device.
     */
    @Override
    public void receiveTimeChange(int crossType, ArrayList<String> timeRecord, Object obj) {
        if (timeRecord != null && timeRecord.size() > 0) {
            getOffDutyInfo(crossType, timeRecord);
            updateUi();
            setOffDutyInfo(dataController.mOffDutyDetectUIDesignCfg);
        } else {
            dataController.mOffDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) obj;
            updateUi();
        }
    }


    /**
     * 写入脱岗检测布防参数信息
     *
     * @param crossType  条中条的模式
     * @param timeRecord 布防时间表
     */
    private void getOffDutyInfo(int crossType, ArrayList<String> timeRecord) {
        // 设置模式
        boolean allDayMode = crossType == 0;
        // 布防时间
        ScheduleBean.TimeBlockListBean mBlockListBean
                = dataController.mOffDutyDetectUIDesignCfg.schedule.timeBlockList;
        // crossType 0 turns all-day mode on and any other value turns it off. timeRecord must hold
        // at least seven entries, with index 0 to 6 going to timeBlock0 to timeBlock6. schedule
        // and timeBlockList must already exist, because they are dereferenced without checks.
        dataController.mOffDutyDetectUIDesignCfg.schedule.allDay = allDayMode;
        mBlockListBean.timeBlock0 = timeRecord.get(0);
        mBlockListBean.timeBlock1 = timeRecord.get(1);
        mBlockListBean.timeBlock2 = timeRecord.get(2);
        mBlockListBean.timeBlock3 = timeRecord.get(3);
        mBlockListBean.timeBlock4 = timeRecord.get(4);
        mBlockListBean.timeBlock5 = timeRecord.get(5);
        mBlockListBean.timeBlock6 = timeRecord.get(6);
    }

    /**
     * Sends the whole config, not only the schedule, to /System/OffDutyDetectUIDesignCfg. The
     * progress dialog opens before the request. On transfer error -1001, the dialog is dismissed
     * directly and a timeout toast is shown in place of saveFailed.
     */
    public void setOffDutyInfo(OffDutyDetectUIDesignCfg mOffDutyDetectUIDesignCfg) {
        // 显示弹框
        showCommonDialog();
        String xmlData = PutXMLString.putOffDutyDetectUIDesignCfg(mOffDutyDetectUIDesignCfg);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/OffDutyDetectUIDesignCfg", xmlData, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    if (errorCode == -1001) {
                        dismissCommonDialog();//隐藏弹窗
                        showToast(R.string.request_timeout);//Token 已超时
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            // Without transfer, the direct command takes the same XML with the device id and
            // channel.
            new CmdOffDutyDetectUIDesignCfg(mCmdManager).putOffDutyDetectUIDesignCfg(mDid, mChannel, xmlData, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                    saveFailed();
                }
            });
        }
    }
}
