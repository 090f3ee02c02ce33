/*
 * Supplies the AOV people-detect schedule to the inherited time-setting screen. loadData uses the
 * "info" extra when one is given and otherwise asks the device for the schedule, showing a
 * progress dialog. The custom editor opens with request code 305. A RESULT_OK from it replaces the
 * view model value, sets isSaveFinish and redraws with setupUI, and getResultData hands the
 * current value back to this screen's caller.
 */
package com.velleno.p6slite.activity.detect_time.aov;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;

import java.util.ArrayList;

public class AovDetectTimeActivity extends AlarmTimeSettingActivity {

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        PeopleDetectV1 peopleDetectV1 = (PeopleDetectV1) intent.getSerializableExtra("info");
        if (peopleDetectV1 == null) {
            showCommonDialog();
            viewModel.getPeopleDetectV1Time(mCmdManager, mDid, mCmdHandler);
        } else {
            viewModel.peopleDetectV1.setValue(peopleDetectV1);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // While the view model is empty, each call starts another fetch from the device and
        // returns null, so callers receive no list until a value arrives.
        if (viewModel.peopleDetectV1.getValue() == null) {
            showCommonDialog();
            viewModel.getPeopleDetectV1Time(mCmdManager, mDid, mCmdHandler);
            return null;
        } else {
            return viewModel.peopleDetectV1.getValue().schedTimeSlotBean.schedTimeSlotList;
        }
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(this, AovCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        // The editor receives the current view model value, so its own fallback to the intent
        // extra sees the same data.
        intent.putExtra("info", viewModel.peopleDetectV1.getValue());
        intent.putExtra("LowPower", true);
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        startActivityForResult(intent, 305);
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> list) {
        showCommonDialog();
        viewModel.putPeopleDetectV1Time(mCmdManager, mDid, mCmdHandler, list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 305) {
            if (resultCode == RESULT_OK) {
                isSaveFinish = true;
                // A RESULT_OK with no data clears the value, so the next getSchedTimeList call
                // fetches from the device again.
                if (data == null) {
                    viewModel.peopleDetectV1.setValue(null);
                    setupUI();
                } else {
                    PeopleDetectV1 peopleDetectV1 = (PeopleDetectV1) data.getSerializableExtra("info");
                    viewModel.peopleDetectV1.setValue(peopleDetectV1);
                    setupUI();
                }
            }
        }
    }

    @Override
    protected Intent getResultData() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.peopleDetectV1.getValue());
        return intent;
    }
}
