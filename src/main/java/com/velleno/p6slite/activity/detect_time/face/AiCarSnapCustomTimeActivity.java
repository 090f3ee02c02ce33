/*
 * Custom time editor for the car-snap schedule passed in as info. setUpView copies that info into
 * the view model's aiCarSnapInfo, list reads prefer it over the intent, and updates and deletions
 * are sent through putAiCarSnapTime behind a progress dialog. saveFinish returns the stored info
 * as an OK result and closes the screen.
 */
package com.velleno.p6slite.activity.detect_time.face;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.ai.AiCarSnap;

import java.util.ArrayList;

public class AiCarSnapCustomTimeActivity extends AlarmCustomTimeActivity {
    @Override
    public void setUpView() {
        super.setUpView();

        AiCarSnap info = (AiCarSnap) getIntent().getSerializableExtra("info");
        viewModel.aiCarSnapInfo.setValue(info);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.aiCarSnapInfo.getValue() != null) {
            return viewModel.aiCarSnapInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
        } else {
            // The extra is checked before the cast, so a missing info yields no list instead of an
            // exception.
            if (getIntent().getSerializableExtra("info") == null) {
                return null;
            }
            AiCarSnap bean = (AiCarSnap) getIntent().getSerializableExtra("info");
            return bean.schedTimeSlotBean.schedTimeSlotList;
        }
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> timeSlotList, SchedTimeSlotList.SchedTimeSlot deleteTimeSlot) {
        showCommonDialog();
        // The deleted slot is sent with the remaining list; updateInfo sends null in its place.
        viewModel.putAiCarSnapTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, timeSlotList, deleteTimeSlot);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> timeSlotList) {
        showCommonDialog();
        viewModel.putAiCarSnapTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, timeSlotList, null);
    }

    @Override
    protected void saveFinish() {
        // AiCarSnapTimeActivity reads this under the key info when request 305 returns OK.
        Intent data = new Intent();
        data.putExtra("info", viewModel.aiCarSnapInfo.getValue());
        setResult(RESULT_OK, data);
        finish();
    }
}
