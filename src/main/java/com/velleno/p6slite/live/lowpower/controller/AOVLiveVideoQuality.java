/*
 * AOV quality picker: it sets adapter type 0 and offers three names in this order: the HD
 * abbreviation, SD and smooth.
 */
package com.velleno.p6slite.live.lowpower.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;

import java.util.ArrayList;

public class AOVLiveVideoQuality extends LowPowerLiveVideoQuality {

    public AOVLiveVideoQuality(View view, LiveFuncAdapter adapter) {
        super(view, adapter);
    }

    @Override
    protected void setAdapterType() {
        mAdapter.setType(0);
    }

    @Override
    protected ArrayList<String> getQualityNameList() {
        ArrayList<String> list = new ArrayList<>();
        list.add(mContext.getString(R.string.record_quality_HD_abbreviation));
        list.add(mContext.getString(R.string.record_quality_SD));
        list.add(mContext.getString(R.string.record_quality_smooth));
        return list;
    }
}
