/*
 * Manages the alarm time schedule of the cross-border detection settings held in
 * dataController.mCrossBounderInfo. It builds a label for the current schedule, opens an editor
 * screen, writes the edited result back into that shared object and sends it to the device.
 * startNextActivity reads the shared object, and receiveTimeChange writes it and then calls
 * setCrossBorder, which turns it into XML. Saving goes through NVRTransfer when isTransfer is set,
 * or through CmdCrossBorderDetect otherwise. Each callback ends in saveSuccess, saveFailed or a
 * timeout toast.
 */
package com.velleno.p6slite.cctv.alarm.controller.cross;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.cross.CrossTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseTimeController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.FaceDetect;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;
import java.util.Locale;

public class CrossTimeController extends BaseTimeController {
    public CrossTimeController(BaseControllerModel model, View view, DataController mData) {
        super(model, view, mData);
    }

    @Override
    protected void startNextActivity() {
        Intent intent;
        // With TimeMode on, the whole CrossBounderInfo goes to CrossTimeActivity with the device,
        // channel and transport flags. Otherwise only the seven day strings go to the generic
        // record-time screen, tagged as type 7.
        if (dataController != null && dataController.TimeMode) {
            intent = new Intent(mContext, CrossTimeActivity.class);
            intent.putExtra("info", dataController.mCrossBounderInfo);
            intent.putExtra("did", mDid);
            intent.putExtra("WhiteToolbar", true);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
        } else {
            intent = new Intent(mContext, CCTVRecordTimeActivity.class);
            intent.putStringArrayListExtra("record_time", getCrossList(dataController.mCrossBounderInfo));
            intent.putExtra("type", 7);
        }
        // Both screens are opened for a result under the same request code, 2000.
        mContext.startActivityForResult(intent, 2000);
    }

    @Override
    protected String getTimeMode2() {
        // The slot-based schedule is preferred. getTimeType returns a string resource id, and 0
        // means no label, so an empty string is shown. When no slot bean exists, the block-based
        // label from getTimeMode1 is used instead.
        if (dataController != null && dataController.mCrossBounderInfo != null && dataController.mCrossBounderInfo.schedTimeSlotBean != null) {
            int timeType = AlarmTimeViewModel.getTimeType(dataController.mCrossBounderInfo.schedTimeSlotBean.schedTimeSlotList);
            if (timeType == 0) {
                return "";
            }
            return mContext.getString(timeType);
        }
        return getTimeMode1();
    }

    @Override
    protected String getTimeMode1() {
        if (dataController.mCrossBounderInfo != null && dataController.mCrossBounderInfo.getSchedule() != null) {
            ArrayList<String> timeList = getCrossList(dataController.mCrossBounderInfo);
            // The checks run in this order, so a schedule that fits several patterns gets the
            // first matching label. A schedule that fits none is shown as custom.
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
        // A missing schedule gives an empty label.
        return "";
    }

    /**
     * Returns TimeBlock0 to TimeBlock6 in that order, one per day. If the info, schedule or block
     * list is missing, the list is empty, not null.
     */
    private ArrayList<String> getCrossList(CrossBounderInfo mCrossBorder) {
        ArrayList<String> timeList = new ArrayList<>();
        if (mCrossBorder != null && mCrossBorder.getSchedule() != null && mCrossBorder.getSchedule().TimeBlockList != null) {
            timeList.add(mCrossBorder.getSchedule().TimeBlockList.TimeBlock0);
            timeList.add(mCrossBorder.getSchedule().TimeBlockList.TimeBlock1);
            timeList.add(mCrossBorder.getSchedule().TimeBlockList.TimeBlock2);
            timeList.add(mCrossBorder.getSchedule().TimeBlockList.TimeBlock3);
            timeList.add(mCrossBorder.getSchedule().TimeBlockList.TimeBlock4);
            timeList.add(mCrossBorder.getSchedule().TimeBlockList.TimeBlock5);
            timeList.add(mCrossBorder.getSchedule().TimeBlockList.TimeBlock6);
        }
        return timeList;
    }

    @Override
    public void receiveTimeChange(int type, ArrayList<String> timeList, Object obj) {
        // A non-empty list carries raw day strings from the editor. They are copied into the
        // shared info, the label is refreshed, and then the whole info is saved. Otherwise obj is
        // cast and replaces the shared CrossBounderInfo outright; only the label is refreshed and
        // nothing is sent from here.
        if (timeList != null && timeList.size() > 0) {
            getCrossBorderInfo(type, timeList);
            updateUi();
            setCrossBorder(dataController.mCrossBounderInfo);
        } else {
            dataController.mCrossBounderInfo = (CrossBounderInfo) obj;
            updateUi();
        }
    }

    /**
     * The shared info, its schedule and TimeBlockList must be non-null, and record must hold at
     * least seven entries, or this throws. Type 0 sets AllDay to true, while type 2, for example,
     * sets it to false. All seven blocks are copied in either case.
     */
    private void getCrossBorderInfo(int crossType, ArrayList<String> record) {
        boolean isAllDay = crossType == 0;
        FaceDetect.ScheduleBean.TimeBlockListBean timeBlockListBean = dataController.mCrossBounderInfo.getSchedule().TimeBlockList;

        dataController.mCrossBounderInfo.getSchedule().AllDay = isAllDay;
        timeBlockListBean.TimeBlock0 = record.get(0);
        timeBlockListBean.TimeBlock1 = record.get(1);
        timeBlockListBean.TimeBlock2 = record.get(2);
        timeBlockListBean.TimeBlock3 = record.get(3);
        timeBlockListBean.TimeBlock4 = record.get(4);
        timeBlockListBean.TimeBlock5 = record.get(5);
        timeBlockListBean.TimeBlock6 = record.get(6);
    }

    /**
     * 设置过线入侵
     */
    public void setCrossBorder(CrossBounderInfo mCrossBorder) {
        // The dialog is shown before any request. Only the timeout branch below closes it
        // directly; every other outcome goes through saveSuccess or saveFailed.
        showCommonDialog();
        String xml = PutXMLString.putCrossBorderNvrXML(mCrossBorder);
        String uri;
        // methodType 0 uses the plain path. Any other value yields
        // /System/1/CrossBorderDetectUIDesignInfo, because the inner format inserts 1 and the
        // outer format has nothing left to replace.
        if (methodType == 0) {
            uri = "/System/CrossBorderDetectUIDesignInfo";
        } else {
            uri = String.format(String.format(Locale.ENGLISH, "/System/%s/CrossBorderDetectUIDesignInfo", 1));
        }
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, uri, xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent msg) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int rspCode) {
                    // Response code -1001 closes the dialog and shows a request-timeout toast
                    // instead of reporting a failed save.
                    if (rspCode == -1001) {
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            // Without transfer, methodType picks the command in the same way it picks the URI
            // above: 0 calls setCrossBorder and any other value calls setCrossBorderV1.
            if (methodType == 0) {
                new CmdCrossBorderDetect(mCmdManager).setCrossBorder(mDid, mChannel, xml, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS status, Intent msg) {
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS status, Intent msg) {
                        saveFailed();
                    }
                });
            } else {
                new CmdCrossBorderDetect(mCmdManager).setCrossBorderV1(mDid, mChannel, xml, new CmdSaveCallback() {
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
}
