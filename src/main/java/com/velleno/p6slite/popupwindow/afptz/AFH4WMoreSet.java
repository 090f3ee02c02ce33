/*
 * Builds the "more settings" tab of the H4 PTZ controls and acts as parent to a preset controller
 * and four sub-panels: track, cruise, scan and trajectory. initView creates the preset controller
 * and sets an initial tab visibility. initData then fetches PTZ and device capabilities
 * asynchronously, recomputes which sub-tabs to show, and creates the four sub-panels, each sharing
 * this panel's context, device id, command manager, handler, root view and callback. showUi routes
 * a type code from 4 to 7 to one sub-panel, and the setters forward time-slot data to the track
 * and cruise panels once they exist.
 */
package com.velleno.p6slite.popupwindow.afptz;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;

/**
 * Description: H4业务更多设置
 */
public class AFH4WMoreSet extends BaseAfPtz{

    /**
     * The more-settings tab plus one tab per sub-panel; each sub-tab is shown only when the PTZ
     * capabilities support that feature.
     */
    private TextView tvTab,tvTabTrack,tvTabCruise,tvTabScan,tvTabTrajectory;

    //预置点
    private AFH4WPresetController afh4WPresetController;

    //轨迹
    private AFH4WTrack afh4WTrack;

    //巡航
    private AFH4WCruise afh4WCruise;

    //定点扫描
    private AFH4WScan afh4WScan;

    //轨迹绘制
    private AFH4WTrajectory afh4WTrajectory;

    private View lineTab;

    /**
     * Container of the sub-tab row; it is shown and hidden together with this panel.
     */
    private ConstraintLayout clMoreSet;

    public AFH4WMoreSet(Context context, String did, CmdManager cmdManager, Handler handler, View rootView) {
        super(context, did,cmdManager,handler, rootView);
    }

    @Override
    protected void initView() {
        super.initView();

        //预置点
        afh4WPresetController = new AFH4WPresetController(mContext,mDid,mCmdManager,mHandler,mRootView);
        afh4WPresetController.setCallback(callback);
        afh4WPresetController.init();

        clMoreSet = findViewById(R.id.cl_more_set_tab);
        tvTab = findViewById(R.id.tv_tab_more_set);
        lineTab = findViewById(R.id.line_more_set);
        tvTabTrack = findViewById(R.id.tv_tab_track);
        tvTabCruise = findViewById(R.id.tv_tab_cruise);
        tvTabScan = findViewById(R.id.tv_tab_scan);
        tvTabTrajectory = findViewById(R.id.tv_tab_trajectory);

        // Only the first matching feature, in the order track, cruise, scan, trajectory, is made
        // visible here. The other sub-tabs keep their layout visibility until the capability reply
        // in initData sets each one, and the more-settings tab is hidden when nothing matches.
        if (PtzHelper.isShowTrack(mPtzDevCap)){
            tvTabTrack.setVisibility(View.VISIBLE);
        }else if (PtzHelper.isShowCruise(mDevCap,mPtzDevCap) || PtzHelper.isShowCruiseTrack(mPtzDevCap)){
            tvTabCruise.setVisibility(View.VISIBLE);
        }else if (PtzHelper.isShowRangeScan(mPtzDevCap) || PtzHelper.isShowRangeScan360(mPtzDevCap)){
            tvTabScan.setVisibility(View.VISIBLE);
        }else if (PtzHelper.isShowTrajectory(mPtzDevCap)){
            tvTabTrajectory.setVisibility(View.VISIBLE);
        }else {
            tvTab.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {

        // Capabilities arrive asynchronously, and on success each sub-tab is set independently.
        // The cruise check uses whatever mDevCap holds when this runs, because the device-cap
        // request below may reply before or after it.
        PtzCapManager.INSTANCE.getPtzCap(mDid,mCmdManager,mHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                mPtzDevCap = ptzDevCap;
                if (PtzHelper.isShowTrack(mPtzDevCap)){
                    tvTabTrack.setVisibility(View.VISIBLE);
                }else {
                    tvTabTrack.setVisibility(View.GONE);

                }

                if (PtzHelper.isShowCruise(mDevCap,mPtzDevCap) || PtzHelper.isShowCruiseTrack(mPtzDevCap)){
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

                // If all four sub-tabs ended up hidden, the more-settings tab is hidden too; this
                // callback only ever hides tvTab and never makes it visible.
                if (tvTabTrack.getVisibility() != View.VISIBLE
                && tvTabCruise.getVisibility() != View.VISIBLE
                && tvTabScan.getVisibility() != View.VISIBLE
                && tvTabTrajectory.getVisibility() != View.VISIBLE){
                    tvTab.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
                // Without PTZ capabilities no sub-feature can be offered, so the whole tab is
                // hidden.
                tvTab.setVisibility(View.GONE);
            }
        });

        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                mDevCap = dev_cap;
            }
        });

