/*
 * Portrait playback panel that sizes the monitor area to hold a full 16:9 pane plus a half-height
 * one, shows a speed icon for the playback speed, and supplies its own layout to
 * DualPlaybackPortraitView.
 */
package com.velleno.p6slite.activity.dual.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ScreenUtils;

public class RealTriocularPlaybackPortraitView extends DualPlaybackPortraitView {

    public RealTriocularPlaybackPortraitView(Context context, FrameLayout menuLayout, RelativeLayout monitorLayout) {
        super(context, menuLayout, monitorLayout);
    }

    @Override
    protected void changeMonitorLayout(RelativeLayout rl) {
        DisplayMetrics dm = new DisplayMetrics();
        playbackParam.mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is multiplied by 9 before dividing so less is lost to rounding; with 1080 px,
        // 9720 / 16 = 607 for the first pane and 607 / 2 = 303 for the second, 910 in total.
        int screenWidth = ScreenUtils.getScreenWidth(mContext) * 9;
        int width = screenWidth / 16;
        int upHeight = screenWidth / 16 / 2;
        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) rl.getLayoutParams();

        int height = rllp.height = upHeight + width;

        // The area starts 50 dp below the top, and rl_layout is given the same height.
        rllp.topMargin = (ScreenUtils.dip2px(mContext, 50));
        rl.setLayoutParams(rllp);
        RelativeLayout.LayoutParams rllp1 = (RelativeLayout.LayoutParams) rl_layout.getLayoutParams();
        rllp1.height = height;
        rl_layout.setLayoutParams(rllp1);
    }

    @Override
    public void updatePlaybackSpeed(int speed) {
        //回放  1x 显示
        if(speed == 1){
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_three_1x));
        }else if(speed == 4){
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_three_4x));
        }else {
            // Any speed other than 1 or 4 shows the 8x icon.
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_three_8x));
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.three_playback_view_portrait;
    }
}
