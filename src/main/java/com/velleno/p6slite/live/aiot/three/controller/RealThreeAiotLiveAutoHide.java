/*
 * Overrides portrait show/hide so it toggles only the monitor view's tips and the zoom layout,
 * together.
 */
package com.velleno.p6slite.live.aiot.three.controller;

import android.view.View;

import com.velleno.p6slite.live.aiot.controller.AiotLiveAutoHide;
import com.velleno.p6slite.utils.UIUtils;

public class RealThreeAiotLiveAutoHide extends AiotLiveAutoHide {

    public RealThreeAiotLiveAutoHide(View rootView) {
        super(rootView);
    }

    @Override
    protected void showPortrait(boolean isShow) {
        mMonitorView.showOrHideTips(isShow);
        UIUtils.setVisibility(layoutZoom, isShow);
    }

}
