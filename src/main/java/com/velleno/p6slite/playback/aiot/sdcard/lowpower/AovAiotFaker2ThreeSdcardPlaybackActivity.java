/*
 * Runs the three-view faker playback activity with the MONITOR_3_FAKER layout and a
 * DualAiotSDCardPlayer, setting the callback on the player before init is called.
 */
package com.velleno.p6slite.playback.aiot.sdcard.lowpower;

import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.dual.controller.DualAiotSDCardPlayer;
import com.velleno.p6slite.playback.aiot.sdcard.three.FakerThreeAiotSdcardPlaybackActivity;

public class AovAiotFaker2ThreeSdcardPlaybackActivity extends FakerThreeAiotSdcardPlaybackActivity {
    @Override
    protected void initMonitor() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_3_FAKER, mDid, false, listener);
    }

    @Override
    protected void createSdcardPlayer() {
        mPlayer = new DualAiotSDCardPlayer(mRootView);
        mPlayer.setCallback(callback);
        mPlayer.init();
    }
}
