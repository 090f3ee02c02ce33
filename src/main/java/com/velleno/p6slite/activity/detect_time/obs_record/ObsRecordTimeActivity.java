/*
 * Shows the observation-record schedule and opens ObsRecordCustomTimeActivity for custom periods.
 * The configuration is taken from the "info" extra or, when that is absent, fetched from the
 * device. Both paths store it in obsRecordInfo, which every other method reads. Direct schedule
 * changes are written with putObsRecordTime behind the common dialog. The editor's result, matched
 * by request code 305, replaces the holder.
 */
package com.velleno.p6slite.activity.detect_time.obs_record;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.xmlconfig.OBS_RECORD;

import java.util.ArrayList;

public class ObsRecordTimeActivity extends AlarmTimeSettingActivity {
    @Override
    protected void loadData() {
        OBS_RECORD info = (OBS_RECORD) getIntent().getSerializableExtra("info");
        if (info == null) {
            showCommonDialog();
            viewModel.getObsRecordTime(mCmdManager, mDid, mCmdHandler);
        } else {
            viewModel.obsRecordInfo.setValue(info);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // With no configuration yet, this starts a fetch and returns null, so callers must handle
        // null until the data arrives.
        if (viewModel.obsRecordInfo.getValue() == null) {
            showCommonDialog();
            viewModel.getObsRecordTime(mCmdManager, mDid, mCmdHandler);
            return null;
        } else {
            return viewModel.obsRecordInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
        }
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(this, ObsRecordCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", viewModel.obsRecordInfo.getValue());
        // No "LowPower" extra is added here, unlike the low-power launch.
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        startActivityForResult(intent, 305);

    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> filterInfo) {
        showCommonDialog();
        viewModel.putObsRecordTime(mCmdManager, mDid, mCmdHandler, filterInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 305 && resultCode == RESULT_OK) {
            // An OK result marks the settings as saved. Missing data clears the holder; otherwise
            // the returned configuration replaces it. The UI is rebuilt in both cases.
            isSaveFinish = true;
            if (data == null) {
                viewModel.obsRecordInfo.setValue(null);
                setupUI();
            } else {
                OBS_RECORD info = (OBS_RECORD) data.getSerializableExtra("info");
                viewModel.obsRecordInfo.setValue(info);
                setupUI();
            }
        }
    }

    @Override
    protected Intent getResultData() {
        // Hands the holder's current value, which may be null, to this screen's caller under
        // "info".
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.obsRecordInfo.getValue());
        return intent;
    }
}
