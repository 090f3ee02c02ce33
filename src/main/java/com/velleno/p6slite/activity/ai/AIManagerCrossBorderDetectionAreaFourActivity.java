/*
 * Loads device capabilities, then AI capabilities, and separately the alarm overlay settings for
 * the cross-border detection area screen, refreshing the overlay controls as each answer arrives.
 * The capability chain and the overlay-info request run independently. Each of them calls
 * initAiOverlayInfo when it completes, so that method can run several times and in either order,
 * and has to cope with mCap or mAlarmOverlayInfo not yet being set.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;

import com.velleno.p6slite.cmd.alarm.CmdAlarmOverlay;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.UIUtils;

public class AIManagerCrossBorderDetectionAreaFourActivity extends AIManagerCrossBorderDetectionArea2Activity {

    @Override
    protected void initOverlay() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                // mCap is stored before the AI capability request, so the initAiOverlayInfo call
                // below can already see it.
                mCap = cap;
                DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
                    @Override
                    public void onSuccess(AiCap aiCap) {
                        if (aiCap != null) {
                            // The alert switch is shown only when overlayArea equals 1 and the
                            // target switch only when overlayObject equals 1; any other value
                            // hides them.
                            UIUtils.setVisibility(svAlert, aiCap.smartDetect.traversePlane.overlayArea == 1);
                            UIUtils.setVisibility(svTarget, aiCap.smartDetect.traversePlane.overlayObject == 1);
                            initAiOverlayInfo();
                        }
                    }
                });
                // Called whatever the AI capability answer turns out to be, so the overlay is
                // refreshed even when aiCap is null and the switch visibility is left unchanged.
                initAiOverlayInfo();
            }
        });

        new CmdAlarmOverlay(mCmdManager).getAlarmOverlayInfoByCmdId(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXML, Intent intent) {
                mAlarmOverlayInfo = ModelConverter.convertXml(responseXML, AlarmOverlayInfo.class);
                initAiOverlayInfo();
                return false;
            }
        });
    }
}
