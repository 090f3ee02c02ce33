/*
 * Popup for scene memory. It hides the base title, sizes its panel to the root view's PTZ layout,
 * and builds the scene memory controller over its content. Its close button notifies an optional
 * listener and then dismisses the popup.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.view;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotAfLivePtz;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLiveSceneMemory;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

public class AiotLiveSceneMemoryPopup extends BasePopupWindow {

    protected View mRootView;
    private AiotAfLivePtz.AfLiveCloseListener mAfLiveCloseListener;

    public AiotLiveSceneMemoryPopup(View rootView, AiotAfLivePtz.AfLiveCloseListener listener) {
        super(rootView.getContext(), rootView);
        mRootView = rootView;
        mAfLiveCloseListener = listener;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        setLayoutParams(mContent.findViewById(R.id.scene_memory_layout));
        // Controller setup lives in its own overridable method, so a subclass can swap the
        // controller without redoing sizing or close handling.
        initLiveSceneMemory();
        // There is only this one close path, and it always tells the listener first whenever one
        // is set.
        findViewById(R.id.img_close_scene).setOnClickListener(view -> {
            if (mAfLiveCloseListener != null) {
                mAfLiveCloseListener.close();
            }
            dismissPopupWindow();
        });
    }

    /**
     * This base version builds a new controller on each call and keeps no reference to it.
     */
    protected void initLiveSceneMemory() {
        new AiotLiveSceneMemory(mRootView, mContent, this).init();
    }

    protected void setLayoutParams(View vg) {
        ViewGroup.LayoutParams params = vg.getLayoutParams();
        // Matches the PTZ layout's height at the time the popup builds its content, which is 0 if
        // that layout is not yet measured.
        params.height = mRootView.findViewById(R.id.layout_dual_live_ptz).getHeight();
        vg.setLayoutParams(params);
        vg.setBackgroundResource(R.color.white);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popwindow_aiot_scene_memory;
    }
}
