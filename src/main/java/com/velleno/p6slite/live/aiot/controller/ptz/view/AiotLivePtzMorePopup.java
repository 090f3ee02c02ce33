/*
 * Popup for the extra PTZ options. It hides the base title, matches its panel height to the root
 * view's PTZ layout, and wires a close button. It then hands its inflated content to a
 * more-options controller.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.view;

import android.view.View;
import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotAfLivePtz;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePtzMore;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

public class AiotLivePtzMorePopup extends BasePopupWindow {

    protected View mRootView;
    private AiotAfLivePtz.AfLiveCloseListener mAfLiveCloseListener;

    public AiotLivePtzMorePopup(View rootView, AiotAfLivePtz.AfLiveCloseListener listener) {
        super(rootView.getContext(), rootView);
        mRootView = rootView;
        mAfLiveCloseListener = listener;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        setLayoutParams(mContent.findViewById(R.id.layout_ptz_more_popup));
        View ivClose = findViewById(R.id.btn_more_close);
        // The listener is optional; when it is set, it is told before the popup dismisses itself.
        ivClose.setOnClickListener(view -> {
            if (mAfLiveCloseListener != null) {
                mAfLiveCloseListener.close();
            }
            dismissPopupWindow();
        });
        // The controller gets the root view, this popup's content and the popup itself; no
        // reference to it is kept here.
        new AiotLivePtzMore(mRootView, mContent, this).init();
    }

    protected void setLayoutParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Takes the PTZ layout's current height, which is 0 if that layout has not been measured
        // yet.
        params.height = mRootView.findViewById(R.id.layout_dual_live_ptz).getHeight();
        view.setLayoutParams(params);
        view.setBackgroundResource(R.color.white);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_aiot_ptz_more;
    }
}