        // A tap opens the first supported sub-panel, using the same priority as initView: track 4,
        // cruise 5, scan 6, trajectory 7; when nothing is supported, the tap does nothing.
        tvTab.setOnClickListener(v-> {
            if (callback != null){
                if (PtzHelper.isShowTrack(mPtzDevCap)){
                    callback.onAfPtzChange(4);
                }else if (PtzHelper.isShowCruise(mDevCap,mPtzDevCap)|| PtzHelper.isShowCruiseTrack(mPtzDevCap)){
                    callback.onAfPtzChange(5);
                }else if (PtzHelper.isShowRangeScan(mPtzDevCap) || PtzHelper.isShowRangeScan360(mPtzDevCap)){
                    callback.onAfPtzChange(6);
                }else if (PtzHelper.isShowTrajectory(mPtzDevCap)){
                    callback.onAfPtzChange(7);
                }
            }
        });

        // The sub-panels are created only here, so the setters at the end of the class drop any
        // data passed before initData has run; each sub-panel shares the root view and the
        // callback.
        afh4WTrack = new AFH4WTrack(mContext, mDid, mCmdManager, mHandler, mRootView);
        afh4WTrack.setCallback(callback);
        afh4WTrack.init();
        afh4WCruise = new AFH4WCruise(mContext, mDid, mCmdManager, mHandler, mRootView);
        afh4WCruise.setCallback(callback);
        afh4WCruise.init();
        afh4WScan = new AFH4WScan(mContext, mDid, mCmdManager, mHandler, mRootView);
        afh4WScan.setCallback(callback);
        afh4WScan.init();
        afh4WTrajectory = new AFH4WTrajectory(mContext, mDid, mCmdManager, mHandler, mRootView);
        afh4WTrajectory.setCallback(callback);
        afh4WTrajectory.init();
    }

    /**
     * The preset controller is always shown with this panel. All four sub-panels are hidden first,
     * so at most one stays visible, and a type outside 4 to 7 leaves every sub-panel hidden.
     */
    @Override
    public void showUi(int type) {
        clMoreSet.setVisibility(View.VISIBLE);
        lineTab.setVisibility(View.VISIBLE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
        afh4WPresetController.showUi(type);
        afh4WTrack.hideUi();
        afh4WCruise.hideUi();
        afh4WScan.hideUi();
        afh4WTrajectory.hideUi();
        switch (type){
            case 4 ://轨迹
                afh4WTrack.showUi(type);
                break;
            case 5 ://巡航
                afh4WCruise.showUi(type);
                break;
            case 6 ://定点扫描
                afh4WScan.showUi(type);
                break;
            case 7 ://轨迹绘制
                afh4WTrajectory.showUi(type);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the tab row and all four sub-panels; afh4WPresetController is not touched here.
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
     * The null check covers calls made before initData has created the sub-panels; such a slot is
     * dropped, and AFH4WCruise requests its own slot when it is initialized.
     */
    public void setPtzCruiseTimeSlot(PTZCruiseTimeSlot ptzCruiseTimeSlot){
        if (afh4WCruise != null){
            afh4WCruise.setPtzCruiseTimeSlot(ptzCruiseTimeSlot);
        }
    }

    /**
     * Same guard for the track panel's time slot, which is dropped if afh4WTrack has not been
     * created yet.
     */
    public void setPtzTrackTimeSlot(PTZTrackTimeSlot ptzTrackTimeSlot){
        if (afh4WTrack != null){
            afh4WTrack.setPtzTrackTimeSlot(ptzTrackTimeSlot);
        }
    }

}
