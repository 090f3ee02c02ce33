/*
 * Zoom popup for the four-view player; it reuses the dual-view popup and only swaps in the
 * four-view zoom controller, built from the popup's own root, buttons and label.
 */
package com.velleno.p6slite.live.four.controller.realAndFaker.ptz;

import android.content.Context;
import android.view.View;

import com.velleno.p6slite.live.controller.ptz.LiveElectronicZoom;
import com.velleno.p6slite.live.dual.controller.ptz.DualLiveElectronicZoomPopup;

public class FourLiveElectronicZoomPopup extends DualLiveElectronicZoomPopup {
    public FourLiveElectronicZoomPopup(Context context, View windowView) {
        super(context, windowView);
    }

    @Override
    protected LiveElectronicZoom getLiveElectronicZoom() {
        return new FourLiveElectronicZoom(mRootView, ivZoomPlus, ivZoomReduce, tvZoomText);
    }
}
