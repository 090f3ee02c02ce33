/*
 * Makes showing or hiding the portrait controls also toggle the code-rate display, the landscape
 * button and the zoom layout. hideLayoutZoom sets the zoom layout's visibility from the current
 * isShow value.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.view.View;

import com.velleno.p6slite.live.controller.LiveAutoHide;
import com.velleno.p6slite.utils.UIUtils;

public class CCTVLiveAutoHide extends LiveAutoHide {

    public CCTVLiveAutoHide(View activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void showPortrait(boolean show) {
        super.showPortrait(show);

        monitorView.showCodeRate(show);
        UIUtils.setVisibility(btnLand, show);
        UIUtils.setVisibility(layoutZoom, show);
    }

    @Override
    protected void hideLayoutZoom() {
        UIUtils.setVisibility(layoutZoom, isShow);
    }
}
