/*
 * Extends the dual-view PTZ controller for this screen. It supplies FourLivePresetPopup as the
 * preset popup, replaces the inherited relocation setup with an empty one, and performs relocation
 * by sending a calibration command and toasting the outcome.
 */
package com.velleno.p6slite.live.four.controller.ptz;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.live.dual.controller.ptz.DualLivePtz;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

public class FourLivePtz extends DualLivePtz {

    public FourLivePtz(View mRootView) {
        super(mRootView);
    }

    @Override
    protected BasePopupWindow buildPresetPopup() {
        return new FourLivePresetPopup(mRootView);
    }

    /**
     * The empty body means the parent's relocation setup never runs for this controller.
     */
    @Override
    protected void initRelocation() {

    }


    @Override
    protected void ptzRelocation() {
        CmdPeopleDetect cmd = new CmdPeopleDetect(mCmdManager);
        // A status code of "0" counts as success; any other code shows the failure toast.
        cmd.putCalibration(mDid, 1, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS resp, Intent intent) {
                if ("0".equals(resp.statusCode)) {
                    showToast(R.string.position_correction_success);
                } else {
                    showToast(R.string.position_correction_lose);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // Keeps the base timeout handling, then reports a timeout as a failed correction.
                super.onTimeOut();
                showToast(R.string.position_correction_lose);
            }
        });
    }

}
