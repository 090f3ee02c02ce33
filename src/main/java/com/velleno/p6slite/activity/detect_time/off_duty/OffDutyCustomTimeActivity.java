/*
 * Edits the off-duty detection time slots on a secondary screen opened by OffDutyTimeActivity. The
 * config arrives as the "info" extra and is cached in viewModel.offDutyDetectUIDesignCfgInfo. Each
 * delete or update sends the whole slot list to the device through putOffDutyTime. saveFinish
 * hands the cached config back under the same key with RESULT_OK.
 */
package com.velleno.p6slite.activity.detect_time.off_duty;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class OffDutyCustomTimeActivity extends AlarmCustomTimeActivity {

    @Override
    public void setUpView() {
        super.setUpView();
        OffDutyDetectUIDesignCfg cfg = (OffDutyDetectUIDesignCfg) getIntent().getSerializableExtra("info");
        viewModel.offDutyDetectUIDesignCfgInfo.setValue(cfg);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.offDutyDetectUIDesignCfgInfo.getValue() != null) {
            return viewModel.offDutyDetectUIDesignCfgInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
        }
        return ((OffDutyDetectUIDesignCfg) getIntent().getSerializableExtra("info")).schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> infoList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        showCommonDialog();
        // The removed slot goes as the last argument alongside the list, where updateInfo passes
        // null instead.
        viewModel.putOffDutyTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, infoList, schedTimeSlot);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> infoList) {
        showCommonDialog();
        viewModel.putOffDutyTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, infoList, null);
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.offDutyDetectUIDesignCfgInfo.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }
}
