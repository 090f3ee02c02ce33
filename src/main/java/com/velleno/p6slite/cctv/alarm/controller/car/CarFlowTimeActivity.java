/*
 * Schedule screen for vehicle statistics, built on the base alarm time screen. The CarFlowInfo
 * comes from the launch extra or, if that is absent, is fetched through the view model. Schedule
 * changes are saved with putCarFlowTime, and custom slots are edited in CarFlowCustomTimeActivity.
 * The latest info is handed back as the result data.
 */
package com.velleno.p6slite.cctv.alarm.controller.car;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

public class CarFlowTimeActivity extends AlarmTimeSettingActivity {
    @Override
    protected void loadData() {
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
        if (viewModel.carFlowInfoMutableLiveData.getValue() == null) {
            showCommonDialog();
            viewModel.getCarFlowInfo(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
            return null;
        }
        return viewModel.carFlowInfoMutableLiveData.getValue().schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(this, CarFlowCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", viewModel.carFlowInfoMutableLiveData.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        intent.putExtra("channel", mChannel);
        intent.putExtra("methodType", mMethodType);
        intent.putExtra("isTransfer", isTransfer);
        // Request code 305 must match the check in onActivityResult.
        startActivityForResult(intent, 305);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result marks the save as finished. A result without data clears the view-model
        // info before redrawing; otherwise the returned info replaces it.
        if (requestCode == 305 && resultCode == RESULT_OK) {
            isSaveFinish = true;
            if (data == null) {
                viewModel.carFlowInfoMutableLiveData.setValue(null);
                setupUI();
                return;
            }
            CarFlowInfo info = (CarFlowInfo) data.getSerializableExtra("info");
            viewModel.carFlowInfoMutableLiveData.setValue(info);
            setupUI();
        }
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> list) {
        showCommonDialog();
        viewModel.putCarFlowTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, list, null);
    }

    @Override
    protected Intent getResultData() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.carFlowInfoMutableLiveData.getValue());
        return intent;
    }
}
