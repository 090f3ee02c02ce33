/*
 * Splits the live screen between the monitor area and the bottom function panel, once the root
 * view has its measured size. If the space left under three stacked 16:9 panes is more than 100dp,
 * the monitor takes exactly that height and the panel fills the rest. Otherwise the monitor fills
 * the screen, the panel is hidden, and a collapse button shows it at a fixed 100dp. Each resize
 * ends by telling the registered listener whether the panel is visible.
 */
package com.velleno.p6slite.live.aiot.three.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.BaseAiotLiveController;
import com.velleno.p6slite.utils.ScreenUtils;

public class RealThreeAiotLiveMonitorLayout extends BaseAiotLiveController {

    public ViewGroup layoutMonitor;      //监视器布局
    protected ViewGroup mLiveFuncRecyclerView;  //三目布局中底部功能列表的父布局
    public ViewGroup btnLiveCollapse;
    protected ImageView imgCollapse;
    /**
     * Root size in pixels, captured in initData's delayed callback. Until that runs both are 0, so
     * collapse and changeMonitorLayout would compute with zeros.
     */
    protected int mWidth;
    protected int mHeight;
    private OnBottomPanelStateChangedListener onBottomPanelStateChangedListener;

    public interface OnBottomPanelStateChangedListener {
        void onBottomPanelStateChanged(boolean visible);
    }

    public RealThreeAiotLiveMonitorLayout(View rootView) {
        super(rootView);
    }

    public void setOnBottomPanelStateChangedListener(OnBottomPanelStateChangedListener listener) {
        onBottomPanelStateChangedListener = listener;
    }

    @Override
    protected void initView() {
        super.initView();
        layoutMonitor = (ViewGroup) findViewById(R.id.layout_live_monitor);

        mLiveFuncRecyclerView = (ViewGroup) findViewById(R.id.aiot_rl_func);
        btnLiveCollapse = (ViewGroup) findViewById(R.id.btn_live_collapse);
        imgCollapse = (ImageView) findViewById(R.id.img_collapse);

        // The selected state of imgCollapse records whether the panel is open. Each click flips it
        // and resizes to match.
        btnLiveCollapse.setOnClickListener(v -> {
            //折叠
            if (imgCollapse.isSelected()) {
                imgCollapse.setSelected(false);
                collapse(false);
            } else {     //展开
                imgCollapse.setSelected(true);
                collapse(true);
            }
        });
    }

    /**
     * Opening shows the panel at a fixed 100dp. Closing hides it and sets its height back to the
     * leftover space below three 16:9 panes.
     */
    protected void collapse(boolean isOpen) {
        int width = mWidth;
        // Integer division rounds down. For example, width 1080 gives 1080*9/16 = 607.
        int height = width * 9 / 16;  //原始比例

        int funcMinHeight = ScreenUtils.dip2px(mContext, 100);

        if (isOpen) {
            mLiveFuncRecyclerView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = mLiveFuncRecyclerView.getLayoutParams();
            layoutParams.height = funcMinHeight;
            mLiveFuncRecyclerView.setLayoutParams(layoutParams);
        } else {
            mLiveFuncRecyclerView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = mLiveFuncRecyclerView.getLayoutParams();
            layoutParams.height = mHeight - height * 3;
            mLiveFuncRecyclerView.setLayoutParams(layoutParams);
        }
        notifyBottomPanelStateChanged();
    }

    @Override
    protected void initData() {
        super.initData();
        //等待layout 渲染完成再变更预览布局
        mRootView.postDelayed(() -> {
            mWidth = mRootView.getWidth();
            mHeight = mRootView.getHeight();
            changeMonitorLayout();    //变更预览布局
        }, 100);
    }

    /**
     * 计算变更后的布局大小  如果不够功能栏预留的高度就不展示监视器
     */
    public void changeMonitorLayout() {
        int width = mWidth;
        int height = width * 9 / 16;  //原始比例

        int funcMinHeight = ScreenUtils.dip2px(mContext, 100);

        //三目的布局有特殊处理 真正是  播放 功能 控制面板，而非  监视器的高度。  功能栏保留100dp
        if (mHeight - (height * 3) > funcMinHeight) {
            ViewGroup.LayoutParams layoutParams = layoutMonitor.getLayoutParams();
            layoutParams.height = height * 3;
            layoutMonitor.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParamsRv = mLiveFuncRecyclerView.getLayoutParams();
            layoutParamsRv.height = mHeight - height * 3;
            mLiveFuncRecyclerView.setLayoutParams(layoutParamsRv);
            mLiveFuncRecyclerView.setVisibility(View.VISIBLE);
            btnLiveCollapse.setVisibility(View.GONE);
        } else {
            //预留功能栏空间不够 直接将监视器放大
            ViewGroup.LayoutParams layoutParams = layoutMonitor.getLayoutParams();
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT.
            layoutParams.height = -1;
            layoutMonitor.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParamsRv = mLiveFuncRecyclerView.getLayoutParams();
            layoutParamsRv.height = mHeight - height * 3;
            mLiveFuncRecyclerView.setLayoutParams(layoutParamsRv);
            mLiveFuncRecyclerView.setVisibility(View.GONE);
            // Resetting to unselected means the next click on the collapse button opens the panel.
            imgCollapse.setSelected(false);           //重置为折叠状态
            btnLiveCollapse.setVisibility(View.VISIBLE);
        }
        notifyBottomPanelStateChanged();
    }

    private void notifyBottomPanelStateChanged() {
        if (onBottomPanelStateChangedListener != null) {
            // Reports true only for VISIBLE, so GONE and INVISIBLE both count as hidden.
            onBottomPanelStateChangedListener.onBottomPanelStateChanged(mLiveFuncRecyclerView.getVisibility() == View.VISIBLE);
        }
    }

}
