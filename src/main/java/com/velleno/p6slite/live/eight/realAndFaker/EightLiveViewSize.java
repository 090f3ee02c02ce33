/*
 * Switches the monitor container between two layouts by editing its RelativeLayout parameters. The
 * portrait grid sits under the title at a computed height with the title and grid shown. The
 * landscape layout fills the parent with the title and grid hidden.
 */
package com.velleno.p6slite.live.eight.realAndFaker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

/**
 * 八合一实时监控界面 highs 控制器
 */
public class EightLiveViewSize extends BaseLiveController {

    private RelativeLayout layoutMonitor;
    private View layouteightLinear;
    private RelativeLayout layoutTitle;
    private RelativeLayout layoutGrid;
    public EightLiveViewSize(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        layoutMonitor = findViewById(R.id.layout_live_monitor);
        layoutTitle = findViewById(R.id.layout_title);
        layoutGrid = findViewById(R.id.layout_grid);
    }

    public void eightGridLayoutSize() {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        // The height is four rows of half-screen-width 16:9 cells, in integer steps. For a width
        // of 1080: 540, then ×9/16 = 303, then ×4 = 1212 px.
        lp.height = ScreenUtils.getScreenWidth(mContext)/2*9/16*4;
        lp.addRule(RelativeLayout.BELOW, R.id.layout_title);
        lp.removeRule(RelativeLayout.ABOVE);
        layoutMonitor.setLayoutParams(lp);
        UIUtils.setVisibility(layouteightLinear,false);
        layoutTitle.setVisibility(View.VISIBLE);
        layoutGrid.setVisibility(View.VISIBLE);
    }

    public void eightGridLayoutLandSize() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        // Landscape fills the parent. The bottom margin and both vertical anchors are cleared so
        // no leftover portrait rule limits the height.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.bottomMargin = 0;
        lp.removeRule(RelativeLayout.BELOW);
        lp.removeRule(RelativeLayout.ABOVE);
        layoutMonitor.setLayoutParams(lp);
        UIUtils.setVisibility(layouteightLinear,false);
        layoutTitle.setVisibility(View.GONE);
        layoutGrid.setVisibility(View.GONE);
    }
}
