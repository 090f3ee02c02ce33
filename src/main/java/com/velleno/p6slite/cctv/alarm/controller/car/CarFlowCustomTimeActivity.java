/*
 * Custom schedule editor for vehicle statistics, built on the base custom-time screen. It supplies
 * the CarFlowInfo schedule as the slot list, saves edits through the view model's putCarFlowTime,
 * and returns the updated info as its result.
 */
package com.velleno.p6slite.cctv.alarm.controller.car;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class CarFlowCustomTimeActivity extends AlarmCustomTimeActivity {
    private int mChannel = 1;
    private int mMethodType = 0;
    private boolean isTransfer = false;

    @Override
    public void setUpView() {
        super.setUpView();

        // Extras are read after super.setUpView(). Missing values fall back to channel 1, method
        // type 0 and no transfer.
        mChannel = getIntent().getIntExtra("channel", 1);
        mMethodType = getIntent().getIntExtra("methodType", 0);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);

        CarFlowInfo info = (CarFlowInfo) getIntent().getSerializableExtra("info");
        viewModel.carFlowInfoMutableLiveData.setValue(info);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.carFlowInfoMutableLiveData.getValue() != null) {
            return viewModel.carFlowInfoMutableLiveData.getValue().schedTimeSlotBean.schedTimeSlotList;
        }
        CarFlowInfo info = (CarFlowInfo) getIntent().getSerializableExtra("info");
        return info.schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> list, SchedTimeSlotList.SchedTimeSlot bean) {
        // The only difference from updateInfo is that the removed slot is passed instead of null.
        showCommonDialog();
        viewModel.putCarFlowTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, list, bean);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> list) {
        showCommonDialog();
        viewModel.putCarFlowTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, list, null);
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.carFlowInfoMutableLiveData.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }
}
