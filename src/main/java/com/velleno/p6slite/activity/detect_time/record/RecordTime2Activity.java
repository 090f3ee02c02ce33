/*
 * Shows the recording schedule and writes changes to the device, keeping the current value in
 * viewModel.recordScheduleV2. loadData takes a RecordScheduleV2 from the "info" extra or fetches
 * one with getRecordScheduleV2Time. Custom edits run in RecordCustomTimeActivity under request
 * code 305, and the returned value replaces the held one before setupUI redraws. getResultData
 * returns the current value to this screen's caller.
 */
package com.velleno.p6slite.activity.detect_time.record;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

/**
 * 录像布防时间
 */
public class RecordTime2Activity extends AlarmTimeSettingActivity {

    @Override
    protected void loadData() {
        RecordScheduleV2 detectTimeObj = (RecordScheduleV2) getIntent().getSerializableExtra("info");
        // Without an extra, setupUI is skipped here and the device fetch is started behind a
        // loading dialog.
        if (detectTimeObj == null) {
            showCommonDialog();
            viewModel.getRecordScheduleV2Time(mCmdManager, mDid, mCmdHandler);
        } else {
            viewModel.recordScheduleV2.setValue(detectTimeObj);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.recordScheduleV2.getValue() == null) {
            // 数据为空时重新从设备获取录像计划
            showCommonDialog();
            viewModel.getRecordScheduleV2Time(mCmdManager, mDid, mCmdHandler);
            // Null signals that no schedule is held yet while the refetch runs.
            return null;
        }
        return viewModel.recordScheduleV2.getValue().schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(RecordTime2Activity.this, RecordCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", viewModel.recordScheduleV2.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        startActivityForResult(intent, 305);
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeList) {
        showCommonDialog();
        viewModel.putRecordScheduleV2Time(mCmdManager, mDid, mCmdHandler, schedTimeList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 305 && resultCode == RESULT_OK) {
            // isSaveFinish is set on every successful return from the custom editor, before the
            // held value is replaced.
            isSaveFinish = true;
            // A successful result with no data clears the held schedule instead of keeping the
            // previous one.
            if (data == null) {
                viewModel.recordScheduleV2.setValue(null);
                setupUI();
            } else {
                RecordScheduleV2 recordScheduleV2 = (RecordScheduleV2) data.getSerializableExtra("info");
                viewModel.recordScheduleV2.setValue(recordScheduleV2);
                setupUI();
            }
        }
    }

    @Override
    protected Intent getResultData() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.recordScheduleV2.getValue());
        return intent;
    }
}
