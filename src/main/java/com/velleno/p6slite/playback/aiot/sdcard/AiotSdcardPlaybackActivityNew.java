/*
 * Single-view SD card playback screen: it sets the monitor up as one view and keeps it in the
 * one-view position in both landscape and portrait.
 */
package com.velleno.p6slite.playback.aiot.sdcard;

import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;

public class AiotSdcardPlaybackActivityNew extends BaseAiotSdcardPlaybackActivity {

    @Override
    protected void initMonitor() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_1, mDid,false,listener);
    }

    @Override
    protected void changeMonitorLandscape(boolean isLand) {
        if (isLand) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE);
        } else {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
        }
    }
}
