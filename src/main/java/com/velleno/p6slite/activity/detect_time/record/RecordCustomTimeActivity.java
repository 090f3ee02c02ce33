/*
 * Edits the recording schedule (RecordScheduleV2) as custom time slots, holding its state in
 * viewModel.recordScheduleV2. setUpView seeds that value from the "info" extra, and
 * getSchedTimeList reads its slot list. Changes go to the device through putRecordScheduleV2Time,
 * and saveFinish returns the held value under "info".
 */
package com.velleno.p6slite.activity.detect_time.record;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

/**
 * 录像布防自定义时间
 */
public class RecordCustomTimeActivity extends AlarmCustomTimeActivity {

    @Override
    public void setUpView() {
        super.setUpView();
        RecordScheduleV2 detectTimeObj = (RecordScheduleV2) getIntent().getSerializableExtra("info");
        viewModel.recordScheduleV2.setValue(detectTimeObj);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // The view model copy wins; the intent extra is used only as a fallback when the view
        // model is empty.
        if (viewModel.recordScheduleV2.getValue() != null) {
            return viewModel.recordScheduleV2.getValue().schedTimeSlotBean.schedTimeSlotList;
        }
        RecordScheduleV2 detectTimeObj = (RecordScheduleV2) getIntent().getSerializableExtra("info");
        return detectTimeObj.schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeList, SchedTimeSlotList.SchedTimeSlot deleteItem) {
        showCommonDialog();
        // Deletion uses the overload that also takes the removed slot, while updateInfo calls the
        // shorter form. Unlike the person calls, neither passes a channel, method type or
        // isTransfer.
        viewModel.putRecordScheduleV2Time(mCmdManager, mDid, mCmdHandler, schedTimeList, deleteItem);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeList) {
        showCommonDialog();
        viewModel.putRecordScheduleV2Time(mCmdManager, mDid, mCmdHandler, schedTimeList);
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.recordScheduleV2.getValue());
        setResult(RESULT_OK,intent);
        finish();
    }
}
