/*
 * Supplies the electronic fence (area) schedule to the inherited time-setting screen. loadData
 * takes the "info" extra when present and otherwise fetches the schedule with getAreaTime. The
 * custom editor is opened with request code 305 and is given the channel, method type and transfer
 * flag. Its RESULT_OK result replaces the view model value, sets isSaveFinish and redraws with
 * setupUI. Saves from this screen go through putAreaTime, and getResultData hands the current
 * value to the caller.
 */
package com.velleno.p6slite.activity.detect_time.area;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class AreaTimeActivity extends AlarmTimeSettingActivity {

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        ElectronicDenceUIDesignCfgInfo electronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) intent.getSerializableExtra("info");
        if (electronicDenceUIDesignCfgInfo == null) {
            showCommonDialog();
            // The fence-version flag is computed only for method type 0. It is true when every
            // link of the mAiCap chain is non-null and the version equals 2; any other method type
            // sends false.
            if (mMethodType == 0) {
                boolean isEleVersion = mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2;
                viewModel.getAreaTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, isEleVersion);
            } else {
                viewModel.getAreaTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, false);
            }
        } else {
            viewModel.electronicDetectUIDesignCfgInfo.setValue(electronicDenceUIDesignCfgInfo);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // While the view model is empty, each call starts a new getAreaTime fetch and returns
        // null. The list becomes available after a value is stored.
        if (viewModel.electronicDetectUIDesignCfgInfo.getValue() == null) {
            showCommonDialog();
            if (mMethodType == 0) {
                boolean isEleVersion = mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2;
                viewModel.getAreaTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, isEleVersion);
            } else {
                viewModel.getAreaTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, false);
            }
            return null;
        } else {
            return viewModel.electronicDetectUIDesignCfgInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
        }
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(this, AreaCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        // The editor receives the current view model value, so its fallback to the intent extra
        // does not come into play here.
        intent.putExtra("info", viewModel.electronicDetectUIDesignCfgInfo.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        // The channel, method type and transfer flag are forwarded so that the editor's
        // putAreaTime calls address the same target as this screen.
        intent.putExtra("channel", mChannel);
        intent.putExtra("methodType", mMethodType);
        intent.putExtra("isTransfer", isTransfer);
        startActivityForResult(intent, 305);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 305) {
            if (resultCode == RESULT_OK) {
                isSaveFinish = true;
                // A RESULT_OK with no data clears the value, so a later getSchedTimeList call
                // fetches from the device again.
                if (data == null) {
                    viewModel.electronicDetectUIDesignCfgInfo.setValue(null);
                    setupUI();
                } else {
                    ElectronicDenceUIDesignCfgInfo electronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) data.getSerializableExtra("info");
                    viewModel.electronicDetectUIDesignCfgInfo.setValue(electronicDenceUIDesignCfgInfo);
                    setupUI();
                }
            }
        }
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> list) {
        showCommonDialog();
        if (mMethodType == 0) {
            boolean isEleVersion = mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2;
            // The slot argument is null because this call sends the whole list rather than a
            // deletion.
            viewModel.putAreaTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, list, null, isEleVersion);
        } else {
            viewModel.putAreaTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, list, null, false);
        }
    }

    @Override
    protected Intent getResultData() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.electronicDetectUIDesignCfgInfo.getValue());
        return intent;
    }
}
