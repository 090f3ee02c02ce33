/*
 * Common base for the CCTV alarm screens. It sets a white title bar with the alarm-linkage title
 * and copies the device id, channel, method type and transfer flag from the launching intent into
 * protected fields for subclasses.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarm;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;

public abstract class BaseCCTVAlarmActivity extends BaseActivity {
    /**
     * Request code a subclass passes to startActivityForResult and matches in onActivityResult.
     */
    public static final int REQUEST_CODE = 1001;
    protected String mDid;
    protected int mChannel = 1;
    protected int mMethodType = 0;
    protected boolean isTransfer;

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.cctv_alarm_linkage), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    public void setUpView() {
        initTitle();
        mDid = getIntent().getStringExtra("did");
        // Absent extras default to channel 1, method type 0 and no transfer.
        mChannel = getIntent().getIntExtra("channel", 1);
        mMethodType = getIntent().getIntExtra("methodType", 0);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through clickLeft, so a subclass sets its result in one place.
        clickLeft();
    }
}
