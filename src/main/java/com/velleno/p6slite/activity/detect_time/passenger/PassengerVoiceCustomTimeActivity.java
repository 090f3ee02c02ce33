/*
 * Edits passenger-flow voice alarm time slots, reusing PassengerCustomTimeActivity but working on
 * voiceAlarm.voiceAlarmScheduleBean instead of schedTimeSlotBean. Deletes and updates send nothing
 * to the device. saveList stores the list in the cached object, and the inherited saveFinish
 * returns that object under "info".
 */
package com.velleno.p6slite.activity.detect_time.passenger;

import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class PassengerVoiceCustomTimeActivity extends PassengerCustomTimeActivity {
    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.passengerFlowInfo.getValue() != null) {
            return viewModel.passengerFlowInfo.getValue().voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
        }
        return ((PassengerFlowInfo) getIntent().getSerializableExtra("info")).voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> infoList, SchedTimeSlotList.SchedTimeSlot schedTimeSlot) {
        saveList(infoList);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> infoList) {
        saveList(infoList);
    }

    private void saveList(ArrayList<SchedTimeSlotList.SchedTimeSlot> infoList) {
        // When the cache is empty the edit is dropped; otherwise the list replaces the stored one,
        // isChange is set and the adapter is rebuilt to show it.
        if (viewModel.passengerFlowInfo.getValue() != null) {
            viewModel.passengerFlowInfo.getValue().voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList = infoList;
            isChange = true;
            initAdapter();
        }
    }
}
