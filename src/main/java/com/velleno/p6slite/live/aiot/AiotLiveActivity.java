/*
 * Sets up the single-camera live screen: a full-width monitor area with a 16:9 height in portrait,
 * an AiotLivePlayer on the root view, and the monitor view in one-monitor mode.
 */
package com.velleno.p6slite.live.aiot;

import android.view.ViewGroup;

import com.velleno.p6slite.live.aiot.controller.AiotLivePlayer;
import com.velleno.p6slite.live.aiot.controller.BaseAiotPlayer;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;

public class AiotLiveActivity extends BaseAiotLiveActivity {

    @Override
    protected void initMonitorLayout() {
        ViewGroup.LayoutParams lp = layoutMonitor.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Keeps 16:9, so an mWidth of 1080 gives a height of 607.
        lp.height = mWidth * 9 / 16;
        layoutMonitor.setLayoutParams(lp);
    }
    @Override
    protected BaseAiotPlayer getPlayer() {
        return new AiotLivePlayer(mRootView);
    }
    @Override
    protected void initMonitorView() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_1, mDid, true, listener);
    }
    @Override
    protected void changeMonitorLandscape(boolean landscape) {
        if (landscape) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE);
        } else {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
            // The portrait size is applied again when returning from landscape.
            initMonitorLayout();
        }
    }
}
