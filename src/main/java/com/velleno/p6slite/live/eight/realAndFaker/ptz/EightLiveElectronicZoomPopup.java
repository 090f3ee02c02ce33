/*
 * Zoom popup that reuses the dual-view popup but supplies the eight-view zoom controller.
 */
package com.velleno.p6slite.live.eight.realAndFaker.ptz;

import android.content.Context;
import android.view.View;

import com.velleno.p6slite.live.controller.ptz.LiveElectronicZoom;
import com.velleno.p6slite.live.dual.controller.ptz.DualLiveElectronicZoomPopup;

public class EightLiveElectronicZoomPopup extends DualLiveElectronicZoomPopup {

    public EightLiveElectronicZoomPopup(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    protected LiveElectronicZoom getLiveElectronicZoom() {
        // A new controller is built on each call, bound to this popup's root view, zoom buttons
        // and label.
        return new EightLiveElectronicZoom(mRootView, ivZoomPlus, ivZoomReduce, tvZoomText);
    }

}
