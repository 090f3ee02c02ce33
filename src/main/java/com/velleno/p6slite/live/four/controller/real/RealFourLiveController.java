/*
 * Four-pane live controller that keeps the inherited behaviour and replaces only the video-quality
 * control. Its RealFourLiveVideoQuality is bound to view adapter 0 and applies one quality to all
 * four channels.
 */
package com.velleno.p6slite.live.four.controller.real;

import android.view.View;

import com.velleno.p6slite.live.four.controller.faker.FakerFourLiveController;

public class RealFourLiveController extends FakerFourLiveController {

    public RealFourLiveController(View view) {
        super(view);
    }

    @Override
    protected void initVideoQuality() {
        mLiveVideoQuality = new RealFourLiveVideoQuality(mRootView, this.adapter.getViewAdapter(0));
        mLiveVideoQuality.init();
    }
}
