/*
 * Passenger-flow query screen with the white CCTV-style title bar. It reads isTransfer from the
 * intent before the parent's setup and applies its own title afterwards.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.PassengerFlowActivity;

public class CCTVPassengerFlowActivity extends PassengerFlowActivity {

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.cctv_passenger_query), getResources().getColor(R.color.color_passenger_flow_tv), 18);

    }

    @Override
    public void setUpView() {
        // Set before super.setUpView() so that any use of isTransfer during the parent's setup
        // sees the intent value.
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        super.setUpView();
        // Runs after the parent's setup so that this title and status-bar styling is applied last.
        initTitle();
    }
}
