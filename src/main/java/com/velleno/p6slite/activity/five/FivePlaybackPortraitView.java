/*
 * A portrait playback view for the five-view layout, building on the dual-view base class. It
 * changes the container height, the speed icons and the layout resource.
 */
package com.velleno.p6slite.activity.five;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.dual.view.DualPlaybackPortraitView;
import com.velleno.p6slite.utils.ScreenUtils;

public class FivePlaybackPortraitView extends DualPlaybackPortraitView {
    public FivePlaybackPortraitView(Context mContext, FrameLayout rlContainer, RelativeLayout rl_layout) {
        super(mContext, rlContainer, rl_layout);
    }

    @Override
    protected void changeMonitorLayout(RelativeLayout rl_layout) {
        DisplayMetrics dm = new DisplayMetrics();
        playbackParam.mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        // The height covers two stacked 16:9 panes across the screen width; for example, 1080
        // gives 9720/16 = 607 per pane, so 1214 in total.
        int width = screenWidth * 9;
        int height = width / 16 + width / 16;
        int height3 = width / 16 / 2;
        RelativeLayout.LayoutParams monitorParams = (RelativeLayout.LayoutParams) rl_layout.getLayoutParams();
        monitorParams.height = height;
        // Both the passed layout and this view's own rl_layout field get the same height, and the
        // monitor area starts 50dp below the top.
        monitorParams.topMargin = ScreenUtils.dip2px(mContext, 50);
        rl_layout.setLayoutParams(monitorParams);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.rl_layout.getLayoutParams();
        layoutParams.height = height;
        this.rl_layout.setLayoutParams(layoutParams);

    }

    @Override
    public void updatePlaybackSpeed(int speed) {
        // Speed 1 and speed 4 have their own icons; every other value shows the 8x icon.
        if (speed == 1) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_three_1x));
        } else if (speed == 4) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_three_4x));
        } else {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_three_8x));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.five_playback_view_portrait;
    }
}
