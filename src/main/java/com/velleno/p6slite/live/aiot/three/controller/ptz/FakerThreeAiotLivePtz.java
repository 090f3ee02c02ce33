/*
 * Shows and hides the PTZ panel for the current monitor channel in portrait and landscape. showPtz
 * picks the controls: the full set for real channel 0, and only the rocker plus electronic zoom
 * for other channels that can pan or tilt. It closes the panel through the listener when the
 * channel cannot move. refreshLandPtzImg and resetLandPtz place the landscape rocker from the
 * on-screen position of ivLandPtz. resetPtzHeight sizes the portrait container after a short
 * delay. Real channel 1 at positions 1 or 3 counts as unsupported whatever its capabilities say.
 */
package com.velleno.p6slite.live.aiot.three.controller.ptz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.four.controller.ptz.RealFourAiotLivePtz;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class FakerThreeAiotLivePtz extends RealFourAiotLivePtz {
    public FakerThreeAiotLivePtz(View root) {
        super(root);
    }

    @Override
    public void showPtz(boolean land) {
        // A null or empty capability list drops to the final else, which shows the panel with
        // mPtzCap as channel 0.
        if (mPtzCapList != null && mPtzCapList.PTZDevCapList != null && !mPtzCapList.PTZDevCapList.isEmpty()) {
            int curRealChannel = mMonitorView.getCurRealChannel();
            int curPos = mMonitorView.getCurPos();
            // Channel 0 uses mPtzCap rather than an entry from the list and gets every control,
            // including the rocker center reset when isShowRockerCenter is set.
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
                // The rocker needs up/down or left/right movement in this channel's own
                // capability. Electronic zoom is decided from mCap, which is shared by every
                // channel.
                PTZDevCap cap = mPtzCapList.PTZDevCapList.get(curRealChannel);
                // 是否支持电子放大
                boolean isShowElectronicZoom = PtzHelper.isShowElectronicZoom(mCap);
                //上下或者左右双击出现摇杆
                boolean isShowPtz = PtzHelper.isUpDown(cap) || PtzHelper.isLeftRight(cap);
                // For example, real channel 1 at position 3 is hidden and the listener is closed
                // even if cap allows up/down. The same channel at position 2 follows its
                // capabilities.
                if (!isShowPtz || (curRealChannel == 1 && (curPos == 1 || curPos == 3))) {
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
                    // Non-zero channels hide the more button, zoom, focus, scene memory and
                    // relocation, so only the rocker and electronic zoom can remain.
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

                    // The landscape PTZ strip appears only when it was already marked shown and
                    // electronic zoom is supported.
                    UIUtils.setVisibility(llLandPtz, isLandPtzShow && isShowElectronicZoom);
                    if (land) {
                        refreshLandPtzImg();
                        showLandPtz(true, cap);
                    } else {
                        UIUtils.setVisibility(layoutPtz, true);
                    }
                    resetPtzHeight();
                    // The center reset is always off for secondary channels, whatever
                    // isShowRockerCenter holds.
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
        // The measuring runs 100 ms later on the controller view's queue, so the heights are read
        // then rather than during this call.
        layoutLiveDualPtzController.postDelayed(() -> {
            int iconH = ScreenUtils.getMeasureHeight(layoutLiveDualPtzIcon);
            int controllerH = ScreenUtils.getMeasureHeight(layoutLiveDualPtzController);
            int rockerH = ScreenUtils.getMeasureHeight(liveRockView);
            int paddingH = ScreenUtils.dip2px(mContext, 60);
            int h1 = iconH + rockerH + controllerH + paddingH;

            int w = ScreenUtils.getScreenWidth(mContext);
            int h = ScreenUtils.getScreenHeight(mContext);
            int paddingH2 = ScreenUtils.dip2px(mContext, 50);
            // (w * 9) / 16 * 2 uses integer division. With w = 1080, h = 2340 and dip2px(50) =
            // 150, it gives 607 * 2 = 1214, so h2 = 2340 - 1214 - 150 = 976.
            int h2 = h - w * 9 / 16 * 2 - paddingH2;

            View ll_dual_live_ptz__rocker = findViewById(R.id.layout_dual_live_ptz);
            ViewGroup.LayoutParams layoutParams = ll_dual_live_ptz__rocker.getLayoutParams();
            RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            // The container takes whichever is larger: the height its content needs plus 60dp, or
            // the space left below two 16:9 regions of screen width.
            rlLayoutParams.height = Math.max(h1, h2);
            ll_dual_live_ptz__rocker.setLayoutParams(rlLayoutParams);
        }, 100);
    }

    @Override
    public void hidePtz(boolean land) {
        // In landscape the rocker and strip first go back to their default end-aligned placement
        // before the panel is hidden.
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
        int curPos = mMonitorView.getCurPos();
        if (mPtzCapList != null && mPtzCapList.PTZDevCapList != null && !mPtzCapList.PTZDevCapList.isEmpty()) {
            // If the current channel index is not below the list size, or the list is null or
            // empty, nothing is changed.
            if (mPtzCapList.PTZDevCapList.size() > curRealChannel) {
                PTZDevCap cap = mPtzCapList.PTZDevCapList.get(curRealChannel);
                //上下或者左右双击出现摇杆
                boolean isShowPtz = PtzHelper.isUpDown(cap) || PtzHelper.isLeftRight(cap);
                // Resetting first undoes the start alignment and left margin that the
                // non-zero-position branch below may have set on an earlier call.
                resetLandPtz();
                if (!isShowPtz || (curRealChannel == 1 && (curPos == 1 || curPos == 3))) {
                    ivLandPtz.setSelected(false);
                    UIUtils.setVisibility(llLandPtz, false);
                    UIUtils.setVisibility(rockerViewLand, false);
                    UIUtils.setVisibility(ivLandPtz, false);
                    UIUtils.setVisibility(llLandControlBtns, true);
                } else {
                    UIUtils.setVisibility(ivLandPtz, true);
                    //多窗口不需要带上中心点位
                    boolean isShowReset = curRealChannel == 0 && isShowRockerCenter;
                    refreshRockerView(cap, curRealChannel, isShowReset);
                    // The special placement is used only in MONITOR_LAND_FLOAT_CHANGE. Otherwise
                    // the rocker stays where resetLandPtz put it.
                    if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
                        if (mMonitorView.getCurPos() == 0) {
                            int[] locations = new int[2];
                            ivLandPtz.getLocationInWindow(locations);
                            // With mHeight = 1080 and 3 px per dp, position 0 puts the rocker at x
                            // = 540 + 30 = 570. Other positions use 540 - 390 = 150 and move the
                            // strip to the start side with a left margin of 540.
                            int x = mHeight / 2 + ScreenUtils.dip2px(mContext, 10);
                            int y = locations[1] - ScreenUtils.dip2px(mContext, 153);
                            rockerViewLand.moveRockerView(x, y);
                        } else {
                            int[] locations = new int[2];
                            ivLandPtz.getLocationInWindow(locations);
                            int x = mHeight / 2 - ScreenUtils.dip2px(mContext, 130);
                            int y = locations[1] - ScreenUtils.dip2px(mContext, 153);
                            rockerViewLand.moveRockerView(x, y);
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
    }

    /**
     * Places the landscape rocker just left of and above ivLandPtz, end-aligns the PTZ strip and
     * clears the controller's left margin. For example, with ivLandPtz at (2000, 600) and 3 px per
     * dp, the rocker moves to x = 2000 + 33 - 180 = 1853, y = 600 - 459 = 141.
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
