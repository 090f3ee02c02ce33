/*
 * Hosts the NVR PTZ overlay and switches between its PTZ, preset and electronic-zoom panels, each
 * a separate controller built on the same root view. initData wires the tab listeners, then
 * creates and initializes the sub-controllers and routes monitor gestures to the PTZ panel.
 * showPtz opens the overlay on the PTZ tab, and hidePtz closes it along with the other panels.
 * updateMonitor and updateNvrPtzVisibility forward monitor and capability changes to the panels.
 */
package com.velleno.p6slite.live.cctv.nvr.controller.ptz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;
import com.velleno.p6slite.utils.UIUtils;

public class CCTVNVRPtz extends BaseLiveController {
    private ViewGroup ll_ptz_nvr;
    private ViewGroup layoutPtz;
    private TextView tvTabPtz;
    private View line_ptz;
    private TextView tvTabPreset;
    private View line_preset;
    private ImageView iv_close;

    private CCTVNVRPtzFunc mCCTVNvrPtzFunc;
    private CCTVNVRLivePreset cctvNVRLivePreset;
    private CCTVNVRLiveElectronicZoom electronicZoom;
    private CCTVNVRLiveLandPtz cctvLiveLandPtz;
    private TextView tvZoom;
    private EasyCCTVNvrMonitorView mNvrMonitorView;

    /**
     * Tab ids passed to each panel's showUi.
     */
    public static final int TYPE_PTZ = 1;
    public static final int TYPE_PRESET = 2;
    public static final int TYPE_ZOOM = 3;

    public CCTVNVRPtz(View mRootView) {
        super(mRootView);
    }

    @Override
    protected void initView() {
        mNvrMonitorView = (EasyCCTVNvrMonitorView) findViewById(R.id.live_monitor_view);
        ll_ptz_nvr = (ViewGroup) findViewById(R.id.ll_ptz_nvr);
        layoutPtz = (ViewGroup) findViewById(R.id.layout_cctv_live_ptz);
        tvTabPtz = (TextView) findViewById(R.id.tv_tab_ptz);
        line_ptz = findViewById(R.id.line_ptz);
        tvTabPreset = (TextView) findViewById(R.id.tv_tab_preset);
        line_preset = findViewById(R.id.line_preset);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tvZoom = (TextView) findViewById(R.id.tv_electronic_zoom);
    }

    private void initListener() {
        // An empty listener makes the panel clickable, so taps on its background are consumed
        // instead of reaching the views behind it.
        layoutPtz.setOnClickListener((v) -> {
        });
        // Each tab shows its own panel and hides the others.
        tvTabPreset.setOnClickListener(v -> {
            cctvNVRLivePreset.showUi(TYPE_PRESET);
            mCCTVNvrPtzFunc.hideUi();
            electronicZoom.hideUi();
        });
        tvTabPtz.setOnClickListener(v -> {
            mCCTVNvrPtzFunc.showUi(TYPE_PTZ);
            electronicZoom.hideUi();
            cctvNVRLivePreset.hideUi();
        });
        tvZoom.setOnClickListener(v -> {
            // Electronic zoom hides the whole PTZ panel group rather than sitting beside the other
            // tabs.
            UIUtils.setVisibility(ll_ptz_nvr, false);
            electronicZoom.showUi(TYPE_ZOOM);
        });
        iv_close.setOnClickListener(v -> {
            hidePtz();
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Listeners are attached before the sub-controllers exist; this works because the lambdas
        // only read those fields when tapped.
        initListener();
        mCCTVNvrPtzFunc = new CCTVNVRPtzFunc(mRootView);
        mCCTVNvrPtzFunc.init();
        if (mNvrMonitorView != null) {
            // Gestures on the monitor view are handed to the PTZ panel's handleMonitorGesture.
            mNvrMonitorView.setOnPtzGestureListener(mCCTVNvrPtzFunc::handleMonitorGesture);
        }
        electronicZoom = new CCTVNVRLiveElectronicZoom(mRootView);
        electronicZoom.init();
        cctvNVRLivePreset = new CCTVNVRLivePreset(mRootView);
        cctvNVRLivePreset.init();
        cctvLiveLandPtz = new CCTVNVRLiveLandPtz(mRootView);
        cctvLiveLandPtz.init();
    }

    public void showPtz() {
        UIUtils.setVisibility(layoutPtz, true);
        UIUtils.setVisibility(ll_ptz_nvr, true);
        // Null checks cover calls made before initData has created the sub-controllers.
        if (mCCTVNvrPtzFunc != null) {
            mCCTVNvrPtzFunc.showUi(TYPE_PTZ);
        }
        if (electronicZoom != null) {
            electronicZoom.hideUi();
        }
        if (cctvNVRLivePreset != null) {
            cctvNVRLivePreset.hideUi();
        }
        if (mNvrMonitorView != null) {
            // The monitor view is told PTZ is showing; hidePtz resets this to false.
            mNvrMonitorView.setShowPtz(true);
        }
    }

    public void hidePtz() {
        UIUtils.setVisibility(layoutPtz, false);
        if (electronicZoom != null) {
            electronicZoom.hideUi();
        }
        if (mNvrMonitorView != null) {
            mNvrMonitorView.setShowPtz(false);
        }
        if (cctvNVRLivePreset != null) {
            cctvNVRLivePreset.hideUi();
        }
        if (cctvLiveLandPtz != null) {
            cctvLiveLandPtz.hideUi();
        }
    }

    /**
     * Forwards a monitor change to the PTZ, preset and zoom panels; the preset panel reloads its
     * tiles for the current channel.
     */
    public void updateMonitor() {
        if (mCCTVNvrPtzFunc != null) {
            mCCTVNvrPtzFunc.updateMonitor();
        }
        if (cctvNVRLivePreset != null) {
            cctvNVRLivePreset.updateMonitor();
        }
        if (electronicZoom != null) {
            electronicZoom.updateMonitor();
        }
    }

    /**
     * 设置缩放和聚焦显示
     */
    public void updateNvrPtzVisibility(boolean canZoom, boolean canFocus, boolean canElectronicZoom) {
        // The electronic zoom tab is shown only when canElectronicZoom is true, while the zoom and
        // focus flags go to the PTZ panel.
        UIUtils.setVisibility(tvZoom, canElectronicZoom);
        if (mCCTVNvrPtzFunc != null) {
            mCCTVNvrPtzFunc.updateNvrPtzVisibility(canZoom, canFocus);
        }
    }
}
