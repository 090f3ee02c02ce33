/*
 * Bottom-bar switch for the dual screen that starts with the PTZ tab selected and ties the
 * on-monitor direction overlay to that tab. show(true) selects PTZ and displays the overlay, while
 * show(false), triggered by the function tab, deselects it and hides the overlay.
 */
package com.velleno.p6slite.live.dual.controller;

import android.view.View;

import com.velleno.p6slite.live.controller.LiveBottomSwitch;
import com.velleno.p6slite.live.controller.ptz.LiveDirectionOnMonitor;
import com.velleno.p6slite.live.dual.controller.ptz.DualLiveDirectionOnMonitor;

public class DualLiveBottomSwitch extends LiveBottomSwitch {

    protected LiveDirectionOnMonitor mLivePtzDirection;

    public DualLiveBottomSwitch(View root) {
        super(root);
    }

    @Override
    protected void initData() {
        show(true);

        layoutPtz.setOnClickListener(view -> showPtz());
        layoutFunc.setOnClickListener(view -> show(false));
    }

    @Override
    protected void show(boolean show) {
        super.show(show);
        setPtzSel(show);
        showPtzDirection(show);
    }

    /**
     * Creates and initialises the overlay lazily on the first show(true); a show(false) before
     * that finds it null and does nothing.
     */
    private void showPtzDirection(boolean show) {
        if (show && mLivePtzDirection == null) {
            mLivePtzDirection = new DualLiveDirectionOnMonitor(mRootView);
            mLivePtzDirection.init();
        }

        if (mLivePtzDirection != null) {
            mLivePtzDirection.show(show);
        }
    }


}
