/*
 * Edits the person-detection schedule as a list of custom time slots. setUpView seeds
 * viewModel.intelligentTrackInfo from the "info" extra, and getSchedTimeList reads the slots from
 * that value. Deletes and updates both go to the device through putPersonTime. saveFinish returns
 * the held value under the same "info" key for the launching screen's onActivityResult.
 */
package com.velleno.p6slite.activity.detect_time.person;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

/**
 * 人体识别自定义时间
 */
public class PersonCustomTimeActivity extends AlarmCustomTimeActivity {

    @Override
    public void setUpView() {
        super.setUpView();
        IntelligentTrackInfo detectTimeObj = (IntelligentTrackInfo) getIntent().getSerializableExtra("info");
        viewModel.intelligentTrackInfo.setValue(detectTimeObj);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // Uses the view model copy first and reads the launching intent's extra only when the view
        // model holds nothing.
        if (viewModel.intelligentTrackInfo.getValue() != null) {
            return viewModel.intelligentTrackInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
        }
        IntelligentTrackInfo detectTimeObj = (IntelligentTrackInfo) getIntent().getSerializableExtra("info");
        return detectTimeObj.schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeList, SchedTimeSlotList.SchedTimeSlot deleteItem) {
        showCommonDialog();
        // The last argument carries the removed slot; updateInfo passes null in its place.
        viewModel.putPersonTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, schedTimeList, deleteItem);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeList) {
        showCommonDialog();
        viewModel.putPersonTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, schedTimeList, null);
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.intelligentTrackInfo.getValue());
        setResult(RESULT_OK,intent);
        finish();
    }
}
