package com.velleno.p6slite.live.five.controller.faker;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveAutoHide;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.UIUtils;

/**
 * Auto-hide for the five-view layout: the code rate shows or hides on all six monitor views (the
 * main one and the two split pairs below it) together.
 */
public class FakerFiveLiveAutoHide extends LiveAutoHide {

    private EasyMonitorView monitorViewFaker;
    private EasyMonitorView monitorViewDown;
    private EasyMonitorView monitorViewDownFaker;
    private EasyMonitorView monitorViewDown2;
    private EasyMonitorView monitorViewDownFaker2;

    public FakerFiveLiveAutoHide(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        monitorViewFaker = (EasyMonitorView) findViewById(R.id.live_monitor_view_faker);
        monitorViewDown = (EasyMonitorView) findViewById(R.id.live_monitor_view_down);
        monitorViewDownFaker = (EasyMonitorView) findViewById(R.id.live_monitor_view_down_faker);
        monitorViewDown2 = (EasyMonitorView) findViewById(R.id.live_monitor_view_down2);
        monitorViewDownFaker2 = (EasyMonitorView) findViewById(R.id.live_monitor_view_down_faker2);
    }

    private void showCodeRate(boolean isShow) {
        monitorView.showCodeRate(isShow);
        monitorViewFaker.showCodeRate(isShow);
        monitorViewDown.showCodeRate(isShow);
        monitorViewDownFaker.showCodeRate(isShow);
        monitorViewDown2.showCodeRate(isShow);
        monitorViewDownFaker2.showCodeRate(isShow);
    }

    /**
     * Portrait toggles only the code rate and leaves rlLand alone.
     */
    @Override
    protected void showPortrait(boolean isShow) {
        showCodeRate(isShow);
    }

    @Override
    protected void showLandscape(boolean isShow) {
        showCodeRate(isShow);
        UIUtils.setVisibility(rlLand, isShow);
    }
}
