/*
 * Auto-hide behaviour for the four-view live screen, where showing or hiding the controls also
 * toggles the NVR monitor view's code-rate overlay.
 */
package com.velleno.p6slite.live.four.controller;

import android.view.View;

import com.velleno.p6slite.live.controller.LiveAutoHide;
import com.velleno.p6slite.live.view.EasyNvrMonitorView;
import com.velleno.p6slite.utils.UIUtils;

public class FourLiveAutoHide extends LiveAutoHide {
    public EasyNvrMonitorView easyNvrMonitorView;

    public FourLiveAutoHide(View rootView, EasyNvrMonitorView easyNvrMonitorView) {
        super(rootView);
        this.easyNvrMonitorView = easyNvrMonitorView;
    }

    @Override
    protected void showPortrait(boolean isShow) {
        easyNvrMonitorView.showCodeRate(isShow);
    }

    @Override
    protected void showLandscape(boolean isShow) {
        // Landscape additionally toggles the landscape control bar rlLand.
        easyNvrMonitorView.showCodeRate(isShow);
        UIUtils.setVisibility(rlLand, isShow);
    }
}
