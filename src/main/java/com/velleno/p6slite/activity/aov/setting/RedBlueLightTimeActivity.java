/*
 * Shows the warning light schedule on the shared alarm time-setting screen. The configuration
 * comes from the "info" extra or, if absent, is fetched from the device into the view model.
 * Custom periods are edited in RedBlueLightCustomTimeActivity under request code 305, and the
 * configuration it returns replaces the view model's before the UI is rebuilt. Saved slots are
 * sent with putRedBlueLightTime, and getResultData hands the current configuration back under
 * "info".
 */
package com.velleno.p6slite.activity.aov.setting;

import android.content.Intent;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.AlarmTimeSettingActivity;
import com.velleno.p6slite.model.LightWarning;
import com.velleno.p6slite.model.SchedTimeSlotList;

import java.util.ArrayList;

/**
 * 警示灯周期设置
 */
public class RedBlueLightTimeActivity extends AlarmTimeSettingActivity {

    @Override
    protected void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        // White status bar with dark text, matching the white title bar set below.
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.light_flicker_time_setting),
                getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    protected void loadData() {
        LightWarning info = (LightWarning) getIntent().getSerializableExtra("info");
        // Without an extra the device is queried behind a dialog; with one the UI is built at once
        // from it.
        if (info == null) {
            showCommonDialog();
            viewModel.getRedBlueLightTime(mCmdManager, mDid, mCmdHandler);
        } else {
            viewModel.redBlueLightInfo.setValue(info);
            setupUI();
        }
    }

    @Override
    protected ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeList() {
        // Returns null while a fetch is started, so callers get no slots until the device answers.
        if (viewModel.redBlueLightInfo.getValue() == null) {
            showCommonDialog();
            viewModel.getRedBlueLightTime(mCmdManager, mDid, mCmdHandler);
            return null;
        }
        return viewModel.redBlueLightInfo.getValue().voiceAlarmScheduleBean.schedTimeSlotList;
    }

    @Override
    protected void startCustomActivity() {
        Intent intent = new Intent(this, RedBlueLightCustomTimeActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("info", viewModel.redBlueLightInfo.getValue());
        intent.putExtra("WhiteToolbar", isWhiteToolbar);
        // Request code 305 is the one onActivityResult checks for.
        startActivityForResult(intent, 305);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 305 && resultCode == RESULT_OK) {
            // Any OK result marks the schedule as saved, with or without data.
            isSaveFinish = true;
            // No data clears the configuration before the UI is rebuilt.
            if (data == null) {
                viewModel.redBlueLightInfo.setValue(null);
                setupUI();
                return;
            }
            LightWarning info = (LightWarning) data.getSerializableExtra("info");
            viewModel.redBlueLightInfo.setValue(info);
            setupUI();
        }
    }

    @Override
    protected void putAlarmTimeScheduleList(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlots) {
        showCommonDialog();
        viewModel.putRedBlueLightTime(mCmdManager, mDid, mCmdHandler, schedTimeSlots);
    }

    @Override
    protected Intent getResultData() {
        Intent result = new Intent();
        result.putExtra("info", viewModel.redBlueLightInfo.getValue());
        return result;
    }

}
