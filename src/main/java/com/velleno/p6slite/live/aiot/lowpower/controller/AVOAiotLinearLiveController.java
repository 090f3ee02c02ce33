/*
 * A linear-layout controller for AOV devices that offers only the PTZ, guard-position, IR-cut,
 * ambient-light and road-lamp buttons, chosen from capabilities. The PTZ and guard buttons come
 * from an asynchronous PTZ capability query.
 */
package com.velleno.p6slite.live.aiot.lowpower.controller;

import android.view.View;

import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.AiotLinearLiveController;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;

public class AVOAiotLinearLiveController extends AiotLinearLiveController {
    public AVOAiotLinearLiveController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // With a null capability set nothing is built, and mCap keeps its earlier value.
        if(cap == null) return;

        mCap = cap;

        getPtzCap();
        showIrCut();
        getAmbientLightCap(cap);
        if(cap.RoadLamp) {
            showLightControl();
        }
    }

    @Override
    public void getPtzCap() {
        // Unlike the faker controllers, PTZ is not shown in advance; it appears only once the
        // query reports support.
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzCap) {
                if (ptzCap != null) {
                    if (ptzCap.Support) {
                        showPtz();
                    }
                }

                // The guard check does not depend on the Support flag; it needs a non-null cap,
                // guard support and isSupportPtz.
                if(ptzCap != null && ptzCap.Guard.Support && isSupportPtz(ptzCap)) {
                    showGuardPosition();
                }
            }
        });
    }

}
