/*
 * Opens a PTZ speed dialog and writes the chosen speed back to the device. The single-argument
 * overload targets channel 1 and seeds the dialog from getPtzSpeed(). The channel overload parses
 * the config's own Speed string. Both store mPtz and mChannel, which updatePtzSpeed reads when the
 * dialog callback fires.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.dialog.PtzSpeedDialog;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AiotLivePtzSpeed extends BaseAiotLivePtzController {

    private PTZCFG mPtz;
    private int mChannel = 1;

    public AiotLivePtzSpeed(View rootView) {
        super(rootView);
    }

    public void showPtzSpeedDialog(PTZCFG ptz) {
        mPtz = ptz;
        // Resets the channel because an earlier call of the other overload may have left a
        // different one.
        mChannel = 1;
        PtzSpeedDialog dialog = new PtzSpeedDialog(mContext, getPtzSpeed());
        dialog.setCallback(value -> updatePtzSpeed(value));
        dialog.show();
    }

    /**
     * If Speed fails to parse, for example "abc" or null, speed stays -1 and no dialog is shown. A
     * stored value of "-1" is skipped the same way.
     */
    public void showPtzSpeedDialog(PTZCFG ptz, int channel) {
        mPtz = ptz;
        mChannel = channel;
        int speed = -1;
        try {
            speed = Integer.parseInt(ptz.Speed);
        } catch (Exception e) {
        }
        if (speed == -1) return;
        PtzSpeedDialog dialog = new PtzSpeedDialog(mContext, speed);
        dialog.setCallback(value -> updatePtzSpeed(value));
        dialog.show();
    }

    /**
     * A selected speed of 0 is raised to 1. mPtz.Speed is overwritten before the command is sent,
     * so the config object holds the new value even if the device rejects it.
     */
    private void updatePtzSpeed(int speed) {
        if (mPtz == null) return;
        if (speed == 0) {
            speed = 1;
        }
        mPtz.Speed = speed + "";

        String ptzSpeedXml2 = PutXMLString.getPtzSpeedXml2(mPtz);
        // Captures the adjusted value for the callback, since the lambda needs an effectively
        // final variable.
        int finalSpeed = speed;
        new CmdPtz(mCmdManager).putPtzSpeed(mDid, mChannel, ptzSpeedXml2, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                showToast(R.string.modify_suc);
                // Only a channel 1 change updates the controller's stored speed through
                // setPtzSpeed.
                if (mChannel == 1){
                    setPtzSpeed(finalSpeed);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                // Other failures show no toast of their own beyond what the base handler does.
                if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }
            }
        });

    }
}
