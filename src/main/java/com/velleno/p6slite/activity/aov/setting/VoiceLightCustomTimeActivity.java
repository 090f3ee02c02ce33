/*
 * Edits the custom time slots of the voice-and-light alarm by reusing the generic alarm
 * custom-time screen and swapping in voice-light data and save calls. The caller's "info" extra
 * seeds the view model. Every edit or delete is sent through putVoiceLightTime while a progress
 * dialog shows. saveFinish returns the view model's current info as the activity result.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmCustomTimeActivity;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.VoiceLightInfo;

import java.util.ArrayList;

public class VoiceLightCustomTimeActivity extends AlarmCustomTimeActivity {

    @Override
    public void setUpView() {
        super.setUpView();
        // This same "info" extra is the fallback that getSchedTimeList reads when the view model
        // is still empty.
        VoiceLightInfo voiceLightInfo = (VoiceLightInfo) getIntent().getSerializableExtra("info");
        viewModel.voiceLightInfo.setValue(voiceLightInfo);
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // Prefers the view model's copy, which save replies may have updated, over the intent's
        // original extra.
        if (viewModel.voiceLightInfo.getValue() != null) {
            return viewModel.voiceLightInfo.getValue().voiceAlarmScheduleBean.schedTimeSlotList;
        } else {
            VoiceLightInfo voiceLightInfo = (VoiceLightInfo) getIntent().getSerializableExtra("info");
            return voiceLightInfo.voiceAlarmScheduleBean.schedTimeSlotList;
        }

    }

    @Override
    protected void deleteInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> beanList, SchedTimeSlotList.SchedTimeSlot bean) {
        // Delete and update use the same put call; delete also passes the removed slot so the view
        // model knows which entry was dropped.
        showCommonDialog();
        viewModel.putVoiceLightTime(mCmdManager, mDid, mCmdHandler, beanList, bean);
    }


    @Override
    protected void updateInfo(ArrayList<SchedTimeSlotList.SchedTimeSlot> beanList) {
        showCommonDialog();
        viewModel.putVoiceLightTime(mCmdManager, mDid, mCmdHandler, beanList);
    }

    @Override
    protected void saveFinish() {
        Intent intent = new Intent();
        // The "info" key matches what VoiceLightTimeActivity reads back in onActivityResult.
        intent.putExtra("info", viewModel.voiceLightInfo.getValue());
        setResult(RESULT_OK, intent);
        finish();
    }

}
