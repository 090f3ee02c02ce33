/*
 * Live function controller for the four-pane device that always offers a switch to the four-pane
 * layout.
 */
package com.velleno.p6slite.live.aiot.four.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.aiot.three.controller.FakerThreeAiotLiveController;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;

/**
 * AIOT功能控制初始化view
 */

public class FourAiotLiveController extends FakerThreeAiotLiveController {

    public FourAiotLiveController(View rootView) {
        super(rootView);
    }

    @Override
    protected void showChangeScreen() {
        //四分屏
        LiveFuncInfo convertLayout = new LiveFuncInfo();
        // The icon and label are fixed here, and the slot comes from the grid order enum rather
        // than the linear one.
        convertLayout.imgId = R.drawable.ic_aiot_siping;
        convertLayout.nameId = R.string.switch_to_four_screen;
        convertLayout.tag = "tag_change_screen";
        convertLayout.order = LiveConst.AIOT_GIRD_ORDER.ORDER_CHANGE_SCREEN.ordinal();
        addFunc(convertLayout);
    }

    /**
     * Returns true for any capability, including null, so the switch entry is offered even when
     * the device reports no split-screen support.
     */
    @Override
    protected boolean isShowChangeScreen(DEV_CAP devCap) {
        return true;
    }

}
