/*
 * Drives the trajectory tab of the PTZ control panel. Four buttons send start and stop commands
 * for trajectory mode and for trajectory scan to device mDid. Each button follows the same
 * pattern: show a waiting dialog, send one CmdTrajectory command, then close the dialog with a
 * success or failure toast. The base init runs initView before initData, so the buttons are bound
 * before their listeners are attached. showUi and hideUi toggle the tab highlight and bottom bar,
 * and showUi also uses the PTZ capabilities to decide whether the scan pair appears.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.afv2;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdTrajectory;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AiotLiveAfTrajectoryV2 extends BaseAiotLivePtzV2 {

    private TextView tvTab;
    private View lineTab;
    private View layout;

    private TextView tvOpenTrajectory;
    private TextView tvCloseTrajectory;
    private TextView tvOpenTrajectoryScan;
    private TextView tvCloseTrajectoryScan;

    public AiotLiveAfTrajectoryV2(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        tvTab = findViewById(R.id.tv_tab_trajectory);
        lineTab = findViewById(R.id.view_trajectory);
        layout = findViewById(R.id.layout_trajectory_bottom);
        tvOpenTrajectory = findViewById(R.id.tv_open_trajectory);
        tvCloseTrajectory = findViewById(R.id.tv_stop_trajectory);
        tvOpenTrajectoryScan = findViewById(R.id.tv_open_trajectory_scan);
        tvCloseTrajectoryScan = findViewById(R.id.tv_stop_trajectory_scan);
    }

    @Override
    protected void initData() {
        super.initData();
        // Tapping the header hands the switch to the owner with this tab's identifier, 7; with no
        // callback set, the tap does nothing.
        tvTab.setOnClickListener(view -> {
            if (callback != null) {
                callback.onAfPtzChange(7);
            }
        });
        initListener();
    }

    private void initListener() {
        tvOpenTrajectory.setOnClickListener(view -> openTrajectory());
        tvCloseTrajectory.setOnClickListener(view -> closeTrajectory());
        tvOpenTrajectoryScan.setOnClickListener(view -> openTrajectoryScan());
        tvCloseTrajectoryScan.setOnClickListener(view -> closeTrajectoryScan());
    }

    /**
     * Sends the start-trajectory command with the fixed argument 1 that all four actions use. A
     * new CmdTrajectory is created on each tap, so no command object is shared between requests.
     */
    private void openTrajectory() {
        if(callback != null) {
            callback.showDialog();
        }
        CmdTrajectory trajectory = new CmdTrajectory(mCmdManager);
        trajectory.startTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                if(callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                // Runs the base failure handling before closing the dialog. Here the failure toast
                // sits inside the callback check, so it appears only when a callback is set.
                super.onSaveFailure(status, intent);
                if(callback != null) {
                    callback.dismissDialog();
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    /**
     * Same flow as openTrajectory, using the stop command.
     */
    private void closeTrajectory() {
        if(callback != null) {
            callback.showDialog();
        }
        CmdTrajectory trajectory = new CmdTrajectory(mCmdManager);
        trajectory.stopTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                if(callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                if(callback != null) {
                    callback.dismissDialog();
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    /**
     * Same flow, using the start-scan command. The scan buttons are visible only when showUi finds
     * trajectory support in the capabilities.
     */
    private void openTrajectoryScan() {
        if(callback != null) {
            callback.showDialog();
        }
        CmdTrajectory trajectory = new CmdTrajectory(mCmdManager);
        trajectory.startTrackScan(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                if(callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                if(callback != null) {
                    callback.dismissDialog();
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    /**
     * Same flow, using the stop-scan command. Unlike the other three actions, its failure toast is
     * shown even when no callback is set.
     */
    private void closeTrajectoryScan() {
        if(callback != null) {
            callback.showDialog();
        }
        CmdTrajectory trajectory = new CmdTrajectory(mCmdManager);
        trajectory.stopTrackScan(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                if(callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                if(callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Shows the bottom bar and highlights the tab. Only the scan pair depends on capabilities; the
     * plain open and close buttons keep whatever visibility the layout gives them. type is not
     * read here.
     */
    @Override
    public void showUi(int type) {
        layout.setVisibility(View.VISIBLE);
        lineTab.setVisibility(View.VISIBLE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        if(PtzHelper.isShowTrajectory(mPtzDevCap)) {
            tvOpenTrajectoryScan.setVisibility(View.VISIBLE);
            tvCloseTrajectoryScan.setVisibility(View.VISIBLE);
        } else {
            tvOpenTrajectoryScan.setVisibility(View.GONE);
            tvCloseTrajectoryScan.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes showUi's highlight and hides the bar; the scan buttons' visibility is recomputed on
     * the next showUi.
     */
    @Override
    public void hideUi() {
        layout.setVisibility(View.GONE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_tips));
        lineTab.setVisibility(View.GONE);
    }
}
