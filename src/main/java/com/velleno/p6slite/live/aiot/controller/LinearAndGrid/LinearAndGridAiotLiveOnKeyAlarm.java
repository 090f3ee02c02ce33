/*
 * Shows the one-key alarm's active state on the "tag_one_key_alarm" entry of both the portrait
 * function area and the linear strip.
 */
package com.velleno.p6slite.live.aiot.controller.LinearAndGrid;

import android.view.View;

import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.AiotLiveOnKeyAlarm;

public class LinearAndGridAiotLiveOnKeyAlarm extends AiotLiveOnKeyAlarm {
    protected AiotLinearLiveController mLinearFunc;

    public LinearAndGridAiotLiveOnKeyAlarm(View root, AiotLiveController liveFunc,
                       AiotLinearLiveController liveLinearFunc) {
        super(root, liveFunc);
        mLinearFunc = liveLinearFunc;
    }

    /**
     * Both controllers are updated with the same flag and neither is null-checked.
     */
    @Override
    protected void setItemSel(boolean isActivate) {
        mLiveFunc.setItemSel("tag_one_key_alarm", isActivate);
        mLinearFunc.setItemSel("tag_one_key_alarm", isActivate);
    }
}
