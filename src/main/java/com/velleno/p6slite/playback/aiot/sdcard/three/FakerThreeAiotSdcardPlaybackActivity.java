/*
 * Playback screen for a device whose three views come from two streams. It wires the three-view
 * capture and monitor controllers, reuses the dual-stream SD-card player, and builds the monitor
 * as MONITOR_3_FAKER. The view floats in landscape and sits in a grid in portrait. For channel 1
 * it also turns each new playback second into an OSD timestamp on the monitor.
 */
package com.velleno.p6slite.playback.aiot.sdcard.three;

import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.BaseAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.dual.controller.DualAiotSDCardPlayer;
import com.velleno.p6slite.playback.aiot.sdcard.three.controller.FakerThreeAiotPlaybackCaptureFuc;
import com.velleno.p6slite.playback.aiot.sdcard.three.controller.FakerThreeAiotPlaybackMonitorFuc;
import com.velleno.p6slite.utils.TimeUtils;

public class FakerThreeAiotSdcardPlaybackActivity extends BaseAiotSdcardPlaybackActivity {

    @Override
    protected void initCaptureFunc() {
        mCaptureFuc = new FakerThreeAiotPlaybackCaptureFuc(mRootView);
        mCaptureFuc.init();
    }

    @Override
    protected void initMonitorFuc() {
        mMonitorFuc = new FakerThreeAiotPlaybackMonitorFuc(mRootView);
        mMonitorFuc.init();
    }

    @Override
    protected void createSdcardPlayer() {
        mPlayer = new DualAiotSDCardPlayer(mRootView);
        mPlayer.setCallback(callback);
        mPlayer.init();
    }

    @Override
    protected void initMonitor() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_3_FAKER, mDid, false, listener);
    }

    @Override
    protected void changeMonitorLandscape(boolean isLandscape) {
        if (isLandscape) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
        } else {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
        }
    }

    @Override
    protected void fakerMonitorStatus(int channel, int type) {
        super.fakerMonitorStatus(channel, type);
        if (channel == 1) {
            Integer old = mCurSec.get(channel);
            // mCurSec holds the last value shown per channel, so the OSD is rebuilt only when the
            // value changes, not on every repeated report.
            if (old == null || old != type) {
                mCurSec.put(channel, type);
                // type is taken as seconds: a type of 5 gives m_timezoneOffset plus 5000 ms before
                // formatting.
                String date = TimeUtils.long2String(m_timezoneOffset + type * 1000L);
                runOnUiThread(() -> mMonitorView.fakerMonitorStatus(channel, EasyAiotMonitorView.FakerMonitorStatus.UPDATE_FAKER_OSD, date));
            }
        }
    }
}
