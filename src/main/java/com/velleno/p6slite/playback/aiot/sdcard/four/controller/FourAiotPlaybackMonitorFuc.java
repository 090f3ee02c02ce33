/*
 * Sizes the monitor layout in portrait to hold two rows of 16:9 cells, each cell half the screen
 * wide plus a 40 dp strip.
 */
package com.velleno.p6slite.playback.aiot.sdcard.four.controller;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackMonitorFuc;
import com.velleno.p6slite.utils.ScreenUtils;

public class FourAiotPlaybackMonitorFuc extends AiotPlaybackMonitorFuc {

    public FourAiotPlaybackMonitorFuc(View rootView) {
        super(rootView);
    }

    @Override
    public void portrait() {
        // With a 1080 px screen, a cell is 540 wide and 540*9/16 = 303 high; if dip2px gives 120,
        // each row is 423 and the layout 846.
        int newWidth = mScreenWidth / 2;
        int height = newWidth * 9 / 16;
        int statusHeight = ScreenUtils.dip2px(mContext, 40.0F);
        int newHeight = height + statusHeight;

        ViewGroup.LayoutParams layoutParams = mMonitorLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = newHeight * 2;
        mMonitorLayout.setLayoutParams(layoutParams);
    }

}
