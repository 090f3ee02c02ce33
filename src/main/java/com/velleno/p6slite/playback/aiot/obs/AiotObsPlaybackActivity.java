/*
 * Single-monitor cloud playback screen: it binds the monitor view to one OBS monitor slot, moves
 * it between landscape and portrait positions, and turns each frame timestamp from port 1 into a
 * millisecond time that drives the time line.
 */
package com.velleno.p6slite.playback.aiot.obs;

import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeUtils;

public class AiotObsPlaybackActivity extends BaseAiotObsPlaybackActivity {

    @Override
    protected void initMonitor() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.OBS_MONITOR_1, mDid, false, listener);
    }

    @Override
    protected void changeMonitorLandscape(boolean isLandscape) {
        if (isLandscape) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE);
        } else {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
        }
    }

    @Override
    protected void monitorDataUpdate(String did, int nPort, int time, byte frameType) {
        fakerMonitorStatus(nPort, time);

        if(nPort == 1) {
            // inMsec holds the last accepted second, so repeated frames within the same second
            // skip the conversion and the time line redraw. It only changes once the end check
            // below passes.
            if (inMsec != time) {
                if (isObs()) {
                    middleTimeLong = 1000L * time;
                } else {
                    // In the non-OBS path, seconds become milliseconds shifted by
                    // m_timezoneOffset; for example, time 100 with offset 3600000 gives 3700000
                    // ms. In OBS mode the seconds are only multiplied by 1000.
                    calendar.setTimeInMillis(1000L * time + m_timezoneOffset);
                    middleTimeLong = calendar.getTimeInMillis();
                }
                // 排除是录像结束为最后一个时间戳时的情况
                if (middleTimeLong <= curEndTime) {
                    inMsec = time;
                    LogUtils.e("rzk", "curTime : " + TimeUtils.formatDualTime(middleTimeLong));
                    if (mTimeLineFuc != null) {
                        mTimeLineFuc.updateTimeLineViewTime(middleTimeLong);
                    }
                }
            }
        }
    }
}
