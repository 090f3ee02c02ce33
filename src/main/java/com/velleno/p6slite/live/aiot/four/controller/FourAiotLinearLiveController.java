/*
 * Adds the layout-switch entry to the linear live function list, with an icon and label that
 * depend on the monitor view's current position.
 */
package com.velleno.p6slite.live.aiot.four.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.AiotLinearLiveController;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.model.LiveFuncInfo;

public class FourAiotLinearLiveController extends AiotLinearLiveController {
    public FourAiotLinearLiveController(View rootView) {
        super(rootView);
    }

    @Override
    protected void showChangeScreen() {
        LiveFuncInfo convertLayout = new LiveFuncInfo();
        // In portrait grid the entry reads as the default screen; in any other position it reads
        // as the tree screen. Both labels share one tag, so handlers matching "tag_change_screen"
        // find a single entry whichever label it shows.
        if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
            convertLayout.imgId = R.drawable.four_linear_yuant;
            convertLayout.nameId = R.string.default_screen;
        } else {
            convertLayout.imgId = R.drawable.ic_live_tree;
            convertLayout.nameId = R.string.tree_screen;
        }
        convertLayout.tag = "tag_change_screen";
        // The slot comes from the linear order enum's ordinal, so reordering that enum moves this
        // button.
        convertLayout.order = LiveConst.AIOT_LINEAR_ORDER.ORDER_CHANGE_SCREEN.ordinal();
        addFunc(convertLayout);
    }
}
