/*
 * Custom time editor for the cross-border info passed in by the launching screen. setUpView copies
 * the intent's info into the view model, getSchedTimeList reads slots from it, and each edit goes
 * to the device through putCrossTime behind a progress dialog. saveFinish returns the view model's
 * info as the result, so the caller can show what was saved.
 */
package com.velleno.p6slite.activity.detect_time.cross;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class CrossCustomTimeActivity extends AlarmCustomTimeActivity {

    @Override
    public void setUpView() {
        super.setUpView();
        // Runs after the base view setup; the live data value set here is what later reads and the
        // returned result use.
        CrossBounderInfo info = (CrossBounderInfo) getIntent().getSerializableExtra("info");
        viewModel.crossBounderInfo.setValue(info);

    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // Prefers the live data, which holds the view model's current info, and falls back to the
        // info the screen was started with.
        if (viewModel.crossBounderInfo.getValue() != null) {
            return viewModel.crossBounderInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
        } else {
            CrossBounderInfo info = (CrossBounderInfo) getIntent().getSerializableExtra("info");
            return info.schedTimeSlotBean.schedTimeSlotList;
        }
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> timeSlotList, SchedTimeSlotList.SchedTimeSlot deleteTimeSlot) {
        showCommonDialog();
        if(mMethodType == 0){
            // The full list is sent together with the slot being removed; updateInfo sends null in
            // that position.
            viewModel.putCrossTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, timeSlotList, deleteTimeSlot);
        }else {
            viewModel.putCrossTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, timeSlotList, deleteTimeSlot);
        }
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> timeSlotList) {
        showCommonDialog();
        if(mMethodType == 0){
            viewModel.putCrossTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, timeSlotList, null);
        }else {
            viewModel.putCrossTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, timeSlotList, null);
        }
    }

    @Override
    protected void saveFinish() {
        // The caller's onActivityResult reads this info back under the key info.
        Intent data = new Intent();
        data.putExtra("info", viewModel.crossBounderInfo.getValue());
        setResult(RESULT_OK, data);
        finish();
    }
}
