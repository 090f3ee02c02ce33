/*
 * Voice-alarm counterpart of the car-snap time screen: it loads the same info with the same fetch,
 * but titles the screen for voice alarm time, reads the list from
 * VoiceAlarm.voiceAlarmScheduleBean, opens the voice custom editor and saves through
 * putAiCarSnapVoiceTime. Result handling and getResultData are inherited, so a returned info
 * replaces aiCarSnapInfo just as in the parent.
 */
package com.velleno.p6slite.activity.detect_time.face;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.ai.AiCarSnap;

import java.util.ArrayList;

public class AiCarSnapVoiceTimeActivity extends AiCarSnapTimeActivity {

    @Override
    protected void loadData() {
        setCommonTitle(R.string.cctv_voice_alarm_move_time);
        AiCarSnap info = (AiCarSnap) getIntent().getSerializableExtra("info");
        // The car-snap fetch is reused because the voice schedule sits inside the same info.
        if (info == null) {
            showCommonDialog();
            viewModel.getAiCarSnapTime(mCmdManager,mDid,mChannel,mMethodType,isTransfer,mCmdHandler);
        } else {
            viewModel.aiCarSnapInfo.setValue(info);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.aiCarSnapInfo.getValue() == null) {
            showCommonDialog();
            viewModel.getAiCarSnapTime(mCmdManager,mDid,mChannel,mMethodType,isTransfer,mCmdHandler);

            return null;
        }
        // A loaded info without a voice schedule bean yields null, the same value used for not
        // loaded, but no fetch is started in this case.
        if (viewModel.aiCarSnapInfo.getValue().VoiceAlarm.voiceAlarmScheduleBean != null) {
            return viewModel.aiCarSnapInfo.getValue().VoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
        } else {
            return null;
        }
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(this, AiCarSnapVoiceCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        // The whole info is forwarded; the editor reads its voice schedule from it and returns the
        // updated info under request code 305.
        intent.putExtra("info", viewModel.aiCarSnapInfo.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        intent.putExtra("channel", mChannel);
        intent.putExtra("isTransfer", isTransfer);
        startActivityForResult(intent, 305);
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> timeSlotList) {
        showCommonDialog();
        // Only the voice schedule is written, and the slot to delete is null for a plain save.
        viewModel.putAiCarSnapVoiceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, timeSlotList, null);
    }
}
