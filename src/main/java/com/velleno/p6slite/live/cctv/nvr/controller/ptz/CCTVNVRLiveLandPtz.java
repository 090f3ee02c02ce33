/*
 * Manages the landscape PTZ panel for the NVR live view. The landscape PTZ button toggles between
 * the rocker joystick with its control bar and the normal landscape bottom bar. Showing is
 * deferred on the rocker's message queue. It then places the rocker relative to the button and
 * calls showChannelOne on the monitor view. It swaps the bars and shows the zoom and focus rows
 * only when the device capabilities allow them.
 */
package com.velleno.p6slite.live.cctv.nvr.controller.ptz;

import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.cctv.controller.ptz.BaseCCTVLivePtz;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.RockerView;

public class CCTVNVRLiveLandPtz extends BaseCCTVLivePtz {
    private ImageView ivLandPtz;
    protected RockerView rockerViewLand;
    private View layoutPtz;
    private View llLandControlBar;
    private View llLandQuality;
    private View llZoomLand;
    private View llFocusLand;
    protected EasyCCTVNvrMonitorView nvrMonitorView;

    public CCTVNVRLiveLandPtz(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        nvrMonitorView = findViewById(R.id.live_monitor_view);
        layoutPtz = findViewById(R.id.land_ptz_control_bar);
        ivLandPtz = findViewById(R.id.land_iv_ptz);
        rockerViewLand = findViewById(R.id.land_rocker_view);
        llZoomLand = findViewById(R.id.land_ptz_zoom);
        llFocusLand = findViewById(R.id.land_ptz_focus);
        llLandQuality = findViewById(R.id.land_ll_quality_change);
        llLandControlBar = findViewById(R.id.ll_landspace_b_control_bar);
    }

    @Override
    protected void initData() {
        super.initData();
        ivLandPtz.setOnClickListener(view -> {
            // The button's selected state is the toggle. The argument 8 passed to showUi is not
            // read by this class's showUi.
            ivLandPtz.setSelected(!ivLandPtz.isSelected());
            if (ivLandPtz.isSelected()) {
                showUi(8);
            } else {
                hideUi();
            }
        });
    }

    @Override
    public void showUi(int channelType) {
        // Runs after a 200 delay posted on the rocker view, so the button position is read when
        // the runnable executes, not at the click.
        rockerViewLand.postDelayed(() -> {
            int[] localtion = new int[2];
            ivLandPtz.getLocationInWindow(localtion);
            // The rocker position is offset from the button's window position: destX = x + 11dp −
            // 60dp and destY = y − 153dp. With density 2 and the button at (1000, 700) px, this
            // gives (902, 394).
            int destX = localtion[0] + ScreenUtils.dip2px(mContext, 11) - ScreenUtils.dip2px(mContext, 60);
            int destY = localtion[1] - ScreenUtils.dip2px(mContext, 153);
            rockerViewLand.moveRockerView(destX, destY);
            stopAutoHide();

            nvrMonitorView.showChannelOne();
            UIUtils.setVisibility(layoutPtz, true);
            UIUtils.setVisibility(rockerViewLand, true);
            UIUtils.setVisibility(llLandQuality, false);
            UIUtils.setVisibility(llLandControlBar, false);

            showZoom();
            showFocus();
        }, 200);

    }

    private void showZoom() {
        // Visibility follows PtzHelper's verdict on the device and PTZ capability objects held by
        // the base class.
        UIUtils.setVisibility(llZoomLand, PtzHelper.isShowZoom(mDevCap, mPtzDevCap));
    }

    private void showFocus() {
        UIUtils.setVisibility(llFocusLand, PtzHelper.isShowFocus(mDevCap, mPtzDevCap));
    }

    @Override
    public void hideUi() {
        UIUtils.setVisibility(layoutPtz, false);
        UIUtils.setVisibility(rockerViewLand, false);
        // Brings back the landscape control bar that showUi hid.
        UIUtils.setVisibility(llLandControlBar, true);
    }

}
