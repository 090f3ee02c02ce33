/*
 * Four-pane auto-hide: whenever the inherited logic shows or hides controls, the code-rate labels
 * of all panes follow. In portrait the change-screen bar follows too; in landscape the monitor
 * names and the landscape bar follow.
 */
package com.velleno.p6slite.live.four.controller.realAndFaker;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveAutoHide;
import com.velleno.p6slite.live.view.EasyFourPlayerView;
import com.velleno.p6slite.utils.UIUtils;

/**
 * description：四路的自动隐藏
 */
public class FourLiveAutoHide extends LiveAutoHide {

    public View rlChangeScreen;
    public EasyFourPlayerView easyNvrMonitorView;

    public FourLiveAutoHide(View view, EasyFourPlayerView monitorView) {
        super(view);
        easyNvrMonitorView = monitorView;
    }

    @Override
    protected void initView() {
        super.initView();
        // Looked up after super.initView so that showPortrait can toggle it.
        rlChangeScreen = findViewById(R.id.layout_change_screen);
    }

    @Override
    protected void showPortrait(boolean shoWAll){
        easyNvrMonitorView.showCodeRate(shoWAll);
        UIUtils.setVisibility(rlChangeScreen, shoWAll);
    }

    @Override
    protected void showLandscape(boolean showAll){
        easyNvrMonitorView.showCodeRate(showAll);
        easyNvrMonitorView.hideMonitorName(showAll);
        UIUtils.setVisibility(rlLand, showAll);
    }
}
