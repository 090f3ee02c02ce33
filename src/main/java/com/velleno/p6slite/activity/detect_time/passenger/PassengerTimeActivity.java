/*
 * Shows the passenger-flow detection schedule and caches its PassengerFlowInfo in
 * viewModel.passengerFlowInfo. loadData takes the object from the "info" extra or requests it with
 * getPassengerFlowTime, and until it arrives getSchedTimeList refetches and returns null. Custom
 * times are edited in PassengerCustomTimeActivity under request code 305, and the "info" it
 * returns replaces the cache. PassengerVoiceTimeActivity inherits the loading and result handling
 * and changes only the list it reads and the save path.
 */
package com.velleno.p6slite.activity.detect_time.passenger;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class PassengerTimeActivity extends AlarmTimeSettingActivity {
    @Override
    protected void loadData() {
        // With an "info" extra, the UI is built straight from it and no request is sent.
        PassengerFlowInfo cfg = (PassengerFlowInfo) getIntent().getSerializableExtra("info");
        if (cfg == null) {
            showCommonDialog();
            viewModel.getPassengerFlowTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
        } else {
            viewModel.passengerFlowInfo.setValue(cfg);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.passengerFlowInfo.getValue() == null) {
            showCommonDialog();
            viewModel.getPassengerFlowTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
            return null; //数据未获取到
        }
        return viewModel.passengerFlowInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(PassengerTimeActivity.this, PassengerCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", viewModel.passengerFlowInfo.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        intent.putExtra("channel", mChannel);
        intent.putExtra("isTransfer", isTransfer);
        // The same 305 is matched in onActivityResult, which PassengerVoiceTimeActivity also
        // relies on for its own custom screen.
        startActivityForResult(intent, 305);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 305 && resultCode == RESULT_OK) {
            isSaveFinish = true;
            // Missing data empties the cache, so the next getSchedTimeList call requests the
            // object from the device again.
            if (data == null) {
                viewModel.passengerFlowInfo.setValue(null);
                setupUI();
                return;
            }
            PassengerFlowInfo cfg = (PassengerFlowInfo) data.getSerializableExtra("info");
            viewModel.passengerFlowInfo.setValue(cfg);
            setupUI();
        }
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> list) {
        showCommonDialog();
        viewModel.putPassengerFlowTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, list, null);
    }

    @Override
    protected Intent getResultData() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.passengerFlowInfo.getValue());
        return intent;
    }
}
