/*
 * Subclass of the live direction control for the four-view player. It picks which monitor the
 * direction pad acts on: the first monitor in the four-view list, or the single live monitor when
 * that list is empty. When shown, it also tells the four-view player to show its PTZ and re-runs
 * init. getVgMonitor is the only place easyFourPlayerView is assigned, so it must run before
 * show(true).
 */
package com.velleno.p6slite.live.four.controller.realAndFaker.ptz;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.ptz.LiveDirectionOnMonitor;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.model.FourMonitorInfo;
import com.velleno.p6slite.live.view.EasyFourPlayerView;
import com.velleno.p6slite.utils.UIUtils;

import java.util.List;

public class FourLiveDirectionOnMonitor extends LiveDirectionOnMonitor {
    protected EasyFourPlayerView easyFourPlayerView;
    public FourLiveDirectionOnMonitor(View rootView) {
        super(rootView);
    }

    @Override
    protected ViewGroup getVgMonitor() {
        // Assigning the field here is a side effect that show() relies on later.
        easyFourPlayerView = findViewById(R.id.easy_nvr_monitor_view);
        List<FourMonitorInfo> list = easyFourPlayerView.getMonitorList();
        // A null or empty monitor list falls back to the plain live monitor view, so the pad still
        // has a target before the four-view grid is filled.
        if(list != null && list.size() > 0) {
            return list.get(0).monitorView.getMonitorViewGroup();
        }else {
            return findViewById(R.id.live_monitor_view);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Replaces the base arrow icons with the dual-view PTZ drawables; super.initView must run
        // first so the image views exist.
        ivLeft.setImageResource(R.drawable.ic_dual_live_ptz_left);
        ivUp.setImageResource(R.drawable.ic_dual_live_ptz_up);
        ivRight.setImageResource(R.drawable.ic_dual_live_ptz_right);
        ivDown.setImageResource(R.drawable.ic_dual_live_ptz_down);
    }

    @Override
    public void show(boolean show) {
        if(show) {
            easyFourPlayerView.showPtz();
            init();
        }
        // Visibility is only changed when the PTZ capability allows the rocker view; otherwise the
        // layout keeps whatever state it had.
        if(PtzHelper.isShowRockerView(mPtzCap)){
            UIUtils.setVisibility(layoutDirection, show);
        }
    }
}
