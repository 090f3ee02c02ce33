/*
 * A LivePlayer that keeps the base playback setup but makes both code-rate methods empty, so no
 * code rate is set up or refreshed in this view.
 */
package com.velleno.p6slite.live.eight.realAndFaker;

import android.view.View;

import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.view.EasyMonitorView;

/**
 * 八合一实时监控界面 播放基本信息 控制器
 */
public class EightPlayer extends LivePlayer {
    public EightPlayer(View rootView, EasyMonitorView monitorView, int channel) {
        super(rootView, monitorView, channel);
    }

    @Override
    protected void initLiveCodeRate() {
    }

    @Override
    public void refreshCodeRate() {
    }

}
