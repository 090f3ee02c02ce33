/*
 * Shows the voice-alarm schedule of person detection by reusing PersonTimeActivity. Loading,
 * result handling and getResultData are inherited. The overrides pick the voice slot list, write
 * with putPersonVoiceTime and open PersonVoiceCustomTimeActivity.
 */
package com.velleno.p6slite.activity.detect_time.person;

import android.content.Intent;

import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

/**
 * 人体识别声音布防时间
 */
public class PersonVoiceTimeActivity extends PersonTimeActivity {

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.intelligentTrackInfo.getValue() == null) {
            // 数据为空时重新从设备获取布防时间
            showCommonDialog();
            // The refetch uses getPersonTime because the voice schedule is part of the same
            // IntelligentTrackInfo.
            viewModel.getPersonTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
            return null;
        }
        return viewModel.intelligentTrackInfo.getValue().voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeList) {
        showCommonDialog();
        viewModel.putPersonVoiceTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, schedTimeList, null);
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(PersonVoiceTimeActivity.this, PersonVoiceCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", viewModel.intelligentTrackInfo.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        // Reusing request code 305 lets the inherited onActivityResult store the returned info.
        startActivityForResult(intent, 305);
    }


}
