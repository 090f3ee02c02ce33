/*
 * Extends the auto-hide controller so that showing or hiding the controls also toggles the
 * code-rate overlay on all four monitor views, and in landscape also shows or hides rlLand.
 */
package com.velleno.p6slite.live.dual.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveAutoHide;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.UIUtils;

public class TriocularLiveAutoHide extends LiveAutoHide {

    private EasyMonitorView monitorViewFaker;
    private EasyMonitorView monitorViewDown;
    private EasyMonitorView monitorViewDownFaker;

    public TriocularLiveAutoHide(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        // The base views are bound first; the three extra monitor views must be found here before
        // showPortrait or showLandscape run, or those calls would hit null fields.
        super.initView();
        monitorViewFaker = (EasyMonitorView) findViewById(R.id.live_monitor_view_faker);
        monitorViewDown = (EasyMonitorView) findViewById(R.id.live_monitor_view_down);
        monitorViewDownFaker = (EasyMonitorView) findViewById(R.id.live_monitor_view_down_faker);
    }


    @Override
    protected void showPortrait(boolean show) {
        // Portrait changes only the code-rate overlays and sets no other panel's visibility.
        monitorView.showCodeRate(show);
        monitorViewFaker.showCodeRate(show);
        monitorViewDown.showCodeRate(show);
        monitorViewDownFaker.showCodeRate(show);
    }

    @Override
    protected void showLandscape(boolean show) {
        monitorView.showCodeRate(show);
        monitorViewFaker.showCodeRate(show);
        monitorViewDown.showCodeRate(show);
        monitorViewDownFaker.showCodeRate(show);
        UIUtils.setVisibility(rlLand, show);
    }

}
