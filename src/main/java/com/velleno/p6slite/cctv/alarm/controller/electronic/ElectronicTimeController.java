/*
 * Drives the electronic fence schedule row of the alarm settings: it opens an editor for the
 * fence's time schedule, turns the stored schedule into a summary label, and writes edits back to
 * the camera or NVR. The schedule lives in dataController.mElectronicDenceUIDesignCfgInfo, which
 * the label methods read and receiveTimeChange updates. For seven-block edits, receiveTimeChange
 * also sends the result through setElectronicInfo. Device capabilities in dataController choose
 * between the first and the V2 config format and their endpoints.
 */
package com.velleno.p6slite.cctv.alarm.controller.electronic;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.area.AreaTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseTimeController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;
import java.util.Locale;

public class ElectronicTimeController extends BaseTimeController {
    public ElectronicTimeController(BaseControllerModel model, View parent, DataController dataController) {
        super(model, parent, dataController);
    }

    @Override
    protected void startNextActivity() {
        // When TimeMode is set, the whole config object goes to AreaTimeActivity. Otherwise only
        // the seven daily block strings go to CCTVRecordTimeActivity. Either way the result
        // returns under request code 1000.
        Intent intent = null;
        if (dataController != null && dataController.TimeMode) {
            intent = new Intent(mContext, AreaTimeActivity.class);
            intent.putExtra("info", dataController.mElectronicDenceUIDesignCfgInfo);
            intent.putExtra("did", mDid);
            intent.putExtra("WhiteToolbar", true);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", methodType);
            intent.putExtra("isTransfer", isTransfer);
        } else {
            intent = new Intent(mContext, CCTVRecordTimeActivity.class);
            intent.putStringArrayListExtra("record_time",
                    getElectronicList(dataController.mElectronicDenceUIDesignCfgInfo));
            intent.putExtra("type", 7);//电子围栏
        }

        mContext.startActivityForResult(intent, 1000);
    }

    @Override
    protected String getTimeMode2() {
        // Uses the slot-based schedule when there is one; without it, falls back to the
        // seven-block summary from getTimeMode1.
        if (dataController != null && dataController.mElectronicDenceUIDesignCfgInfo != null &&
                dataController.mElectronicDenceUIDesignCfgInfo.schedTimeSlotBean != null) {
            int type = AlarmTimeViewModel.getTimeType(dataController.mElectronicDenceUIDesignCfgInfo.schedTimeSlotBean.schedTimeSlotList);
            // A type of zero gives no label, and any other value is used as a string resource id.
            if (type == 0) {
                return "";
            } else {
                return mContext.getString(type);
            }
        } else {
            return getTimeMode1();
        }
    }

    @Override
    protected String getTimeMode1() {
        // Returns an empty label when there is no schedule. The checks run in a fixed order, so
        // blocks that pass the all-day check are never labelled daylight or night; blocks matching
        // none of the three are shown as custom.
        if (dataController.mElectronicDenceUIDesignCfgInfo != null && dataController.mElectronicDenceUIDesignCfgInfo.schedule != null) {
            ArrayList<String> timeBlockList = getElectronicList(dataController.mElectronicDenceUIDesignCfgInfo);
            if (checkDayAllMode(timeBlockList)) {
                return mContext.getString(R.string.alarm_all_day);
            } else if (checkDaylightMode(timeBlockList)) {
                return mContext.getString(R.string.alarm_only_day);
            } else if (checkNightMode(timeBlockList)) {
                return mContext.getString(R.string.alarm_only_night);
            }
            return mContext.getString(R.string.alarm_custom);
        }
        return "";
    }

    /**
     * Builds a new list holding timeblock0 to timeblock6 in that order, copying entries as they
     * are, so they may be null. Returns an empty list when the schedule or its block list is
     * missing.
     */
    private ArrayList<String> getElectronicList(ElectronicDenceUIDesignCfgInfo mElectronicDenceUIDesignCfgInfo) {
        ArrayList<String> list = new ArrayList<>();
        if (mElectronicDenceUIDesignCfgInfo != null && mElectronicDenceUIDesignCfgInfo.schedule != null && mElectronicDenceUIDesignCfgInfo.schedule.timeBlockList != null) {
            list.add(mElectronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock0);
            list.add(mElectronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock1);
            list.add(mElectronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock2);
            list.add(mElectronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock3);
            list.add(mElectronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock4);
            list.add(mElectronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock5);
            list.add(mElectronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock6);
        }
        return list;
    }

