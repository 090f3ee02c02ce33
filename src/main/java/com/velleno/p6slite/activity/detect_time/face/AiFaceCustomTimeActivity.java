/*
 * Custom time editor for the AiFace info passed in by the launching screen, following the same
 * pattern as the car-snap editor but on aiFaceInfo. setUpView stores the intent's info, list reads
 * prefer the live data over the intent, and edits are sent through putAiFaceTime behind a progress
 * dialog. saveFinish returns the stored info as an OK result.
 */
package com.velleno.p6slite.activity.detect_time.face;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.ai.AiFace;

import java.util.ArrayList;

public class AiFaceCustomTimeActivity extends AlarmCustomTimeActivity {

    @Override
    public void setUpView() {
        super.setUpView();

        AiFace info = (AiFace) getIntent().getSerializableExtra("info");
        viewModel.aiFaceInfo.setValue(info);
    }


    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // Reads from the live data first, falls back to the intent extra, and returns null when
        // neither holds an info.
        if (viewModel.aiFaceInfo.getValue() != null) {
            return viewModel.aiFaceInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
        } else {
            AiFace aiFace = (AiFace) getIntent().getSerializableExtra("info");
            if (aiFace == null) {
                return null;
            }
            return aiFace.schedTimeSlotBean.schedTimeSlotList;
        }
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList, SchedTimeSlotList.SchedTimeSlot deleteSchedTimeSlot) {

        showCommonDialog();
        // Deletion sends the remaining list together with the removed slot; updateInfo uses the
        // same call with null.
        viewModel.putAiFaceTime(mCmdManager,mDid,mChannel,mMethodType,isTransfer,mCmdHandler, schedTimeSlotList, deleteSchedTimeSlot);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {

        showCommonDialog();
        viewModel.putAiFaceTime(mCmdManager,mDid,mChannel,mMethodType,isTransfer,mCmdHandler, schedTimeSlotList, null);
    }

    @Override
    protected void saveFinish() {
        // The caller gets back aiFaceInfo's current value under the key info.
        Intent data = new Intent();
        data.putExtra("info", viewModel.aiFaceInfo.getValue());
        setResult(RESULT_OK, data);
        finish();
    }
}
