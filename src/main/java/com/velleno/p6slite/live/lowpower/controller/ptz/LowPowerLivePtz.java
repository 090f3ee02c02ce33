/*
 * Replaces the rocker setup of the dual PTZ controller: the rocker and landscape PTZ icon show
 * only when PTZ is supported with both left-right and up-down pan-tilt, and each call builds a
 * fresh LiveRockerView.
 */
package com.velleno.p6slite.live.lowpower.controller.ptz;

import android.view.View;

import com.velleno.p6slite.live.controller.ptz.LiveRockerView;
import com.velleno.p6slite.live.dual.controller.ptz.DualLivePtz;
import com.velleno.p6slite.utils.UIUtils;

public class LowPowerLivePtz extends DualLivePtz {


    public LowPowerLivePtz(View rootView) {
        super(rootView);
    }

    @Override
    protected void initRockerView() {
        isShowRockerView = mPtzCap != null && mPtzCap.Support && mPtzCap.PanTile.LeftRight.Support && mPtzCap.PanTile.UpDown.Support;
        UIUtils.setVisibility(rockerView, isShowRockerView);
        UIUtils.setVisibility(ivLandPtz, isShowRockerView);
        mLiveRockerView = new LiveRockerView(mRootView);
        mLiveRockerView.init();
        // setPtz is skipped while no PTZ state is loaded.
        if (mPtz!=null){
            mLiveRockerView.setPtz(mPtz);
        }
    }
}
