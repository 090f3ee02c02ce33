/*
 * Resizes and repositions the monitor area for three layouts: a portrait grid of four tiles, a
 * portrait stack of four tiles and a full-screen landscape view. Each method rewrites the
 * monitor's RelativeLayout params in place and toggles the title, grid and linear bars to match.
 * initView must run first so the views are bound.
 */
package com.velleno.p6slite.live.four.controller.realAndFaker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class FourLiveViewSize extends BaseLiveController {
    private RelativeLayout layoutMonitor;
    private RelativeLayout layoutTitle;
    private RelativeLayout layoutGrid;
    private RelativeLayout layoutLinear;
    private View layoutFourLinear;

    public FourLiveViewSize(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        super.initView();
        layoutMonitor = (RelativeLayout) findViewById(R.id.layout_live_monitor);
        layoutTitle = (RelativeLayout) findViewById(R.id.layout_title);
        layoutGrid = (RelativeLayout) findViewById(R.id.layout_grid);
        layoutLinear = (RelativeLayout) findViewById(R.id.layout_linear);
        layoutFourLinear = findViewById(R.id.live_bottom_four_linear_layout);
    }


    public void fourGridLayoutSize() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        // Two rows of half-width 16:9 tiles plus 120dp. On a 1080px-wide screen: 1080/2=540,
        // *9=4860, /16=303, *2=606px, plus 120dp. Integer division truncates at each step.
        layoutParams.height = ScreenUtils.getScreenWidth(mContext) / 2 * 9 / 16 * 2 + ScreenUtils.dip2px(mContext, 120);
        layoutParams.bottomMargin = ScreenUtils.dip2px(mContext, 40);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_title);
        // BELOW and ABOVE swap between modes, so the opposite rule is removed to leave a single
        // vertical anchor.
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutMonitor.setLayoutParams(layoutParams);
        UIUtils.setVisibility(layoutFourLinear, false);
        layoutTitle.setVisibility(View.VISIBLE);
        layoutGrid.setVisibility(View.VISIBLE);
        layoutLinear.setVisibility(View.GONE);
    }

    public void fourLinearLayoutSize() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        // Four full-width 16:9 tiles stacked: 1080*9/16=607, times 4 gives 2428px, anchored above
        // the linear bar with no bottom margin.
        layoutParams.height = ScreenUtils.getScreenWidth(mContext) * 9 / 16 * 4;
        layoutParams.bottomMargin = 0;
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_linear);
        layoutParams.removeRule(RelativeLayout.BELOW);
        layoutMonitor.setLayoutParams(layoutParams);
        UIUtils.setVisibility(layoutFourLinear, true);
        layoutTitle.setVisibility(View.VISIBLE);
        layoutGrid.setVisibility(View.GONE);
        layoutLinear.setVisibility(View.VISIBLE);
    }

    public void fourGridLayoutLandSize() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        // Fills the parent with both anchors cleared, and every bar is hidden so the monitor area
        // covers the screen.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.bottomMargin = 0;
        layoutParams.removeRule(RelativeLayout.BELOW);
        layoutParams.removeRule(RelativeLayout.ABOVE);
        layoutMonitor.setLayoutParams(layoutParams);
        UIUtils.setVisibility(layoutFourLinear, false);
        layoutTitle.setVisibility(View.GONE);
        layoutGrid.setVisibility(View.GONE);
        layoutLinear.setVisibility(View.GONE);
    }

}
