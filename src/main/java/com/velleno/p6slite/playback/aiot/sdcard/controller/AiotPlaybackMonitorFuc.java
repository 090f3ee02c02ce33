/*
 * Sizes the monitor container for screen orientation. Portrait uses full width and a 16:9 height
 * taken from the screen width that initData records, so initData must run first. Landscape fills
 * the parent and later hides the landscape overlay.
 */
package com.velleno.p6slite.playback.aiot.sdcard.controller;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ScreenUtils;

public class AiotPlaybackMonitorFuc extends BaseAiotPlaybackController {
    protected ViewGroup mMonitorLayout;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected ViewGroup rlLandscape;

    public AiotPlaybackMonitorFuc(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        mMonitorLayout = findViewById(R.id.rl_monitor_content);
        rlLandscape = findViewById(R.id.fl_land);
    }

    @Override
    protected void initData() {
        super.initData();
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
    }

    public void portrait() {
        ViewGroup.LayoutParams params = mMonitorLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Integer math rounds down, e.g. a 1080-pixel width gives 1080*9/16 = 607.
        params.height = mScreenWidth * 9 / 16;
        mMonitorLayout.setLayoutParams(params);
    }

    public void landscape() {
        ViewGroup.LayoutParams params = mMonitorLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mMonitorLayout.setLayoutParams(params);
        // After 4000 ms, the overlay and monitor names are hidden only if the screen is still
        // landscape and the overlay is still visible, so a rotation back in between leaves them
        // alone.
        mCmdHandler.postDelayed(() -> {
            if (isLand() && rlLandscape.getVisibility() == View.VISIBLE) {
                rlLandscape.setVisibility(View.GONE);
                monitorView.showMonitorName(false);
            }
        }, 4000);
    }
}
