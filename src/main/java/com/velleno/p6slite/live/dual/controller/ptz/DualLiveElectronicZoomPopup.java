/*
 * Sizes the electronic zoom popup to match the dual PTZ panel. setLayoutParams copies the panel's
 * current height onto the popup layout and gives it a white background.
 */
package com.velleno.p6slite.live.dual.controller.ptz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.view.LiveElectronicZoomPopup;

/**
 * DualLiveElectronicZoomPopup(双目电子变焦栏控制器)
 */
public class DualLiveElectronicZoomPopup extends LiveElectronicZoomPopup{
    public DualLiveElectronicZoomPopup(Context mContext, View mRootView) {
        super(mContext, mRootView);
    }

    @Override
    protected void setLayoutParams(View layout) {
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // The height is read at call time, so if the panel has not been laid out yet, the popup
        // height is 0 too.
        layoutParams.height = mRootView.findViewById(R.id.layout_dual_live_ptz).getHeight();
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundResource(R.color.white);
    }
}
