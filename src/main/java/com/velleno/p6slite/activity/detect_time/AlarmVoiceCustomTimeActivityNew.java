/*
 * Follows the same edit-screen flow as the AIVoiceAlarm variant, but works on an AudioStreamBean
 * held in viewModel.audioStreamBean and writes it with viewModel.putAudioStream. Deletion and
 * update make the same call with the whole slot list, so the removed slot itself is never passed.
 * Only updates are gated by viewModel.checkData. saveFinish returns the held bean under "info"
 * with RESULT_OK.
 */
package com.velleno.p6slite.activity.detect_time;

import android.content.Intent;

import com.velleno.p6slite.model.AudioStreamBean;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class AlarmVoiceCustomTimeActivityNew extends AlarmCustomTimeActivity {
    @Override
    public void setUpView() {
        super.setUpView();
        AudioStreamBean aiVoiceAlarm = (AudioStreamBean) getIntent().getSerializableExtra("info");
        viewModel.audioStreamBean.setValue(aiVoiceAlarm);

    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // Each link of the chain is null-checked. If the model or its schedule is missing, the
        // intent extra is tried, and null is returned when neither has a slot list.
        if (viewModel.audioStreamBean.getValue() != null &&
                viewModel.audioStreamBean.getValue().voiceAlarmScheduleBean != null &&
                viewModel.audioStreamBean.getValue().voiceAlarmScheduleBean.schedTimeSlotList != null) {
            return viewModel.audioStreamBean.getValue().voiceAlarmScheduleBean.schedTimeSlotList;
        } else {
            AudioStreamBean aiVoiceAlarm = (AudioStreamBean) getIntent().getSerializableExtra("info");
            if (aiVoiceAlarm != null &&
                    aiVoiceAlarm.voiceAlarmScheduleBean != null &&
                    aiVoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList != null) {
                return aiVoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
            }
        }
        return null;
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlots, SchedTimeSlotList.SchedTimeSlot deleteBean) {
        showCommonDialog();
        // deleteBean is ignored here; the list passed in is sent as it stands.
        viewModel.putAudioStream(mCmdManager, mDid, mCmdHandler, schedTimeSlots);

    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlots) {
        // When checkData returns false, the update stops silently, before any dialog is shown.
        if (!viewModel.checkData())
            return;
        showCommonDialog();
        viewModel.putAudioStream(mCmdManager, mDid, mCmdHandler, schedTimeSlots);
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.audioStreamBean.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }

}
