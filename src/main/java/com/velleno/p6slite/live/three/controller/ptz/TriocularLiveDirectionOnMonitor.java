/*
 * Places the PTZ direction arrows over the monitor1 view, using the dual-lens arrow images and
 * moving the up arrow 40dp down from the top.
 */
package com.velleno.p6slite.live.three.controller.ptz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.ptz.LiveDirectionOnMonitor;
import com.velleno.p6slite.utils.ScreenUtils;

public class TriocularLiveDirectionOnMonitor extends LiveDirectionOnMonitor {
    public TriocularLiveDirectionOnMonitor(View view) {
        super(view);
    }

    @Override
    protected ViewGroup getVgMonitor() {
        // monitor1 is the container that the parent's arrow handling works within.
        return (ViewGroup) findViewById(R.id.monitor1);
    }

    @Override
    protected void initView() {
        // The arrow views are used only after super.initView, which runs first.
        super.initView();
        ivLeft.setImageResource(R.drawable.ic_dual_live_ptz_left);
        ivUp.setImageResource(R.drawable.ic_dual_live_ptz_up);
        ivRight.setImageResource(R.drawable.ic_dual_live_ptz_right);
        ivDown.setImageResource(R.drawable.ic_dual_live_ptz_down);

        // topMargin of 40dp is 120 px at density 3. The cast requires ivUp's parent to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivUp.getLayoutParams();
        layoutParams.topMargin = ScreenUtils.dip2px(mContext, 40.0F);
        ivUp.setLayoutParams(layoutParams);
    }
}
