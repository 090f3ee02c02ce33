/*
 * Manages the more-settings tab and its four mode panels: track, cruise, scan and trajectory.
 * initData fetches the device capability, then the PTZ capability, and from them decides which
 * mode tabs appear. It hides the main tab when the PTZ is not AF-type, the PTZ fetch fails or no
 * mode tab remains. Tapping the main tab asks the callback to switch to the first supported mode,
 * and showUi then opens the panel for that type code. showUi and hideUi use the panels created in
 * initData, so initData must run first.
 */
package com.velleno.p6slite.live.cctv.controller.ptz;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;

public class CCTVLiveMoreSet extends BaseCCTVLivePtz{

    private ConstraintLayout clMoreSet;
    private TextView tvTab, tvTabTrack, tvTabCruise, tvTabScan, tvTabTrajectory;
    private View lineTab;

    /**
     * Optional preset panel supplied through the setter; showUi forwards to it only when one is
     * set.
     */
    private CCTVLivePresetController presetController;
    private CCTVLiveTrack track;
    private CCTVLiveCruise cruise;
    private CCTVLiveScan scan;
    private CCTVLiveTrajectory trajectory;

    public CCTVLivePresetController getAfh4WPresetController() {
        return presetController;
    }

    public void setAfh4WPresetController(CCTVLivePresetController presetController) {
        this.presetController = presetController;
    }

    public CCTVLiveMoreSet(View mRootView) {
        super(mRootView);
    }

    @Override
    protected void initView() {
        super.initView();
        clMoreSet = (ConstraintLayout) findViewById(R.id.cl_more_set_tab);
        tvTab = (TextView) findViewById(R.id.tv_tab_more_set);
        lineTab = (View) findViewById(R.id.line_more_set);

        tvTabTrack = (TextView) findViewById(R.id.tv_tab_track);
        tvTabCruise = (TextView) findViewById(R.id.tv_tab_cruise);
        tvTabScan = (TextView) findViewById(R.id.tv_tab_scan);
        tvTabTrajectory = (TextView) findViewById(R.id.tv_tab_trajectory);
    }

