/*
 * Scene-memory popup that builds and initializes the eight-view scene-memory controller on its
 * root and content views, passing itself as the owning popup.
 */
package com.velleno.p6slite.live.eight.realAndFaker.ptz;

import android.view.View;

import com.velleno.p6slite.live.dual.controller.ptz.DualLiveSceneMemoryPopup;

public class EightLiveSceneMemoryPopup extends DualLiveSceneMemoryPopup {

    public EightLiveSceneMemoryPopup(View rootView) {
        super(rootView);
    }

    @Override
    protected void initLiveSceneMemory() {
        new EightLiveSceneMemory(mRootView, mContent, this).init();
    }
}
