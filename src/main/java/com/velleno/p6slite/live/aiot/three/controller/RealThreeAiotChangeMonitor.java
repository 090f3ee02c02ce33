/*
 * Shows the monitor-change button and makes each tap swap the monitor view between the
 * MONITOR_LAND_FLOAT and MONITOR_LAND_FLOAT_CHANGE positions.
 */
package com.velleno.p6slite.live.aiot.three.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.BaseAiotLiveController;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.utils.UIUtils;

public class RealThreeAiotChangeMonitor extends BaseAiotLiveController {
    protected View imgLiveChange;
    protected EasyAiotMonitorView mMonitorView;

    public RealThreeAiotChangeMonitor(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        imgLiveChange = findViewById(R.id.iv_live_monitor_change);
        mMonitorView = findViewById(R.id.live_monitor_view);
        // Visibility is set here in initView, while the click listener is attached later in
        // initData.
        UIUtils.setVisibility(imgLiveChange,true);
    }

    @Override
    protected void initData() {
        super.initData();
        imgLiveChange.setOnClickListener(v -> {
            // Every position other than MONITOR_LAND_FLOAT, not only the change position, is sent
            // back to MONITOR_LAND_FLOAT.
            if(mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT){
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT_CHANGE);
            }else{
                mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_FLOAT);
            }
        });
    }
}
