/*
 * Adds nothing of its own: construction and all behaviour come unchanged from
 * LowPowerPlaybackPortraitView.
 */
package com.velleno.p6slite.activity.lowpower.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class LowPowerPlaybackPortraitView169 extends LowPowerPlaybackPortraitView{

    public LowPowerPlaybackPortraitView169(Context context, FrameLayout layoutParent, RelativeLayout layout) {
        super(context, layoutParent, layout);
    }

}
