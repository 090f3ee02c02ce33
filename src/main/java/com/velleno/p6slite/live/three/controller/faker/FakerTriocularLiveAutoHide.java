/*
 * Extends the shared auto-hide controller so that showing or hiding the overlay also toggles the
 * code-rate display on four extra monitor views, besides the base monitorView. Portrait and
 * landscape toggle the same five monitor views. Landscape also shows or hides the base rlLand
 * container.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveAutoHide;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.UIUtils;

public class FakerTriocularLiveAutoHide extends LiveAutoHide {


    /**
     * Extra monitor views found in initView, after the base views are bound. The show methods use
     * them without null checks, so initView must run first.
     */
    private EasyMonitorView monitorViewFaker;
    private EasyMonitorView monitorViewDown;
    private EasyMonitorView monitorViewDownFaker;
    private EasyMonitorView monitorViewThree;

    public FakerTriocularLiveAutoHide(View rootView) {
        super(rootView);

    }

    @Override
    protected void initView() {
        super.initView();
        monitorViewFaker = (EasyMonitorView) findViewById(R.id.live_monitor_view_faker);
        monitorViewDown = (EasyMonitorView) findViewById(R.id.live_monitor_view_down);
        monitorViewDownFaker = (EasyMonitorView) findViewById(R.id.live_monitor_view_down_faker);
         monitorViewThree = (EasyMonitorView) findViewById(R.id.live_monitor_view_three);
    }

    @Override
    protected void showPortrait(boolean isShow) {
        // Portrait only toggles the code-rate overlay on all five monitor views and changes no
        // container visibility.
        monitorView.showCodeRate(isShow);
        monitorViewFaker.showCodeRate(isShow);
        monitorViewDown.showCodeRate(isShow);
        monitorViewDownFaker.showCodeRate(isShow);
       monitorViewThree.showCodeRate(isShow);
    }

    @Override
    protected void showLandscape(boolean isShow) {
        monitorView.showCodeRate(isShow);
        monitorViewFaker.showCodeRate(isShow);
        monitorViewDown.showCodeRate(isShow);
        monitorViewDownFaker.showCodeRate(isShow);

        // Landscape does everything portrait does and also shows or hides the landscape container
        // from the base class.
        UIUtils.setVisibility(rlLand, isShow);
       monitorViewThree.showCodeRate(isShow);
    }


}
