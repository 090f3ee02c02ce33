/*
 * Adds a single-pane portrait layout to the inherited dual monitor helper: it stretches
 * mMonitorLayout to full width and sets a 16:9 height.
 */
package com.velleno.p6slite.playback.aiot.obs.dual.controller;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.playback.aiot.sdcard.dual.controller.DualAiotPlaybackMonitorFuc;

/**
 * Description : 一机双摄Obs回放监控功能类
 */
public class DualAiotObsPlaybackMonitorFuc extends DualAiotPlaybackMonitorFuc {

    public DualAiotObsPlaybackMonitorFuc(View rootView) {
        super(rootView);
    }

    public void portraitOne() {
        ViewGroup.LayoutParams params = mMonitorLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Multiplying before dividing keeps the precision; with mScreenWidth 1080 the height is
        // 1080*9/16 = 607 after integer truncation.
        params.height = mScreenWidth * 9 / 16;
        mMonitorLayout.setLayoutParams(params);
    }
}
