/*
 * Eight-view portrait playback that reuses the dual portrait view. It inflates its own layout,
 * sizes the monitor as four rows of half-screen-width 16:9 players, and uses its own speed icons.
 */
package com.velleno.p6slite.activity.dual.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ScreenUtils;

public class EightPlaybackPortraitView extends DualPlaybackPortraitView {

    public EightPlaybackPortraitView(Context mContext, FrameLayout parentLayout, RelativeLayout monitorLayout) {
        super(mContext, parentLayout, monitorLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.three_playback_view_portrait;
    }

    @Override
    protected void changeMonitorLayout(RelativeLayout monitorLayout) {
        DisplayMetrics metrics = new DisplayMetrics();
        playbackParam.mContext.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        // Each cell is half the screen width at 16:9, and the monitor holds four rows. On a
        // 1080-pixel-wide screen, 1080 / 2 * 9 / 16 gives 303 in integer math, so the height is
        // 1212.
        int playerHeight = ScreenUtils.getScreenWidth(mContext) / 2 * 9 / 16;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) monitorLayout.getLayoutParams();
        params.height = playerHeight * 4;
        params.topMargin = ScreenUtils.dip2px(mContext, 50);
        monitorLayout.setLayoutParams(params);
        // rl_layout gets the same height as the monitor.
        RelativeLayout.LayoutParams dualParams = (RelativeLayout.LayoutParams) rl_layout.getLayoutParams();
        dualParams.height = params.height;
        rl_layout.setLayoutParams(dualParams);
    }

    @Override
    public void updatePlaybackSpeed(int playbackSpeed) {
        if (playbackSpeed == 1) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_three_1x));
        } else if (playbackSpeed == 4) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_three_4x));
        } else {
            // Any speed other than 1 or 4 shows the 8x icon.
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_three_8x));
        }
    }
}
