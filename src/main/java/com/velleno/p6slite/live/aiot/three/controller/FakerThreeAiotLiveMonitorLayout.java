/*
 * Lays out the portrait live screen from the root view's measured size, sizing the video area in
 * 16:9 rows of full screen width. Grid mode uses two rows with the grid below, and linear mode
 * uses three rows with the feature list below. initData reads the size after layout and starts in
 * grid mode. In linear mode, a collapse button appears when the space under the video is 100dp or
 * less. Its selected state tracks whether the feature list is expanded.
 */
package com.velleno.p6slite.live.aiot.three.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.BaseAiotLiveController;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class FakerThreeAiotLiveMonitorLayout extends BaseAiotLiveController {
    /**
     * Root view width and height in pixels; both stay 0 until the runnable posted by initData has
     * run.
     */
    protected int mWidth, mHeight;
    //竖屏内容
    public ViewGroup layoutGrid;
    //竖屏内容
    public ViewGroup layoutLinear;
    //视频播放布局
    public ViewGroup layoutMonitor;
    protected ViewGroup mLiveFuncRecyclerView;
    //横屏回来按钮
    protected View btnLandscape;
    //折叠按钮
    public ViewGroup btnLiveCollapse;
    protected ImageView imgCollapse;

    public FakerThreeAiotLiveMonitorLayout(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        layoutGrid = findViewById(R.id.layout_grid);
        layoutLinear = findViewById(R.id.layout_linear);
        layoutMonitor = findViewById(R.id.layout_live_monitor);
        mLiveFuncRecyclerView = findViewById(R.id.nsv_linear);
        btnLiveCollapse = findViewById(R.id.btn_live_collapse);
        imgCollapse = findViewById(R.id.img_collapse);
        btnLandscape = findViewById(R.id.btn_live_landscape);
        // The image's selected state flips on each tap and is passed to collapse, so selected
        // means the list is showing.
        btnLiveCollapse.setOnClickListener((v) -> {
            if (imgCollapse.isSelected()) {
                imgCollapse.setSelected(false);
                collapse(false);
            } else {
                imgCollapse.setSelected(true);
                collapse(true);
            }
        });
    }

    /**
     * isGone true shows the list at a fixed 100dp. False hides it and gives it the height left
     * under three video rows, e.g. 2200 - 3 × 607 = 379 px on a 1080 × 2200 root.
     */
    protected void collapse(boolean isGone) {
        int playHeight = (mWidth * 9 / 16);
        int diff = ScreenUtils.dip2px(mContext, 100);
        if (isGone) {
            mLiveFuncRecyclerView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams recyclerParams = mLiveFuncRecyclerView.getLayoutParams();
            recyclerParams.height = diff;
            mLiveFuncRecyclerView.setLayoutParams(recyclerParams);
        } else {
            mLiveFuncRecyclerView.setVisibility(View.GONE);
            ViewGroup.LayoutParams recyclerParams = mLiveFuncRecyclerView.getLayoutParams();
            recyclerParams.height = mHeight - playHeight * 3;
            mLiveFuncRecyclerView.setLayoutParams(recyclerParams);
        }
    }

    @Override
    protected void initData() {
        // Posted so the sizes are read once the root view has been laid out, since getWidth and
        // getHeight return 0 before that.
        mRootView.post(() -> {
            mWidth = mRootView.getWidth();
            mHeight = mRootView.getHeight();
            changeGridMonitorLayout();
        });
    }

    public void changeGridMonitorLayout() {
        UIUtils.setVisibility(layoutGrid, true);
        UIUtils.setVisibility(btnLandscape, true);
        UIUtils.setVisibility(layoutLinear, false);
        ViewGroup.LayoutParams monitorParams = layoutMonitor.getLayoutParams();
        // Integer maths truncates, e.g. 1080 × 9 / 16 = 607. The video then takes 1214 px, and the
        // grid gets the remaining 986 px of a 2200 px tall root.
        int playHeight = (mWidth * 9 / 16);
        monitorParams.height = playHeight * 2;
        layoutMonitor.setLayoutParams(monitorParams);
        ViewGroup.LayoutParams gridParams = layoutGrid.getLayoutParams();
        gridParams.height = mHeight - monitorParams.height;
        layoutGrid.setLayoutParams(gridParams);
    }

    public void changeLinearMonitorLayout() {
        UIUtils.setVisibility(layoutGrid, false);
        UIUtils.setVisibility(btnLandscape, false);
        UIUtils.setVisibility(layoutLinear, true);
        int height = (mWidth * 9 / 16);
        int diff = ScreenUtils.dip2px(mContext, 100);
        // Taking 100dp as 300 px, a 1080 × 2200 root leaves 379 px, so the list stays fixed and no
        // collapse button is shown. A 2000 px root leaves only 179 px and takes the collapsible
        // branch.
        if ((mHeight - height * 3) > diff) {
            //不能折叠
            //恢复初始化布局
            ViewGroup.LayoutParams monitorParams = layoutMonitor.getLayoutParams();
            monitorParams.height = height * 3;
            layoutMonitor.setLayoutParams(monitorParams);
            ViewGroup.LayoutParams recyclerParams = mLiveFuncRecyclerView.getLayoutParams();
            recyclerParams.height = mHeight - monitorParams.height;
            mLiveFuncRecyclerView.setLayoutParams(recyclerParams);
            mLiveFuncRecyclerView.setVisibility(View.VISIBLE);
            btnLiveCollapse.setVisibility(View.GONE);
        } else {
            //恢复初始化布局
            ViewGroup.LayoutParams monitorParams = layoutMonitor.getLayoutParams();
            monitorParams.height = height * 3;
            layoutMonitor.setLayoutParams(monitorParams);
            ViewGroup.LayoutParams recyclerParams = mLiveFuncRecyclerView.getLayoutParams();
            recyclerParams.height = mHeight - monitorParams.height;
            mLiveFuncRecyclerView.setLayoutParams(recyclerParams);
            mLiveFuncRecyclerView.setVisibility(View.GONE);
            //初始化折叠
            imgCollapse.setSelected(false);
            btnLiveCollapse.setVisibility(View.VISIBLE);
        }
    }

}
