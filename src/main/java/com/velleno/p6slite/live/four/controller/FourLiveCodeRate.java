/*
 * Code-rate controller for the four-view screen that names each monitor after its channel.
 */
package com.velleno.p6slite.live.four.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveCodeRate;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.live.view.EasyNvrMonitorView;

public class FourLiveCodeRate extends LiveCodeRate {
    private EasyNvrMonitorView easyNvrMonitorView;

    public FourLiveCodeRate(View rootView, EasyMonitorView easyMonitorView) {
        super(rootView, easyMonitorView);
    }

    @Override
    protected void initView() {
        super.initView();
        easyNvrMonitorView = (EasyNvrMonitorView) findViewById(R.id.easy_nvr_monitor_view);
    }

    @Override
    public void setNickName() {
        // Channel 0 gets the ptz_machine label. Any other channel gets the fixed_machine label
        // plus its number, so channel 2 shows that label followed by 2.
        if (mMonitor.mchannel == 0) {
            mMonitorView.setMonitorName(mContext.getString(R.string.ptz_machine));
        } else {
            mMonitorView.setMonitorName(mContext.getString(R.string.fixed_machine) + mMonitor.mchannel);
        }
    }
}
