/*
 * SD card settings screen for low-power devices that hands the layout's root view, the device id
 * from the intent and the command objects to an SDCardControl, which drives the screen. The
 * activity only sets the title, lists the broadcast actions and forwards onDestroy to the control.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.sdcard.SDCardControl;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;

public class LowPowerSdCardActivity extends LowPowerBaseActivity {

    private SDCardControl sdCardControl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_low_power_sdcard;
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.setting_sdcard));
        Intent intent = getIntent();
        // The device id comes from the "did" extra and is passed to the control as given.
        String did = intent.getStringExtra("did");
        sdCardControl = new SDCardControl();
        sdCardControl.onCreate(this, mRootView, did, mCmdManager, mCmdHandler);
    }

    @Override
    public void setUpListeners() {

    }

    @Override
    protected String[] getActions() {
        // Covers the generic config action plus getting and setting the record schedule.
        String[] actions = new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE",
                "com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE"};
        return actions;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The control is released only if setUpView created it.
        if (sdCardControl != null) {
            sdCardControl.onDestroy();
        }
    }
}
