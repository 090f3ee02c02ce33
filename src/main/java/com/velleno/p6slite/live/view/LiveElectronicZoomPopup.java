/*
 * A popup panel for electronic zoom in live view. It hides the base title and stretches its root
 * layout to the window height. It then finds the zoom-in and zoom-out buttons and the zoom label,
 * and builds a LiveElectronicZoom from these views and the given root view, which it initializes.
 * Both the close button and the back area dismiss the popup.
 */
package com.velleno.p6slite.live.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveScreenAdapt;
import com.velleno.p6slite.live.controller.ptz.LiveElectronicZoom;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

public class LiveElectronicZoomPopup extends BasePopupWindow {
    protected View mRootView;

    protected ImageView ivZoomPlus, ivZoomReduce;
    protected TextView tvZoomText;

    public LiveElectronicZoomPopup(Context context, View root) {
        super(context, root);
        mRootView = root;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);

        // The panel height is set to the window height that LiveScreenAdapt reports, so the panel
        // covers the full window vertically.
        setLayoutParams(findViewById(R.id.layout_live_electronic_zoom));

        ivZoomPlus = (ImageView) findViewById(R.id.live_electronic_zoom_plus);
        ivZoomReduce = (ImageView) findViewById(R.id.live_electronic_zoom_reduce);
        tvZoomText = (TextView) findViewById(R.id.live_electronic_zoom_text);

        // Must come after the three views are found, because the controller is built from them;
        // each call to getLiveElectronicZoom creates a new controller.
        getLiveElectronicZoom().init();

        findViewById(R.id.live_electronic_zoom_close).setOnClickListener(v -> dismissPopupWindow());
        findViewById(R.id.layout_live_electronic_zoom_back).setOnClickListener(v -> dismissPopupWindow());
    }

    /**
     * Overridable factory, so a subclass can supply another controller built from the same root
     * view and zoom views.
     */
    protected LiveElectronicZoom getLiveElectronicZoom() {
        return new LiveElectronicZoom(mRootView, ivZoomPlus, ivZoomReduce, tvZoomText);
    }

    protected void setLayoutParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = LiveScreenAdapt.getWindowHeight(mContext);
        view.setLayoutParams(params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_ptz_zoom;
    }
}
