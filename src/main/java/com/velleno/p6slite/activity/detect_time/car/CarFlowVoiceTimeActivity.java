/*
 * Edits the voice-alarm schedule of a car-flow info object by reusing the passenger time screen,
 * which calls these overridden hooks. The info comes from the launching intent or, when absent, is
 * fetched from the device through the view model while a progress dialog shows. The slot list
 * lives at info.voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList, and both reads and writes go
 * through the view model's carFlowInfoMutableLiveData, whose current value is also what the
 * custom-time screen is handed.
 */
package com.velleno.p6slite.activity.detect_time.car;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.passenger.PassengerTimeActivity;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class CarFlowVoiceTimeActivity extends PassengerTimeActivity {
    @Override
    protected void loadData() {
        // An info extra lets the screen build its UI at once; without one a device fetch is
        // started with mCmdHandler for its reply, and setupUI is not called here.
        CarFlowInfo info = (CarFlowInfo) getIntent().getSerializableExtra("info");
        if (info == null) {
            showCommonDialog();
            viewModel.getCarFlowInfo(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
        } else {
            viewModel.carFlowInfoMutableLiveData.setValue(info);
            setupUI();
        }
    }


    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {

        // Null live data means nothing is loaded yet, so the fetch is started again and null tells
        // the caller there is no list yet.
        if (viewModel.carFlowInfoMutableLiveData.getValue() == null) {
            showCommonDialog();
            viewModel.getCarFlowInfo(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
            return null;
        } else if (viewModel.carFlowInfoMutableLiveData.getValue() != null && viewModel.carFlowInfoMutableLiveData.getValue().voiceAlarm != null && viewModel.carFlowInfoMutableLiveData.getValue().voiceAlarm.voiceAlarmScheduleBean != null && viewModel.carFlowInfoMutableLiveData.getValue().voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList != null) {
            return viewModel.carFlowInfoMutableLiveData.getValue().voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList;
        } else {
            return null;
        }

    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> beans) {
        // The list is stored and saveFinish called only when the schedule bean exists; otherwise
        // the call does nothing.
        if (viewModel.carFlowInfoMutableLiveData.getValue() != null && viewModel.carFlowInfoMutableLiveData.getValue().voiceAlarm != null && viewModel.carFlowInfoMutableLiveData.getValue().voiceAlarm.voiceAlarmScheduleBean != null) {
            viewModel.carFlowInfoMutableLiveData.getValue().voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList = beans;
            saveFinish();
        }
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(this, CarFlowVoiceCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        // The current info is forwarded so the custom screen starts from the same schedule; its
        // result comes back under request code 305.
        intent.putExtra("info", viewModel.carFlowInfoMutableLiveData.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        intent.putExtra("channel", mChannel);
        intent.putExtra("methodType", mMethodType);
        intent.putExtra("isTransfer", isTransfer);
        startActivityForResult(intent, 305);
    }
}
