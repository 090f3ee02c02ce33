/*
 * Drives the live screen for a device with two video channels. It stacks two 16:9 views and sets
 * up the dual-channel PTZ and monitor-change controllers. It also keeps per-channel PTZ
 * capabilities in a map filled by onMultiChannelPTZ. For the selected monitor, those capabilities
 * decide whether PTZ and the direction pad are shown and which of two names a bullet monitor
 * carries. When the device reports channel titles for both channels, numbered titles replace that
 * naming. Each monitor switch forwards the selected channel to DualAovAiotLivePtz.
 */
package com.velleno.p6slite.live.aiot.dual;

import android.view.ViewGroup;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.BaseAiotLiveActivity;
import com.velleno.p6slite.live.aiot.controller.AiotLivePlayer;
import com.velleno.p6slite.live.aiot.controller.BaseAiotPlayer;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePtz;
import com.velleno.p6slite.live.aiot.dual.controller.DualAiotChangeMonitor;
import com.velleno.p6slite.live.aiot.dual.controller.DualAovAiotLivePtz;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.PTZDevCapList;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.AccessUtils;

import java.util.HashMap;
import java.util.Map;

public class DualAiotLiveActivity extends BaseAiotLiveActivity {
    protected DualAiotChangeMonitor mLiveChangeMonitor;
    /**
     * Keyed by PTZDevCap.ChannelID and rebuilt on each onMultiChannelPTZ; while empty, lookups
     * return null, so the bullet-monitor hiding check below is skipped.
     */
    private final Map<Integer, PTZDevCap> mPtzCapByChannel = new HashMap<>();

    @Override
    protected void initMonitorLayout() {
        ViewGroup.LayoutParams layoutParams = layoutMonitor.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height of two stacked 16:9 views at full width; integer division truncates, e.g. mWidth
        // 1080 gives 1080*9/16 = 607, doubled to 1214.
        layoutParams.height = mWidth * 9 / 16 * 2;
        layoutMonitor.setLayoutParams(layoutParams);
    }

    @Override
    protected BaseAiotPlayer getPlayer() {
        return new AiotLivePlayer(mRootView);
    }

    @Override
    protected AiotLivePtz getLivePtz() {
        return new DualAovAiotLivePtz(mRootView);
    }

    @Override
    protected void initMonitorView() {
        mMonitorView.init(EasyAiotMonitorView.MonitorType.MONITOR_2, mDid, true, listener);
        // Titles apply only when both channelSize and the ChannelTitle capability equal 2.
        if (isChannelTitleSupported(2)) {
            updateChannelTitleNames(2);
        }
    }

    @Override
    protected void initOther() {
        super.initOther();
        mLiveChangeMonitor = new DualAiotChangeMonitor(mRootView);
        mLiveChangeMonitor.init();
    }

    @Override
    protected void changeBtnLandscape() {
        // 横竖屏切换时不调整按钮
    }

    @Override
    protected void changeMonitorLandscape(boolean isLand) {
        if (isLand) {
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
        } else {
            // Re-applies the stacked two-view height before going back to the portrait grid.
            initMonitorLayout();
            mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
        }
    }

    @Override
    protected boolean isCompactAfPtzPanelEnabled() {
        return true;
    }

