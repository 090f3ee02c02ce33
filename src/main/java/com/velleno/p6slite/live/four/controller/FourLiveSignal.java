/*
 * Supplies the title-bar layout for the four-view signal indicator and otherwise reuses the
 * dual-view signal controller unchanged.
 */
package com.velleno.p6slite.live.four.controller;

import android.view.View;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.dual.controller.DualLiveSignal;
import com.velleno.p6slite.utils.ScreenUtils;

public class FourLiveSignal extends DualLiveSignal {

    public FourLiveSignal(View view, View titleView) {
        super(view, titleView);
    }

    @Override
    protected RelativeLayout.LayoutParams getParams(){
        // The indicator wraps its content horizontally and fills the parent's height. It sits 10
        // dp to the left of the title's right-hand layout and is centered vertically.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = ScreenUtils.dip2px(mContext, 10);
        params.addRule(RelativeLayout.LEFT_OF, R.id.common_title_right_layout);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        return params;
    }
}
