/*
 * Edits passenger-flow detection time slots on a secondary screen opened by PassengerTimeActivity.
 * The PassengerFlowInfo arrives as the "info" extra and is cached in viewModel.passengerFlowInfo.
 * Each delete or update sends the full slot list to the device through putPassengerFlowTime.
 * saveFinish returns the cached object under "info" with RESULT_OK.
 */
package com.velleno.p6slite.activity.detect_time.passenger;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class PassengerCustomTimeActivity extends AlarmCustomTimeActivity {

    @Override
    public void setUpView() {
        super.setUpView();
        PassengerFlowInfo cfg = (PassengerFlowInfo) getIntent().getSerializableExtra("info");
        viewModel.passengerFlowInfo.setValue(cfg);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.passengerFlowInfo.getValue() != null) {
            return viewModel.passengerFlowInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
        }
        return ((PassengerFlowInfo) getIntent().getSerializableExtra("info")).schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> infoList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        showCommonDialog();
        // The deleted slot is sent along with the list; updateInfo passes null in its place.
        viewModel.putPassengerFlowTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, infoList, schedTimeSlot);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> infoList) {
        showCommonDialog();
        viewModel.putPassengerFlowTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, infoList, null);
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.passengerFlowInfo.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }
}
