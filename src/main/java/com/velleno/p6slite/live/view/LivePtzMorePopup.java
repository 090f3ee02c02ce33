/*
 * Shows the PTZ "more" popup. It hides the base title, sets the panel height from LiveScreenAdapt
 * with a rounded top background, and leaves all controls to a LivePtzMore controller built on the
 * inflated content.
 */
package com.velleno.p6slite.live.view;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveScreenAdapt;
import com.velleno.p6slite.live.controller.ptz.LivePtzMore;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

/**
 * <p> 描述 云台-更多</p>
 */
public class LivePtzMorePopup extends BasePopupWindow {

    protected View mRootView;

    public LivePtzMorePopup(View rootView) {
        super(rootView.getContext(), rootView);
        mRootView = rootView;
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        // Looked up inside mContent, so the layout must contain this id or the resize below fails.
        View viewGroup = mContent.findViewById(R.id.layout_ptz_more_popup);
        setLayoutParams(viewGroup);

        new LivePtzMore(mRootView, mContent, this).init();

    }

    /**
     * 当前popup高度
     */
    protected void setLayoutParams(View viewGroup) {
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        // Uses the same LiveScreenAdapt window height as the other PTZ popups, so they open at the
        // same size.
        layoutParams.height = LiveScreenAdapt.getWindowHeight(mContext);
        viewGroup.setLayoutParams(layoutParams);
        viewGroup.setBackgroundResource(R.drawable.bg_top_corner_18dp);
    }



    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ptz_more;
    }
}
