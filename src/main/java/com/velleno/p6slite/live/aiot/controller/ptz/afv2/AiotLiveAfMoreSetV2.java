/*
 * Drives the "more" tab of the PTZ menu and owns the preset controller plus the track, cruise,
 * scan and trajectory panels, which all share one root view and callback. initData fetches the
 * device capabilities and then the PTZ capabilities. Only when both have arrived does it decide
 * which sub-tabs are visible, and it hides the "more" tab itself when none are. showUi shows the
 * preset controller and at most one sub-panel chosen by the menu type, while hideUi closes all
 * four sub-panels. The time-slot setters forward data to the cruise and track panels once initData
 * has built them.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.afv2;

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

public class AiotLiveAfMoreSetV2 extends BaseAiotLivePtzV2 {
    private ConstraintLayout clMoreSet;                 //More Set Layout
    private TextView tvTab;                   //更多菜单 Tab
    private TextView tvTabTrack;
    private TextView tvTabCruise;
    private TextView tvTabScan;
    private TextView tvTabTrajectory;

    private AiotLiveAfPresetControllerV2 afh4WPresetController;
    private AiotLiveAfTrackV2 afh4WTrack;
    private AiotLiveAfCruiseV2 afh4WCruise;
    private AiotLiveAfScanV2 afh4WScan;
    private AiotLiveAfTrajectoryV2 afh4WTrajectory;

    private View lineTab;             //更多线

    public AiotLiveAfMoreSetV2(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();

        // The preset controller is built here rather than in initData. It gets whatever callback
        // this object holds at this point, so the callback must be set before this runs.
        afh4WPresetController = new AiotLiveAfPresetControllerV2(mRootView);
        afh4WPresetController.setCallback(callback);
        afh4WPresetController.init();

        clMoreSet = (ConstraintLayout) findViewById(R.id.cl_more_set_tab);
        tvTab = (TextView) findViewById(R.id.tv_tab_more_set);
        lineTab = findViewById(R.id.line_more_set);
        tvTabTrack = (TextView) findViewById(R.id.tv_tab_track);
        tvTabCruise = (TextView) findViewById(R.id.tv_tab_cruise);
        tvTabScan = (TextView) findViewById(R.id.tv_tab_scan);
        tvTabTrajectory = (TextView) findViewById(R.id.tv_tab_trajectory);
    }

    @Override
    public void initData() {
        // The PTZ capability request is nested inside the device capability success, because the
        // cruise check needs both mDevCap and mPtzDevCap.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP xml) {
                mDevCap = xml;
                PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
                    @Override
                    public void onSuccess(PTZDevCap xml) {
                        mPtzDevCap = xml;
                        if (PtzHelper.isShowTrack(mPtzDevCap)){
                            tvTabTrack.setVisibility(View.VISIBLE);
                        }else {
                            tvTabTrack.setVisibility(View.GONE);
                        }
                        // Cruise and cruise track share the cruise tab, matching the two button
                        // pairs AiotLiveAfCruiseV2 shows; the two scan kinds likewise share one
                        // tab.
                        if (PtzHelper.isShowCruise(mDevCap, mPtzDevCap) || PtzHelper.isShowCruiseTrack(mPtzDevCap)){
                            tvTabCruise.setVisibility(View.VISIBLE);
                        }else {
                            tvTabCruise.setVisibility(View.GONE);
                        }
                        if (PtzHelper.isShowRangeScan(mPtzDevCap) || PtzHelper.isShowRangeScan360(mPtzDevCap)){
                            tvTabScan.setVisibility(View.VISIBLE);
                        }else {
                            tvTabScan.setVisibility(View.GONE);
                        }
                        if (PtzHelper.isShowTrajectory(mPtzDevCap)){
                            tvTabTrajectory.setVisibility(View.VISIBLE);
                        }else {
                            tvTabTrajectory.setVisibility(View.GONE);
                        }

                        // Reads back the visibilities just set. If all four sub-tabs are gone, the
                        // "more" tab is hidden as well, because it would have nothing to open;
                        // nothing here makes it visible again.
                        if (tvTabTrack.getVisibility() != View.VISIBLE && tvTabCruise.getVisibility() != View.VISIBLE
                                && tvTabScan.getVisibility() != View.VISIBLE && tvTabTrajectory.getVisibility() != View.VISIBLE) {
                            tvTab.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        // A failed PTZ capability request hides the "more" tab outright.
                        tvTab.setVisibility(View.GONE);
                    }
                });
            }
        });
        // Opens the first available sub-panel in the fixed order track, cruise, scan, trajectory.
        // These are the same checks that set the sub-tab visibility, so the chosen panel matches
        // the first visible sub-tab.
        tvTab.setOnClickListener(v -> {
            if (callback != null) {
                // 4: 跟踪, 5: 巡航, 6: 扫描, 7: 轨迹
                if (PtzHelper.isShowTrack(mPtzDevCap)) {
                    callback.onAfPtzChange(4);
                } else if (PtzHelper.isShowCruise(mDevCap, mPtzDevCap) || PtzHelper.isShowCruiseTrack(mPtzDevCap)) {
                    callback.onAfPtzChange(5);
                } else if (PtzHelper.isShowRangeScan(mPtzDevCap) || PtzHelper.isShowRangeScan360(mPtzDevCap)) {
                    callback.onAfPtzChange(6);
                } else if (PtzHelper.isShowTrajectory(mPtzDevCap)) {
                    callback.onAfPtzChange(7);
                }
            }
        });

        // Each sub-panel gets the callback before init so that its handlers can report back. The
        // panels are built right after the capability requests are sent, without waiting for the
        // replies.
        afh4WTrack = new AiotLiveAfTrackV2(mRootView);
        afh4WTrack.setCallback(callback);
        afh4WTrack.init();
        afh4WCruise = new AiotLiveAfCruiseV2(mRootView);
        afh4WCruise.setCallback(callback);
        afh4WCruise.init();
        afh4WScan = new AiotLiveAfScanV2(mRootView);
        afh4WScan.setCallback(callback);
        afh4WScan.init();
        afh4WTrajectory = new AiotLiveAfTrajectoryV2(mRootView);
        afh4WTrajectory.setCallback(callback);
        afh4WTrajectory.init();
    }

    /**
     * The preset controller is shown for every mode. All four sub-panels are hidden first so that
     * at most one stays visible, and a mode outside 4 to 7 leaves them all hidden.
     */
    @Override
    public void showUi(int ptzMode) {
        clMoreSet.setVisibility(View.VISIBLE);
        lineTab.setVisibility(View.VISIBLE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));

        afh4WPresetController.showUi(ptzMode);
        afh4WTrack.hideUi();
        afh4WCruise.hideUi();
        afh4WScan.hideUi();
        afh4WTrajectory.hideUi();

        switch (ptzMode) {
            case 4:
                afh4WTrack.showUi(ptzMode);
                break;
            case 5:
                afh4WCruise.showUi(ptzMode);
                break;
            case 6:
                afh4WScan.showUi(ptzMode);
                break;
            case 7:
                afh4WTrajectory.showUi(ptzMode);
                break;
            default:break;
        }
    }

    /**
     * The preset controller is left as it is here; only the container, the tab and the four
     * sub-panels are hidden.
     */
    @Override
    public void hideUi() {
        clMoreSet.setVisibility(View.GONE);
        lineTab.setVisibility(View.GONE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.black));

        afh4WTrack.hideUi();
        afh4WCruise.hideUi();
        afh4WScan.hideUi();
        afh4WTrajectory.hideUi();
    }

    /**
     * The panels exist only after initData, so a slot passed in earlier is dropped rather than
     * stored.
     */
    public void setPtzCruiseTimeSlot(PTZCruiseTimeSlot ptzCruiseTimeSlot) {
        if (afh4WCruise != null){
            afh4WCruise.setPtzCruiseTimeSlot(ptzCruiseTimeSlot);
        }
    }

    public void setPtzTrackTimeSlot(PTZTrackTimeSlot ptzTrackTimeSlot) {
        if (afh4WTrack != null){
            afh4WTrack.setPtzTrackTimeSlot(ptzTrackTimeSlot);
        }
    }
}
