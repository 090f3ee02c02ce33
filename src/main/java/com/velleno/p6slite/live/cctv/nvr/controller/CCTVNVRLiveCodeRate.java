/*
 * Builds the code-rate label for one pane of an NVR view. It combines the device nickname, the
 * one-based channel number, a quality word and the channel's rate string from DevicesManage. The
 * result is pushed into the pane's monitor view. getQualityStr maps the numeric quality level to a
 * localized word.
 */
package com.velleno.p6slite.live.cctv.nvr.controller;

import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveCodeRate;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;

public class CCTVNVRLiveCodeRate extends LiveCodeRate {

    public CCTVNVRLiveCodeRate(View rootView, EasyMonitorView monitorView) {
        super(rootView, monitorView);
    }

    @Override
    public void setCodeRate() {
        // The rate is looked up per channel, so each pane shows its own stream's rate, not the
        // device's.
        String rateStr = DeviceUtils.getCodeRateStr(DevicesManage.getInstance().getCodeRateByChannel(mDid, mMonitor.getMchannel()));
        String qualityStr = getQualityStr();
        // mCodeRate is a reused builder and must be emptied first. Without this the label would
        // keep growing with each update. For example, nickname "Gate", channel 0, quality SD and
        // rate "512K" gives "Gate-1-SD-512K" in the app's SD wording.
        mCodeRate.delete(0, mCodeRate.length());
        mCodeRate.append(mNickname).append("-").append(mMonitor.getMchannel() + 1).append("-").append(qualityStr).append("-").append(rateStr);
        mMonitorView.setCodeRate(mCodeRate.toString());
    }

    @Override
    protected String getQualityStr() {
        String qualityStr;
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // Levels 0 to 3 map to SD and 6 to HD. Levels 4 and 5 map to smooth, using a separate
        // wording for low-power devices that are not AOV; a missing device record falls back to
        // the regular smooth string. Any other level yields an empty string, which leaves an empty
        // segment such as "Gate-1--512K".
        switch (getQuality()) {
            case 0:
            case 1:
            case 2:
            case 3:
                qualityStr = mContext.getString(R.string.record_quality_SD);
                break;
            case 4:
            case 5:
                if (deviceInfo != null && deviceInfo.isLowPower && !DeviceUtils.isAOV(deviceInfo)) {
                    qualityStr = mContext.getString(R.string.link_video_mode_smooth);
                } else {
                    qualityStr = mContext.getString(R.string.record_quality_smooth);
                }
                break;
            case 6:
                qualityStr = mContext.getString(R.string.record_quality_HD);
                break;
            default:
                qualityStr = "";
        }
        return qualityStr;
    }
}
