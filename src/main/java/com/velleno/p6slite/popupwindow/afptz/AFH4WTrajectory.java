/*
 * Runs the trajectory tab. It finds a tab label, an underline, a bottom layout and four buttons,
 * then links the buttons to the start and stop calls of CmdTrajectory, with one pair for the
 * trajectory and one pair for trajectory scan. Each command shows the callback's dialog, sends the
 * request for mDid with the literal 1, and closes the dialog from the asynchronous CmdSaveCallback
 * reply. showUi styles the tab and lets a PtzHelper capability check show or hide the scan pair.
 * initView has to run before initData, because initData attaches listeners to the views that
 * initView looks up.
 */
package com.velleno.p6slite.popupwindow.afptz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdTrajectory;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AFH4WTrajectory extends BaseAfPtz {
    /**
     * The tvOpenTrajectory and tvCloseTrajectory pair sends startTrack and stopTrack. The scan
     * pair sends startTrackScan and stopTrackScan.
     */
    private TextView tvTab, tvOpenTrajectory, tvCloseTrajectory, tvOpenTrajectoryScan, tvCloseTrajectoryScan;
    private View lineTab, layout;

    public AFH4WTrajectory(Context mContext, String did, CmdManager mCmdManager, Handler mHandler, View view) {
        super(mContext, did, mCmdManager, mHandler, view);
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
        tvTab.setOnClickListener(v -> {
            if (callback != null) {
                // Reports the fixed value 7 through onAfPtzChange. Visibility is left to showUi
                // and hideUi.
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
     * Sends CmdTrajectory.startTrack. In this handler the failure toast sits inside the callback
     * null check, so a failure with no callback set shows nothing.
     */
    private void openTrajectory() {
        if (callback != null) {
            callback.showDialog();
        }
        // A new CmdTrajectory is built on each click and no state is kept between commands.
        new CmdTrajectory(mCmdManager).startTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                super.onSaveFailure(entity, intent);
                if (callback != null) {
                    callback.dismissDialog();
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    /**
     * Sends stopTrack. Like openTrajectory, it shows the failure toast only when a callback is
     * set.
     */
    private void closeTrajectory() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdTrajectory(mCmdManager).stopTrack(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                super.onSaveFailure(entity, intent);
                if (callback != null) {
                    callback.dismissDialog();
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    /**
     * Sends startTrackScan. This command is reached only through the scan pair, which showUi hides
     * when isShowTrajectory is false.
     */
    private void openTrajectoryScan() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdTrajectory(mCmdManager).startTrackScan(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                super.onSaveFailure(entity, intent);
                if (callback != null) {
                    callback.dismissDialog();
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    /**
     * Sends stopTrackScan. Among the four handlers in this class, only this one shows the failure
     * toast even when callback is null.
     */
    private void closeTrajectoryScan() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdTrajectory(mCmdManager).stopTrackScan(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                super.onSaveFailure(entity, intent);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * tabIndex is not read. isShowTrajectory toggles only the scan pair. tvOpenTrajectory and
     * tvCloseTrajectory are not changed here, so they keep whatever visibility they already have.
     */
    @Override
    public void showUi(int tabIndex) {
        layout.setVisibility(View.VISIBLE);
        lineTab.setVisibility(View.VISIBLE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        if (PtzHelper.isShowTrajectory(mPtzDevCap)) {
            tvOpenTrajectoryScan.setVisibility(View.VISIBLE);
            tvCloseTrajectoryScan.setVisibility(View.VISIBLE);
        } else {
            tvOpenTrajectoryScan.setVisibility(View.GONE);
            tvCloseTrajectoryScan.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes the styling from showUi and hides the layout. The buttons keep their visibility, so
     * showing the tab again restores the same set.
     */
    @Override
    public void hideUi() {
        layout.setVisibility(View.GONE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_tips));
        lineTab.setVisibility(View.GONE);
    }
}
