/*
 * Scene-memory controller whose monitor is switched to the first tile of the eight-view player.
 */
package com.velleno.p6slite.live.eight.realAndFaker.ptz;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.ptz.LiveSceneMemory;
import com.velleno.p6slite.live.model.EightMonitorInfo;
import com.velleno.p6slite.live.view.EasyEightPlayerView;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

public class EightLiveSceneMemory extends LiveSceneMemory {

    public EightLiveSceneMemory(View rootView, View contentView, BasePopupWindow basePopup) {
        super(rootView, contentView, basePopup);
    }

    @Override
    protected void initView() {
        super.initView();
        // This runs after super.initView so that it replaces the monitor the base set. The list
        // must be non-empty, or get(0) throws.
        mMonitor = ((EightMonitorInfo) ((EasyEightPlayerView) findViewById(R.id.easy_nvr_monitor_view))
                .getMonitorList().get(0)).monitorView.getMonitor();
    }
}