    @Override
    public void receiveTimeChange(int type, ArrayList<String> content, Object obj) {
        // A non-empty list means the seven-block editor returned, so its blocks are written into
        // the shared config and pushed to the device. A null or empty list means obj carries a
        // whole replacement config; it is stored and shown but not sent from here.
        if (content != null && content.size() > 0) {
            getCrossBorderInfo(type, content);
            updateUi();
            setElectronicInfo(dataController.mElectronicDenceUIDesignCfgInfo);
        } else {
            dataController.mElectronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) obj;
            updateUi();
        }
    }

    /**
     * Needs at least seven entries, one per timeblock field, or list.get throws; extra entries are
     * ignored. A tag of 0 marks the schedule all day, and any other tag clears that flag. The
     * shared schedule and its block list must already exist.
     */
    private void getCrossBorderInfo(int tag, ArrayList<String> list) {
        boolean allDay = (tag == 0);
        ElectronicDenceUIDesignCfgInfo.ScheduleBean.TimeBlockListBean timeBlockListBean = dataController.mElectronicDenceUIDesignCfgInfo.schedule.timeBlockList;
        dataController.mElectronicDenceUIDesignCfgInfo.schedule.allDay = allDay;
        timeBlockListBean.timeblock0 = list.get(0);
        timeBlockListBean.timeblock1 = list.get(1);
        timeBlockListBean.timeblock2 = list.get(2);
        timeBlockListBean.timeblock3 = list.get(3);
        timeBlockListBean.timeblock4 = list.get(4);
        timeBlockListBean.timeblock5 = list.get(5);
        timeBlockListBean.timeblock6 = list.get(6);
    }

    public void setElectronicInfo(ElectronicDenceUIDesignCfgInfo mElectronicDenceUIDesignCfgInfo) {
        // The dialog opened here is closed through saveSuccess, saveFailed or the timeout branch.
        showCommonDialog();
        // This XML and url are what the NVR transfer branch sends; the direct command branches
        // below build their own payload and pick their own call.
        String xmlString = PutXMLString.putElectronicInfoXML(mElectronicDenceUIDesignCfgInfo);
        String url = "/System/ElectronicDenceUIDesignCfg";
        if (methodType == 0) {
            // A fence capability of version 2 switches both payload and endpoint to the V2 format;
            // a missing or different version keeps the first format.
            if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null
                    && dataController.mAiCap.smartDetect.electronicFence != null
                    && dataController.mAiCap.smartDetect.electronicFence.version == 2) {
                xmlString = PutXMLString.putElectronicInfoXMLV2(dataController.mElectronicDenceUIDesignCfgInfo);
                url = "/System/ElectronicDenceUIDesignCfgV2";
            } else {
                url = "/System/ElectronicDenceUIDesignCfg";
            }
        } else {
            int nvrChannel = 1;
            url = String.format(String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceUIDesignCfg", nvrChannel));
        }
        // Transfer mode takes precedence over methodType: when isTransfer is set, the request
        // always goes through NVRTransfer with the url chosen above.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, url, xmlString, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    saveSuccess();
                    return;
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    // Error code -1001 is handled as a timeout: the dialog is closed and a timeout
                    // toast shown instead of the normal failure path.
                    if (errorCode == -1001) {
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else if (methodType == 0) {
            CmdSaveCallback callback = new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                    saveFailed();
                }
            };
            // With methodType 0 the request goes straight to the device. A V2 device with
            // multi-channel support gets the channel-aware V2 call, another V2 device the plain V2
            // call, and other devices the first format without a channel.
            if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null
                    && dataController.mAiCap.smartDetect.electronicFence != null
                    && dataController.mAiCap.smartDetect.electronicFence.version == 2) {
                String xmlV2String = PutXMLString.putElectronicInfoXMLV2(dataController.mElectronicDenceUIDesignCfgInfo);
                if (dataController.mDeviceCap != null && dataController.mDeviceCap.MultiChannelCap) {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, xmlV2String, callback);
                } else {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xmlV2String, callback);
                }
            } else {
                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, xmlString, callback);
            }
        } else {
            CmdSaveCallback callback = new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                    saveFailed();
                }
            };
            // Other method types make the same V2 choice, but the first-format fallback uses the
            // V1 call, which also carries mChannel.
            if (dataController.mAiCap != null && dataController.mAiCap.smartDetect != null
                    && dataController.mAiCap.smartDetect.electronicFence != null
                    && dataController.mAiCap.smartDetect.electronicFence.version == 2) {
                String xmlV2String = PutXMLString.putElectronicInfoXMLV2(dataController.mElectronicDenceUIDesignCfgInfo);
                if (dataController.mDeviceCap != null && dataController.mDeviceCap.MultiChannelCap) {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, xmlV2String, callback);
                } else {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xmlV2String, callback);
                }
            } else {
                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV1(mDid, mChannel, xmlString, callback);
            }
        }
    }
}
