/*
 * Shows the AudioStreamBean schedule held in viewModel.audioStreamBean, taken from the "info"
 * extra or fetched with viewModel.getAudioStream when the extra is absent. Custom editing opens
 * AlarmVoiceCustomTimeActivityNew for result with code 305. That screen's saveFinish returns the
 * edited bean under "info", which replaces the held one before setupUI redraws. Schedule writes go
 * through putAudioStream with the slot list only, and getResultData returns the current bean.
 */
package com.velleno.p6slite.activity.detect_time;

import android.content.Intent;

import com.velleno.p6slite.model.AudioStreamBean;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class AlarmVoiceTimeActivityNew extends AlarmTimeSettingActivity {


    @Override
    protected void loadData() {
        AudioStreamBean aiVoiceAlarm = (AudioStreamBean) getIntent().getSerializableExtra("info");
        if (aiVoiceAlarm == null) {
            showCommonDialog();
            viewModel.getAudioStream(mCmdManager, mDid, mCmdHandler);
        } else {
            viewModel.audioStreamBean.setValue(aiVoiceAlarm);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // With no bean yet, a fetch is started and null is returned; later calls repeat the fetch
        // until a bean is stored.
        if (viewModel.audioStreamBean.getValue() == null) {
            showCommonDialog();
            viewModel.getAudioStream(mCmdManager, mDid, mCmdHandler);
            return null;
        }
        // A bean that has no schedule or slot list also yields null, but without starting a new
        // fetch.
        if (viewModel.audioStreamBean.getValue() != null &&
                viewModel.audioStreamBean.getValue().voiceAlarmScheduleBean != null &&
                viewModel.audioStreamBean.getValue().voiceAlarmScheduleBean.schedTimeSlotList != null)
            return viewModel.audioStreamBean.getValue().voiceAlarmScheduleBean.schedTimeSlotList;
        return null;
    }

    @Override
    protected void startCustomActivity() {
        // Only did, info and the toolbar flag are passed; channel, method type and transfer are
        // not extras here, and getAudioStream and putAudioStream take none of them.
        Intent intent = new Intent(this, AlarmVoiceCustomTimeActivityNew.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", viewModel.audioStreamBean.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        startActivityForResult(intent, 305);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 305 && resultCode == RESULT_OK) {
            // isSaveFinish is set on every successful return, including one without data, and that
            // case clears the bean.
            isSaveFinish = true;
            if (data == null) {
                viewModel.audioStreamBean.setValue(null);
                setupUI();
            } else {
                AudioStreamBean aiVoiceAlarm = (AudioStreamBean) data.getSerializableExtra("info");
                viewModel.audioStreamBean.setValue(aiVoiceAlarm);
                setupUI();
            }
        }

    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> aiVoiceAlarmScheduleBean) {
        showCommonDialog();
        viewModel.putAudioStream(mCmdManager, mDid, mCmdHandler, aiVoiceAlarmScheduleBean);
    }

    @Override
    protected Intent getResultData() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.audioStreamBean.getValue());
        return intent;
    }

}
