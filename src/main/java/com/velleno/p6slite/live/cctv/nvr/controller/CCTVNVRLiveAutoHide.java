/*
 * Shows or hides the live overlays of a multi-pane NVR view in portrait and landscape. In both
 * modes every pane's code-rate label and the orientation-specific control (btnLand or rlLand)
 * follow isShow. The zoom bar follows isShow only while showZoomScalebar is set; otherwise
 * setShowZoomScalebar keeps it hidden.
 */
package com.velleno.p6slite.live.cctv.nvr.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveAutoHide;
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.ZoomView;

import java.util.List;

public class CCTVNVRLiveAutoHide extends LiveAutoHide {

    protected ZoomView layoutZoom;

    protected EasyCCTVNvrMonitorView monitorView;
    /**
     * Gates the zoom layout in both show methods. It starts false, so the zoom bar is never
     * toggled until setShowZoomScalebar(true) is called.
     */
    private boolean showZoomScalebar;

    public CCTVNVRLiveAutoHide(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        layoutZoom = (ZoomView) findViewById(R.id.layout_zoom);
        monitorView = (EasyCCTVNvrMonitorView) findViewById(R.id.live_monitor_view);
        btnLand = findViewById(R.id.btn_live_landscape);
        rlLand = findViewById(R.id.layout_live_landscape);
    }

    @Override
    protected void showPortrait(boolean isShow) {
        // The monitor view is null-checked here before its panes are iterated. showLandscape
        // iterates them without this check.
        if (monitorView != null) {
            List<EasyMonitorView> viewList = monitorView.getMonitorViewList();
            for (EasyMonitorView easyMonitorView : viewList) {
                easyMonitorView.showCodeRate(isShow);
            }
        }
        if (showZoomScalebar) {
            UIUtils.setVisibility(layoutZoom, isShow);
        }
        UIUtils.setVisibility(btnLand, isShow);
    }

    @Override
    protected void showLandscape(boolean isShow) {
        List<EasyMonitorView> viewList = monitorView.getMonitorViewList();
        for (EasyMonitorView easyMonitorView : viewList) {
            easyMonitorView.showCodeRate(isShow);
        }
        if (showZoomScalebar) {
            UIUtils.setVisibility(layoutZoom, isShow);
        }
        UIUtils.setVisibility(rlLand, isShow);
    }

    /**
     * Turning the flag off hides the zoom bar at once. Turning it on shows nothing until the next
     * showPortrait or showLandscape call.
     */
    public void setShowZoomScalebar(boolean showZoomScalebar) {
        this.showZoomScalebar = showZoomScalebar;
        if (!showZoomScalebar) {
            UIUtils.setVisibility(layoutZoom, false);
        }
    }
}
