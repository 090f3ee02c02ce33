/*
 * Lets the user toggle a low-power device's white light from the live view. initData fetches the
 * current setting into mWhiteLight. click opens a popup pre-checked from that cached value, and
 * the popup's save callback writes the new flag into the cache and sends it back to the device.
 * Until the fetch has answered, the popup shows its default state and saves are ignored.
 */
package com.velleno.p6slite.live.lowpower.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdWhiteLight;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.view.LowPowerWhiteLightPopup;
import com.velleno.p6slite.model.WhiteLightEnable;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class LowPowerLiveWhiteLight extends BaseLiveController {
    private WhiteLightEnable mWhiteLight;
    private LowPowerWhiteLightPopup mPopup;

    public LowPowerLiveWhiteLight(View view) {
        super(view);
    }

    @Override
    public void initData() {
        getWhiteLight();
    }

    private void getWhiteLight() {
        new CmdWhiteLight(mCmdManager).getWhiteLight(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                mWhiteLight = EasyGson.fromXml(result, WhiteLightEnable.class);
                return true;
            }
        });
    }

    public void click() {
        showAlarmWhistlePopup();
    }

    private void showAlarmWhistlePopup() {
        // A new popup is created on every click; the checked state is applied after show().
        mPopup = new LowPowerWhiteLightPopup(mContext, mRootView);
        mPopup.show();
        if (mWhiteLight != null) {
            mPopup.setWhiteLightChecked(mWhiteLight.Enable);
        }
        mPopup.setOnSaveCallback(enable -> {
            // Without the fetched configuration there is nothing to serialise, so the save is
            // dropped silently.
            if (mWhiteLight == null) {
                return;
            }
            // The cached object is changed before the request, so it keeps the new value even if
            // the device rejects it.
            mWhiteLight.Enable = enable;
            saveWhiteLight();
        });
    }

    private void saveWhiteLight() {
        // The progress dialog stays up until either save callback dismisses it.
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
