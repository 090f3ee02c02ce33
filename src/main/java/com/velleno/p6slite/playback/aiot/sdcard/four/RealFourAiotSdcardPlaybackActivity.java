/*
 * Configures SD-card playback for a real four-channel device, using the four-view record, monitor
 * and player classes and a MONITOR_4 monitor view, with capture setup left to the base class. In
 * landscape, channel names appear together with the landscape overlay, which hides itself four
 * seconds after it is shown. When the device reports its PTZ capabilities, each channel gets a
 * display name built from string resources.
 */
package com.velleno.p6slite.playback.aiot.sdcard.four;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.model.PTZDevCapList;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.playback.aiot.sdcard.BaseAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.four.controller.FourAiotPlaybackMonitorFuc;
import com.velleno.p6slite.playback.aiot.sdcard.four.controller.FourAiotPlaybackRecord;
import com.velleno.p6slite.playback.aiot.sdcard.four.controller.RealFourAiotSDCardPlayer;

import java.util.HashMap;
import java.util.Map;

public class RealFourAiotSdcardPlaybackActivity extends BaseAiotSdcardPlaybackActivity {

    @Override
    protected void initRecordFunc() {
        mRecordFuc = new FourAiotPlaybackRecord(mRootView);
        mRecordFuc.init();
    }

    @Override
    protected void initMonitorFuc() {
        mMonitorFuc = new FourAiotPlaybackMonitorFuc(mRootView);
        mMonitorFuc.init();
    }

    @Override
    protected void createSdcardPlayer() {
        mPlayer = new RealFourAiotSDCardPlayer(mRootView);
        mPlayer.setCallback(callback);
        mPlayer.init();
    }

    @Override
    protected void initMonitor() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_4, mDid, true, listener);
    }

    @Override
    protected void changeMonitorLandscape(boolean isLandscape) {
        // Names are shown when switching to landscape and hidden in portrait.
        mMonitorView.showMonitorName(isLandscape);
        if (isLandscape) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID);
        } else {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
        }
    }

    @Override
    protected void showOrHideLandscape() {
        if (isLandscape) {
            if (rlLandscape.getVisibility() == View.VISIBLE) {
                rlLandscape.setVisibility(View.GONE);
                mMonitorView.showMonitorName(false);
            } else {
                rlLandscape.setVisibility(View.VISIBLE);
                mMonitorView.showMonitorName(true);
                // Clearing every pending callback on mCmdHandler first stops an older hide timer
                // from closing the overlay early; it also drops any other message queued on that
                // handler.
                mCmdHandler.removeCallbacksAndMessages(null);
                mCmdHandler.postDelayed(() -> {
                    // Rechecked when the timer fires because the user may have rotated or hidden
                    // the overlay during the four seconds.
                    if (isLandscape && rlLandscape.getVisibility() == View.VISIBLE) {
                        rlLandscape.setVisibility(View.GONE);
                        mMonitorView.showMonitorName(false);
                    }
                }, 4000);
            }
        }
    }

    @Override
    protected void onMultiChannelPTZ(PTZDevCapList list) {
        if (list != null && list.PTZDevCapList != null && !list.PTZDevCapList.isEmpty()) {
            Map<Integer, String> nameMap = new HashMap<>();
            int index = 1;
            for (PTZDevCap cap : list.PTZDevCapList) {
                // With ChannelTitle 4, every channel gets the panoramic name numbered ChannelID+1,
                // so channel 0 becomes the panoramic name plus 1.
                if (mDevCap != null && mDevCap.ChannelTitle == 4) {
                    nameMap.put(cap.ChannelID, mContext.getString(R.string.panoramic_gun_machine) + (cap.ChannelID + 1));
                } else {
                    // Otherwise channel 0 gets the tracking name before Support is checked, so it
                    // never uses up a number. Supported channels are numbered in list order from
                    // 1, and the rest share the unnumbered panoramic name; channels 0, 2
                    // (supported), 3 (unsupported), 5 (supported) give tracking, fixed 1,
                    // panoramic, fixed 2.
                    if (cap.ChannelID == 0) {
                        nameMap.put(cap.ChannelID, mContext.getString(R.string.tracking_ball_machine));
                    } else if (cap.Support) {
                        nameMap.put(cap.ChannelID, mContext.getString(R.string.fixed_ball_machine) + index);
                        index++;
                    } else {
                        nameMap.put(cap.ChannelID, mContext.getString(R.string.panoramic_gun_machine));
                    }
                }
            }
            // A repeated ChannelID keeps its last name, and a null or empty list leaves the names
            // unchanged.
            mMonitorView.updateNameMap(nameMap);
        }
    }
}
