/*
 * Adapts the three-view faker playback activity to the AOV layout by overriding three of its setup
 * hooks: the monitor is initialised as AOV_MONITOR_3_FAKER, screenshots go through
 * AovAiotFakerThreePlaybackCaptureFuc, and playback uses a plain AiotSDCardPlayer whose callback
 * is set before init.
 */
package com.velleno.p6slite.playback.aiot.sdcard.lowpower;

import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotSDCardPlayer;
import com.velleno.p6slite.playback.aiot.sdcard.lowpower.controller.AovAiotFakerThreePlaybackCaptureFuc;
import com.velleno.p6slite.playback.aiot.sdcard.three.FakerThreeAiotSdcardPlaybackActivity;

public class AovAiotFakerThreeSdcardPlaybackActivity extends FakerThreeAiotSdcardPlaybackActivity {

    @Override
    protected void initMonitor() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.AOV_MONITOR_3_FAKER, mDid,false, listener);
    }

    @Override
    protected void initCaptureFunc() {
        mCaptureFuc = new AovAiotFakerThreePlaybackCaptureFuc(mRootView);
        mCaptureFuc.init();
    }

    @Override
    protected void createSdcardPlayer() {
        mPlayer = new AiotSDCardPlayer(mRootView);
        mPlayer.setCallback(callback);
        mPlayer.init();
    }
}
