package com.velleno.p6slite.activity.detect_time.aov;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;

import java.util.ArrayList;

/**
 * Adapts the inherited custom-time screen to the AOV people-detect schedule. The PeopleDetectV1
 * from the "info" extra is stored in the view model and serves the slot list. Updates and
 * deletions go through putPeopleDetectV1Time, and saveFinish returns the current value as "info".
 */
public class AovCustomTimeActivity extends AlarmCustomTimeActivity {
    @Override
    public void setUpView() {
        super.setUpView();
        // The title is set with an explicit colour resource and a size of 18.
        setCommonTitle(getResources().getString(R.string.custom_time), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        Intent intent = getIntent();
        PeopleDetectV1 peopleDetectV1 = (PeopleDetectV1) intent.getSerializableExtra("info");
        viewModel.peopleDetectV1.setValue(peopleDetectV1);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.peopleDetectV1.getValue() != null) {
            return viewModel.peopleDetectV1.getValue().schedTimeSlotBean.schedTimeSlotList;
        }
        // When the view model is empty, this fallback requires the "info" extra to be present,
        // because no null check is made on it.
        Intent intent = getIntent();
        PeopleDetectV1 peopleDetectV1 = (PeopleDetectV1) intent.getSerializableExtra("info");
        return peopleDetectV1.schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> list,SchedTimeSlotList.SchedTimeSlot slot) {
        showCommonDialog();
        // The deleted slot is passed along with the remaining list; updateInfo sends only the
        // list.
        viewModel.putPeopleDetectV1Time(mCmdManager, mDid, mCmdHandler, list,slot);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> list) {
        showCommonDialog();
        viewModel.putPeopleDetectV1Time(mCmdManager, mDid, mCmdHandler, list);
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.peopleDetectV1.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }
}
