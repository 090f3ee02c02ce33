/*
 * Variant of the passenger-flow area screen that reads capabilities without a channel. It loads
 * the device capability, then the AI capability. The AI capability's overlayArea and overlayObject
 * values show or hide the area and target switches, and only a value of 1 shows a switch.
 */
package com.velleno.p6slite.activity.ai;

import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.UIUtils;

public class AIManagerPassengerAreaFourActivity extends AIManagerPassengerAreaActivity{
    @Override
    protected void initOverlay() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                // The device capability is stored in mCap before the AI capability is requested.
                mCap = devCap;
                DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
                    @Override
                    public void onSuccess(AiCap aiCap) {
                        if (aiCap != null){
                            // For example, overlayArea 1 shows the area switch and overlayArea 0
                            // hides it.
                            UIUtils.setVisibility(svAlert, aiCap.smartDetect.passengerFlowStatics.overlayArea == 1);
                            UIUtils.setVisibility(svTarget, aiCap.smartDetect.passengerFlowStatics.overlayObject == 1);
                            initAiOverlayInfo();
                        }
                    }
                });
                // This call runs right after the AI request is made, without waiting for its
                // answer. It runs again inside that callback once the switches are set.
                initAiOverlayInfo();
            }
        });
    }

    @Override
    protected void initStatisticsSwitch() {
        DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap aiCap) {
                // The statistics switch appears only when the passenger-flow statistics overlay is
                // supported.
                if (aiCap.smartDetect.passengerFlowStatics.passengerFlowStatisticsOverlay){
                    showStatisticsSwitch();
                }
            }
        });
    }
}
