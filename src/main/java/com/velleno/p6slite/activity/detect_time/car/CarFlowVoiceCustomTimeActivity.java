/*
 * Edits the voice-alarm slot list of a car-flow config. The list is read from the view model's
 * carFlowInfoMutableLiveData, or from the "info" extra when the view model is empty. Deletes and
 * updates both replace the list in the view model's CarFlowInfo, set isChange and rebuild the
 * adapter, and nothing is sent from here.
 */
package com.velleno.p6slite.activity.detect_time.car;

import com.velleno.p6slite.activity.detect_time.passenger.PassengerCustomTimeActivity;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.SchedTimeSlotList.SchedTimeSlot;

import java.util.ArrayList;

public class CarFlowVoiceCustomTimeActivity extends PassengerCustomTimeActivity {

    @Override
    protected ArrayList<SchedTimeSlot> getSchedTimeList() {
        if (viewModel.carFlowInfoMutableLiveData.getValue() != null) {
            return viewModel.carFlowInfoMutableLiveData.getValue().voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
        } else {
            // Requires an "info" CarFlowInfo extra with non-null voiceAlarm and
            // voiceAlarmScheduleBean; if any of them is null, a NullPointerException is thrown.
            return ((CarFlowInfo) getIntent().getSerializableExtra("info")).voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
        }
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlot> beanList, SchedTimeSlot bean) {
        saveList(beanList);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlot> beanList) {
        saveList(beanList);
    }

    private void saveList(ArrayList<SchedTimeSlot> beanList) {
        // With no CarFlowInfo in the view model, the edit is dropped and isChange stays as it was.
        if (viewModel.carFlowInfoMutableLiveData.getValue() != null) {
            viewModel.carFlowInfoMutableLiveData.getValue().voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList = beanList;
            isChange = true;
            initAdapter();
        }
    }
}
