/*
 * Extends the night LED helper so each showLed update also selects or clears the "tag_night_led"
 * item on the second function bar, when one was given.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.view.View;

import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveNightLed;

public class FakerTriocularLiveNightLed extends LiveNightLed {

    protected LiveFunc mThreeFunc;

    public FakerTriocularLiveNightLed(View rootView, LiveFunc liveFunc, LiveFunc threeFunc) {
        super(rootView, liveFunc);
        mThreeFunc = threeFunc;
    }

    @Override
    protected void showLed(boolean isOpen) {
        super.showLed(isOpen);
        if (mThreeFunc != null) {
            mThreeFunc.setItemSel("tag_night_led", isOpen);
        }

    }
}
