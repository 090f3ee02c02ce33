/*
 * Builds the label shown on a monitor view of the live screen, made of nickname, quality and code
 * rate joined by hyphens. The code rate is looked up for this device and for the channel of
 * whichever monitor was set last.
 */
package com.velleno.p6slite.live.four.controller.realAndFaker;

import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.live.controller.LiveCodeRate;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.DeviceUtils;

public class FourLiveCodeRate extends LiveCodeRate {
    public FourLiveCodeRate(View view, EasyMonitorView easyMonitorView) {
        super(view, easyMonitorView);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Replaces both the view and the monitor it carries. setCodeRate reads the channel from
     * mMonitor, so call this first whenever the view changes.
     */
    public void setMonitorView(EasyMonitorView easyMonitorView) {
        mMonitorView = easyMonitorView;
        mMonitor = mMonitorView.getMonitor();
    }

    @Override
    public void setCodeRate() {
        int code = DevicesManage.getInstance().getCodeRateByChannel(mDid, mMonitor.getMchannel());
        String codeRateStr = DeviceUtils.getCodeRateStr(code);
        String qualityStr = getQualityStr();
        // Clears the reused builder so that repeated calls replace the label rather than extend
        // it.
        mCodeRate.delete(0, mCodeRate.length());
        mCodeRate.append(mNickname).append("-").append(qualityStr).append("-").append(codeRateStr);
        mMonitorView.setCodeRate(mCodeRate.toString());
    }

}
