/*
 * Sends PTZ direction commands for the NVR live monitor, reusing the base direction controller.
 * This class supplies only the monitor view, the arrow icons and the command sender. action builds
 * each command from the currently shown channel and passes it to the device manager.
 */
package com.velleno.p6slite.live.cctv.nvr.controller.ptz;

import android.view.View;
import android.view.ViewGroup;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.ptz.LiveDirectionOnMonitor;
import com.velleno.p6slite.live.controller.ptz.LiveRockerView;
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;

public class CCTVNVRLiveDirectionOnMonitor extends LiveDirectionOnMonitor {
    private EasyCCTVNvrMonitorView mMonitorView;

    public CCTVNVRLiveDirectionOnMonitor(View rootView) {
        super(rootView);
    }

    @Override
    protected ViewGroup getVgMonitor() {
        return findViewById(R.id.live_monitor_view);
    }

    @Override
    protected void initView() {
        super.initView();
        // Runs super.initView first, then swaps the inherited arrow views to the dual-live icons.
        mMonitorView = findViewById(R.id.live_monitor_view);
        ivLeft.setImageResource(R.drawable.ic_dual_live_ptz_left);
        ivUp.setImageResource(R.drawable.ic_dual_live_ptz_up);
        ivRight.setImageResource(R.drawable.ic_dual_live_ptz_right);
        ivDown.setImageResource(R.drawable.ic_dual_live_ptz_down);
    }

    @Override
    public void action(String cmd, String action) {
        // Channel, speed and duration all go out as decimal strings. The channel is read from
        // whichever monitor is current at call time, so commands follow channel switches.
        String channelIndex = mMonitorView.getCurMonitor().mchannel + "";
        String speed = getPtzSpeed() + "";
        String time = LiveRockerView.getLastTime(mPtzCap) + "";
        DevicesManage.getInstance().ptzNormal(mDid, channelIndex, cmd, speed, time, action);
    }
}
