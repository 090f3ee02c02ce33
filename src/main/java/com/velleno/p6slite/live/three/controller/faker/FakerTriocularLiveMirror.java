/*
 * Extends the mirror helper so that every showMirror update also marks the "tag_video_mirror" item
 * on the second function bar.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.view.View;

import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveMirror;

public class FakerTriocularLiveMirror extends LiveMirror {

    protected LiveFunc mThreeLiveFunc;

    public FakerTriocularLiveMirror(View rootView, LiveFunc liveFunc, LiveFunc threeLiveFunc) {
        super(rootView, liveFunc);
        mThreeLiveFunc = threeLiveFunc;
    }

    @Override
    protected void showMirror(boolean isOpen) {
        super.showMirror(isOpen);
        // With no second bar given, only the base display changes.
        if (mThreeLiveFunc != null) {
            mThreeLiveFunc.setItemSel("tag_video_mirror", isOpen);
        }
    }
}
