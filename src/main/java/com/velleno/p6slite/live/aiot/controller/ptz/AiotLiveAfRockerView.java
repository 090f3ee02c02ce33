/*
 * Rocker controller for the AF panel: runs the base view setup, then sets rockerView to the
 * live_af_ptz_rocker view.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.view.RockerView;

public class AiotLiveAfRockerView extends AiotLiveRockerView {

    public AiotLiveAfRockerView(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        rockerView = findViewById(R.id.live_af_ptz_rocker);
    }
}
