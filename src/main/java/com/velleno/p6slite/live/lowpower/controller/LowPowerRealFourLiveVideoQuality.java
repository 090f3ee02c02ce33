/*
 * Supplies the low-power variant of the live stream-quality picker. It sets the adapter type to 1
 * and offers three names in a fixed order, relying on RealFourLiveVideoQuality for everything
 * else.
 */
package com.velleno.p6slite.live.lowpower.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.four.controller.real.RealFourLiveVideoQuality;

import java.util.ArrayList;

public class LowPowerRealFourLiveVideoQuality extends RealFourLiveVideoQuality {

    public LowPowerRealFourLiveVideoQuality(View view, LiveFuncAdapter adapter) {
        super(view, adapter);
    }

    @Override
    protected void setAdapterType() {
        mAdapter.setType(1);
    }

    /**
     * Builds a new list on every call, with HD at index 0, SD at index 1 and smooth at index 2.
     */
    @Override
    protected ArrayList<String> getQualityNameList() {
        ArrayList<String> mQualityList = new ArrayList<>();
        mQualityList.add(mContext.getString(R.string.record_quality_HD));
        mQualityList.add(mContext.getString(R.string.record_quality_SD));
        mQualityList.add(mContext.getString(R.string.link_video_mode_smooth));
        return mQualityList;
    }
}
