/*
 * Reuses the person custom-time editor for the voice-alarm schedule inside the same
 * IntelligentTrackInfo. Setup and saveFinish are inherited, so the whole object still travels back
 * under "info". Only the slot-list read and the device write differ.
 */
package com.velleno.p6slite.activity.detect_time.person;

import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

/**
 * 人体识别自定义声音设置时间
 */
public class PersonVoiceCustomTimeActivity extends PersonCustomTimeActivity {

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.intelligentTrackInfo.getValue() != null) {
            // Reads voiceAlarm.voiceAlarmScheduleBean rather than schedTimeSlotBean, with the same
            // intent fallback as the parent.
            return viewModel.intelligentTrackInfo.getValue().voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
        }
        IntelligentTrackInfo detectTimeObj = (IntelligentTrackInfo) getIntent().getSerializableExtra("info");
        return detectTimeObj.voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeList, SchedTimeSlotList.SchedTimeSlot deleteItem) {
        showCommonDialog();
        // Writes go through putPersonVoiceTime, so the voice schedule is sent rather than the
        // detection schedule.
        viewModel.putPersonVoiceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, schedTimeList, deleteItem);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeList) {
        showCommonDialog();
        viewModel.putPersonVoiceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, schedTimeList, null);
    }

}
