/*
 * Toggles a collapsed state with one button and animates the monitor area by half of vgHide's
 * height and the bottom area by its full height, reversing the offsets on each click.
 */
package com.velleno.p6slite.live.three.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveCollapse;

public class TriocularLiveCollapse extends LiveCollapse {

    protected View layoutOther;
    protected boolean isCollapsed = false;
    private boolean isGotMonitorRatio = false;

    public TriocularLiveCollapse(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        btnCollapse = (View) findViewById(R.id.btn_live_collapse);
    }

    @Override
    protected void initData() {
        btnCollapse.setOnClickListener(v -> {
            // The button's selected state mirrors isCollapsed, so its drawable can show the
            // current mode.
            isCollapsed = !isCollapsed;
            btnCollapse.setSelected(isCollapsed);
            if (!isCollapsed) {
                startAnimation(vgMonitor,0, -vgHide.getHeight()/2);
                startAnimation(vgBottom,0,-vgHide.getHeight());
            } else {
                startAnimation(vgMonitor,-vgHide.getHeight()/2,0);
                startAnimation(vgBottom,-vgHide.getHeight(),0);
            }
        });
    }
}
