/*
 * Shows the passenger-flow voice alarm schedule on top of PassengerTimeActivity and keeps its
 * loading and request-code 305 result handling. It reads and writes
 * voiceAlarm.voiceAlarmScheduleBean and opens PassengerVoiceCustomTimeActivity for custom times.
 */
package com.velleno.p6slite.activity.detect_time.passenger;

import android.content.Intent;

import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class PassengerVoiceTimeActivity extends PassengerTimeActivity {
    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.passengerFlowInfo.getValue() == null) {
            showCommonDialog();
            viewModel.getPassengerFlowTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
            return null; //数据未获取到
        }
        return viewModel.passengerFlowInfo.getValue().voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> list) {
        // Stores the list in the cached object and calls saveFinish instead of sending
        // putPassengerFlowTime; with no cached object the call does nothing.
        if (viewModel.passengerFlowInfo.getValue() != null) {
            viewModel.passengerFlowInfo.getValue().voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList = list;
            saveFinish();
        }
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(PassengerVoiceTimeActivity.this, PassengerVoiceCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", viewModel.passengerFlowInfo.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        intent.putExtra("channel", mChannel);
        // Unlike the other launchers here, this one also forwards methodType.
        intent.putExtra("methodType", mMethodType);
        intent.putExtra("isTransfer", isTransfer);
        startActivityForResult(intent, 305);
    }
}
