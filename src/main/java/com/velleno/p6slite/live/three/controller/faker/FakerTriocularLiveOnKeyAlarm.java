/*
 * Extends the one-key alarm helper so each selection change also sets the "tag_one_key_alarm" item
 * on the second function bar, and skips that when none was given.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.view.View;

import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveOnKeyAlarm;

public class FakerTriocularLiveOnKeyAlarm extends LiveOnKeyAlarm {

    protected LiveFunc mThreeLiveFunc;

    public FakerTriocularLiveOnKeyAlarm(View rootView, LiveFunc liveFunc, LiveFunc threeLiveFunc) {
        super(rootView, liveFunc);
        mThreeLiveFunc = threeLiveFunc;
    }

    @Override
    protected void setItemSel(boolean isSel) {
        super.setItemSel(isSel);
        if (mThreeLiveFunc != null) {
            mThreeLiveFunc.setItemSel("tag_one_key_alarm", isSel);
        }

    }
}
