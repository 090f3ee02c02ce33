/*
 * Off-duty area screen that decides which overlay switches to show from device capabilities,
 * without running the parent's initOverlay. It loads DEV_CAP into mCap, then requests AiCap.
 * svAlert is shown only when offDutyDetect.overlayArea is 1, and svTarget only when overlayObject
 * is 1. initAiOverlayInfo runs once after DEV_CAP arrives and again when a non-null AiCap arrives.
 */
package com.velleno.p6slite.activity.ai;

import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.UIUtils;

public class AIManagerOffDutyAreaFourActivity extends AIManagerOffDutyAreaActivity {

    @Override
    protected void initOverlay() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mCap = cap;
                DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
                    @Override
                    public void onSuccess(AiCap cap) {
                        if (cap != null) {
                            UIUtils.setVisibility(svAlert, cap.smartDetect.offDutyDetect.overlayArea == 1);
                            UIUtils.setVisibility(svTarget, cap.smartDetect.offDutyDetect.overlayObject == 1);
                            initAiOverlayInfo();
                        }
                    }
                });
                // This runs without waiting for AiCap, so the switches are set up even when AiCap
                // is null; whether it runs before or after the nested call depends on when
                // getAiCap answers.
                initAiOverlayInfo();
            }
        });
    }
}
