/*
 * Extends auto-hide to three monitor views: showing or hiding the controls also toggles the
 * code-rate readout on all three. In landscape it also toggles rlLand.
 */
package com.velleno.p6slite.live.three.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveAutoHide;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.UIUtils;

public class RealTriocularLiveAutoHide extends LiveAutoHide {
    private EasyMonitorView monitorView;
    private EasyMonitorView monitorView2;
    private EasyMonitorView monitorView3;

    public RealTriocularLiveAutoHide(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        // The base views are set up first, then the three monitors are looked up.
        super.initView();
        monitorView = findViewById(R.id.monitor1);
        monitorView2 = findViewById(R.id.monitor2);
        monitorView3 = findViewById(R.id.monitor3);
    }


    @Override
    protected void showPortrait(boolean isShow) {
        monitorView.showCodeRate(isShow);
        monitorView2.showCodeRate(isShow);
        monitorView3.showCodeRate(isShow);
    }

    @Override
    protected void showLandscape(boolean isShow) {
        monitorView.showCodeRate(isShow);
        monitorView2.showCodeRate(isShow);
        monitorView3.showCodeRate(isShow);
        UIUtils.setVisibility(rlLand, isShow);
    }
}
