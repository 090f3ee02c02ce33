/*
 * Configures SD-card playback for two-camera devices. It chooses the dual monitor layout, the dual
 * monitor functions and the dual SD-card player, and it names both monitor panes once device
 * capabilities arrive. Orientation changes switch the panes between a floating landscape layout
 * and a portrait grid.
 */
package com.velleno.p6slite.playback.aiot.sdcard.dual;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.playback.aiot.sdcard.BaseAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.dual.controller.DualAiotPlaybackMonitorFuc;
import com.velleno.p6slite.playback.aiot.sdcard.dual.controller.DualAiotSDCardPlayer;

import java.util.HashMap;
import java.util.Map;

public class DualAiotSdcardPlaybackActivity extends BaseAiotSdcardPlaybackActivity {

    @Override
    protected void onDeviceCapReady(DEV_CAP cap) {
        if (mDeviceInfo != null) {
            // Names are set only for a two-channel device whose capability reports ChannelTitle 2;
            // otherwise the monitor keeps its default names. Keys are 0-based channels and labels
            // are 1-based, so channel 0 shows the label string followed by "1".
            if (mDeviceInfo.channelSize == 2 && cap != null) {
                if (cap.ChannelTitle == 2) {
                    Map<Integer, String> map = new HashMap<>();
                    for (int i = 0; i < 2; i++) {
                        map.put(i, getString(R.string.panoramic_gun_machine) + (i + 1));
                    }
                    if (mMonitorView != null) {
                        mMonitorView.updateNameMap(map);
                    }
                }
            }
        }
    }

    @Override
    protected void initMonitorFuc() {
        mMonitorFuc = new DualAiotPlaybackMonitorFuc(mRootView);
        mMonitorFuc.init();
    }

    @Override
    protected void createSdcardPlayer() {
        // The callback is attached before init, so anything init starts can already report back.
        mPlayer = new DualAiotSDCardPlayer(mRootView);
        mPlayer.setCallback(callback);
        mPlayer.init();
    }

    @Override
    protected void initMonitor() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_2, mDid, false, listener);
    }

    @Override
    protected void changeMonitorLandscape(boolean isLandscape) {
        if (isLandscape == true) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
        } else {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
        }
    }

}
