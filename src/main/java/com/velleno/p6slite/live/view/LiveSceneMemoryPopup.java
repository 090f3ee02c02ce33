/*
 * Shows the PTZ scene-memory popup. It sizes the panel from LiveScreenAdapt and builds a
 * LiveSceneMemory controller on the content. The protected hooks let subclasses change the sizing
 * or the controller. While the popup is shown, a direction control is shown over the monitor view
 * and hidden on dismiss.
 */
package com.velleno.p6slite.live.view;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveScreenAdapt;
import com.velleno.p6slite.live.controller.ptz.LiveDirectionOnMonitor;
import com.velleno.p6slite.live.controller.ptz.LiveSceneMemory;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

/**
 * <p> 描述 云台-场景记忆 </p>
 */
public class LiveSceneMemoryPopup extends BasePopupWindow {
    protected View mRootView;
    /**
     * Created on the first showPtzDirection call and kept for reuse, so repeated show and dismiss
     * cycles toggle one control.
     */
    protected LiveDirectionOnMonitor mLiveDirectionOnMonitor;

    public LiveSceneMemoryPopup(View rootView) {
        super(rootView.getContext(), rootView);
        mRootView = rootView;
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        View viewGroup = mContent.findViewById(R.id.scene_memory_layout);
        setLayoutParams(viewGroup);

        initLiveSceneMemory();

    }

    /**
     * A separate method so a subclass can supply a different scene-memory setup without repeating
     * the sizing logic in initData.
     */
    protected void initLiveSceneMemory() {
        LiveSceneMemory liveSceneMemory = new LiveSceneMemory(mRootView, mContent, this);
        liveSceneMemory.init();
    }

    /**
     * 当前popup高度
     */
    protected void setLayoutParams(View viewGroup) {
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        layoutParams.height = LiveScreenAdapt.getWindowHeight(mContext);
        viewGroup.setLayoutParams(layoutParams);
        viewGroup.setBackgroundResource(R.drawable.bg_top_corner_18dp);
    }

    @Override
    public void show() {
        // The base show runs first, then the direction control on the monitor is made visible.
        super.show();
        showPtzDirection(true);
    }

    /**
     * dismiss popup前回调
     */
    @Override
    protected void onDismissPopup() {
        // The direction control is hidden after the base dismiss handling runs.
        super.onDismissPopup();
        showPtzDirection(false);
    }

    protected void showPtzDirection(boolean isShow) {
        if (mLiveDirectionOnMonitor == null) {
            mLiveDirectionOnMonitor = new LiveDirectionOnMonitor(mRootView);
            mLiveDirectionOnMonitor.init();
        }
        mLiveDirectionOnMonitor.show(isShow);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.popwindow_scene_memory;
    }
}
