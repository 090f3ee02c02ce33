/*
 * Keeps the people-tracking item of the three-view function menu in step with the tracking
 * display, updating it before the parent shows or hides tracking.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.view.View;

import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveTrack;

public class FakerTriocularLiveTrack extends LiveTrack {
    protected LiveFunc mThreeLiveFunc;

    public FakerTriocularLiveTrack(View rootView, LiveFunc liveFunc, LiveFunc threeLiveFunc) {
        super(rootView, liveFunc);
        this.mThreeLiveFunc = threeLiveFunc;
    }

    @Override
    protected void showTrack(boolean isShow) {
        // With no three-view function given, only the parent behaviour runs.
        if (mThreeLiveFunc != null) {
            mThreeLiveFunc.setItemSel("tag_people_track", isShow);
        }
        super.showTrack(isShow);
    }
}
