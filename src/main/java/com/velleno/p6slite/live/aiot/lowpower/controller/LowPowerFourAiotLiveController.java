/*
 * Four-screen grid variant of the low-power three-screen controller; it always adds the
 * split-screen entry and labels it as a switch to four screens.
 */
package com.velleno.p6slite.live.aiot.lowpower.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;

public class LowPowerFourAiotLiveController extends LowPowerFakerThreeAiotLiveController {

    public LowPowerFourAiotLiveController(View rootView) {
        super(rootView);
    }

    @Override
    protected boolean isShowChangeScreen(DEV_CAP cap){
        // Overrides the `PreviewVersion` check, so even version 3 devices get the split-screen
        // entry.
        return true;
    }

    @Override
    protected void showChangeScreen() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_aiot_siping;
        info.nameId = R.string.switch_to_four_screen;
        info.tag = "tag_change_screen";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_CHANGE_SCREEN.ordinal();
        addFunc(info);
    }

}
