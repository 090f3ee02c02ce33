/*
 * Shows the allowed alarm times for the voice-and-light alarm by reusing the generic alarm
 * time-setting screen. Data comes from an "info" extra or, when that is absent, from a device
 * query through the view model. Custom editing goes to VoiceLightCustomTimeActivity with request
 * code 305, and the info it returns replaces the view model value before the UI is redrawn. Saves
 * go through putVoiceLightTime, and getResultData hands the current info back to whoever opened
 * this screen.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.content.Intent;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.VoiceLightInfo;

import java.util.ArrayList;

public class VoiceLightTimeActivity extends AlarmTimeSettingActivity {
    @Override
    protected void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        // Removes the base class's status-bar placeholder view so that the white ImmersionBar
        // status bar set up next takes its place.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(
                getResources().getString(R.string.allow_alarm_time_1),
                getResources().getColor(R.color.color_passenger_flow_tv),
                18);
    }

    @Override
    protected void loadData() {
        VoiceLightInfo voiceLightInfo = (VoiceLightInfo) getIntent().getSerializableExtra("info");
        // Without cached info, the screen queries the device and waits behind a dialog; with it,
        // the UI is drawn at once.
        if (voiceLightInfo == null) {
            showCommonDialog();
            viewModel.getVoiceLightTime(mCmdManager, mDid, mCmdHandler);
        } else {
            viewModel.voiceLightInfo.setValue(voiceLightInfo);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // When nothing is loaded yet, this starts the same query as loadData and returns null, so
        // callers must cope with a null list until the reply arrives.
        if (viewModel.voiceLightInfo.getValue() == null) {
            showCommonDialog();
            viewModel.getVoiceLightTime(mCmdManager, mDid, mCmdHandler);
            return null;
        } else {
            return viewModel.voiceLightInfo.getValue().voiceAlarmScheduleBean.schedTimeSlotList;
        }

    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(this, VoiceLightCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", viewModel.voiceLightInfo.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        // The request code 305 must match the check in onActivityResult, or the edited info is
        // never picked up.
        startActivityForResult(intent, 305);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 305 && resultCode == RESULT_OK) {
            // isSaveFinish is set on any OK result, even one without data. A null data intent
            // clears the stored info before the redraw.
            isSaveFinish = true;
            if (data == null) {
                viewModel.voiceLightInfo.setValue(null);
                setupUI();
            } else {
                VoiceLightInfo voiceLightInfo = (VoiceLightInfo) data.getSerializableExtra("info");
                viewModel.voiceLightInfo.setValue(voiceLightInfo);
                setupUI();
            }
        }
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> beanList) {
        showCommonDialog();
        viewModel.putVoiceLightTime(mCmdManager, mDid, mCmdHandler, beanList);
    }

    @Override
    protected Intent getResultData() {
        Intent intent = new Intent();
        intent.putExtra("info", viewModel.voiceLightInfo.getValue());
        return intent;
    }

}
