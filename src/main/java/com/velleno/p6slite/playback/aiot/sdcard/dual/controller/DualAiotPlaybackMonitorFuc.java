/*
 * Sizes the playback monitor area in portrait for a dual-lens camera: full width, and a height
 * equal to two stacked 16:9 frames derived from the screen width.
 */
package com.velleno.p6slite.playback.aiot.sdcard.dual.controller;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackMonitorFuc;

/**
 * 双目相机回放画面控制器
 */
public class DualAiotPlaybackMonitorFuc extends AiotPlaybackMonitorFuc {

    public DualAiotPlaybackMonitorFuc(View parent) {
        super(parent);
    }

    @Override
    public void portrait() {
        ViewGroup.LayoutParams layoutParams = mMonitorLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Integer math, left to right: with mScreenWidth 1080, 1080 * 9 / 16 = 607 (fraction
        // dropped), doubled to 1214 px.
        layoutParams.height = mScreenWidth * 9 / 16 * 2;
        mMonitorLayout.setLayoutParams(layoutParams);
    }
}
