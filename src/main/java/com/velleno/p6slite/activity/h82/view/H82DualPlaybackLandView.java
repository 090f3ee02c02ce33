/*
 * A landscape playback view that loads its own layout and chooses what the timeline area shows
 * from the SD-card and cloud file lists, anchoring the timeline at the current time. Moving the
 * timeline updates the time label and tells the callback whether the label is showing.
 */
package com.velleno.p6slite.activity.h82.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.dual.view.DualPlaybackLandView;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.ZFTimeLineDualView;
import com.velleno.p6slite.view.liveview.ViewControlUtil;

import java.util.List;

public class H82DualPlaybackLandView extends DualPlaybackLandView {
    public H82DualPlaybackLandView(Context mContext, FrameLayout parentLayout, RelativeLayout monitorLayout) {
        super(mContext, parentLayout, monitorLayout);
    }
    /**
     * 设置时间轴
     */
    public void setTimeLineView(List<RemoteFile> sdFileList, List<RemoteFile> yunFileList) {
        // The timeline is anchored at the current wall-clock time.
        long currentTime = System.currentTimeMillis();
        // With no SD files, the lists are still passed to the timeline so it can redraw. Then the
        // timeline, time label and rl_layout are hidden and the no-data view is shown in mode 3.
        if (null == sdFileList || sdFileList.isEmpty()) {
            if (timeLineView instanceof ZFTimeLineDualView) {
                ((ZFTimeLineDualView) timeLineView).setCalstuff(currentTime, sdFileList, yunFileList, playbackParam.startRecordTime, playbackParam.endRecordTime);
            }
            timeLineView.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            rl_layout.setVisibility(View.GONE);
            ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 3);
            return;
        }
        // The speed button starts hidden and is shown only for non-obs playback on a device whose
        // capabilities support playback speed and that is not AOV. In obs playback it stays
        // hidden.
        img1X.setVisibility(View.GONE);
        timeLineView.setVisibility(View.VISIBLE);
        if (!playbackParam.isObsPlayback) {
            dismissSdcardTips();
            if (playbackParam.devCap != null && playbackParam.devCap.playbackSpeedSupport && !DeviceUtils.isAOV(playbackParam.deviceInfo)) {
                img1X.setVisibility(View.VISIBLE);
            } else {
                img1X.setVisibility(View.GONE);
            }
        }
        if (timeLineView instanceof ZFTimeLineDualView) {
            ((ZFTimeLineDualView) timeLineView).setCalstuff(currentTime, sdFileList, yunFileList, playbackParam.startRecordTime, playbackParam.endRecordTime);
        }
    }
    /**
     * The time label is visible only while isTag is true, and the same flag is forwarded to the
     * callback when one is set.
     */
    protected void updateTime(boolean isTag,String time){
        tvTime.setText(time);
        UIUtils.setVisibility(tvTime,isTag);
        if (null!=callback)
            callback.onTimeLineMove(isTag);
    }

    protected int getLayoutId(){
        return R.layout.h82_dual_playback_view_land;
    }
}
