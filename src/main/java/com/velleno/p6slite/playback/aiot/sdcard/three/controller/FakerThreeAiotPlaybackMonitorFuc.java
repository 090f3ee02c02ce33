/*
 * Sizes the portrait monitor area as two stacked 16:9 rows at full width. For a 1080 px wide
 * screen that is 1080*9/16 = 607, times 2, giving 1214 px.
 */
package com.velleno.p6slite.playback.aiot.sdcard.three.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackMonitorFuc;

public class FakerThreeAiotPlaybackMonitorFuc extends AiotPlaybackMonitorFuc {

    public FakerThreeAiotPlaybackMonitorFuc(View rootView) {
        super(rootView);
    }

    @Override
    public void portrait() {
        ViewGroup.LayoutParams layoutParams = mMonitorLayout.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = mScreenWidth * 9 / 16 * 2;
        mMonitorLayout.setLayoutParams(layoutParams);
    }
}
