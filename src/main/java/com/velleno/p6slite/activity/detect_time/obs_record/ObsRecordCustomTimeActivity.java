/*
 * Runs the generic custom-period editor for an observation-record schedule, keeping the
 * configuration passed as "info" in the view model's obsRecordInfo holder. Listeners and slot
 * callbacks come from the base class; only the slot source, the device writes and the result are
 * specialised here. Deletes and updates show the common dialog and write through putObsRecordTime.
 * saveFinish returns the holder's value as "info" with RESULT_OK.
 */
package com.velleno.p6slite.activity.detect_time.obs_record;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.xmlconfig.OBS_RECORD;

import java.util.ArrayList;

public class ObsRecordCustomTimeActivity extends AlarmCustomTimeActivity {
    @Override
    public void setUpView() {
        super.setUpView();
        OBS_RECORD info = (OBS_RECORD) getIntent().getSerializableExtra("info");
        viewModel.obsRecordInfo.setValue(info);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.obsRecordInfo.getValue() != null) {
            return viewModel.obsRecordInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
        } else {
            OBS_RECORD info = (OBS_RECORD) getIntent().getSerializableExtra("info");
            return info.schedTimeSlotBean.schedTimeSlotList;
        }
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> filterInfo, SchedTimeSlotList.SchedTimeSlot alarmTimeScheduleBean) {
        showCommonDialog();
        viewModel.putObsRecordTime(mCmdManager, mDid, mCmdHandler, filterInfo, alarmTimeScheduleBean);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> combineList) {
        showCommonDialog();
        viewModel.putObsRecordTime(mCmdManager, mDid, mCmdHandler, combineList);
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.obsRecordInfo.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }
}
