/*
 * Extends live PTZ for the two-channel device by routing speed handling through a
 * DualAovPtzSpeedRepository that tracks the active video channel. setActivePtzVideoChannel pushes
 * that channel into the repository, and into the rocker when it is the dual variant. showPtz first
 * re-syncs the channel from the current monitor. It then updates the rocker's capMap entry for
 * that channel before the base class shows the panel.
 */
package com.velleno.p6slite.live.aiot.dual.controller;

import android.view.View;

import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePtz;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLiveRockerView;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;

public class DualAovAiotLivePtz extends AiotLivePtz {
    private final DualAovPtzSpeedRepository mPtzSpeedRepository;

    public DualAovAiotLivePtz(View root) {
        super(root);
        mPtzSpeedRepository = new DualAovPtzSpeedRepository(
                mDid,
                mCmdManager,
                mCmdHandler,
                this::onPtzConfigChanged
        );
    }

    public void setActivePtzVideoChannel(int videoChannel) {
        mPtzSpeedRepository.setActiveVideoChannel(videoChannel);
        if (mLiveRockerView instanceof DualAovAiotLiveRockerView) {
            ((DualAovAiotLiveRockerView) mLiveRockerView).setActiveVideoChannel(videoChannel);
        }
    }

    @Override
    public void showPtz(boolean isLandscape) {
        syncActivePtzVideoChannel();
        prepareActiveChannelSpeedEntry();
        super.showPtz(isLandscape);
    }

    @Override
    protected AiotLiveRockerView getRockerView() {
        // The rocker gets the same repository object, so both sides share one speed state and
        // active channel.
        return new DualAovAiotLiveRockerView(mRootView, mPtzSpeedRepository);
    }

    @Override
    protected void loadPtzSpeed() {
        mPtzSpeedRepository.loadInitialPtzSpeed();
    }

    @Override
    protected void initRockerView() {
        super.initRockerView();
        // A newly built rocker starts on the repository's current channel.
        if (mLiveRockerView instanceof DualAovAiotLiveRockerView) {
            ((DualAovAiotLiveRockerView) mLiveRockerView).setActiveVideoChannel(
                    mPtzSpeedRepository.getActiveVideoChannel()
            );
        }
    }

    private void prepareActiveChannelSpeedEntry() {
        if (mPtzCapList == null || mPtzCapList.PTZDevCapList == null || mLiveRockerView == null) {
            return;
        }
        int activeVideoChannel = mPtzSpeedRepository.getActiveVideoChannel();
        PTZDevCap ptzDevCap = findPtzCap(activeVideoChannel);
        if (PtzHelper.isLeftRight(ptzDevCap) || PtzHelper.isUpDown(ptzDevCap)) {
            // capMap holds true only for channels with pan or tilt; a channel lacking both, or
            // with no capability entry, is removed.
            mLiveRockerView.capMap.put(activeVideoChannel, true);
        } else {
            mLiveRockerView.capMap.remove(activeVideoChannel);
        }
    }

    private void onPtzConfigChanged(int videoChannel, PTZCFG ptz) {
        // Only channel 0 updates mPtz and the rocker's config; changes reported for other channels
        // stop here.
        if (videoChannel != 0) {
            return;
        }
        mPtz = ptz;
        if (mLiveRockerView != null) {
            mLiveRockerView.setPtz(ptz);
        }
    }

    private void syncActivePtzVideoChannel() {
        if (mMonitorView == null || mMonitorView.getCurMonitor() == null) {
            return;
        }
        setActivePtzVideoChannel(mMonitorView.getCurMonitor().mchannel);
    }

    private PTZDevCap findPtzCap(int videoChannel) {
        // The caller has already null-checked mPtzCapList and its list; returns the first matching
        // entry or null.
        for (PTZDevCap ptzDevCap : mPtzCapList.PTZDevCapList) {
            if (ptzDevCap != null && ptzDevCap.ChannelID == videoChannel) {
                return ptzDevCap;
            }
        }
        return null;
    }
}
