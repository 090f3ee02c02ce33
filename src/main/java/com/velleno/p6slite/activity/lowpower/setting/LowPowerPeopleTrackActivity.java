/*
 * Reuses the people-tracking screen for low-power devices: a white title bar, hidden
 * retention-period and nursing-position rows, a track-zoom flag narrowed by device info, retitled
 * nursing dialog text, and saving blocked while human detection is off.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.AIOTPeopleTrackActivity;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.DeviceUtils;

public class LowPowerPeopleTrackActivity extends AIOTPeopleTrackActivity {

    @Override
    public void setUpView() {
        super.setUpView();
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setLeftImage(R.mipmap.push_left_back);
        setCommonTitle(getString(R.string.dev_people_track), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        // The retention-period row, its divider and the nursing-position row are hidden for this
        // device type.
        ll_retention_period.setVisibility(View.GONE);
        ll_retention_period_divide.setVisibility(View.GONE);
        ll_nursing_position.setVisibility(View.GONE);
    }

    @Override
    protected void getPeopleDetect(DEV_CAP result) {
        super.getPeopleDetect(result);
        // Track zoom shows only when the capability result is present, supports digital zoom, and
        // DeviceUtils allows it for this device.
        isShowTrackZoom = result != null && result.TrackDigitalZoom && DeviceUtils.enableLowpowerTrackZoom(mDeviceInfo);
        svTrackZoom.setPrompt("");
    }

    @Override
    protected void showNursingPositionDialog() {
        super.showNursingPositionDialog();
        // The parent may not have built the dialog, so its text is replaced only when it exists.
        if (dialog_nursing_position != null){
            TextView tvTitle = dialog_nursing_position.findViewById(R.id.tv_title);
            tvTitle.setText(getString(R.string.guard_position));
            TextView tvTips = dialog_nursing_position.findViewById(R.id.tv_tips);
            tvTips.setText(getString(R.string.dialog_nursing_position_tips));
        }
    }

    @Override
    protected void savePeopleDetect() {
        // With human detection off a toast asks the user to enable it and nothing is saved.
        if (!people.Enable) {
            showToast(R.string.tip_open_human_detect);
            return;
        }
        super.savePeopleDetect();
    }
}
