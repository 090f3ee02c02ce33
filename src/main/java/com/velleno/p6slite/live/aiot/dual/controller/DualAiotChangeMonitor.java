/*
 * Shows the monitor-change button, and each tap moves the monitor view between MONITOR_LAND_FLOAT
 * and MONITOR_LAND_FLOAT_CHANGE.
 */
package com.velleno.p6slite.live.aiot.dual.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.BaseAiotLiveController;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.utils.UIUtils;

public class DualAiotChangeMonitor extends BaseAiotLiveController {
    protected View imgLiveChange;
    protected EasyAiotMonitorView mMonitorView;
    public DualAiotChangeMonitor(View root) {
        super(root);
    }

    @Override
    protected void initView() {
        super.initView();
        imgLiveChange = findViewById(R.id.iv_live_monitor_change);
        mMonitorView = (EasyAiotMonitorView) findViewById(R.id.live_monitor_view);
        UIUtils.setVisibility(imgLiveChange, true);
    }

    @Override
    protected void initData() {
        super.initData();
        // Uses the views found in initView, so initView must run first; any position other than
        // MONITOR_LAND_FLOAT, portrait grid included, switches to MONITOR_LAND_FLOAT.
        imgLiveChange.setOnClickListener(v -> {
            if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT ) {
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE);
            } else {
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
            }
        });
    }
}
