/*
 * Sizes the monitor and function areas of the four-pane live page. After the root view is laid
 * out, the grid layout is applied: two rows of half-width 16:9 panes sit above the grid of
 * controls. The linear layout gives the monitor all of the height except a fixed 100dp strip for
 * the function list.
 */
package com.velleno.p6slite.live.aiot.four.controller;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.live.aiot.three.controller.FakerThreeAiotLiveMonitorLayout;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class FourAiotLiveMonitorLayout extends FakerThreeAiotLiveMonitorLayout {

    public FourAiotLiveMonitorLayout(View rootView) {
        super(rootView);
    }

    @Override
    protected void initData() {
        // Posting defers the read until after layout, so mWidth and mHeight hold real sizes rather
        // than 0; both grid sizes below depend on them.
        mRootView.post(() -> {
            mWidth = mRootView.getWidth();
            mHeight = mRootView.getHeight();
            //四分屏默认显示树状分屏
            changeGridMonitorLayout();
        });
    }

    @Override
    public void changeGridMonitorLayout() {
        UIUtils.setVisibility(layoutGrid, true);
        // Relies on the real monitor map holding a view under key 0; the landscape button follows
        // that view's code-rate visibility.
        EasyMonitorView monitorView = (EasyMonitorView) mMonitorView.getRealMonitorMap().get(0);
        UIUtils.setVisibility(btnLandscape, monitorView.isCodeRateVisible());
        UIUtils.setVisibility(layoutLinear, false);

        // Each row is a half-width pane at 16:9 plus 40dp. For example, width 1080 at density 3
        // gives 1080/2*9/16 = 303 (integer division) plus 120 = 423, so the monitor area is 846
        // and the grid gets mHeight - 846.
        int monitorHeight = mWidth / 2 * 9 / 16 + ScreenUtils.dip2px(mContext, 40);
        ViewGroup.LayoutParams layoutParams = layoutMonitor.getLayoutParams();
        layoutParams.height = monitorHeight * 2;
        layoutMonitor.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams2 = layoutGrid.getLayoutParams();
        layoutParams2.height = mHeight - layoutParams.height;
        layoutGrid.setLayoutParams(layoutParams2);
    }

    @Override
    public void changeLinearMonitorLayout() {
        UIUtils.setVisibility(layoutGrid, false);
        UIUtils.setVisibility(btnLandscape, false);
        UIUtils.setVisibility(layoutLinear, true);
        int funcFunHeight = ScreenUtils.dip2px(mContext, 100);
        //改变监控布局
        ViewGroup.LayoutParams layoutParams = layoutMonitor.getLayoutParams();
        // Reads the root height at call time rather than the cached mHeight, so it follows any
        // size change since initData.
        layoutParams.height = mRootView.getHeight() - funcFunHeight;
        layoutMonitor.setLayoutParams(layoutParams);
        //更改功能布局
        ViewGroup.LayoutParams layoutParams2 = mLiveFuncRecyclerView.getLayoutParams();
        layoutParams2.height = funcFunHeight;
        mLiveFuncRecyclerView.setLayoutParams(layoutParams2);
        //隐藏收起按钮
        btnLiveCollapse.setVisibility(View.GONE);
    }
}
