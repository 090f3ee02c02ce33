/*
 * Shows or hides the bitrate overlays of both monitors, together with the screen-switch controls,
 * whenever the parent's auto-hide logic fires. Portrait and landscape are handled the same way
 * here, and neither override calls the parent, so only these three views change.
 */
package com.velleno.p6slite.live.dual.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveAutoHide;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.UIUtils;

public class DualLiveAutoHide extends LiveAutoHide {


    private EasyMonitorView monitorViewDown;
    private View layoutControl;

    public DualLiveAutoHide(View root) {
        super(root);
    }

    @Override
    protected void initView() {
        super.initView();
        // Both views are looked up here because showPortrait and showLandscape use them, so
        // initView must run before either.
        monitorViewDown = (EasyMonitorView) findViewById(R.id.live_monitor_view_down);
        layoutControl = findViewById(R.id.layout_change_screen);
    }

    @Override
    protected void showPortrait(boolean show) {
        monitorView.showCodeRate(show);
        monitorViewDown.showCodeRate(show);
        UIUtils.setVisibility(layoutControl, show);
    }

    @Override
    protected void showLandscape(boolean show) {
        monitorView.showCodeRate(show);
        monitorViewDown.showCodeRate(show);
        UIUtils.setVisibility(layoutControl, show);
    }
}
