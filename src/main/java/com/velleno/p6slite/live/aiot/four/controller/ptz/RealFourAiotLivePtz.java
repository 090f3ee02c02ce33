/*
 * Pan-tilt controller for the four-pane device that adds a primary-channel check before the shared
 * behaviour. showPtz blocks channel 0 when its capability, found by ChannelID, allows neither
 * axis, and otherwise defers to the parent. resetPtzHeight and hidePtz adjust the panel to the
 * current monitor position.
 */
package com.velleno.p6slite.live.aiot.four.controller.ptz;

import android.view.View;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePtz;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class RealFourAiotLivePtz extends AiotLivePtz {
    public RealFourAiotLivePtz(View rootView) {
        super(rootView);
    }


    @Override
    public void showPtz(boolean isFullScreen) {
        // Only real channel 0 is checked here; when its entry is missing or supports an axis, the
        // parent's showPtz runs unchanged.
        if (mMonitorView != null && mMonitorView.getCurRealChannel() == 0) {
            PTZDevCap ptzDevCap = getPrimaryChannelPtzCap();
            if (ptzDevCap != null && !PtzHelper.isUpDown(ptzDevCap) && !PtzHelper.isLeftRight(ptzDevCap)) {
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
        }
        super.showPtz(isFullScreen);
    }

    /**
     * Matches on ChannelID rather than list index, returns the first match and skips null entries;
     * returns null when there is no list or no match.
     */
    private PTZDevCap getPrimaryChannelPtzCap() {
        if (mPtzCapList == null || mPtzCapList.PTZDevCapList == null)
            return null;
        for (PTZDevCap ptzDevCap : mPtzCapList.PTZDevCapList) {
            if (ptzDevCap != null && ptzDevCap.ChannelID == 0) {
                return ptzDevCap;
            }
        }
        return null;
    }

    //改变PTZ高度
    @Override
    public void resetPtzHeight() {
        View layoutBottom = findViewById(R.id.live_bottom_layout);
        // The 100ms delay lets the bottom layout finish measuring, so getHeight is read after
        // layout.
        layoutBottom.postDelayed(() -> {
            int defaultHeight = ScreenUtils.dip2px(mContext, 280);
            int screenWidth = ScreenUtils.getScreenWidth(mContext);
            int screenHeight = ScreenUtils.getScreenHeight(mContext);
            //16:9,视频高度
            int videoHeight = screenWidth * 9 / 16;
            int bottomHeight = layoutBottom.getHeight();

            // In portrait linear mode the panel gets the space left under two stacked video rows
            // and a 50dp strip. Example at 1080x2340 and density 3: video height is 1080*9/16 =
            // 607, so 2340 - 1214 - 150 = 976, and max(840, 976) = 976. Other modes use the
            // measured bottom height. The panel never goes under 280dp.
            bottomHeight = mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR ? screenHeight - videoHeight * 2 - ScreenUtils.dip2px(mContext, 50) : bottomHeight;
            View dualPtz = findViewById(R.id.layout_dual_live_ptz);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dualPtz.getLayoutParams();
            layoutParams.height = Math.max(defaultHeight, bottomHeight);
            dualPtz.setLayoutParams(layoutParams);
        }, 100);
    }

    @Override
    public void hidePtz(boolean isFullScreen) {
        if (isFullScreen) {
            showLandPtz(false, mPtzCap);
            return;
        }
        //四分屏主副通道情况不一样
        if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {

            if (mPtzCapList == null || mPtzCapList.PTZDevCapList == null || mPtzCapList.PTZDevCapList.isEmpty()) {
                UIUtils.setVisibility(layoutPtz, false);
                return;
            }
            showPtz(isFullScreen);
            return;
        }

        UIUtils.setVisibility(layoutPtz, false);
    }


}
