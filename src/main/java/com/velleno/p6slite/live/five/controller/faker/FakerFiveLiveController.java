package com.velleno.p6slite.live.five.controller.faker;

import android.view.View;

import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveController;

/**
 * Function bar of the five-view live screen. It works like the triocular faker bar; only the video
 * quality control differs, because the five-view quality is also sent to channels 1 and 2.
 */
public class FakerFiveLiveController extends FakerTriocularLiveController {

    public FakerFiveLiveController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initVideoQuality() {
        mLiveVideoQuality = new FakerFiveLiveVideoQuality(mRootView, adapter.getViewAdapter(0));
        mLiveVideoQuality.init();
    }
}
