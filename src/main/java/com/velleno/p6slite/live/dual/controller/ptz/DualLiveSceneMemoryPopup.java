/*
 * Scene memory popup for the dual PTZ panel. It is sized to the panel's current height with a
 * white background, and its direction hook is left empty.
 */
package com.velleno.p6slite.live.dual.controller.ptz;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.view.LiveSceneMemoryPopup;

public class DualLiveSceneMemoryPopup extends LiveSceneMemoryPopup {
    public DualLiveSceneMemoryPopup(View root) {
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
     * Empty override, so base calls to it leave the direction controls unchanged.
     */
    @Override
    protected void showPtzDirection(boolean show) {

    }
}
