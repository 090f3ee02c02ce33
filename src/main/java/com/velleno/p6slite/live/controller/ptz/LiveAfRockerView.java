/*
 * Rocker controller for the AF layout: it keeps all of the parent's setup, then points rockerView
 * at the AF-specific rocker widget.
 */
package com.velleno.p6slite.live.controller.ptz;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.view.RockerView;

/**
 * @类作用: 云台摇杆
 */
public class LiveAfRockerView extends LiveRockerView {

    public LiveAfRockerView(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        rockerView = findViewById(R.id.live_af_ptz_rocker);
    }
}
