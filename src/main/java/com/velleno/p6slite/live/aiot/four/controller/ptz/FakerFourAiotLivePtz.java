/*
 * Decides which pan-tilt controls to show for the selected pane of the four-pane view. showPtz
 * handles three cases. With no per-channel capability list, the shared capability drives channel
 * 0. The primary pane (real channel 0 at position 0) gets the full control set. Any other pane
 * uses the list entry at its real channel index to choose between a reduced control set and an
 * unsupported tip. refreshLandPtzImg applies the same support test to the landscape toggle.
 */
package com.velleno.p6slite.live.aiot.four.controller.ptz;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.UIUtils;

public class FakerFourAiotLivePtz extends RealFourAiotLivePtz {
    public FakerFourAiotLivePtz(View rootView) {
        super(rootView);
    }

    @Override
    public void showPtz(boolean isFullScreen) {
        // Without per-channel capabilities, the default mPtzCap drives the rocker as channel 0.
        if (mPtzCapList == null || mPtzCapList.PTZDevCapList == null || mPtzCapList.PTZDevCapList.isEmpty()) {
            refreshRockerView(mPtzCap, 0, isShowRockerCenter);
            if (isFullScreen) {
                showLandPtz(true, mPtzCap);
            } else {
                UIUtils.setVisibility(layoutPtz, true);
            }
            return;
        }
        int realChannel = mMonitorView.getCurRealChannel();
        int curPos = mMonitorView.getCurPos();
        // Only real channel 0 at position 0 gets the full set; real channel 0 at position 1 falls
        // through and is treated as unsupported below.
        if (realChannel == 0 && curPos == 0) {
            showMore();
            showZoomFocus();
            showSceneMemory();
            showElectronicZoom();
            showRockerView(mPtzCap);
            if (isFullScreen) {
                UIUtils.setVisibility(ivLandPtz, true);
            }
            UIUtils.setVisibility(tvRelocation, true);
            if (isFullScreen) {
                showLandPtz(true, mPtzCap);
            } else {
                UIUtils.setVisibility(layoutPtz, true);
            }
            resetPtzHeight();
            refreshRockerView(mPtzCap, realChannel, isShowRockerCenter);
            if (mAfLiveCloseListener != null) {
                // For the primary pane the listener receives the real channel, while the secondary
                // branch below passes curPos.
                mAfLiveCloseListener.onShowMultiChannelPtz(realChannel, isFullScreen);
            }
            return;
        }
        // The list is read by index, so it must hold an entry at index realChannel; ChannelID is
        // not consulted here.
        PTZDevCap ptzDevCap = mPtzCapList.PTZDevCapList.get(realChannel);
        boolean isShowElectronicZoom = PtzHelper.isShowElectronicZoom(mCap);
        boolean rockerIsShow = PtzHelper.isUpDown(ptzDevCap) || PtzHelper.isLeftRight(ptzDevCap);
        // Position 1 is always treated as unsupported, whatever its capability says. Example: real
        // channel 2 at position 2, whose entry allows left/right, passes this check and gets the
        // reduced controls.
        if (!rockerIsShow || curPos == 1) {
            //显示不支持的摇杆
            if (shouldShowUnsupportedPtzTips()) {
                showToast(R.string.cur_screen_not_support_ptz);
            }
            if (isFullScreen) {
                UIUtils.setVisibility(ivLandPtz, false);
            } else {
                UIUtils.setVisibility(layoutPtz, false);
            }
            if (mAfLiveCloseListener != null)
                mAfLiveCloseListener.close();
            return;
        }

        if (isFullScreen) {
            UIUtils.setVisibility(ivLandPtz, true);
        }

        // Secondary panes lose the more, zoom, focus, scene memory and relocation controls; only
        // the rocker stays, plus electronic zoom when mCap allows it.
        UIUtils.setVisibility(btnMore, false);
        UIUtils.setVisibility(llZoomLand, false);
        UIUtils.setVisibility(llFocusLand, false);
        UIUtils.setVisibility(llZoom, false);
        UIUtils.setVisibility(llFocus, false);
        UIUtils.setVisibility(llSceneMemory, false);
        UIUtils.setVisibility(verticalLine, false);
        UIUtils.setVisibility(tvRelocation, false);
        //摇杆
        UIUtils.setVisibility(rockerView, rockerIsShow);
        //电子放大
        UIUtils.setVisibility(llElectronicZoom, isShowElectronicZoom);
        UIUtils.setVisibility(llElectronicZoomLand, isShowElectronicZoom);
        if (!isShowElectronicZoom) {
            UIUtils.setVisibility(verticalLine, false);
        }

        // The landscape panel needs both its own flag and electronic zoom.
        UIUtils.setVisibility(llLandPtz, isLandPtzShow && isShowElectronicZoom);
        if (isFullScreen) {
            showLandPtz(true, ptzDevCap);
        } else {
            UIUtils.setVisibility(layoutPtz, true);
        }

        resetPtzHeight();
        // Secondary channels never show the rocker centre.
        refreshRockerView(ptzDevCap, realChannel, false);
        if (mAfLiveCloseListener != null) {
            mAfLiveCloseListener.onShowMultiChannelPtz(curPos, isFullScreen);
        }
    }

    @Override
    public void refreshLandPtzImg() {
        int realChannel = mMonitorView.getCurRealChannel();
        int curPos = mMonitorView.getCurPos();
        // Returns early, leaving the toggle as it is, when the list is missing, empty or too short
        // for the current channel.
        if (mPtzCapList == null || mPtzCapList.PTZDevCapList == null || mPtzCapList.PTZDevCapList.isEmpty() || mPtzCapList.PTZDevCapList.size() <= realChannel)
            return;
        PTZDevCap ptzDevCap = mPtzCapList.PTZDevCapList.get(realChannel);
        boolean rockerIsShow = PtzHelper.isUpDown(ptzDevCap) || PtzHelper.isLeftRight(ptzDevCap);
        // An unsupported pane hides the landscape rocker and toggle and restores the regular
        // landscape control buttons.
        if (!rockerIsShow || curPos == 1) {
            ivLandPtz.setSelected(false);
            UIUtils.setVisibility(llLandPtz, false);
            UIUtils.setVisibility(rockerViewLand, false);
            UIUtils.setVisibility(ivLandPtz, false);
            UIUtils.setVisibility(llLandControlBtns, true);
            return;
        }
        boolean isShowRockerCenter = false;
        // Only channel 0 keeps the configured centre marker.
        if (realChannel == 0) {
            isShowRockerCenter = this.isShowRockerCenter;
        }
        refreshRockerView(ptzDevCap, realChannel, isShowRockerCenter);
        UIUtils.setVisibility(ivLandPtz, true);
    }
}
