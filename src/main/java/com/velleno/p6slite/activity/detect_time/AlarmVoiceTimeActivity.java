/*
 * Loads and shows an AIVoiceAlarm schedule, taken from the "info" extra when present and otherwise
 * fetched with getAlarmVoiceTime, and keeps it in viewModel.voiceAlarm. Editing is delegated to
 * the subclass's getCustomActivity, which is started for result with request code 305. The alarm
 * that screen returns under "info" replaces the held one, and setupUI redraws. Saves go out
 * through putAlarmVoiceTime with getCmd and getHead, and getResultData hands the current alarm to
 * this screen's caller.
 */
package com.velleno.p6slite.activity.detect_time;

import android.content.Intent;

import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public abstract class AlarmVoiceTimeActivity extends AlarmTimeSettingActivity {

    @Override
    protected void loadData() {
        // With no extra, the screen waits for the fetched value; setupUI is called directly only
        // when the alarm is already known.
        AIVoiceAlarm aiVoiceAlarm = (AIVoiceAlarm) getIntent().getSerializableExtra("info");
        if (aiVoiceAlarm == null) {
            showCommonDialog();
            viewModel.getAlarmVoiceTime(getCmd(), mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
        } else {
            viewModel.voiceAlarm.setValue(aiVoiceAlarm);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // A null model both returns null and starts a new fetch, so each call made before data
        // arrives issues another request.
        if (viewModel.voiceAlarm.getValue() != null) {
            return viewModel.voiceAlarm.getValue().voiceAlarmScheduleBean.schedTimeSlotList;
        } else {
            showCommonDialog();
            viewModel.getAlarmVoiceTime(getCmd(), mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
            return null;
        }
    }

    abstract protected String getCmd();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 305 matches the request code used in startCustomActivity. A successful result that
        // carries no data clears the held alarm rather than keeping the old one.
        if (requestCode == 305 && resultCode == RESULT_OK) {
            isSaveFinish = true;
            if (data == null) {
                viewModel.voiceAlarm.setValue(null);
                setupUI();
            } else {
                AIVoiceAlarm aiVoiceAlarm = (AIVoiceAlarm) data.getSerializableExtra("info");
                viewModel.voiceAlarm.setValue(aiVoiceAlarm);
                setupUI();
            }
        }
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> aiVoiceAlarmScheduleBean) {
        showCommonDialog();
        viewModel.putAlarmVoiceTime(getCmd(), getHead(), mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, aiVoiceAlarmScheduleBean, null);
    }

    abstract protected String getHead();

    @Override
    protected Intent getResultData() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.voiceAlarm.getValue());
        return intent;
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(this, getCustomActivity());
        intent.putExtra("did", mDid);
        // The current alarm, possibly null, is passed along so the edit screen starts from the
        // same slots.
        intent.putExtra("info", viewModel.voiceAlarm.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        intent.putExtra("channel", mChannel);
        intent.putExtra("methodType", mMethodType);
        intent.putExtra("isTransfer", isTransfer);
        startActivityForResult(intent, 305);
    }

    abstract protected Class<?> getCustomActivity();
}
