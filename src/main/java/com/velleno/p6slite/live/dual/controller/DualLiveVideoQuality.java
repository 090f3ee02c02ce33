/*
 * Extends the base video-quality control so that every quality change is handled by the base class
 * first, then sent again through mCmdVideoQuality with a fixed second argument of 1.
 */
package com.velleno.p6slite.live.dual.controller;

import android.view.View;

import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.controller.LiveVideoQuality;

public class DualLiveVideoQuality extends LiveVideoQuality {

    public DualLiveVideoQuality(View currentView, LiveFuncAdapter liveFuncAdapter) {
        super(currentView, liveFuncAdapter);
    }

    @Override
    protected void setVideoQuality(int streamType, int quality) {
        super.setVideoQuality(streamType, quality);
        mCmdVideoQuality.setQuality(mDid, 1, quality + "", null);
    }

}
