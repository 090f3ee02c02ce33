/*
 * Shows the person-detection arming schedule and writes changes back to the device. loadData
 * either takes an IntelligentTrackInfo passed in as "info" or fetches one with getPersonTime
 * behind a loading dialog. The value lives in viewModel.intelligentTrackInfo, and setupUI draws
 * from it. Custom editing runs in PersonCustomTimeActivity under request code 305, and its result
 * replaces the held value. getResultData passes that value back to this screen's caller.
 */
package com.velleno.p6slite.activity.detect_time.person;

import android.content.Intent;

import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

/**
 * 人体识别布防时间
 */
public class PersonTimeActivity extends AlarmTimeSettingActivity {

    @Override
    protected void loadData() {
        IntelligentTrackInfo detectTimeObj = (IntelligentTrackInfo) getIntent().getSerializableExtra("info");
        // Without an extra, setupUI is not called here; the device fetch is started behind the
        // loading dialog instead.
        if (detectTimeObj == null) {
            // 未传入数据时从设备获取布防时间
            showCommonDialog();
            viewModel.getPersonTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
        } else {
            viewModel.intelligentTrackInfo.setValue(detectTimeObj);
            setupUI();
        }
    }


    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        if (viewModel.intelligentTrackInfo.getValue() == null) {
            // 数据为空时重新从设备获取布防时间
            showCommonDialog();
            viewModel.getPersonTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler);
            // Returns null while a fresh fetch is started, so callers must handle a missing list.
            return null;
        }
        return viewModel.intelligentTrackInfo.getValue().schedTimeSlotBean.schedTimeSlotList;
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(PersonTimeActivity.this, PersonCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", viewModel.intelligentTrackInfo.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        // onActivityResult matches request code 305, and the voice subclass launches with the same
        // code, so one handler serves both screens.
        startActivityForResult(intent, 305);
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeList) {
        showCommonDialog();
        viewModel.putPersonTime(mCmdManager, mDid, mChannel, mMethodType, isTransfer, mCmdHandler, schedTimeList, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 305 && resultCode == RESULT_OK) {
            isSaveFinish = true;
            // A RESULT_OK without data clears the held info rather than keeping the old value.
            // setupUI redraws in either case.
            if (data == null) {
                viewModel.intelligentTrackInfo.setValue(null);
                setupUI();
            } else {
                IntelligentTrackInfo intelligentTrackInfo = (IntelligentTrackInfo) data.getSerializableExtra("info");
                viewModel.intelligentTrackInfo.setValue(intelligentTrackInfo);
                setupUI();
            }
        }
    }

    @Override
    protected Intent getResultData() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.intelligentTrackInfo.getValue());
        return intent;
    }
}
