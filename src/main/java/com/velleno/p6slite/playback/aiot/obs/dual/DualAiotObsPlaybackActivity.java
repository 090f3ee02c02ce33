/*
 * Builds the dual-camera OBS playback screen by plugging dual-specific helpers into the base
 * activity's init hooks and reacting to channel and layout events. createObsPlayer registers this
 * activity with DevicesManage, so onChannelChange keeps mChannel current. monitorDataUpdate uses
 * mChannel to decide whose frame timestamps move the timeline. onMultiObs stores whether only one
 * monitor is shown in isOnlyOneMonitor, and changeMonitorLandscape reads that flag to pick the
 * matching layout after a rotation.
 */
package com.velleno.p6slite.playback.aiot.obs.dual;

import com.welteren.gcd10000.core.P2PInterface.obs.ObsMainChannelListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.playback.aiot.obs.BaseAiotObsPlaybackActivity;
import com.velleno.p6slite.playback.aiot.obs.dual.controller.DualAiotObsPlaybackMonitorFuc;
import com.velleno.p6slite.playback.aiot.obs.dual.controller.DualAiotPlaybackCaptureFuc;
import com.velleno.p6slite.playback.aiot.obs.dual.controller.DualAiotPlaybackDateFuc;
import com.velleno.p6slite.playback.aiot.obs.dual.controller.DualAiotPlaybackPauseAndSoundFuc;
import com.velleno.p6slite.playback.aiot.obs.dual.controller.DualAiotPlaybackRecord;
import com.velleno.p6slite.playback.aiot.obs.four.controller.MultiAiotObsPlayer;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackSpeedFuc;
import com.velleno.p6slite.playback.callback.OnPlaybackDateCallback;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 一机双摄OBS回放Activity
 */
public class DualAiotObsPlaybackActivity extends BaseAiotObsPlaybackActivity implements ObsMainChannelListener {

    /**
     * Channel whose frame timestamps drive the timeline; it starts at 0 and is replaced only by
     * onChannelChange.
     */
    private int mChannel = 0;
    /**
     * Written by onMultiObs on the UI thread and read by changeMonitorLandscape, so rotating keeps
     * the one-pane or two-pane layout.
     */
    protected boolean isOnlyOneMonitor = false;

    @Override
    protected void onDeviceCapReady(DEV_CAP cap) {
        // Names are only set for two-channel devices whose capability reports ChannelTitle 2;
        // otherwise the existing names stay. With a title T, key 0 gets "T1" and key 1 gets "T2".
        if (mDeviceInfo != null && mDeviceInfo.channelSize == 2) {
            if (cap != null) {
                if (cap.ChannelTitle == 2) {
                    Map<Integer, String> nameMap = new HashMap<>();
                    for (int i = 0; i < 2; i++) {
                        nameMap.put(i, getString(R.string.panoramic_gun_machine) + (i + 1));
                    }
                    if (mMonitorView != null) {
                        mMonitorView.updateNameMap(nameMap);
                    }
                }
            }
        }
    }

    @Override
    protected void initCaptureFunc() {
        mCaptureFuc = new DualAiotPlaybackCaptureFuc(mRootView);
        mCaptureFuc.init();
    }

    @Override
    protected void initOtherViewFuc() {
        super.initOtherViewFuc();
    }

    @Override
    protected void initMonitorFuc() {
        mMonitorFuc = new DualAiotObsPlaybackMonitorFuc(mRootView);
        mMonitorFuc.init();
    }

    @Override
    protected void initSpeedFunc() {
        mSpeedFuc = new AiotPlaybackSpeedFuc(mRootView);
        mSpeedFuc.init();
    }

    @Override
    protected void createObsPlayer() {
        mPlayer = new MultiAiotObsPlayer(mRootView);
        mPlayer.setCallback(callback);
        mPlayer.init();
        // Without this registration onChannelChange is never called and mChannel stays 0.
        DevicesManage.getInstance().multiChannelChangeListener(DualAiotObsPlaybackActivity.this);
    }

