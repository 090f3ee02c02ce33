/*
 * Shows and hides the PTZ panel for the current monitor channel in portrait and landscape,
 * choosing the controls from the channel's PTZ capability. Real channel 0 gets the full control
 * set. Other channels get only the rocker and electronic zoom, and only when they can move up/down
 * or left/right, otherwise the close listener is told. resetLandPtz and refreshLandPtzImg place
 * the landscape rocker relative to ivLandPtz, and resetPtzHeight sizes the portrait container
 * after a 100 ms delay.
 */
package com.velleno.p6slite.live.aiot.three.controller.ptz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePtz;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class RealThreeAiotLivePtz extends AiotLivePtz {
    public RealThreeAiotLivePtz(View root) {
        super(root);
    }

    @Override
    public void showPtz(boolean land) {
        // A null or empty capability list falls to the final else, which shows the panel for
        // channel 0 using mPtzCap.
        if (mPtzCapList != null && mPtzCapList.PTZDevCapList != null && !mPtzCapList.PTZDevCapList.isEmpty()) {
            int curRealChannel = mMonitorView.getCurRealChannel();
            // Channel 0 uses mPtzCap and shows every control, with the rocker center reset
            // following isShowRockerCenter.
            if (curRealChannel == 0) {
                showMore();
                showZoomFocus();
                showSceneMemory();
                showElectronicZoom();
                showRockerView(mPtzCap);
                if (land) {
                    UIUtils.setVisibility(ivLandPtz, true);
                }
                UIUtils.setVisibility(tvRelocation, true);
                if (land) {
                    resetLandPtz();
                    showLandPtz(true, mPtzCap);
                } else {
                    UIUtils.setVisibility(layoutPtz, true);
                }
                resetPtzHeight();
                refreshRockerView(mPtzCap, curRealChannel, isShowRockerCenter);
                if (mAfLiveCloseListener != null) {
                    mAfLiveCloseListener.onShowMultiChannelPtz(curRealChannel, land);
                }
            } else {
                // The movement check uses this channel's entry. Electronic zoom comes from the
                // shared mCap.
                PTZDevCap cap = mPtzCapList.PTZDevCapList.get(curRealChannel);
                // 是否支持电子放大
                boolean isShowElectronicZoom = PtzHelper.isShowElectronicZoom(mCap);
                //上下或者左右双击出现摇杆
                boolean isShowPtz = PtzHelper.isUpDown(cap) || PtzHelper.isLeftRight(cap);
                // Only the capability decides here. A channel with neither up/down nor left/right
                // movement hides the PTZ entry and closes the panel through the listener.
                if (!isShowPtz) {
                    if (shouldShowUnsupportedPtzTips()) {
                        showToast(R.string.cur_screen_not_support_ptz);
                    }
                    if (land) {
                        UIUtils.setVisibility(ivLandPtz, false);
                    } else {
                        UIUtils.setVisibility(layoutPtz, false);
                    }
                    if (mAfLiveCloseListener != null) {
                        mAfLiveCloseListener.close();
                    }
                } else {
                    if (land) {
                        UIUtils.setVisibility(ivLandPtz, true);
                    }
                    // The zoom, focus, scene memory, more and relocation controls are hidden for
                    // non-zero channels, leaving only the rocker and electronic zoom.
                    UIUtils.setVisibility(btnMore, false);
                    UIUtils.setVisibility(llZoomLand, false);
                    UIUtils.setVisibility(llFocusLand, false);
                    UIUtils.setVisibility(llZoom, false);
                    UIUtils.setVisibility(llFocus, false);
                    UIUtils.setVisibility(llSceneMemory, false);
                    UIUtils.setVisibility(verticalLine, false);
                    UIUtils.setVisibility(tvRelocation, false);
                    UIUtils.setVisibility(rockerView, isShowPtz);
                    UIUtils.setVisibility(llElectronicZoom, isShowElectronicZoom);
                    UIUtils.setVisibility(llElectronicZoomLand, isShowElectronicZoom);
                    if (!isShowElectronicZoom) {
                        UIUtils.setVisibility(verticalLine, false);
                    }

                    // The landscape strip is shown only if isLandPtzShow is set and electronic
                    // zoom is supported.
                    UIUtils.setVisibility(llLandPtz, isLandPtzShow && isShowElectronicZoom);
                    if (land) {
                        refreshLandPtzImg();
                        showLandPtz(true, cap);
                    } else {
                        UIUtils.setVisibility(layoutPtz, true);
                    }
                    resetPtzHeight();
                    // Secondary channels never get the center reset.
                    refreshRockerView(cap, curRealChannel, false);
                    if (mAfLiveCloseListener != null) {
                        mAfLiveCloseListener.onShowMultiChannelPtz(curRealChannel, land);
                    }
                }

            }
        } else {
            refreshRockerView(mPtzCap, 0, isShowRockerCenter);
            if (land) {
                showLandPtz(true, mPtzCap);
            } else {
                UIUtils.setVisibility(layoutPtz, true);
            }
        }
    }

    @Override
    public void resetPtzHeight() {
        View layoutLiveDualPtzIcon = findViewById(R.id.layout_dual_live_ptz_title);
        View layoutLiveDualPtzController = findViewById(R.id.layout_dual_live_ptz_bottom);
        View liveRockView = findViewById(R.id.live_ptz_rocker);
        // The heights are measured 100 ms later on the controller view's queue, not during this
        // call.
        layoutLiveDualPtzController.postDelayed(() -> {
            int iconH = ScreenUtils.getMeasureHeight(layoutLiveDualPtzIcon);
            int controllerH = ScreenUtils.getMeasureHeight(layoutLiveDualPtzController);
            int rockerH = ScreenUtils.getMeasureHeight(liveRockView);
            int paddingH = ScreenUtils.dip2px(mContext, 60);
            int h1 = iconH + rockerH + controllerH + paddingH;

            int w = ScreenUtils.getScreenWidth(mContext);
            int h = ScreenUtils.getScreenHeight(mContext);
            int paddingH2 = ScreenUtils.dip2px(mContext, 50);
            // Integer arithmetic runs left to right. With w = 1080, h = 2340 and dip2px(50) = 150,
            // this gives 2340 - 607 * 2 - 150 = 976.
            int h2 = h - w * 9 / 16 * 2 - paddingH2;

            View ll_dual_live_ptz__rocker = findViewById(R.id.layout_dual_live_ptz);
            ViewGroup.LayoutParams layoutParams = ll_dual_live_ptz__rocker.getLayoutParams();
            RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            // The container is at least as tall as its content plus 60dp, and grows to fill what
            // is left below two 16:9 regions of screen width.
            rlLayoutParams.height = Math.max(h1, h2);
            ll_dual_live_ptz__rocker.setLayoutParams(rlLayoutParams);
        }, 100);
    }

    @Override
    public void hidePtz(boolean land) {
        // Landscape hiding restores the default rocker and strip placement before hiding the
        // panel.
        if (land) {
            resetLandPtz();
            showLandPtz(false, mPtzCap);
        } else {
            UIUtils.setVisibility(layoutPtz, false);
        }
    }

    @Override
    public void refreshLandPtzImg() {
        int curRealChannel = mMonitorView.getCurRealChannel();
        if (mPtzCapList != null && mPtzCapList.PTZDevCapList != null && !mPtzCapList.PTZDevCapList.isEmpty()) {
            // An out-of-range channel, or a null or empty list, leaves the landscape views
            // unchanged.
            if (mPtzCapList.PTZDevCapList.size() > curRealChannel) {
                PTZDevCap cap = mPtzCapList.PTZDevCapList.get(curRealChannel);
                //上下或者左右双击出现摇杆
                boolean isShowPtz = PtzHelper.isUpDown(cap) || PtzHelper.isLeftRight(cap);
                // This resets any start alignment or left margin from a previous float-change call
                // before the new placement is chosen.
                resetLandPtz();
                if (!isShowPtz) {
                    ivLandPtz.setSelected(false);
                    UIUtils.setVisibility(llLandPtz, false);
                    UIUtils.setVisibility(rockerViewLand, false);
                    UIUtils.setVisibility(ivLandPtz, false);
                    UIUtils.setVisibility(llLandControlBtns, true);
                    return;
                }

                // Without mLiveRockerView the method stops after the reset, so the rocker keeps
                // its default position and is not refreshed.
                if (mLiveRockerView == null) return;
                //多窗口不需要带上中心点位
                boolean isShowReset = curRealChannel == 0 && isShowRockerCenter;
                refreshRockerView(cap, curRealChannel, isShowReset);
                // Only MONITOR_LAND_FLOAT_CHANGE moves the rocker away from the spot resetLandPtz
                // chose.
                if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
                    if (mMonitorView.getCurPos() == 0) {
                        int[] locations = new int[2];
                        ivLandPtz.getLocationInWindow(locations);
                        // With mHeight = 1080 and 3 px per dp, position 0 gives x = 540 + 30 =
                        // 570, and other positions give x = 540 - 390 = 150.
                        int x = mHeight / 2 + ScreenUtils.dip2px(mContext, 10);
                        int y = locations[1] - ScreenUtils.dip2px(mContext, 153);
                        rockerViewLand.moveRockerView(x, y);
                    } else {
                        int[] locations = new int[2];
                        ivLandPtz.getLocationInWindow(locations);
                        int x = mHeight / 2 - ScreenUtils.dip2px(mContext, 130);
                        int y = locations[1] - ScreenUtils.dip2px(mContext, 153);
                        rockerViewLand.moveRockerView(x, y);
                        // For non-zero positions the strip moves to the start side and the
                        // controller is shifted right by half of mHeight.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llLandPtz.getLayoutParams();
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                        llLandPtz.setLayoutParams(layoutParams);
                        RelativeLayout.LayoutParams controllerParams = (RelativeLayout.LayoutParams) llLandPtzController.getLayoutParams();
                        controllerParams.leftMargin = mHeight / 2;
                        llLandPtzController.setLayoutParams(controllerParams);
                    }
                }
            }
        }
    }

    /**
     * Puts the landscape rocker 49dp left of ivLandPtz's left edge and 153dp above its top, then
     * end-aligns the strip with no controller margin. For example, ivLandPtz at (2000, 600) with 3
     * px per dp gives a rocker position of (1853, 141).
     */
    protected void resetLandPtz() {
        int[] location = new int[2];
        ivLandPtz.getLocationInWindow(location);
        int ivLandPtzWidth = ScreenUtils.dip2px(mContext, 60);
        int x = location[0] + ScreenUtils.dip2px(mContext, 11) - ivLandPtzWidth;
        int y = location[1] - ScreenUtils.dip2px(mContext, 153);
        rockerViewLand.moveRockerView(x, y);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llLandPtz.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        llLandPtz.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams controllerParams = (RelativeLayout.LayoutParams) llLandPtzController.getLayoutParams();
        controllerParams.leftMargin = 0;
        llLandPtzController.setLayoutParams(controllerParams);
    }
}
