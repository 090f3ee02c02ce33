/*
 * Sizes the PTZ control panel of the three-lens live screen to fill the space left below two
 * stacked 16:9 video views, with 300dp as the least height. Everything else comes from
 * TriocularLivePtz.
 */
package com.velleno.p6slite.live.three.controller.faker.ptz;

import android.view.View;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.dual.controller.ptz.TriocularLivePtz;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.ScreenUtils;

public class FakerTriocularLivePtz extends TriocularLivePtz {
    public FakerTriocularLivePtz(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void resetPtzHeight() {
        int height0 = ScreenUtils.dip2px(mContext, 300.0F);
        // The space left after two full-width 16:9 views. On a 1080x2340 px screen: 9*1080/16 =
        // 607 in integer math, times 2 is 1214, so height1 = 2340 - 1214 = 1126.
        int height1 = ScreenUtils.getScreenHeight(mContext)-(9*ScreenUtils.getScreenWidth(mContext)/16*2);
        EasyMonitorView easyMonitorView = (EasyMonitorView) findViewById(R.id.live_monitor_view_three);
        if (easyMonitorView != null) {
            // When the monitor view is visible nothing is subtracted. When it is hidden or
            // missing, 50dp is taken off: 150 px at density 3, so 1126 becomes 976.
            if (easyMonitorView.getVisibility() == View.VISIBLE) {
                height1 = height1 - 0;
            } else {
                height1 = height1  - ScreenUtils.dip2px(mContext, 50.0F);
            }
        } else {
            height1 = height1  - ScreenUtils.dip2px(mContext, 50.0F);
        }
        View layout = findViewById(R.id.layout_dual_live_ptz);
        // The larger of the two heights wins. At density 3, 300dp is 900 px, so 976 is used. The
        // cast requires the panel's parent to be a RelativeLayout.
        if (height0 > height1) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.height = height0;
            layout.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.height = height1;
            layout.setLayoutParams(layoutParams);
        }
    }
}
