/*
 * Specializes the dual-view OBS playback screen so its capture helper and monitor setup use the
 * three-view faker variants. It also adds an OSD time update for the view of type 1. The time
 * string is posted to the monitor view on the UI thread only when the second changes.
 */
package com.velleno.p6slite.playback.aiot.obs.three;

import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.playback.aiot.obs.dual.DualAiotObsPlaybackActivity;
import com.velleno.p6slite.playback.aiot.obs.three.controller.FakerThreeAiotPlaybackCaptureFuc;
import com.velleno.p6slite.utils.TimeUtils;

public class FakerThreeAiotObsPlaybackActivity extends DualAiotObsPlaybackActivity {

    @Override
    protected void initCaptureFunc() {
        mCaptureFuc = new FakerThreeAiotPlaybackCaptureFuc(mRootView);
        mCaptureFuc.init();
    }

    @Override
    protected void initMonitor() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.OBS_MONITOR_3_FAKER, mDid, false, listener);
    }

    @Override
    protected void fakerMonitorStatus(int type, int currentTime) {
        super.fakerMonitorStatus(type, currentTime);
        if (type == 1) {
            Integer lastTime = mCurSec.get(type);
            // mCurSec keeps the last second sent for each type. For example, callbacks at 65, 65
            // and 66 post only twice. A null entry means nothing has been sent yet.
            if (lastTime == null || lastTime != currentTime) {
                mCurSec.put(type, currentTime);
                // currentTime is in seconds and is widened to a long before the ×1000, so the
                // milliseconds cannot overflow an int.
                String timeStr = TimeUtils.long2String(currentTime * 1000L);
                runOnUiThread(() -> {
                    mMonitorView.fakerMonitorStatus(type, EasyAiotMonitorView.FakerMonitorStatus.UPDATE_FAKER_OSD, timeStr);
                });
            }
        }
    }
}
