/*
 * Edits the schedule slots of an AIVoiceAlarm passed in under the "info" extra and holds it in
 * viewModel.voiceAlarm. Each update or deletion is sent through viewModel.putAlarmVoiceTime, using
 * the command and head strings that subclasses supply through getCmd and getHead. saveFinish hands
 * the held alarm back to the caller with RESULT_OK.
 */
package com.velleno.p6slite.activity.detect_time;

import android.content.Intent;

import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public abstract class AlarmVoiceCustomTimeActivity extends AlarmCustomTimeActivity {


    @Override
    public void setUpView() {
        super.setUpView();
        // This runs after super.setUpView so that viewModel is already available. Storing the
        // extra here lets later getSchedTimeList calls read the model instead of the intent.
        AIVoiceAlarm aiVoiceAlarm = (AIVoiceAlarm) getIntent().getSerializableExtra("info");
        viewModel.voiceAlarm.setValue(aiVoiceAlarm);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.voiceAlarm.getValue() != null) {
            return viewModel.voiceAlarm.getValue().voiceAlarmScheduleBean.schedTimeSlotList;
        } else {
            // Fallback for calls made before voiceAlarm is set: the same extra is read directly
            // from the intent.
            AIVoiceAlarm aiVoiceAlarm = (AIVoiceAlarm) getIntent().getSerializableExtra("info");
            return aiVoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
        }
    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlots, SchedTimeSlotList.SchedTimeSlot deleteBean) {
        showCommonDialog();
        // The full slot list and the removed slot both go to the view model; updateInfo passes
        // null in place of the removed slot.
        viewModel.putAlarmVoiceTime(getCmd(),getHead(), mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, schedTimeSlots, deleteBean);
    }

    abstract protected String getCmd();

    abstract protected String getHead();

    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlots) {
        showCommonDialog();
        viewModel.putAlarmVoiceTime(getCmd(),getHead(), mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, schedTimeSlots, null);
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.voiceAlarm.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }
}
