/*
 * Shows a white popup holding the electronic zoom controls for the live view, sized to match the
 * height of the PTZ panel in the root view it was created with. initData looks up the plus, reduce
 * and text views from this popup's layout, hands them with the root view to a
 * TriocularElectronicZoom and calls its init(). The close button and the back area both dismiss
 * the popup.
 */
package com.velleno.p6slite.live.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.ptz.TriocularElectronicZoom;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

public class TriocularLiveElectronicZoomPopup extends BasePopupWindow {

    /**
     * Root view passed in by the caller; initData and setLayoutParams both look up views in it, so
     * it must contain the PTZ panel layout.
     */
    protected View mRootView;

    private ImageView ivZoomPlus, ivZoomReduce;
    private TextView tvZoomText;

    private TriocularElectronicZoom mLiveElectronicZoom;

    public TriocularLiveElectronicZoomPopup(Context context, View view) {
        super(context, view);
        mRootView = view;
    }

    @Override
    protected void initData() {

        showBaseTitle(View.GONE);
        setLayoutParams(findViewById(R.id.layout_live_electronic_zoom));

        ivZoomPlus = findViewById(R.id.live_electronic_zoom_plus);
        ivZoomReduce = findViewById(R.id.live_electronic_zoom_reduce);
        tvZoomText = findViewById(R.id.live_electronic_zoom_text);

        // The zoom helper must be built after the three views above are found, since it receives
        // them; init() runs only once it is constructed.
        mLiveElectronicZoom = new TriocularElectronicZoom(mRootView, ivZoomPlus, ivZoomReduce, tvZoomText);
        mLiveElectronicZoom.init();

        findViewById(R.id.live_electronic_zoom_close).setOnClickListener(view -> dismissPopupWindow());
        findViewById(R.id.layout_live_electronic_zoom_back).setOnClickListener(view -> dismissPopupWindow());

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_ptz_zoom;
    }

    protected void setLayoutParams(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Copies the PTZ panel's current measured height, so the popup covers the same vertical
        // area as that panel.
        layoutParams.height = mRootView.findViewById(R.id.layout_dual_live_ptz).getHeight();
        view.setLayoutParams(layoutParams);
        view.setBackgroundResource(R.color.white);
    }
}
