/*
 * Provides the scan tab of the AF PTZ panel. Tapping the tab reports TYPE_MORE_SET_SCAN through
 * the shared callback, and the parent's updateUi then shows this view. Six buttons each send one
 * CmdPtzScan command: set left, set right, start or stop range scan, and start or stop 360 scan.
 * Every command shows the callback's dialog before sending and dismisses it in both the success
 * and failure branches, then shows a matching toast. showUi decides which button groups are
 * visible from the capability held in mPtzDevCap.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.afv2;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPtzScan;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AiotLiveAfScanV2 extends BaseAiotLivePtzV2 {

    private TextView tvTab;
    private View lineTab;
    private View layout;
    private TextView tvSetLeft, tvSetRight, tvOpenScan, tvStopScan;
    private TextView tvOpen360Scan, tvStop360Scan;

    public AiotLiveAfScanV2(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        // Base initialization runs before this class looks up its own views.
        super.initView();
        tvTab = findViewById(R.id.tv_tab_scan);
        lineTab = findViewById(R.id.view_scan);
        layout = findViewById(R.id.layout_scan_bottom);
        tvSetLeft = findViewById(R.id.tv_set_left);
        tvSetRight = findViewById(R.id.tv_set_right);
        tvOpenScan = findViewById(R.id.tv_open_scan);
        tvStopScan = findViewById(R.id.tv_stop_scan);
        tvOpen360Scan = findViewById(R.id.tv_open_360_scan);
        tvStop360Scan = findViewById(R.id.tv_stop_360_scan);
    }

    @Override
    protected void initData() {
        super.initData();
        tvTab.setOnClickListener(v -> {
            // With no callback set, tapping the tab does nothing, because the tab switch happens
            // only through the parent's updateUi.
            if (callback != null) callback.onAfPtzChange(AiotLiveAfPtzV2.TYPE_MORE_SET_SCAN);
        });

        initListener();
    }

    /**
     * Must run after initView, because each listener is attached to a view found there.
     */
    private void initListener() {
        tvSetLeft.setOnClickListener(v -> setLeft());
        tvSetRight.setOnClickListener(v -> setRight());

        tvOpenScan.setOnClickListener(v -> startRangeScan());
        tvStopScan.setOnClickListener(v -> stopRangeScan());

        tvOpen360Scan.setOnClickListener(v -> startRangeScan360());
        tvStop360Scan.setOnClickListener(v -> stopRangeScan360());
    }

    /**
     * Opens the dialog before sending, so the user cannot start another command while this one is
     * pending. Every command in this class passes the same literal 1 as its second argument.
     */
    private void setLeft() {
        if (callback != null) callback.showDialog();
        CmdPtzScan cmdPtzScan = new CmdPtzScan(mCmdManager);
        cmdPtzScan.startSetLeft(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if (callback != null) callback.dismissDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                // The base failure handling runs first, then the dialog is dismissed and the
                // failure toast is shown.
                super.onSaveFailure(responseStatus, intent);
                if (callback != null) callback.dismissDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Same request pattern as setLeft, for the right boundary.
     */
    private void setRight() {
        if (callback != null) callback.showDialog();
        CmdPtzScan cmdPtzScan = new CmdPtzScan(mCmdManager);
        cmdPtzScan.startSetRight(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if (callback != null) callback.dismissDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                if (callback != null) callback.dismissDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }


    /**
     * Starts a range scan, with the same dialog and toast pattern as the boundary commands.
     */
    private void startRangeScan() {
        if (callback != null) callback.showDialog();
        CmdPtzScan cmdPtzScan = new CmdPtzScan(mCmdManager);
        cmdPtzScan.startRangeScan(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if (callback != null) callback.dismissDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                if (callback != null) callback.dismissDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Stops a range scan; the success and failure branches match startRangeScan.
     */
    private void stopRangeScan() {
        if (callback != null) callback.showDialog();
        CmdPtzScan cmdPtzScan = new CmdPtzScan(mCmdManager);
        cmdPtzScan.stopRangeScan(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if (callback != null) callback.dismissDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                if (callback != null) callback.dismissDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * 360 scan uses separate commands from range scan, and its buttons are shown by a separate
     * capability check.
     */
    private void startRangeScan360() {
        if (callback != null) callback.showDialog();
        CmdPtzScan cmdPtzScan = new CmdPtzScan(mCmdManager);
        cmdPtzScan.startRangeScan360(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if (callback != null) callback.dismissDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                if (callback != null) callback.dismissDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Stops a 360 scan with the same dialog and toast pattern.
     */
    private void stopRangeScan360() {
        if (callback != null) callback.showDialog();
        CmdPtzScan cmdPtzScan = new CmdPtzScan(mCmdManager);
        cmdPtzScan.stopRangeScan360(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                if (callback != null) callback.dismissDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                if (callback != null) callback.dismissDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    @Override
    public void showUi(int type) {
        // The type argument is ignored. The tab is marked active by its underline and text colour.
        layout.setVisibility(View.VISIBLE);
        lineTab.setVisibility(View.VISIBLE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));

        // GONE rather than INVISIBLE, so unsupported button groups take no space in the bottom
        // layout.
        if (PtzHelper.isShowRangeScan(mPtzDevCap)) {
            tvSetLeft.setVisibility(View.VISIBLE);
            tvSetRight.setVisibility(View.VISIBLE);
            tvOpenScan.setVisibility(View.VISIBLE);
            tvStopScan.setVisibility(View.VISIBLE);
        } else {
            tvSetLeft.setVisibility(View.GONE);
            tvSetRight.setVisibility(View.GONE);
            tvOpenScan.setVisibility(View.GONE);
            tvStopScan.setVisibility(View.GONE);
        }

        if (PtzHelper.isShowRangeScan360(mPtzDevCap)) {
            tvOpen360Scan.setVisibility(View.VISIBLE);
            tvStop360Scan.setVisibility(View.VISIBLE);
        } else {
            tvOpen360Scan.setVisibility(View.GONE);
            tvStop360Scan.setVisibility(View.GONE);
        }
    }

    /**
     * Button visibilities are left as they are, since the next showUi recomputes them from the
     * capability.
     */
    @Override
    public void hideUi() {
        layout.setVisibility(View.GONE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_tips));
        lineTab.setVisibility(View.GONE);
    }
}
