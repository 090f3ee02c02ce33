/*
 * Configures SD-card playback for the four-view faker layout. It combines the four-view record and
 * monitor functions, its own capture function and the three-view player, with the monitor view set
 * up as MONITOR_4_FAKER. Only channel 0 gets a time overlay, rebuilt whenever its playback second
 * changes.
 */
package com.velleno.p6slite.playback.aiot.sdcard.four;

import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.BaseAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.four.controller.FakerFourAiotPlaybackCaptureFuc;
import com.velleno.p6slite.playback.aiot.sdcard.four.controller.FourAiotPlaybackMonitorFuc;
import com.velleno.p6slite.playback.aiot.sdcard.four.controller.FourAiotPlaybackRecord;
import com.velleno.p6slite.playback.aiot.sdcard.three.controller.RealThreeAiotSDCardPlayer;
import com.velleno.p6slite.utils.TimeUtils;

public class FakerFourAiotSdcardPlaybackActivity extends BaseAiotSdcardPlaybackActivity {

    @Override
    protected void initRecordFunc() {
        mRecordFuc = new FourAiotPlaybackRecord(mRootView);
        mRecordFuc.init();
    }

    @Override
    protected void initCaptureFunc() {
        mCaptureFuc = new FakerFourAiotPlaybackCaptureFuc(mRootView);
        mCaptureFuc.init();
    }

    @Override
    protected void initMonitorFuc() {
        mMonitorFuc = new FourAiotPlaybackMonitorFuc(mRootView);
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
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_4_FAKER, mDid, false, listener);
    }

    @Override
    protected void changeMonitorLandscape(boolean isLandscape) {
        // Both orientations use a grid; only the landscape or portrait variant is swapped.
        if (isLandscape) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID);
        } else {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
        }
    }

    @Override
    protected void fakerMonitorStatus(int channelId, int certainSecond) {
        super.fakerMonitorStatus(channelId, certainSecond);
        if (channelId == 0) {
            Integer curCertainSecond = mCurSec.get(channelId);
            // mCurSec holds channel 0's last shown second, so repeated callbacks for the same
            // second post nothing to the UI thread.
            if (curCertainSecond == null || curCertainSecond != certainSecond) {
                mCurSec.put(channelId, certainSecond);
                //更新OSD
                String osdContent = TimeUtils.long2String(((long) certainSecond * 1000 + m_timezoneOffset));
                runOnUiThread(() -> mMonitorView.fakerMonitorStatus(channelId, EasyAiotMonitorView.FakerMonitorStatus.UPDATE_FAKER_OSD, osdContent));
            }
        }
    }
}
