/*
 * Adapts the on-monitor direction hint controller to the dual layout. It points the base class at
 * the live_monitor_view container and, once base setup is done, replaces the four arrow images
 * with dual versions.
 */
package com.velleno.p6slite.live.dual.controller.ptz;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.ptz.LiveDirectionOnMonitor;

/**
 * DualLiveDirectionOnMonitor(双目监控页操作提示控制器)
 */
public class DualLiveDirectionOnMonitor extends LiveDirectionOnMonitor {

    public DualLiveDirectionOnMonitor(View root) {
        super(root);
    }

    @Override
    protected ViewGroup getVgMonitor(){
        return (ViewGroup) findViewById(R.id.live_monitor_view);
    }

    @Override
    protected void initView() {
        // Runs before the image changes, so the dual arrows replace whatever the base initView
        // set.
        super.initView();
        ivLeft.setImageResource(R.drawable.ic_dual_live_ptz_left);
        ivUp.setImageResource(R.drawable.ic_dual_live_ptz_up);
        ivRight.setImageResource(R.drawable.ic_dual_live_ptz_right);
        ivDown.setImageResource(R.drawable.ic_dual_live_ptz_down);
    }

}
