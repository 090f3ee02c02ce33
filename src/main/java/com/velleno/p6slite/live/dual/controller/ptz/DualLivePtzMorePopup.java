/*
 * Popup for the dual PTZ "more" panel. setLayoutParams sets it to the panel's current height with
 * a white background.
 */
package com.velleno.p6slite.live.dual.controller.ptz;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.view.LivePtzMorePopup;

/**
 * DualLivePtzMorePopup(云台更多栏控制器)
 */
public class DualLivePtzMorePopup extends LivePtzMorePopup {

    public DualLivePtzMorePopup(View root) {
        super(root);
    }

    @Override
    protected void setLayoutParams(View layout) {
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // If the panel has not been laid out yet, this height is 0.
        layoutParams.height = mRootView.findViewById(R.id.layout_dual_live_ptz).getHeight();
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundResource(R.color.white);
    }
}
