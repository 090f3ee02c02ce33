/*
 * Adapts the on-monitor PTZ direction pad to the eight-view player. The pad attaches to the tile
 * whose index was given at construction, or to the single live monitor view when the player's
 * monitor list is null or empty. The arrow icons are replaced with their own images. The pad is
 * shown only in landscape, and only when the PTZ capability allows a rocker view.
 */
package com.velleno.p6slite.live.eight.realAndFaker.ptz;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.ptz.LiveDirectionOnMonitor;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.model.EightMonitorInfo;
import com.velleno.p6slite.live.view.EasyEightPlayerView;
import com.velleno.p6slite.utils.UIUtils;

import java.util.List;

public class EightLiveDirectionOnMonitor extends LiveDirectionOnMonitor {

    protected EasyEightPlayerView easyFourPlayerView;
    /**
     * Index into the player's monitor list that chooses the tile the pad attaches to.
     */
    private int channel = 0;
    public EightLiveDirectionOnMonitor(View rootView, int channel) {
        super(rootView);
        this.channel = channel;
        // The inherited mChannel is set to 0 whatever tile index is passed.
        mChannel = 0;
    }

    @Override
    protected ViewGroup getVgMonitor() {
        easyFourPlayerView = (EasyEightPlayerView) findViewById(R.id.easy_nvr_monitor_view);
        final List<EightMonitorInfo> infos = easyFourPlayerView.getMonitorList();
        if (infos != null && infos.size() > 0) {
            // The channel must be below the list size, or get throws IndexOutOfBoundsException.
            return infos.get(channel).monitorView;
        }
        return (ViewGroup) findViewById(R.id.live_monitor_view);
    }

    @Override
    protected void initView() {
        super.initView();
        ivLeft.setImageResource(R.drawable.ic_dual_live_ptz_left);
        ivUp.setImageResource(R.drawable.ic_dual_live_ptz_up);
        ivRight.setImageResource(R.drawable.ic_dual_live_ptz_right);
        ivDown.setImageResource(R.drawable.ic_dual_live_ptz_down);
    }

    @Override
    public void show(boolean isLandscape) {
        // Without rocker support, the visibility is left as it was, whatever the orientation.
        if (PtzHelper.isShowRockerView(mPtzCap)) {
            UIUtils.setVisibility(layoutDirection, isLandscape);
        }
    }


}
