/*
 * Reuses the dual-lens video-quality controller for low-power devices, switching the adapter to
 * type 1 and offering three quality names.
 */
package com.velleno.p6slite.live.lowpower.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.dual.controller.DualLiveVideoQuality;

import java.util.ArrayList;

public class LowPowerLiveVideoQuality extends DualLiveVideoQuality {
    public LowPowerLiveVideoQuality(View view, LiveFuncAdapter adapter) {
        super(view, adapter);
    }

    @Override
    protected void setAdapterType() {
        mAdapter.setType(1);
    }

    @Override
    protected ArrayList<String> getQualityNameList() {
        // Built fresh from string resources on each call, in HD, SD, smooth order.
        ArrayList<String> beans = new ArrayList<>();
        beans.add(mContext.getString(R.string.record_quality_HD));
        beans.add(mContext.getString(R.string.record_quality_SD));
        beans.add(mContext.getString(R.string.link_video_mode_smooth));
        return beans;
    }
}
