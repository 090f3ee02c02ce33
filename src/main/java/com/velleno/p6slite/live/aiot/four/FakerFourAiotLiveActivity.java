/*
 * Builds the four-view live screen from the real four-view screen by swapping in its own PTZ
 * controller and capture controller. The monitor view is initialized as MONITOR_4_FAKER, and the
 * capture controller is constructed and then initialized before use.
 */
package com.velleno.p6slite.live.aiot.four;

import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePtz;
import com.velleno.p6slite.live.aiot.four.controller.FakerFourAiotLiveCapture;
import com.velleno.p6slite.live.aiot.four.controller.ptz.FakerFourAiotLivePtz;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;

public class FakerFourAiotLiveActivity extends RealFourAiotLiveActivity {

    @Override
    protected AiotLivePtz getLivePtz() {
        return new FakerFourAiotLivePtz(mRootView);
    }

    @Override
    protected void initMonitorView() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_4_FAKER, mDid, true, listener);
    }

    @Override
    protected void initCapture() {
        mLiveCapture = new FakerFourAiotLiveCapture(mRootView);
        mLiveCapture.init();
    }
}
