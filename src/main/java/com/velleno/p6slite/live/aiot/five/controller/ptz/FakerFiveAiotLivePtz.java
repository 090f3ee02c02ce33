/*
 * Chooses which pan-tilt-zoom controls to show for the selected split-screen view, in portrait or
 * in landscape. Channel 0 gets the full control set, while other channels get only a direction
 * rocker and electronic zoom. Those controls are shown only when the channel's capability reports
 * up/down or left/right movement and the selected position is not 1, 3, 5 or 7. showPtz and
 * refreshLandPtzImg apply the same support check, and both build on resetLandPtz, which puts the
 * landscape rocker and controller back at their default places.
 */
package com.velleno.p6slite.live.aiot.five.controller.ptz;

import android.view.View;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.four.controller.ptz.RealFourAiotLivePtz;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class FakerFiveAiotLivePtz extends RealFourAiotLivePtz {
    public FakerFiveAiotLivePtz(View view) {
        super(view);
    }

    @Override
    public void showPtz(boolean isLandPtz) {
        // With no per-channel capability list, the device-wide mPtzCap drives the rocker as
        // channel 0.
        if (mPtzCapList == null || mPtzCapList.PTZDevCapList == null || mPtzCapList.PTZDevCapList.isEmpty()) {
            refreshRockerView(mPtzCap, 0, isShowRockerCenter);
            if (isLandPtz) {
                showLandPtz(true, mPtzCap);
            } else {
                UIUtils.setVisibility(this.layoutPtz, true);
            }

        } else {
            int curRealChannel = mMonitorView.getCurRealChannel();
            int curPos = mMonitorView.getCurPos();
            // Channel 0 shows every control group, and the listener is told which channel's
            // controls are open.
            if (curRealChannel == 0) {
                showMore();
                showZoomFocus();
                showSceneMemory();
                showElectronicZoom();
                showRockerView(mPtzCap);
                if (isLandPtz) {
                    UIUtils.setVisibility(this.ivLandPtz, true);
                }
                UIUtils.setVisibility(this.tvRelocation, true);
                if (isLandPtz) {
                    resetLandPtz();
                    showLandPtz(true, mPtzCap);
                } else {
                    UIUtils.setVisibility(this.layoutPtz, true);
                }

                resetPtzHeight();
                //刷新方向键
                refreshRockerView(mPtzCap, curRealChannel, isShowRockerCenter);

                if (mAfLiveCloseListener != null) {
                    mAfLiveCloseListener.onShowMultiChannelPtz(curRealChannel, isLandPtz);
                }
            } else {

                int channel = curRealChannel;
                // The current real channel is used directly as the index into the capability list.
                PTZDevCap ptzDevCap = mPtzCapList.PTZDevCapList.get(channel);
                boolean isShowElectronicZoom = PtzHelper.isShowElectronicZoom(mCap);
                // A channel counts as supporting PTZ if its capability allows up/down or
                // left/right movement.
                boolean isSupportPTZ = PtzHelper.isUpDown(ptzDevCap) || PtzHelper.isLeftRight(ptzDevCap);

                // Unsupported channels and odd positions hide the panel, may show a toast, and
                // close through the listener. For example, position 3 is refused even when its
                // channel supports movement.
                if (!isSupportPTZ || curPos == 1 || curPos == 3 || curPos == 5 || curPos == 7) {
                    if (shouldShowUnsupportedPtzTips()) {
                        showToast(R.string.cur_screen_not_support_ptz);
                    }
                    if (isLandPtz) {
                        resetLandPtz();
                        UIUtils.setVisibility(this.ivLandPtz, false);
                    } else {
                        UIUtils.setVisibility(this.layoutPtz, false);
                    }

                    if (mAfLiveCloseListener != null) {
                        mAfLiveCloseListener.close();
                    }
                } else {

                    if (isLandPtz) {
                        UIUtils.setVisibility(this.ivLandPtz, true);
                    }
                    //4/5分屏分屏下如果支持PTZ，则显示可调整的方向键
                    UIUtils.setVisibility(this.btnMore, false);
                    UIUtils.setVisibility(this.llZoomLand, false);
                    UIUtils.setVisibility(this.llFocusLand, false);
                    UIUtils.setVisibility(this.llZoom, false);
                    UIUtils.setVisibility(this.llFocus, false);
                    UIUtils.setVisibility(this.llSceneMemory, false);
                    UIUtils.setVisibility(this.verticalLine, false);
                    UIUtils.setVisibility(this.tvRelocation, false);
                    UIUtils.setVisibility(this.rockerView, isSupportPTZ);

                    // Electronic zoom follows the device capability mCap, not the per-channel
                    // capability.
                    UIUtils.setVisibility(llElectronicZoom, isShowElectronicZoom);
                    UIUtils.setVisibility(llElectronicZoomLand, isShowElectronicZoom);

                    // Just after this, the collapsible landscape panel is shown only when it was
                    // expanded and electronic zoom is available, so it stays folded otherwise.
                    if (!isShowElectronicZoom) {
                        UIUtils.setVisibility(this.verticalLine, false);
                    }

                    //4/5分屏下全屏幕分屏设置PTZ的展开收起默认折叠起状态
                    UIUtils.setVisibility(llLandPtz, isLandPtzShow && isShowElectronicZoom);

                    // In landscape, refreshLandPtzImg positions the rocker before the panel is
                    // shown with this channel's capability.
                    if (isLandPtz) {
                        refreshLandPtzImg();
                        showLandPtz(true, ptzDevCap);
                    } else {
                        UIUtils.setVisibility(this.layoutPtz, true);
                    }

                    resetPtzHeight();

                    // Non-zero channels never show the rocker's center control.
                    refreshRockerView(ptzDevCap, channel, false);
                    if (mAfLiveCloseListener != null) {
                        mAfLiveCloseListener.onShowMultiChannelPtz(channel, isLandPtz);
                    }
                }
            }
        }

    }

    /**
     * Sizes the portrait PTZ panel to the larger of its content height and the screen space left
     * below two stacked 16:9 video areas.
     */
    @Override
    public void resetPtzHeight() {
        View titleView = findViewById(R.id.layout_dual_live_ptz_title);
        View bottomView = findViewById(R.id.layout_dual_live_ptz_bottom);
        View ptzRocker = findViewById(R.id.live_ptz_rocker);

        // The child heights are measured inside a task that runs 100 ms later, not at call time.
        bottomView.postDelayed(() -> {

            int contentLayoutHeight = ScreenUtils.getMeasureHeight(titleView)
                    + ScreenUtils.getMeasureHeight(ptzRocker)
                    + ScreenUtils.getMeasureHeight(bottomView)
                    + ScreenUtils.dip2px(mContext, 60);

            int width = ScreenUtils.getScreenWidth(mContext);
            // Integer arithmetic runs left to right. For example, width 1080 gives 1080*9/16 =
            // 607, doubled to 1214. A 2340 px screen at density 3 (50dp = 150 px) then leaves 2340
            // - 1214 - 150 = 976.
            int height = ScreenUtils.getScreenHeight(mContext) - width * 9 / 16 * 2 - ScreenUtils.dip2px(mContext, 50);
            View ptzView = findViewById(R.id.layout_dual_live_ptz);
            RelativeLayout.LayoutParams ptzParams = (RelativeLayout.LayoutParams) ptzView.getLayoutParams();
            // The content sum includes an extra 60dp, so the panel is never shorter than its
            // measured children.
            ptzParams.height = Math.max(contentLayoutHeight, height);
            ptzView.setLayoutParams(ptzParams);
        }, 100);

    }

    /**
     * In landscape the rocker and controller are reset before the panel is hidden; in portrait
     * only the portrait layout is hidden.
     */
    @Override
    public void hidePtz(boolean isLandPtz) {
        if (isLandPtz) {
            resetLandPtz();
            showLandPtz(false, mPtzCap);
        } else {
            UIUtils.setVisibility(layoutPtz, false);
        }
    }

    /**
     * Updates the landscape PTZ button and rocker for the current channel and position.
     */
    @Override
    public void refreshLandPtzImg() {

        int curRealChannel = mMonitorView.getCurRealChannel();
        int curPos = mMonitorView.getCurPos();

        // Unlike showPtz, this returns early when the channel index is past the end of the
        // capability list.
        if (mPtzCapList == null || mPtzCapList.PTZDevCapList == null || mPtzCapList.PTZDevCapList.isEmpty() || mPtzCapList.PTZDevCapList.size() <= curRealChannel) {
            return;
        }

        PTZDevCap ptzDevCap = mPtzCapList.PTZDevCapList.get(curRealChannel);

        boolean isSupportPTZ = PtzHelper.isUpDown(ptzDevCap) || PtzHelper.isLeftRight(ptzDevCap);

        // Every branch below starts from the default placement set by resetLandPtz.
        resetLandPtz(); //重置

        // Same support rule as showPtz: the landscape button and rocker are hidden, and the plain
        // landscape control buttons are shown instead.
        if (!isSupportPTZ || curPos == 1 || curPos == 3 || curPos == 5 || curPos == 7) {
            ivLandPtz.setSelected(false);
            UIUtils.setVisibility(this.llLandPtz, false);
            UIUtils.setVisibility(this.rockerViewLand, false);
            UIUtils.setVisibility(this.ivLandPtz, false);
            UIUtils.setVisibility(this.llLandControlBtns, true);
        } else {
            // The rocker's center control is kept only for channel 0, and only when
            // isShowRockerCenter is set.
            refreshRockerView(ptzDevCap, curRealChannel, curRealChannel == 0 && isShowRockerCenter);
            UIUtils.setVisibility(this.ivLandPtz, true);
            EasyAiotMonitorView.MonitorPosition monitorPosition = mMonitorView.getMonitorPosition();
            // Only the floating landscape layout moves the rocker away from its default position.
            if (monitorPosition == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE) {
                if (mMonitorView.getCurPos() == 0) { //全景
                    int[] pos = new int[2];
                    ivLandPtz.getLocationInWindow(pos);
                    // The x offset is +11dp - 60dp, so at density 3 the rocker sits 33 - 180 = 147
                    // px left of the button.
                    int x = pos[0] + ScreenUtils.dip2px(mContext, 11) - ScreenUtils.dip2px(mContext, 60);
                    int y = pos[1] - ScreenUtils.dip2px(mContext, 153);
                    rockerViewLand.moveRockerView(x, y);

                    RelativeLayout.LayoutParams cubeParams = (RelativeLayout.LayoutParams) llLandPtzController.getLayoutParams();
                    cubeParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Position 0 detaches the controller from the bottom edge and places it 50dp
                    // above half of mWidth.
                    cubeParams.topMargin = mWidth / 2 - ScreenUtils.dip2px(mContext, 50);
                    llLandPtzController.setLayoutParams(cubeParams);
                } else {
                    int[] pos = new int[2];
                    ivLandPtz.getLocationInWindow(pos);
                    int x = pos[0] + ScreenUtils.dip2px(mContext, 11) - ScreenUtils.dip2px(mContext, 60);
                    // Other positions keep the controller aligned to the bottom, and only move the
                    // rocker to 153dp above half of mWidth.
                    int y = mWidth / 2 - ScreenUtils.dip2px(mContext, 153);
                    rockerViewLand.moveRockerView(x, y);
                }
            }
        }
    }

    /**
     * Puts the landscape rocker 153dp above the PTZ button and re-aligns the controller to the
     * parent's bottom with a zero top margin.
     */
    protected void resetLandPtz() {
        int[] pos = new int[2];
        ivLandPtz.getLocationInWindow(pos);
        int x = pos[0] + ScreenUtils.dip2px(mContext, 11) - ScreenUtils.dip2px(mContext, 60);
        int y = pos[1] - ScreenUtils.dip2px(mContext, 153);
        rockerViewLand.moveRockerView(x, y);

        RelativeLayout.LayoutParams cubeParams = (RelativeLayout.LayoutParams) llLandPtzController.getLayoutParams();
        // This undoes the removeRule and topMargin set in refreshLandPtzImg for position 0.
        cubeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cubeParams.topMargin = 0;
        llLandPtzController.setLayoutParams(cubeParams);
    }

}
