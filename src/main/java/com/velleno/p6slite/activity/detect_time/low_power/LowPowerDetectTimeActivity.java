/*
 * Shows the low-power people-detection schedule and opens LowPowerCustomTimeActivity for custom
 * periods. The configuration comes from the "info" extra or, when that is absent, is fetched from
 * the device through the view model. Either way it lives in the peopleDetectV1 holder that the
 * other methods read. The editor's returned configuration replaces the holder, and getResultData
 * passes the holder back to this screen's caller.
 */
package com.velleno.p6slite.activity.detect_time.low_power;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;

import java.util.ArrayList;

public class LowPowerDetectTimeActivity extends AlarmTimeSettingActivity {
    @Override
    protected String getCustomTips() {
        return getString(R.string.ai_can_set_one_time);
    }

    @Override
    protected void loadData() {
        PeopleDetectV1 info = (PeopleDetectV1) getIntent().getSerializableExtra("info");
        if (info == null) {
            showCommonDialog();
            viewModel.getPeopleDetectV1Time(mCmdManager, mDid, mCmdHandler);
        } else {
            viewModel.peopleDetectV1.setValue(info);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // A missing configuration starts a fetch and returns null, so callers must tolerate null
        // until the fetched data arrives.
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
        Intent intent = new Intent(this, LowPowerCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", viewModel.peopleDetectV1.getValue());
        // Unlike the observation-record screen, this launch marks the editor as low-power and
        // passes the device id and current configuration along with it.
        intent.putExtra("LowPower", true);
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        startActivityForResult(intent, 305);

    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> filterInfo) {
        showCommonDialog();
        viewModel.putPeopleDetectV1Time(mCmdManager, mDid, mCmdHandler, filterInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 305 && resultCode == RESULT_OK) {
            // Any OK result from the editor marks the settings as saved. A result without data
            // clears the holder before the UI is rebuilt.
            isSaveFinish = true;
            if (data == null) {
                viewModel.peopleDetectV1.setValue(null);
                setupUI();
            } else {
                PeopleDetectV1 info = (PeopleDetectV1) data.getSerializableExtra("info");
                viewModel.peopleDetectV1.setValue(info);
                setupUI();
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
