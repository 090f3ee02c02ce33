/*
 * Linear-layout four-screen variant of the low-power controller; it changes only the split-screen
 * entry, whose icon and label depend on the monitor's current position.
 */
package com.velleno.p6slite.live.aiot.lowpower.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.model.LiveFuncInfo;

public class LowPowerFourAiotLinearLiveController extends LowPowerAiotLinearLiveController {

    public LowPowerFourAiotLinearLiveController(View rootView) {
        super(rootView);
    }

    // 显示分屏
    @Override
    protected void showChangeScreen() {
        LiveFuncInfo info = new LiveFuncInfo();
        // The entry offers the other layout: in portrait grid it shows the default-screen option,
        // and in any other position the three-screen option.
        if(mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID){
            info.imgId = R.drawable.four_linear_yuant;
            info.nameId = R.string.default_screen;
        }else {
            info.imgId = R.drawable.ic_live_tree;
            info.nameId = R.string.tree_screen;
        }

        info.tag = "tag_change_screen";
        // Ordered with the linear enum, not the grid one, so it sorts among the linear layout's
        // entries.
        info.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_CHANGE_SCREEN.ordinal();
        addFunc(info);
    }

}
