/*
 * Edits the voice-alarm schedule of an AiFace configuration on top of AiFaceCustomTimeActivity,
 * but reads and writes VoiceAlarm.voiceAlarmScheduleBean instead of the main schedule. Deletions
 * and updates both go to the device through putAiFaceVoiceTime, and saveFinish returns the current
 * configuration to the caller with RESULT_OK under "info".
 */
package com.velleno.p6slite.activity.detect_time.face;

import android.content.Intent;

import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.ai.AiFace;

import java.util.ArrayList;

public class AiFaceVoiceCustomTimeActivity extends AiFaceCustomTimeActivity {

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {//智能监控声音
        // Reads the view model first and falls back to the launching "info" extra, returning null
        // when neither is present.
        if (viewModel.aiFaceInfo.getValue() != null) {
            return viewModel.aiFaceInfo.getValue().VoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
        } else {
            AiFace faceInfo = (AiFace) getIntent().getSerializableExtra("info");
            if (faceInfo == null) return null;
            return faceInfo.VoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
        }
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> sendList, SchedTimeSlotList.SchedTimeSlot deleteInfo) {
        showCommonDialog();
        // Here the last argument names the slot being removed, while updateInfo passes null in
        // that position.
        viewModel.putAiFaceVoiceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler,
                sendList, deleteInfo);
    }

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> sendList) {
        showCommonDialog();
        viewModel.putAiFaceVoiceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler,
                sendList, null);
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.aiFaceInfo.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }
}
