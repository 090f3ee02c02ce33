/*
 * Gives the direction controller a dual-live look by using the dual-live monitor container and
 * dual-style arrow icons, and otherwise keeps the parent's behaviour.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.afv2.dual;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLiveDirectionOnMonitor;

public class AiotDualLiveDirectionOnMonitorAFV2 extends AiotLiveDirectionOnMonitor {

    public AiotDualLiveDirectionOnMonitorAFV2(View mRootView) {
        super(mRootView);
    }

    @Override
    protected ViewGroup getVgMonitor() {
        return findViewById(R.id.live_monitor_view);
    }

    @Override
    protected void initView() {
        // Runs the parent setup first, then replaces only the four arrow images, so these images
        // override any the parent sets.
        super.initView();
        ivLeft.setImageResource(R.drawable.ic_dual_live_ptz_left);
        ivUp.setImageResource(R.drawable.ic_dual_live_ptz_up);
        ivRight.setImageResource(R.drawable.ic_dual_live_ptz_right);
        ivDown.setImageResource(R.drawable.ic_dual_live_ptz_down);
    }

}
