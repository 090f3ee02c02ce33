/*
 * Shows a PTZ speed picker and saves the chosen speed to the device. Both entry points store the
 * config, open PtzSpeedDialog seeded with a current speed, and pass the picked position to
 * updatePtzSpeed. That method writes the speed into the config, serializes it with PutXMLString
 * and sends it through CmdPtz, and the save callback reports the result.
 */
package com.velleno.p6slite.live.controller.ptz;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.dialog.PtzSpeedDialog;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class LivePtzSpeed extends BaseLiveController {
    private PTZCFG mPtz;


    public LivePtzSpeed(View rootView) {
        super(rootView);
    }



    /**
     * Channel-less variant: the dialog starts at getPtzSpeed() and the save always targets channel
     * 1.
     */
    public void showPtzSpeedDialog(PTZCFG ptz) {
        mPtz = ptz;
        PtzSpeedDialog libDialog = new PtzSpeedDialog(mContext, getPtzSpeed());
        libDialog.setCallback(pos -> updatePtzSpeed(pos, 1));
        libDialog.show();

    }

    public void showPtzSpeedDialog(PTZCFG ptz, int channel) {
        mPtz = ptz;
        // Seeds from the config's Speed string instead; parseInt throws if that string is not a
        // decimal integer.
        PtzSpeedDialog libDialog = new PtzSpeedDialog(mContext, Integer.parseInt(mPtz.Speed));
        libDialog.setCallback(pos -> updatePtzSpeed(pos, channel));
        libDialog.show();
    }


    private void updatePtzSpeed(int speed, int channel){
        if (mPtz == null) return;
        // A dialog position of 0 is sent as speed 1, so the stored speed is never 0.
        if (speed == 0)speed = 1;
        mPtz.Speed = speed + "";
        String options = PutXMLString.getPtzSpeedXml2(mPtz);
        // Effectively final copy, so the anonymous callback can capture the adjusted speed.
        int ptzSpeed = speed;
        new CmdPtz(mCmdManager).putPtzSpeed(mDid, channel, options, new CmdSaveCallback(){

            @Override
            protected void onSaveSuccess(RESPONSESTATUS xmlBase, Intent intent) {
                showToast(R.string.modify_suc);
                // Only channel 1 also updates the speed kept through setPtzSpeed; other channels
                // only show the toast.
                if(channel == 1){
                    setPtzSpeed(ptzSpeed);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xmlBase, Intent intent) {
                super.onSaveFailure(xmlBase, intent);
                String statusCode = xmlBase.statusCode;
                // These two status codes add the low-battery PTZ message; any other failure gets
                // only the base class handling.
                if ("-1859583998".equals(statusCode) || "-1859583997".equals(statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }
            }
        });
    }
}