    @Override
    public void initData() {

        // The lookups nest: the PTZ capability is requested only after the device capability
        // succeeds, so both mDevCap and mPtzDevCap are set before any tab decision.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                mDevCap = dev_cap;
                PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
                    @Override
                    public void onSuccess(PTZDevCap ptzDevCap) {
                        mPtzDevCap = ptzDevCap;
                        // A PTZ that is not AF-type gets no more-settings entry: the main tab and
                        // all four mode tabs are hidden and the remaining checks are skipped.
                        if (!PtzHelper.isAfPtz(mPtzDevCap)) {
                            tvTab.setVisibility(View.GONE);
                            tvTabTrack.setVisibility(View.GONE);
                            tvTabCruise.setVisibility(View.GONE);
                            tvTabScan.setVisibility(View.GONE);
                            tvTabTrajectory.setVisibility(View.GONE);
                            return;
                        }

                        if (PtzHelper.isShowTrack(mPtzDevCap)) {
                            tvTabTrack.setVisibility(View.VISIBLE);
                        } else {
                            tvTabTrack.setVisibility(View.GONE);
                        }

                        // The cruise tab appears when either plain cruise or cruise track is
                        // supported.
                        if (!(PtzHelper.isShowCruise(mDevCap, mPtzDevCap)
                                || PtzHelper.isShowCruiseTrack(mPtzDevCap))) {
                            tvTabCruise.setVisibility(View.GONE);
                        } else {
                            tvTabCruise.setVisibility(View.VISIBLE);
                        }

                        // The scan tab is hidden only when both range scan and 360-degree range
                        // scan are absent.
                        if (!(PtzHelper.isShowRangeScan(mPtzDevCap))
                                && !PtzHelper.isShowRangeScan360(mPtzDevCap)) {
                            tvTabScan.setVisibility(View.GONE);
                        } else {
                            tvTabScan.setVisibility(View.VISIBLE);
                        }

                        if (PtzHelper.isShowTrajectory(mPtzDevCap)) {
                            tvTabTrajectory.setVisibility(View.VISIBLE);
                        } else {
                            tvTabTrajectory.setVisibility(View.GONE);
                        }

                        // This only hides the main tab; while any mode tab is visible the main tab
                        // keeps whatever visibility it already had.
                        if (tvTabTrack.getVisibility() != View.VISIBLE
                                && tvTabCruise.getVisibility() != View.VISIBLE
                                && tvTabScan.getVisibility() != View.VISIBLE
                                && tvTabTrajectory.getVisibility() != View.VISIBLE) {
                            tvTab.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        // On failure the mode tabs keep their current visibility and only the main
                        // tab is hidden.
                        tvTab.setVisibility(View.GONE);
                    }
                });
            }
        });
        // Picks the first supported mode in the fixed order track (4), cruise (5), scan (6),
        // trajectory (7), using the same checks as the tab visibility; with no callback or no
        // supported mode nothing happens.
        tvTab.setOnClickListener(view -> {
            if (callback != null) {
                if (PtzHelper.isShowTrack(mPtzDevCap)) {
                    callback.onAfPtzChange(4);
                    return;
                }

                if ((PtzHelper.isShowCruise(mDevCap, mPtzDevCap)
                        || PtzHelper.isShowCruiseTrack(mPtzDevCap))) {
                    callback.onAfPtzChange(5);
                    return;
                }

                if ((PtzHelper.isShowRangeScan(mPtzDevCap))
                        || PtzHelper.isShowRangeScan360(mPtzDevCap)) {
                    callback.onAfPtzChange(6);
                    return;
                }

                if (PtzHelper.isShowTrajectory(mPtzDevCap)) {
                    callback.onAfPtzChange(7);
                    return;
                }

            }
        });

        // Each panel receives the callback value current at this point, so callback must be
        // assigned before initData for the panels to report mode changes.
        track = new CCTVLiveTrack(mRootView);
        track.setCallback(callback);
        track.init();

        cruise = new CCTVLiveCruise(mRootView);
        cruise.setCallback(callback);
        cruise.init();

        scan = new CCTVLiveScan(mRootView);
        scan.setCallback(callback);
        scan.init();

        trajectory = new CCTVLiveTrajectory(mRootView);
        trajectory.setCallback(callback);
        trajectory.init();
    }


    @Override
    public void showUi(int type) {
        clMoreSet.setVisibility(View.VISIBLE);
        lineTab.setVisibility(View.VISIBLE);
        // Highlights the main tab with the landscape toolbar colour; hideUi resets it to black.
        tvTab.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
        if(presetController!=null){
            presetController.showUi(type);
        }
        // All four panels are hidden first so at most one is visible after the switch; a type
        // outside 4 to 7 leaves all of them hidden.
        track.hideUi();
        cruise.hideUi();
        scan.hideUi();
        trajectory.hideUi();
        switch (type) {
            case 4:
                track.showUi(type);
                break;
            case 5:
                cruise.showUi(type);
                break;
            case 6:
                scan.showUi(type);
                break;
            case 7:
                trajectory.showUi(type);
                break;
            default:break;
        }
    }

    @Override
    public void hideUi() {
        // Closes the tab container and every mode panel, but leaves the preset panel as it is.
        clMoreSet.setVisibility(View.GONE);
        lineTab.setVisibility(View.GONE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.black));
        track.hideUi();
        cruise.hideUi();
        scan.hideUi();
        trajectory.hideUi();
    }

    public void setPtzCruiseTimeSlot(PTZCruiseTimeSlot ptzCruiseTimeSlot) {
        // A time slot set before initData has created the cruise panel is dropped rather than
        // stored.
        if (cruise != null) {
            cruise.setPtzCruiseTimeSlot(ptzCruiseTimeSlot);
        }
    }

    public void setPtzTrackTimeSlot(PTZTrackTimeSlot ptzTrackTimeSlot) {
        if (track != null) {
            track.setPtzTrackTimeSlot(ptzTrackTimeSlot);
        }
    }
}
