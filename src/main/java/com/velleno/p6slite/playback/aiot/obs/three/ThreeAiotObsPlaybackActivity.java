/*
 * Drives the three-view OBS playback screen on top of the dual-view flow. It swaps in a multi-view
 * OBS player, a three-view monitor helper and a multi layout. onMultiObs stores, on the UI thread,
 * whether only one view is present. changeMonitorLandscape and the double-click handler later read
 * that flag and the current position to choose between one-view and grid or floating layouts. The
 * background view is hidden once onMultiObs runs or the SD record list query finishes.
 */
package com.velleno.p6slite.playback.aiot.obs.three;

import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.playback.aiot.obs.dual.DualAiotObsPlaybackActivity;
import com.velleno.p6slite.playback.aiot.obs.four.controller.MultiAiotObsPlayer;
import com.velleno.p6slite.playback.aiot.sdcard.three.controller.RealThreeAiotPlaybackMonitorFuc;
import com.velleno.p6slite.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class ThreeAiotObsPlaybackActivity extends DualAiotObsPlaybackActivity {

    protected View viewBg;
    /**
     * This flag is written only in onMultiObs. It is false until then, so layout changes made
     * before that call use the grid or floating position.
     */
    private boolean isOnlyOneMonitor = false;

    @Override
    protected void onDeviceCapReady(DEV_CAP cap) {
        // Names are replaced only for a real triocular device with exactly three channels whose
        // capability also reports three titles; otherwise the monitor keeps its current names.
        // Each view gets the panoramic label plus a 1-based suffix, so index 0 becomes the label
        // followed by "1".
        if (mDeviceInfo != null && mDeviceInfo.isRealTriocular() && mDeviceInfo.channelSize == 3 && cap != null && cap.ChannelTitle == 3) {
            Map<Integer, String> nameMap = new HashMap<>();
            for (int i = 0; i < 3; i++) {
                nameMap.put(i, getString(R.string.panoramic_gun_machine) + (i + 1));
            }
            if (mMonitorView != null) {
                mMonitorView.updateNameMap(nameMap);
            }
        }
    }

    @Override
    public void setUpView() {
        super.setUpView();
        viewBg = findViewById(R.id.view_bg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playback_aiot_obs_multi;
    }

    @Override
    protected void createObsPlayer() {
        mPlayer = new MultiAiotObsPlayer(mRootView);
        mPlayer.setCallback(callback);
        mPlayer.init();
        // Registers this activity with the global device manager as its multi-channel change
        // listener.
        DevicesManage.getInstance().multiChannelChangeListener(this);
    }

    @Override
    protected void initMonitorFuc() {
        mMonitorFuc = new RealThreeAiotPlaybackMonitorFuc(mRootView);
        mMonitorFuc.init();
    }

    @Override
    protected void initMonitor() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.OBS_MONITOR_3_PLAYBACK, mDid, false, listener);
    }

    @Override
    protected void changeMonitorLandscape(boolean isLand) {
        // Landscape uses the one-view or the floating position, and portrait uses the one-view or
        // the grid position. Only the portrait one-view case also resets the helper through
        // portraitOne before the position is set.
        if (isLand) {
            if (isOnlyOneMonitor) {
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE);
            } else {
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
            }
        } else {
            if (isOnlyOneMonitor) {
                if (mMonitorFuc != null && mMonitorFuc instanceof RealThreeAiotPlaybackMonitorFuc ) {
                    ((RealThreeAiotPlaybackMonitorFuc)mMonitorFuc).portraitOne();
                }
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
            } else {
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
            }
        }
    }

    @Override
    protected void onMonitorDoubleClick() {
        // Re-applies the helper layout that matches the current portrait position. Landscape
        // positions, and helpers of any other type, are left unchanged.
        if (mMonitorFuc != null && mMonitorFuc instanceof RealThreeAiotPlaybackMonitorFuc) {
            if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
                ((RealThreeAiotPlaybackMonitorFuc)mMonitorFuc).portraitOne();
            } else if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID) {
                mMonitorFuc.portrait();
            }
        }
    }

    @Override
    protected void onMultiObs(boolean isOnlyOne) {
        super.onMultiObs(isOnlyOne);
        // The flag write and every view change are posted to the UI thread. The super call runs
        // first, on the calling thread.
        runOnUiThread(() -> {
            isOnlyOneMonitor = isOnlyOne;
            UIUtils.setVisibility(viewBg, false);
            if (isLandscape) {
                if (isOnlyOne) {
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE);
                } else {
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
                }
            } else {
                // In portrait the three-screen toggle follows the flag: it is hidden for one view
                // and shown for the grid, alongside the matching helper layout.
                if (isOnlyOne) {
                    if (mMonitorFuc != null && mMonitorFuc instanceof RealThreeAiotPlaybackMonitorFuc) {
                        ((RealThreeAiotPlaybackMonitorFuc)mMonitorFuc).portraitOne();
                        ((RealThreeAiotPlaybackMonitorFuc)mMonitorFuc).showSanPing(false);
                    }
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE);
                } else {
                    if (mMonitorFuc != null && mMonitorFuc instanceof RealThreeAiotPlaybackMonitorFuc) {
                        ((RealThreeAiotPlaybackMonitorFuc)mMonitorFuc).showSanPing(true);
                        mMonitorFuc.portrait();
                    }
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
                }
            }
            // This runs after the position is set, in both orientations.
            mMonitorView.updateObsMonitor(isOnlyOne);
        });
    }

    @Override
    public void querySDListOver() {
        super.querySDListOver();
        // This hides the background once the SD record query finishes, the same as onMultiObs
        // does.
        UIUtils.setVisibility(viewBg, false);
    }
}
