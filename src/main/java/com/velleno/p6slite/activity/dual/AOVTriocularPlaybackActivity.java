/*
 * Specialises the low-power triocular playback screen with its own record controller, layout and
 * portrait view, and a single playback monitor. The 2-minute prompt timers, disconnect cleanup and
 * relogin handling are inherited from the parent unchanged.
 */
package com.velleno.p6slite.activity.dual;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.playback.record.AOVTriocularRecordController;
import com.velleno.p6slite.activity.controller.playback.record.DualRecordController;
import com.velleno.p6slite.activity.dual.view.AOVTriocularPlaybackPortraitView;
import com.velleno.p6slite.utils.DeviceUtils;

public class AOVTriocularPlaybackActivity extends LowPowerTriocularPlaybackActivity {

    @Override
    protected DualRecordController getRecordController() {
        return new AOVTriocularRecordController();
    }

    @Override
    protected void initMonitorList() {
        // This override does not call super, so the parent's monitor setup is skipped and the list
        // gets just the first monitor.
        playbackParam.monitorList.add(playbackMonitor.getMonitorFirst());
    }

    @Override
    protected void initPortraitView() {
        portraitView = new AOVTriocularPlaybackPortraitView(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
        // The timeline mode is set after build(), from the device info in playbackParam.
        portraitView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aov_triocular_playback;
    }
}
