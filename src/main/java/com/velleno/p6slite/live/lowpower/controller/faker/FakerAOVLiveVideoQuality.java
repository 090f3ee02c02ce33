/*
 * Video-quality selector for AOV devices that replaces the parent's option names with three
 * choices read from string resources: HD abbreviation, SD and smooth.
 */
package com.velleno.p6slite.live.lowpower.controller.faker;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.three.controller.faker.FakerLiveVideoQuality;

import java.util.ArrayList;

public class FakerAOVLiveVideoQuality extends FakerLiveVideoQuality {


    public FakerAOVLiveVideoQuality(View rootView, LiveFuncAdapter adapter) {
        super(rootView, adapter);

    }


    @Override
    protected ArrayList<String> getQualityNameList() {
        // A new list is built on each call, in the order HD, SD, smooth.
        ArrayList<String> nameList = new ArrayList<>();
        nameList.add(mContext.getString(R.string.record_quality_HD_abbreviation));
        nameList.add(mContext.getString(R.string.record_quality_SD));
        nameList.add(mContext.getString(R.string.record_quality_smooth));
        return nameList;
    }
}
