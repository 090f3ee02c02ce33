/*
 * Handles the white-light switch of a live view. It fetches the device's white-light setting as
 * XML into a `WhiteLightEnable` model. It shows a popup whose checkbox starts from that model. On
 * save it writes the checked value back into the model, sends it as XML, and reports the result
 * with a toast.
 */
package com.velleno.p6slite.live.aiot.lowpower.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdWhiteLight;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.aiot.controller.BaseAiotLiveController;
import com.velleno.p6slite.live.view.LowPowerWhiteLightPopup;
import com.velleno.p6slite.model.WhiteLightEnable;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class LowPowerAiotLiveWhiteLight extends BaseAiotLiveController {

    private LowPowerWhiteLightPopup mPopup;
    /**
     * Stays null until the `getWhiteLight` reply is parsed; both showing the checked state and
     * saving depend on it.
     */
    private WhiteLightEnable mWhiteLight;
    public LowPowerAiotLiveWhiteLight(View rootView) {
        super(rootView);
    }

    @Override
    public void initData() {
        getWhiteLight();
    }

    private void getWhiteLight() {
        new CmdWhiteLight(mCmdManager).getWhiteLight(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String s, Intent intent) {
                mWhiteLight = EasyGson.fromXml(s, WhiteLightEnable.class);
                return true;
            }
        });
    }

    public void click() {
        showAlarmWhistlePopup();
    }

    private void showAlarmWhistlePopup() {
        mPopup = new LowPowerWhiteLightPopup(mContext, mRootView);
        mPopup.show();
        // If the reply has not arrived, the popup opens without a preset checked state.
        if (mWhiteLight != null) {
            mPopup.setWhiteLightChecked(mWhiteLight.Enable);
        }
        mPopup.setOnSaveCallback((checked) -> {
            // A save before the model is loaded is ignored, since there is nothing to serialize.
            if (mWhiteLight == null) {
                return;
            }
            // The shared model is changed before the command, so the next popup opens with this
            // value.
            mWhiteLight.Enable = checked;
            saveWhiteLight();
        });
    }

    private void saveWhiteLight() {
        showCommonDialog();
        String xml = PutXMLString.getWhiteLightXml(mWhiteLight);
        new CmdWhiteLight(mCmdManager).setWhiteLight(mDid, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }
}
