/*
 * Drives the trajectory tab of the live-view PTZ panel. It finds the tab header, its underline,
 * the bottom layout and four buttons that start or stop a trajectory track and a trajectory scan.
 * Each button sends one CmdTrajectory request for device mDid with the value 1. While the request
 * runs, the host callback shows a dialog; when the CmdSaveCallback answers, the dialog is
 * dismissed and a success or failure toast appears. showUi and hideUi switch the tab between its
 * active and inactive looks, and initView has to run before initData because the listeners are set
 * on the views it looks up.
 */
package com.velleno.p6slite.live.cctv.controller.ptz;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdTrajectory;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class CCTVLiveTrajectory extends BaseCCTVLivePtz{
    private TextView tvTab;
    private View lineTab;
    private View layout;

    private TextView tvOpenTrajectory;
    private TextView tvCloseTrajectory;

    private TextView tvOpenTrajectoryScan;
    private TextView tvCloseTrajectoryScan;

    public CCTVLiveTrajectory(View rootView) {
        super(rootView);
    }

    /**
     * Looks up the tab header, underline, bottom panel and the four command buttons inside the
     * root view; every later method dereferences these fields without null checks.
     */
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
        // Tapping the tab header reports code 7 to the host callback; nothing happens when no
        // callback is attached.
        tvTab.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAfPtzChange(7);
            }
        });

        initListener();
    }

    private void initListener() {
        tvOpenTrajectory.setOnClickListener(v -> openTrajectory());
        tvCloseTrajectory.setOnClickListener(v -> closeTrajectory());

        tvOpenTrajectoryScan.setOnClickListener(v -> openTrajectoryScan());
        tvCloseTrajectoryScan.setOnClickListener(v -> closeTrajectoryScan());
    }

    /**
     * Starts a trajectory track: shows the host dialog, sends startTrack for mDid, and on the
     * reply closes the dialog and toasts the outcome.
     */
    private void openTrajectory() {
        if (callback != null) {
            callback.showDialog();
        }

        // A fresh CmdTrajectory is built on the shared mCmdManager for every tap, so repeated taps
        // send separate requests.
        CmdTrajectory cmdTrajectory = new CmdTrajectory(mCmdManager);
        cmdTrajectory.startTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }

                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                // The base failure handling runs first, before the dialog is closed.
                super.onSaveFailure(responsestatus, intent);

                // The failure toast sits inside the null check, so with no callback attached a
                // failed command shows no message.
                if (callback != null) {
                    callback.dismissDialog();
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    /**
     * Same flow as openTrajectory, but it sends stopTrack.
     */
    private void closeTrajectory() {
        if (callback != null) {
            callback.showDialog();
        }

        CmdTrajectory cmdTrajectory = new CmdTrajectory(mCmdManager);
        cmdTrajectory.stopTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }

                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);

                if (callback != null) {
                    callback.dismissDialog();
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    /**
     * Same flow, sending startTrackScan; showUi hides these scan buttons when
     * PtzHelper.isShowTrajectory returns false.
     */
    private void openTrajectoryScan() {
        if (callback != null) {
            callback.showDialog();
        }

        CmdTrajectory cmdTrajectory = new CmdTrajectory(mCmdManager);
        cmdTrajectory.startTrackScan(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }

                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);

                if (callback != null) {
                    callback.dismissDialog();
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    /**
     * Same flow, sending stopTrackScan.
     */
    private void closeTrajectoryScan() {
        if (callback != null) {
            callback.showDialog();
        }

        CmdTrajectory cmdTrajectory = new CmdTrajectory(mCmdManager);
        cmdTrajectory.stopTrackScan(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }

                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);

                if (callback != null) {
                    callback.dismissDialog();
                }

                // Here the failure toast is outside the null check, so it appears even without a
                // callback.
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Marks this tab as active: it shows the bottom panel and the underline and tints the header
     * text.
     */
    @Override
    public void showUi(int type) {
        layout.setVisibility(View.VISIBLE);
        lineTab.setVisibility(View.VISIBLE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));

        // The capability check is made again on every showUi call, so the scan buttons follow the
        // current mPtzDevCap each time the tab opens.
        if (PtzHelper.isShowTrajectory(mPtzDevCap)) {
            tvOpenTrajectoryScan.setVisibility(View.VISIBLE);
            tvCloseTrajectoryScan.setVisibility(View.VISIBLE);
        } else {
            tvOpenTrajectoryScan.setVisibility(View.GONE);
            tvCloseTrajectoryScan.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses showUi: hides the panel and the underline and restores the inactive header colour.
     */
    @Override
    public void hideUi() {
        layout.setVisibility(View.GONE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_tips));
        lineTab.setVisibility(View.GONE);
    }
}
