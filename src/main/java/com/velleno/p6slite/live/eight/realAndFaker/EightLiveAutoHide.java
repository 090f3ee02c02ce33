/*
 * Ties the parent's auto-hide of live controls to the eight-channel player view. Whenever the
 * portrait or landscape controls are shown or hidden, the player view's code-rate display follows,
 * together with the change-screen layout in portrait or the inherited landscape layout.
 */
package com.velleno.p6slite.live.eight.realAndFaker;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveAutoHide;
import com.velleno.p6slite.live.view.EasyEightPlayerView;
import com.velleno.p6slite.utils.UIUtils;

public class EightLiveAutoHide extends LiveAutoHide {

    public EasyEightPlayerView easyNvrMonitorView;
    public View rlChangeScreen;

    public EightLiveAutoHide(View rootView, EasyEightPlayerView easyNvrMonitorView) {
        super(rootView);
        this.easyNvrMonitorView = easyNvrMonitorView;
    }

    @Override
    protected void initView() {
        super.initView();
        // This is looked up in initView, so showPortrait needs initView to have run first.
        rlChangeScreen = findViewById(R.id.layout_change_screen);
    }

    @Override
    protected void showPortrait(boolean show) {
        easyNvrMonitorView.showCodeRate(show);
        UIUtils.setVisibility(rlChangeScreen, show);
    }

    @Override
    protected void showLandscape(boolean show) {
        easyNvrMonitorView.showCodeRate(show);
        UIUtils.setVisibility(rlLand, show);
    }
}
