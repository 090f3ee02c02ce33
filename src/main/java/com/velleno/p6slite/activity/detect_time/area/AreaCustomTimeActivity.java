/*
 * Adapts the inherited custom-time screen to electronic fence (area) schedules. The
 * ElectronicDenceUIDesignCfgInfo from the "info" extra is stored in the view model and supplies
 * the slot list. Updates and deletions are sent with putAreaTime using the channel, method type
 * and transfer flag, and saveFinish returns the current value as "info".
 */
package com.velleno.p6slite.activity.detect_time.area;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class AreaCustomTimeActivity extends AlarmCustomTimeActivity {
    @Override
    public void setUpView() {
        super.setUpView();
        Intent intent = getIntent();
        ElectronicDenceUIDesignCfgInfo electronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) intent.getSerializableExtra("info");
        viewModel.electronicDetectUIDesignCfgInfo.setValue(electronicDenceUIDesignCfgInfo);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.electronicDetectUIDesignCfgInfo.getValue() != null) {
            return viewModel.electronicDetectUIDesignCfgInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
        }
        Intent intent = getIntent();
        ElectronicDenceUIDesignCfgInfo electronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) intent.getSerializableExtra("info");
        // The fallback reads the extra with no null check, so the "info" extra must be present
        // whenever the view model is empty.
        return electronicDenceUIDesignCfgInfo.schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> list,SchedTimeSlotList.SchedTimeSlot slot) {
        showCommonDialog();
        // Only method type 0 checks the device capability. Any other type always sends false for
        // the version flag.
        if (mMethodType == 0) {
            // The flag is true only when mAiCap, smartDetect and electronicFence are all non-null
            // and the fence version is 2. A null at any link gives false.
            boolean isEleVersion = mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2;
            // Deletion passes the removed slot, while updateInfo passes null in the same position.
            // That argument is the only difference between the two calls.
            viewModel.putAreaTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, list, slot, isEleVersion);
        } else {
            viewModel.putAreaTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, list, slot, false);
        }
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> list) {
        showCommonDialog();
        if (mMethodType == 0) {
            boolean isEleVersion = mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2;
            viewModel.putAreaTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, list, null, isEleVersion);
        } else {
            viewModel.putAreaTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, list, null, false);
        }
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.electronicDetectUIDesignCfgInfo.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }
}
