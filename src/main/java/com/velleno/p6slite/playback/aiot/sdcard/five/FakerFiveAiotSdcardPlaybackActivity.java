/*
 * Configures SD-card playback for the five-view faker layout. It pairs its own capture function
 * with the three-view monitor function and player, and sets up the monitor view as
 * MONITOR_5_FAKER. It keeps the time overlay of channels 1 and 2 in step with the playback second.
 */
package com.velleno.p6slite.playback.aiot.sdcard.five;

import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.BaseAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.five.controller.FakerFiveAiotPlaybackCaptureFuc;
import com.velleno.p6slite.playback.aiot.sdcard.three.controller.FakerThreeAiotPlaybackMonitorFuc;
import com.velleno.p6slite.playback.aiot.sdcard.three.controller.RealThreeAiotSDCardPlayer;
import com.velleno.p6slite.utils.TimeUtils;

public class FakerFiveAiotSdcardPlaybackActivity extends BaseAiotSdcardPlaybackActivity {
    @Override
    protected void initCaptureFunc() {
        mCaptureFuc = new FakerFiveAiotPlaybackCaptureFuc(mRootView);
        mCaptureFuc.init();
    }

    @Override
    protected void initMonitorFuc() {
        mMonitorFuc = new FakerThreeAiotPlaybackMonitorFuc(mRootView);
        mMonitorFuc.init();
    }

    @Override
    protected void createSdcardPlayer() {
        mPlayer = new RealThreeAiotSDCardPlayer(mRootView);
        mPlayer.setCallback(callback);
        mPlayer.init();
    }

    @Override
    protected void initMonitor() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_5_FAKER, mDid, false, listener);
    }

    @Override
    protected void changeMonitorLandscape(boolean isLandscape) {
        // Landscape uses the floating monitor position and portrait uses the grid.
        if (isLandscape) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
        } else {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
        }
    }

    @Override
    protected void fakerMonitorStatus(int channelId, int certainSecond) {
        super.fakerMonitorStatus(channelId, certainSecond);
        if (channelId == 1 || channelId == 2) {
            Integer curCertainSecond = mCurSec.get(channelId);
            // mCurSec keeps the last second shown per channel, so the UI is posted only when the
            // second changes; unboxing makes the != compare values rather than references.
            if (curCertainSecond == null || curCertainSecond != certainSecond) {
                mCurSec.put(channelId, certainSecond);
                //更新OSD
                String osdContent = TimeUtils.long2String(((long) certainSecond * 1000));
                runOnUiThread(() -> mMonitorView.fakerMonitorStatus(channelId, EasyAiotMonitorView.FakerMonitorStatus.UPDATE_FAKER_OSD, osdContent));
            }
        }
    }
}
