/*
 * Adds the linear strip's "tag_one_key_alarm" entry to the selection updates made by the V2
 * one-key alarm control.
 */
package com.velleno.p6slite.live.aiot.controller.LinearAndGrid;

import android.view.View;

import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.AiotLiveOnKeyAlarmV2;

public class LinearAndGridAiotLiveOnKeyAlarmV2 extends AiotLiveOnKeyAlarmV2 {
    private final AiotLinearLiveController linearLiveController;

    public LinearAndGridAiotLiveOnKeyAlarmV2(View rootView, AiotLiveController aiotLiveController, AiotLinearLiveController linearLiveController) {
        super(rootView, aiotLiveController);
        this.linearLiveController = linearLiveController;
    }

    /**
     * The inherited selection update runs first, then the linear strip's entry is given the same
     * activate flag.
     */
    @Override
    protected void setItemSel(boolean activate) {
        super.setItemSel(activate);
        linearLiveController.setItemSel("tag_one_key_alarm", activate);
    }
}
