/*
 * Builds a four-channel OBS playback screen on top of the dual-channel playback activity. It swaps
 * in multi-channel player, recording and monitor helpers and a four-way monitor layout. The
 * isOnlyOneMonitor flag is set by onMultiObs on the UI thread. It chooses between a single-view
 * and a grid monitor position, and changeMonitorLandscape reads it again on rotation. Channel
 * capability lists from onMultiChannelPTZ become per-channel display names, and the background
 * view is hidden once a multi-channel result or the end of the SD list query arrives.
 */
package com.velleno.p6slite.playback.aiot.obs.four;

import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.model.PTZDevCapList;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.playback.aiot.obs.dual.DualAiotObsPlaybackActivity;
import com.velleno.p6slite.playback.aiot.obs.four.controller.FourAiotObsPlaybackRecord;
import com.velleno.p6slite.playback.aiot.obs.four.controller.MultiAiotObsPlayer;
import com.velleno.p6slite.playback.aiot.sdcard.four.controller.FourAiotPlaybackMonitorFuc;
import com.velleno.p6slite.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class FourAiotObsPlaybackActivity extends DualAiotObsPlaybackActivity {


    protected View viewBg;

    /**
     * True when the last multi-channel result reported a single channel; it starts false, so
     * rotation uses the grid positions until onMultiObs says otherwise.
     */
    private boolean isOnlyOneMonitor = false;

    @Override
    public void setUpView() {
        super.setUpView();
        viewBg = findViewById(R.id.view_bg);
    }

    @Override
    protected void createObsPlayer() {
        // The callback is attached before init(), and the activity registers with DevicesManage as
        // the multi-channel change listener only after the player exists.
        mPlayer = new MultiAiotObsPlayer(mRootView);
        mPlayer.setCallback(callback);
        mPlayer.init();

        DevicesManage.getInstance().multiChannelChangeListener(this);
    }

    @Override
    protected void initRecordFunc() {
        mRecordFuc = new FourAiotObsPlaybackRecord(mRootView);
        mRecordFuc.init();
    }

    @Override
    protected void initMonitorFuc() {
        mMonitorFuc = new FourAiotPlaybackMonitorFuc(mRootView);
        mMonitorFuc.init();
    }

    @Override
    protected void initMonitor() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.OBS_MONITOR_4, mDid, true, listener);
    }


    @Override
    protected void changeMonitorLandscape(boolean isLandscape) {
        // Channel names are shown only in landscape. The position is then chosen from orientation
        // and isOnlyOneMonitor: landscape with one channel gives MONITOR_LAND_ONE, and portrait
        // with several gives MONITOR_PORTRAIT_GRID.
        mMonitorView.showMonitorName(isLandscape);

        if (isLandscape) {
            if (isOnlyOneMonitor) {
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE);
            } else {
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID);
            }
        } else {
            if (isOnlyOneMonitor) {
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
            } else {
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
            }
        }


    }


    @Override
    protected void showOrHideLandscape() {
        // This only acts in landscape, where a tap toggles the control bar and the channel names
        // together; in portrait nothing changes.
        if (isLandscape) {
            if (rlLandscape.getVisibility() == View.VISIBLE) {
                rlLandscape.setVisibility(View.GONE);
                mMonitorView.showMonitorName(false);
            } else {
                rlLandscape.setVisibility(View.VISIBLE);
                mMonitorView.showMonitorName(true);

                // Auto-hide the landscape controls after 4 seconds
                mCmdHandler.removeCallbacksAndMessages(null);
                // Pending handler messages are cleared first so an older timer cannot hide the
                // newly shown bar early. The delayed task rechecks orientation and visibility
                // because the user may have rotated or hidden the bar within the 4000 ms.
                mCmdHandler.postDelayed(() -> {
                    if (isLandscape && rlLandscape.getVisibility() == View.VISIBLE) {
                        rlLandscape.setVisibility(View.GONE);
                        mMonitorView.showMonitorName(false);
                    }
                }, 4000);
            }
        }
    }


    @Override
    protected void onMultiObs(boolean isOnlyOne) {
        super.onMultiObs(isOnlyOne);
        // The flag and the view changes run inside runOnUiThread, so isOnlyOneMonitor is written
        // on the same thread that lays out the monitor.
        runOnUiThread(() -> {
            isOnlyOneMonitor = isOnlyOne;


            UIUtils.setVisibility(viewBg, false);

            if (isLandscape) {
                if (isOnlyOne) {
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE);
                } else {
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_GRID);
                }
            } else {
                if (isOnlyOne) {
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
                } else {
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
                }
            }

            mMonitorView.updateObsMonitor(isOnlyOne);

        });
    }


    @Override
    public void querySDListOver() {
        super.querySDListOver();
        // Posting through the monitor view hides the background on the UI thread after the
        // parent's handling has run.
        mMonitorView.post(() -> {
            UIUtils.setVisibility(viewBg, false);
        });

    }

    @Override
    protected void onMultiChannelPTZ(PTZDevCapList devCapList) {

        // A null or empty capability list leaves the previously set names untouched.
        if (devCapList == null || devCapList.PTZDevCapList == null || devCapList.PTZDevCapList.isEmpty()) return;

        Map<Integer, String> nameMap = new HashMap<>();
        int ballIndex = 0;
        for (PTZDevCap cap : devCapList.PTZDevCapList) {
            // When ChannelTitle is 4, each channel gets the panoramic name numbered ChannelID + 1.
            // Otherwise channel 0 is the tracking ball, each later supported channel gets the next
            // fixed-ball number, and the rest get the plain panoramic name. For example, channels
            // 0–3 with Support false, true, false, true give tracking ball, fixed ball 1,
            // panoramic, fixed ball 2. A repeated ChannelID overwrites the earlier entry.
            if (mDevCap != null && mDevCap.ChannelTitle == 4) {
                nameMap.put(cap.ChannelID, mContext.getString(R.string.panoramic_gun_machine) + (cap.ChannelID + 1));
            } else {
                if (cap.ChannelID == 0) {
                    nameMap.put(cap.ChannelID, mContext.getString(R.string.tracking_ball_machine));
                } else if (cap.Support) {
                    ballIndex++;
                    nameMap.put(cap.ChannelID, mContext.getString(R.string.fixed_ball_machine) + ballIndex);
                } else {
                    nameMap.put(cap.ChannelID, mContext.getString(R.string.panoramic_gun_machine));
                }
            }
        }

        mMonitorView.updateNameMap(nameMap);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_playback_aiot_obs_multi;
    }


}
