/*
 * Drives the scan panel of the live CCTV PTZ controls: setting left and right scan limits,
 * starting and stopping a range scan, and starting and stopping a 360 scan. initView binds the
 * views after the base initView, and initData wires the tab and six buttons. Each button sends one
 * CmdPtzScan request for mDid. Every request opens the callback's dialog first, and in both result
 * branches dismisses it before it toasts success or failure. showUi reveals the panel and shows
 * the range and 360 button groups only when PtzHelper reports the matching capability in
 * mPtzDevCap; hideUi hides the panel and resets the tab colour.
 */
package com.velleno.p6slite.live.cctv.controller.ptz;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPtzScan;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class CCTVLiveScan extends BaseCCTVLivePtz {
    /**
     * layout is the panel body and lineTab the tab indicator; the other TextViews besides tvTab
     * act as buttons.
     */
    private View layout, lineTab;
    private TextView tvTab, tvSetLeft, tvSetRight, tvOpenScan, tvStopScan, tvOpen360Scan, tvStop360Scan;

    public CCTVLiveScan(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        // The base view binding runs before this panel looks up its own views.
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
        tvTab.setOnClickListener(view -> {
            // The value 6 goes to the callback to request this panel; the panel does not show
            // itself on a tap.
            if (null != callback) callback.onAfPtzChange(6);
        });
        initListener();
    }

    private void initListener() {
        // Each button maps to one request method and no local state is kept, so repeated taps
        // resend the request and nothing here stops a second start while a scan runs.
        tvSetLeft.setOnClickListener(view -> setLeft());
        tvSetRight.setOnClickListener(view -> setRight());
        tvOpenScan.setOnClickListener(view -> startRangeScan());
        tvStopScan.setOnClickListener(view -> stopRangeScan());
        tvOpen360Scan.setOnClickListener(view -> startRangeScan360());
        tvStop360Scan.setOnClickListener(view -> stopRangeScan360());
    }

    private void setLeft() {
        // The dialog opened here is closed in both result branches, and the other five actions
        // follow the same pairing.
        if (null != callback) callback.showDialog();
        // A fresh CmdPtzScan wraps the shared command manager for each tap, and the fixed 1 is
        // passed through unchanged.
        new CmdPtzScan(mCmdManager).startSetLeft(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent info) {
                // The dialog is dismissed before the toast, so it is gone by the time the message
                // shows; every branch in this panel keeps that order.
                if (null != callback) callback.dismissDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent info) {
                // super.onSaveFailure runs before the panel's own handling so the base failure
                // behaviour is kept.
                super.onSaveFailure(status, info);
                if (null != callback) callback.dismissDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void setRight() {
        if (null != callback) callback.showDialog();
        new CmdPtzScan(mCmdManager).startSetRight(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent info) {
                if (null != callback) callback.dismissDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent info) {
                super.onSaveFailure(status, info);
                if (null != callback) callback.dismissDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void startRangeScan() {
        if (null != callback) callback.showDialog();
        // Starts the range scan; the request carries no limits, only mDid and the fixed 1.
        new CmdPtzScan(mCmdManager).startRangeScan(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent info) {
                if (null != callback) callback.dismissDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent info) {
                super.onSaveFailure(status, info);
                if (null != callback) callback.dismissDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void stopRangeScan() {
        if (null != callback) callback.showDialog();
        // Stopping uses the same success and failure messages as starting, so the toast does not
        // say which action ran.
        new CmdPtzScan(mCmdManager).stopRangeScan(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent info) {
                if (null != callback) callback.dismissDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent info) {
                super.onSaveFailure(status, info);
                if (null != callback) callback.dismissDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void startRangeScan360() {
        if (null != callback) callback.showDialog();
        // The 360 start and stop requests have their own CmdPtzScan methods, separate from the
        // range scan pair.
        new CmdPtzScan(mCmdManager).startRangeScan360(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent info) {
                if (null != callback) callback.dismissDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent info) {
                super.onSaveFailure(status, info);
                if (null != callback) callback.dismissDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void stopRangeScan360() {
        if (null != callback) callback.showDialog();
        new CmdPtzScan(mCmdManager).stopRangeScan360(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent info) {
                if (null != callback) callback.dismissDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent info) {
                super.onSaveFailure(status, info);
                if (null != callback) callback.dismissDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    @Override
    public void showUi(int portrait) {
        // The panel, underline and tab colour are set before the capability checks, so the panel
        // appears even if both button groups end up hidden.
        layout.setVisibility(View.VISIBLE);
        lineTab.setVisibility(View.VISIBLE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        // The four range controls share one capability flag and appear or disappear together; a
        // device with only 360 support shows just the two 360 buttons.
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
        // The 360 pair is checked apart from the range group, so either group, both or neither can
        // be visible.
        if (PtzHelper.isShowRangeScan360(mPtzDevCap)) {
            tvOpen360Scan.setVisibility(View.VISIBLE);
            tvStop360Scan.setVisibility(View.VISIBLE);
        } else {
            tvOpen360Scan.setVisibility(View.GONE);
            tvStop360Scan.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideUi() {
        // hideUi leaves the buttons' visibility as showUi set it and only hides the panel, colours
        // the tab with color_tips and hides the underline.
        layout.setVisibility(View.GONE);
        tvTab.setTextColor(mContext.getResources().getColor(R.color.color_tips));
        lineTab.setVisibility(View.GONE);
    }
}
