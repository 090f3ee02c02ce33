/*
 * Auto-focus PTZ panel for this model. It adds a linkage calibration button that opens the
 * calibration screen, passing it the device id and the current PTZ speed. The button is made
 * visible at initView and may be hidden once the PTZ capability arrives. showPtz always opens the
 * auto-focus layout instead of the normal one.
 */
package com.velleno.p6slite.live.h82;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.aiot.controller.ptz.afv2.AiotLiveAfPtzV2;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.UIUtils;

public class H82LiveAfPtzV2 extends AiotLiveAfPtzV2 {
    private View mBtnLinkageCalibration;

    public H82LiveAfPtzV2(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        mBtnLinkageCalibration = findViewById(R.id.btn_linkage_calibration_set);
        // Starts visible, so if the capability, or its Calibrate part, comes back null, the button
        // stays shown.
        mBtnLinkageCalibration.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();
        mBtnLinkageCalibration.setOnClickListener(v -> toLinkageCalibrationPage());
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzCap) {
                if (ptzCap != null) {
                    if (ptzCap.Calibrate != null) {
                        UIUtils.setVisibility(mBtnLinkageCalibration, ptzCap.Calibrate.Support);
                    }
                }
            }
        });
    }

    @Override
    public void showPtz() {
        // Type 1 is set before updateUi so the refresh works from the auto-focus mode.
        type = 1;
        UIUtils.setVisibility(mLayoutPtzAF, true);
        UIUtils.setVisibility(mLayoutPtzNormal, false);
        updateUi();
    }

    private void toLinkageCalibrationPage() {
        // The extra keys here must match those read in
        // H82LinkageCalibrationActivity.setUpListeners.
        Intent intent = new Intent(mContext, H82LinkageCalibrationActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("ptzSpeed", getPtzSpeed());
        mContext.startActivity(intent);
    }
}
