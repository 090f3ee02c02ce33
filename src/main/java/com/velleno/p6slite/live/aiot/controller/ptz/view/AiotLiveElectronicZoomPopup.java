/*
 * Shows the electronic zoom controls for the live view. It hides the base title and sizes its
 * panel to match the PTZ layout in the root view. It then finds the plus, minus and text views and
 * hands them to a zoom controller. Two buttons dismiss the popup, but only the close button also
 * notifies the listener.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotAfLivePtz;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLiveElectronicZoom;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

public class AiotLiveElectronicZoomPopup extends BasePopupWindow {

    protected View mRootView;
    protected ImageView ivZoomPlus;
    protected ImageView ivZoomReduce;
    protected TextView tvZoomText;
    /**
     * This listener is optional; it is checked for null before use.
     */
    private AiotAfLivePtz.AfLiveCloseListener mAfLiveCloseListener;

    public AiotLiveElectronicZoomPopup(Context context, View rootView, AiotAfLivePtz.AfLiveCloseListener listener) {
        super(context, rootView);
        mRootView = rootView;
        mAfLiveCloseListener = listener;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        setLayoutParams(findViewById(R.id.layout_live_electronic_zoom));
        ivZoomPlus = findViewById(R.id.live_electronic_zoom_plus);
        ivZoomReduce = findViewById(R.id.live_electronic_zoom_reduce);
        tvZoomText = findViewById(R.id.live_electronic_zoom_text);
        // The three zoom views must be looked up before this call, because the factory passes
        // those fields to the controller.
        getLiveElectronicZoom().init();
        // The close button tells the listener, when one is set, before dismissing; the back button
        // below only dismisses.
        findViewById(R.id.live_electronic_zoom_close).setOnClickListener(view -> {
            if (mAfLiveCloseListener != null) {
                mAfLiveCloseListener.close();
            }
            dismissPopupWindow();
        });
        findViewById(R.id.layout_live_electronic_zoom_back).setOnClickListener(view -> {
            dismissPopupWindow();
        });
    }

    /**
     * Overridable factory that builds a new controller on each call, so a subclass can supply a
     * different zoom controller for the same views.
     */
    protected AiotLiveElectronicZoom getLiveElectronicZoom() {
        return new AiotLiveElectronicZoom(mRootView, ivZoomPlus, ivZoomReduce, tvZoomText);
    }

    protected void setLayoutParams(View vg) {
        ViewGroup.LayoutParams params = vg.getLayoutParams();
        // Copies the current height of the PTZ layout in the root view; if that layout has not
        // been laid out yet, getHeight returns 0.
        params.height = mRootView.findViewById(R.id.layout_dual_live_ptz).getHeight();
        vg.setLayoutParams(params);
        vg.setBackgroundResource(R.color.white);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_aiot_live_ptz_zoom;
    }
}