    @Override
    protected void monitorAndPtzController(EasyMonitorView monitor) {
        // The PTZ controller learns the selected channel first, so its speed repository and rocker
        // match the monitor handled below.
        if (mLivePtz instanceof DualAovAiotLivePtz && monitor != null && monitor.getMonitor() != null) {
            ((DualAovAiotLivePtz) mLivePtz).setActivePtzVideoChannel(monitor.getMonitor().mchannel);
        }
        PTZDevCap ptzCap = getMonitorPtzCap(monitor);
        // A bullet monitor whose capability has neither left-right nor up-down movement gets no
        // PTZ at all.
        if (isDualAovBulletMonitor(monitor) && ptzCap != null && !hasDirectionCapability(ptzCap)) {
            if (mLivePtzDirection != null) {
                mLivePtzDirection.show(false);
            }
            if (mLivePtz != null) {
                mLivePtz.hidePtz(isLandscape);
            }
            isShowPtz = false;
            return;
        }

        // The regular panel is shown only when neither AF PTZ controller is in AF mode; without
        // PTZ access the method returns before the landscape image refresh.
        if (mLivePtz != null && (afLivePtz == null || !afLivePtz.isAfPtz())
                && (afLivePtzV2 == null || !afLivePtzV2.isAfPtz())) {
            if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                return;
            }
            // The direction pad appears only in portrait, on channel 0 with no faker channel and
            // not on a bullet monitor; otherwise it is hidden if showing.
            if (!isDualAovBulletMonitor(monitor)
                    && monitor.getMonitor().mchannel == 0
                    && monitor.getMonitor().getFakerChannel() == -1
                    && !isLandscape) {
                if (mLivePtzDirection != null) {
                    mLivePtzDirection.show(true);
                }
            } else if (mLivePtzDirection != null && mLivePtzDirection.isShow()) {
                mLivePtzDirection.show(false);
            }
            isShowPtz = true;
            mLivePtz.showPtz(isLandscape);
        }
        if (isLandscape && mLivePtz != null) {
            mLivePtz.refreshLandPtzImg();
        }
    }

    @Override
    protected void onMultiChannelPTZ(PTZDevCapList ptzDevCapList) {
        if (!isDualAovDevice() || ptzDevCapList == null || ptzDevCapList.PTZDevCapList == null) {
            return;
        }
        // Clearing first drops channels missing from the new list; if two entries share a
        // ChannelID the later one wins.
        mPtzCapByChannel.clear();
        for (PTZDevCap ptzDevCap : ptzDevCapList.PTZDevCapList) {
            if (ptzDevCap != null) {
                mPtzCapByChannel.put(ptzDevCap.ChannelID, ptzDevCap);
            }
        }
        // Numbered titles take precedence; otherwise bullet monitors are renamed from the fresh
        // capabilities.
        if (isChannelTitleSupported(2)) {
            updateChannelTitleNames(2);
        } else {
            refreshBulletMonitorName();
        }
    }

    @Override
    protected void onDeviceCapReady(DEV_CAP devCap) {
        // Titles depend on deviceCap, so they are retried once it arrives.
        if (isChannelTitleSupported(2)) {
            updateChannelTitleNames(2);
        }
    }

    @Override
    protected void onMonitorDiffMonitor() {
        super.onMonitorDiffMonitor();
        if (mLivePtz instanceof DualAovAiotLivePtz && mMonitorView != null && mMonitorView.getCurMonitor() != null) {
            ((DualAovAiotLivePtz) mLivePtz).setActivePtzVideoChannel(mMonitorView.getCurMonitor().mchannel);
        }
        refreshBulletMonitorName();
    }

    private boolean isDualAovBulletMonitor(EasyMonitorView monitor) {
        if (!isDualAovDevice() || monitor == null) {
            return false;
        }
        String name = monitor.getMonitorName();
        // Matches the two bare names refreshBulletMonitorName assigns, so a renamed monitor is
        // still recognised; numbered titles carry a suffix and normally fall outside this check.
        return getString(R.string.panoramic_gun_machine).equals(name)
                || getString(R.string.fixed_ball_machine).equals(name);
    }

    private boolean isDualAovDevice() {
        // Dual is decided only by channelSize being 2; a null mDeviceInfo counts as not dual.
        return mDeviceInfo != null && mDeviceInfo.channelSize == 2;
    }

    private boolean isChannelTitleSupported(int channelSize) {
        return mDeviceInfo != null
                && mDeviceInfo.channelSize == channelSize
                && deviceCap != null
                && deviceCap.ChannelTitle == channelSize;
    }

    private void refreshBulletMonitorName() {
        if (!isDualAovDevice() || mMonitorView == null) {
            return;
        }
        if (isChannelTitleSupported(2)) {
            updateChannelTitleNames(2);
            return;
        }
        // Pan or tilt support names a bullet monitor fixed_ball_machine, neither names it
        // panoramic_gun_machine; a monitor with no capability entry keeps its name.
        for (EasyMonitorView monitor : mMonitorView.getRealMonitorMap().values()) {
            if (!isDualAovBulletMonitor(monitor)) {
                continue;
            }
            PTZDevCap ptzCap = getMonitorPtzCap(monitor);
            if (ptzCap != null) {
                monitor.setMonitorName(getString(hasDirectionCapability(ptzCap)
                        ? R.string.fixed_ball_machine
                        : R.string.panoramic_gun_machine));
            }
        }
    }

    private PTZDevCap getMonitorPtzCap(EasyMonitorView monitor) {
        if (monitor == null || monitor.getMonitor() == null) {
            return null;
        }
        return mPtzCapByChannel.get(monitor.getMonitor().mchannel);
    }

    private boolean hasDirectionCapability(PTZDevCap ptzCap) {
        return PtzHelper.isLeftRight(ptzCap) || PtzHelper.isUpDown(ptzCap);
    }

    private void updateChannelTitleNames(int channelSize) {
        if (mMonitorView == null || channelSize != 2) {
            return;
        }
        Map<Integer, String> nameMap = new HashMap<>();
        for (int i = 0; i < channelSize; i++) {
            // Each channel gets the panoramic name plus its 1-based index, e.g. channel 0 becomes
            // name+1 and channel 1 becomes name+2.
            nameMap.put(i, getString(R.string.panoramic_gun_machine) + (i + 1));
        }
        // The map goes to the view for later monitors and is also applied to monitors already
        // created, skipping channels outside 0 and 1.
        mMonitorView.updateNameMap(nameMap);
        for (EasyMonitorView monitor : mMonitorView.getRealMonitorMap().values()) {
            if (monitor == null || monitor.getMonitor() == null) {
                continue;
            }
            int channelIndex = monitor.getMonitor().mchannel;
            if (nameMap.containsKey(channelIndex)) {
                monitor.setMonitorName(nameMap.get(channelIndex));
            }
        }
    }
}
