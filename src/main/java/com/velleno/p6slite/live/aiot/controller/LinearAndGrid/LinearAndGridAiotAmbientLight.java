/*
 * Reflects the ambient light's on/off state on the "tag_ambient_light" entry of both the portrait
 * function area and the linear strip.
 */
package com.velleno.p6slite.live.aiot.controller.LinearAndGrid;

import android.view.View;

import com.velleno.p6slite.live.aiot.controller.AiotLiveAmbientLight;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;

public class LinearAndGridAiotAmbientLight extends AiotLiveAmbientLight {
    protected AiotLinearLiveController mLinearFunc;

    public LinearAndGridAiotAmbientLight(View rootView, AiotLiveController liveFunc,
                                         AiotLinearLiveController liveLinearController) {
        super(rootView, liveFunc);
        mLinearFunc = liveLinearController;
    }

    /**
     * Each controller is null-checked separately, so either one may be missing and the other is
     * still updated.
     */
    @Override
    protected void showAmbientLight(boolean open) {
        if (mLiveFunc != null) {
            mLiveFunc.setItemSel("tag_ambient_light", open);
        }
        if (mLinearFunc != null) {
            mLinearFunc.setItemSel("tag_ambient_light", open);
        }
    }

}
