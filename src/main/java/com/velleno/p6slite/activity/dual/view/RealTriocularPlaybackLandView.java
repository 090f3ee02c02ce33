/*
 * Landscape playback controls for a three-camera view that keep the DualPlaybackLandView behaviour
 * but supply their own layout and speed icons. When given an EasyFourPlayerView, they also show or
 * hide its camera names together with the controls.
 */
package com.velleno.p6slite.activity.dual.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.view.EasyFourPlayerView;

public class RealTriocularPlaybackLandView extends DualPlaybackLandView {

    private EasyFourPlayerView monitorView;

    /**
     * With no monitorView, showOrHideView() does only the parent's work.
     */
    public RealTriocularPlaybackLandView(Context mContext, FrameLayout rootView, RelativeLayout playbackLayout) {
        super(mContext, rootView, playbackLayout);
    }

    public RealTriocularPlaybackLandView(Context mContext, FrameLayout rootView, RelativeLayout playbackLayout, EasyFourPlayerView monitorView) {
        super(mContext, rootView, playbackLayout);
        this.monitorView = monitorView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.three_playback_view_land;
    }

    @Override
    public void updatePlaybackSpeed(int speed) {
        // Only 1 and 4 have their own icons; any other speed, such as 2, shows the 8x icon.
        if (speed == 1) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_three_land_1x));
        } else if (speed == 4) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_three_land_4x));
        } else {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_three_land_8x));
        }
    }

    @Override
    public void showOrHideView() {
        super.showOrHideView();

        // Passes the isShowView value that remains after super.showOrHideView() has run.
        if (monitorView != null) {
            monitorView.hideMonitorName(isShowView);
        }
    }
}
