/*
 * Voice-alarm variant of AiFaceTimeActivity. It loads the same AiFace configuration with
 * getAiFaceTime, but it shows and saves VoiceAlarm.voiceAlarmScheduleBean and writes changes
 * through putAiFaceVoiceTime. It keeps the parent's onActivityResult and getResultData, so a
 * result from AiFaceVoiceCustomTimeActivity under 0x131 is stored in aiFaceInfo and returned under
 * "info" in the same way.
 */
package com.velleno.p6slite.activity.detect_time.face;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.ai.AiFace;

import java.util.ArrayList;

public class AiFaceVoiceTimeActivity extends AiFaceTimeActivity{

    @Override
    protected void loadData() {
        setCommonTitle(R.string.cctv_voice_alarm_move_time);

        AiFace dataBean = (AiFace) getIntent().getSerializableExtra("info");
        if (dataBean == null) {
            showCommonDialog();
            // The whole AiFace is fetched even for this screen, because the voice schedule is a
            // field inside it.
            viewModel.getAiFaceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
        } else {
            viewModel.aiFaceInfo.setValue(dataBean);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // Returns null while a fetch is pending; when the parent's handler clears aiFaceInfo on a
        // result without data, the next call lands here and fetches again.
        if (viewModel.aiFaceInfo.getValue() == null) {
            showCommonDialog();
            viewModel.getAiFaceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
            return null;
        }
        return viewModel.aiFaceInfo.getValue().VoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
    }

    @Override
    protected void startCustomActivity() {
        Intent customIntent = new Intent(this, AiFaceVoiceCustomTimeActivity.class);
        customIntent.putExtra("did", mDid);
        customIntent.putExtra("info", viewModel.aiFaceInfo.getValue());
        customIntent.putExtra("WhiteToolbar", isWhiteToolbar);
        customIntent.putExtra("channel", mChannel);
        customIntent.putExtra("isTransfer", isTransfer);

        startActivityForResult(customIntent, 0x131);
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> sendList) {
        showCommonDialog();
        viewModel.putAiFaceVoiceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler,
                sendList, null);
    }
}
