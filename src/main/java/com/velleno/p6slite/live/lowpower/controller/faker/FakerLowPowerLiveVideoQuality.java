/*
 * Changes video quality for low-power devices. It offers three choices (HD, SD and smooth) in
 * place of the parent's list and sets the adapter type to 1. When a quality is chosen, the
 * parent's handling runs first, and then the same quality value is sent to every channel from
 * index 2 up to the device's channel count.
 */
package com.velleno.p6slite.live.lowpower.controller.faker;

import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.three.controller.faker.FakerLiveVideoQuality;
import com.velleno.p6slite.model.DeviceInfo;

import java.util.ArrayList;

public class FakerLowPowerLiveVideoQuality extends FakerLiveVideoQuality {


    public FakerLowPowerLiveVideoQuality(View root, LiveFuncAdapter adapter) {
        super(root, adapter);
    }


    @Override
    protected void setAdapterType() {
        mAdapter.setType(1);
    }

    @Override
    protected ArrayList<String> getQualityNameList() {
        ArrayList<String> qualityNameList = new ArrayList<>();
        qualityNameList.add(mContext.getString(R.string.record_quality_HD));
        qualityNameList.add(mContext.getString(R.string.record_quality_SD));
        qualityNameList.add(mContext.getString(R.string.link_video_mode_smooth));
        return qualityNameList;
    }

    @Override
    protected void setVideoQuality(final int direction, final int quality) {
        super.setVideoQuality(direction, quality);
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        // Channels below index 2 are left to the parent call; for example, with channelSize 3 only
        // channel 2 gets the extra command, and with fewer than 3 channels the loop does not run.
        // Each request uses a null callback, so its result is not observed.
        if (deviceInfo != null && deviceInfo.channelSize >= 2) {
            for (int i = 2; i < deviceInfo.channelSize; i++) {
                mCmdVideoQuality.setQuality(mDid, i, "" + quality, null);
            }

        }
    }
}
