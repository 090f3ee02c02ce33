/*
 * Builds the SD-card playback screen for the eight-view faker monitor layout from capture, monitor
 * and player controllers of the eight-, three- and four-channel kinds. It moves the monitor
 * between landscape and portrait grid positions. For each time report on a channel, it writes that
 * time into the channel's OSD overlay on the UI thread.
 */
package com.velleno.p6slite.playback.aiot.sdcard.eight;

import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.playback.aiot.sdcard.BaseAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.eight.controller.FakerEightAiotPlaybackCaptureFuc;
import com.velleno.p6slite.playback.aiot.sdcard.four.controller.RealFourAiotSDCardPlayer;
import com.velleno.p6slite.playback.aiot.sdcard.three.controller.FakerThreeAiotPlaybackMonitorFuc;
import com.velleno.p6slite.utils.TimeUtils;

public class FakerEightAiotSdcardPlaybackActivity extends BaseAiotSdcardPlaybackActivity {
    @Override
    protected void initCaptureFunc() {
        mCaptureFuc = new FakerEightAiotPlaybackCaptureFuc(mRootView);
        mCaptureFuc.init();
    }

    @Override
    protected void initMonitorFuc() {
        mMonitorFuc = new FakerThreeAiotPlaybackMonitorFuc(mRootView);
        mMonitorFuc.init();
    }

    @Override
    protected void createSdcardPlayer() {
        mPlayer = new RealFourAiotSDCardPlayer(mRootView);
        mPlayer.setCallback(callback);
        mPlayer.init();
    }

    @Override
    protected void initMonitor() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_8_FAKER,
                mDid, false, listener);
    }

    @Override
    protected void changeMonitorLandscape(boolean isMonitorLandscape) {
        if (isMonitorLandscape) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID);
        } else {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
        }
    }

    @Override
    protected void fakerMonitorStatus(int mchannel, int cursec) {
        super.fakerMonitorStatus(mchannel, cursec);

        // mCurSec keeps the last second shown for each channel. A repeat of the same second
        // returns early, so each channel's OSD is updated at most once per distinct second.
        Integer curSec = mCurSec.get(mchannel);
        if (curSec != null && curSec == cursec) return;
        mCurSec.put(mchannel, cursec);

        // cursec is in seconds and times 1000 gives milliseconds, to which m_timezoneOffset is
        // added; for example, cursec 100 with an offset of 3600000 gives 3700000.
        long curTime = cursec * 1000L + m_timezoneOffset;
        String sCurTime = TimeUtils.long2String(curTime);

        // The formatted time reaches the view with the UPDATE_FAKER_OSD status through
        // runOnUiThread.
        runOnUiThread(() -> mMonitorView.fakerMonitorStatus(mchannel, EasyAiotMonitorView.FakerMonitorStatus.UPDATE_FAKER_OSD, sCurTime));
    }
}
