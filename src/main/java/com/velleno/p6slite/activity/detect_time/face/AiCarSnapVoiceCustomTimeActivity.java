/*
 * Variant of the car-snap custom editor that works on the voice-alarm schedule inside the same
 * info. It inherits setUpView, which stores the intent's info in aiCarSnapInfo, and redirects
 * reads to VoiceAlarm.voiceAlarmScheduleBean and writes to putAiCarSnapVoiceTime. saveFinish
 * returns the whole info object, not just the voice list.
 */
package com.velleno.p6slite.activity.detect_time.face;

import android.content.Intent;

import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.ai.AiCarSnap;

import java.util.ArrayList;

public class AiCarSnapVoiceCustomTimeActivity extends AiCarSnapCustomTimeActivity {

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.aiCarSnapInfo.getValue() != null) {
            // A missing voice schedule bean gives null instead of an exception; VoiceAlarm itself
            // must be non-null here.
            if (viewModel.aiCarSnapInfo.getValue().VoiceAlarm.voiceAlarmScheduleBean != null) {
                return viewModel.aiCarSnapInfo.getValue().VoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
            } else {
                return null;
            }
        } else {
            // Falls back to the intent's info when the live data is empty, applying the same null
            // checks.
            AiCarSnap info = (AiCarSnap) getIntent().getSerializableExtra("info");
            if (info == null) {
                return null;
            }
            if (info.VoiceAlarm.voiceAlarmScheduleBean != null) {
                return info.VoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
            } else {
                return null;
            }
        }
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> timeSlotList, SchedTimeSlotList.SchedTimeSlot deleteTimeSlot) {
        showCommonDialog();
        // Voice schedule edits use their own put call, with the slot to delete passed next to the
        // remaining list.
        viewModel.putAiCarSnapVoiceTime(mCmdManager,mDid,mChannel,mMethodType,isTransfer,mCmdHandler, timeSlotList, deleteTimeSlot);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> timeSlotList) {
        showCommonDialog();
        viewModel.putAiCarSnapVoiceTime(mCmdManager,mDid,mChannel,mMethodType,isTransfer,mCmdHandler, timeSlotList, null);
    }

    @Override
    protected void saveFinish() {
        Intent data = new Intent();
        data.putExtra("info", viewModel.aiCarSnapInfo.getValue());
        setResult(RESULT_OK, data);
        finish();
    }
}
