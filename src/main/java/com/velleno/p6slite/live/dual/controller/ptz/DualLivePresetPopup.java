/*
 * Preset popup for the dual PTZ panel. It takes the panel's current height and a white background,
 * and its direction hook does nothing.
 */
package com.velleno.p6slite.live.dual.controller.ptz;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.view.LivePresetPopup;

/**
 * DualLivePresetPopup(云台预置位栏控制器)
 */
public class DualLivePresetPopup extends LivePresetPopup {

    public DualLivePresetPopup(View root) {
        super(root);
    }

    @Override
    protected void setLayoutParams(View layout) {
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.height = mRootView.findViewById(R.id.layout_dual_live_ptz).getHeight();
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundResource(R.color.white);
    }

    /**
     * The base hook is overridden with an empty body, so calls from LivePresetPopup leave the
     * direction controls as they are.
     */
    @Override
    protected void showPtzDirection(boolean show) {

    }

}
