/*
 * Sets up the portrait view for AOV playback. On a device that reports one channel it hides the
 * second monitor view, then builds an AOVPlaybackPortraitView with the shared callback and
 * playback parameters, and marks its timeline as low-power or not.
 */
package com.velleno.p6slite.activity.lowpower;

import android.view.View;

import com.velleno.p6slite.activity.lowpower.view.AOVPlaybackPortraitView;
import com.velleno.p6slite.utils.DeviceUtils;

public class AOVPlaybackActivity extends LowPowerPlaybackActivity {
    @Override
    protected void initPortraitView() {
        // AOV第二通道隐藏
        if (deviceInfo != null && deviceInfo.channelSize == 1) {
            playbackMonitor.getMonitorSecond().setVisibility(View.GONE);
        }

        portraitView = new AOVPlaybackPortraitView(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
        // Call this after build(), so the flag is applied to the view that build() set up.
        portraitView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }
}
