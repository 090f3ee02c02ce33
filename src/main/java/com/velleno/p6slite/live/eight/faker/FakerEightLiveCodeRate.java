/*
 * Shows a bitrate label on each of the eight views of a device whose four streams each feed two
 * views. initData turns the label on, caches the nickname and schedules setCodeRate once, 1500 ms
 * later, on the player view. setCodeRate then builds nickname-quality-bitrate text for each stream
 * and writes it to both views of that stream.
 */
package com.velleno.p6slite.live.eight.faker;

import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.view.EasyEightPlayerView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;

public class FakerEightLiveCodeRate extends BaseLiveController {
    protected EasyEightPlayerView mMonitorView;
    protected String mNickname;
    /**
     * Reused buffer, cleared before each label is built.
     */
    protected StringBuilder mCodeRate;

    public FakerEightLiveCodeRate(View view, EasyEightPlayerView monitorView) {
        super(view);
        mMonitorView = monitorView;
        mCodeRate = new StringBuilder();
    }


    @Override
    public void initData() {
        mMonitorView.showCodeRate(true);
        mNickname = mDeviceInfo.getNickName();
        intiTime();
    }

    private void intiTime() {
        // Posts a single run; nothing here schedules later refreshes.
        mMonitorView.postDelayed(() -> {
            setCodeRate();
        }, 1500);
    }

    /**
     * 刷新码率
     */
    public void setCodeRate() {
        // Stream i feeds list entries 2i and 2i+1, e.g. i = 2 labels entries 4 and 5, so the
        // monitor list needs at least eight entries.
        for (int i = 0; i <= 3; i++) {
            int codeRate = DevicesManage.getInstance().getCodeRateByChannel(mDid, i);
            String strCodeRate = DeviceUtils.getCodeRateStr(codeRate);
            // getQuality takes no channel, so every stream shows the same quality word.
            String strQuality = getQualityStr();
            mCodeRate.delete(0, mCodeRate.length());
            mCodeRate.append(mNickname).append("-").append(strQuality).append("-").append(strCodeRate);
            mMonitorView.getMonitorList().get(i*2).monitorView.setCodeRate(mCodeRate.toString());
            mMonitorView.getMonitorList().get(i*2+1).monitorView.setCodeRate(mCodeRate.toString());
        }
    }

    protected String getQualityStr() {
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        // Quality codes 0, 4 and 5 read as smooth, with a separate string for low-power devices
        // that are not AOV. Codes 1 to 3 read as SD, 6 reads as HD, and any other code yields an
        // empty string.
        switch (getQuality()) {
            case 0:
            case 4:
            case 5:
                if (deviceInfo != null && deviceInfo.isLowPower && !DeviceUtils.isAOV(deviceInfo)) {
                    return mContext.getString(R.string.link_video_mode_smooth);
                } else {
                    return mContext.getString(R.string.record_quality_smooth);
                }
            case 1:
            case 2:
            case 3:
                return mContext.getString(R.string.record_quality_SD);
            case 6:
                return mContext.getString(R.string.record_quality_HD);
        }
        return "";
    }
}