    @Override
    protected void initDateFunc() {
        mDateFuc = new DualAiotPlaybackDateFuc(mRootView, curStartTime);
        mDateFuc.init();
        // A picked date range is passed straight to onSelectAiotDateTime; month changes need no
        // action in this callback.
        mDateFuc.setCallback(new OnPlaybackDateCallback() {
            @Override
            public void onSelectDateTime(long startTime, long endTime, long bestStartTime) {
                onSelectAiotDateTime(startTime, endTime, bestStartTime);
            }

            @Override
            public void changeMonth(int year, int month) {
            }
        });
    }
    @Override
    protected void initPauseAndSoundFunc() {
        mPauseAndSoundFuc = new DualAiotPlaybackPauseAndSoundFuc(mRootView);
        mPauseAndSoundFuc.init();
    }

    @Override
    protected void initRecordFunc() {
        mRecordFuc = new DualAiotPlaybackRecord(mRootView);
        mRecordFuc.init();
    }

    @Override
    protected void initMonitor() {
        // Selects the two-pane OBS monitor type for this device.
        mMonitorView.init(EasyAiotMonitorView.MonitorType.OBS_MONITOR_2,mDid,false, listener);
    }

    @Override
    protected void changeMonitorLandscape(boolean isLandscape) {
        // Four layouts are possible: landscape one or float, and portrait one or grid. The
        // portrait single-pane case first resizes the container to 16:9 through portraitOne.
        if (isLandscape) {
            if (isOnlyOneMonitor) {
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE);
            } else {
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
            }
        } else {
            if (isOnlyOneMonitor) {
                if (mMonitorFuc != null && mMonitorFuc instanceof DualAiotObsPlaybackMonitorFuc) {
                    ((DualAiotObsPlaybackMonitorFuc) mMonitorFuc).portraitOne();
                }
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
            } else {
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
            }
        }
    }

    @Override
    public void onChannelChange(int channelId) {
        // Called through the listener registered in createObsPlayer.
        mChannel = channelId;
    }

    @Override
    protected void monitorDataUpdate(String did, int channelId, int msec, byte type) {
        // fakerMonitorStatus runs for every channel's frame, before the channel filter below.
        fakerMonitorStatus(channelId, msec);
        // Only the selected channel moves the timeline, so frames from the second camera cannot
        // make it jump.
        if (mChannel == channelId) {
            // inMsec holds the last accepted second, so repeated callbacks for the same second are
            // skipped.
            if (inMsec != msec) {
                // 回调的时间戳单位为秒，转换为毫秒
                if (isObs()) {
                    // For OBS the seconds are only scaled, e.g. msec 100 gives 100000 ms. The cast
                    // to long comes before multiplying because 3,000,000 × 1000 would overflow an
                    // int (max 2,147,483,647).
                    middleTimeLong = (long) msec * 1000L;
                } else {
                    // For non-OBS playback m_timezoneOffset is added to the scaled milliseconds
                    // before the value is read back from the calendar.
                    calendar.setTimeInMillis(((long) msec * 1000L) + m_timezoneOffset);
                    middleTimeLong = calendar.getTimeInMillis();
                }
                // Times past curEndTime leave inMsec unchanged, so that second is checked again on
                // the next callback.
                if (middleTimeLong <= curEndTime) {
                    inMsec = msec;
                    LogUtils.e("rzk", "curTime : " + TimeUtils.formatDualTime(middleTimeLong));
                    if (mTimeLineFuc != null) {
                        mTimeLineFuc.updateTimeLineViewTime(middleTimeLong);
                    }
                }
            }
        }
    }

    @Override
    protected void onMultiObs(boolean isOnlyOne) {
        super.onMultiObs(isOnlyOne);
        // View changes are posted with runOnUiThread, so they run on the UI thread whichever
        // thread calls onMultiObs.
        runOnUiThread(() -> {
            isOnlyOneMonitor = isOnlyOne;
            if (isLandscape) {
                if (isOnlyOne) {
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE);
                } else {
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
                }
            } else {
                if (isOnlyOne) {
                    if (mMonitorFuc != null && mMonitorFuc instanceof DualAiotObsPlaybackMonitorFuc) {
                        ((DualAiotObsPlaybackMonitorFuc) mMonitorFuc).portraitOne();
                    }
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
                } else {
                    // In the grid case the inherited portrait() is called instead of
                    // portraitOne().
                    if (mMonitorFuc != null && mMonitorFuc instanceof DualAiotObsPlaybackMonitorFuc) {
                        mMonitorFuc.portrait();
                    }
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);

                }
            }
            // The monitor view is told the one-pane state only after its position has been set.
            mMonitorView.updateObsMonitor(isOnlyOne);
        });
    }

}
