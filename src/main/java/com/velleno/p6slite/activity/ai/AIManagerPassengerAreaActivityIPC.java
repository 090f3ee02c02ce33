/*
 * IPC variant of the passenger-flow screen, built on the NVR variant. initOverlay runs the parent
 * setup, then fetches alarm overlay info through CmdAlarmOverlay into mAlarmOverlayInfo before
 * calling initOverlayInfo. Overlay toggles go through update, which writes that info back and
 * moves the switch only on success. The statistics switch is offered only once overlay info exists
 * and the AiCap boolean passengerFlowStatisticsOverlay is true. The area config is sent with
 * putIpc to /System/PassengerFlowStatisticsUIDesignCfg.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOverlay;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.component.SwitchView;

/**
 * IPC 人流量统计设置
 */
public class AIManagerPassengerAreaActivityIPC extends AIManagerPassengerAreaActivityNVR {

    @Override
    protected void initStatisticsSwitch() {
       // Until the overlay fetch has filled mAlarmOverlayInfo, the statistics switch is not
       // offered.
       if (mAlarmOverlayInfo == null) return;
        DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap cap) {
                // This uses a boolean capability instead of the integer flag equal to 1 that the
                // base class checks.
                if (cap.smartDetect.passengerFlowStatics.passengerFlowStatisticsOverlay) {
                    showStatisticsSwitch();
                }
            }
        });
    }

    @Override
    protected void initOverlay() {
        super.initOverlay();
        CmdAlarmOverlay cmdAlarmOverlay = new CmdAlarmOverlay(mCmdManager);
        cmdAlarmOverlay.getAlarmOverlayInfoByCmdId(mDid, new CmdSerialCallback() {

            @Override
            protected boolean onResult(String xml, Intent intent) {
                // The field is set before initOverlayInfo, which reads it.
                mAlarmOverlayInfo = ModelConverter.convertXml(xml, AlarmOverlayInfo.class);
                initOverlayInfo();
                return true;
            }
        });
    }

    @Override
    protected void update(SwitchView view, AlarmOverlayInfo overlayInfo, boolean isChecked) {
        // Null overlay info sends nothing and leaves the switch as it is.
        if (overlayInfo != null) {
            String alarmOverLayInfo = PutXMLString.getAlarmOverLayInfo(overlayInfo);
            CmdAlarmOverlay cmdAlarmOverlay = new CmdAlarmOverlay(mCmdManager);
            cmdAlarmOverlay.putAlarmOverlayInfoByCmdId(mDid, alarmOverLayInfo, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(final RESPONSESTATUS responsestatus, final Intent devIntent) {
                    // Only success moves the switch. Failure and timeout keep the old state and
                    // show a toast after the base handling.
                    view.setChecked(isChecked);
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent devIntent) {
                    super.onSaveFailure(responsestatus, devIntent);
                    showToast(R.string.ptz_set_failed);
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    showToast(R.string.request_timeout);
                }
            });
        }
    }

    @Override
    protected void savePolygonArea(PassengerFlowInfo info) {
        // Unlike the base class, no dialog is shown and the XML goes through putIpc instead of
        // CmdPassengerFlowStatistics.
        String xml = PutXMLString.getPassengerFlowXml(info, false);
        putIpc("/System/PassengerFlowStatisticsUIDesignCfg", xml);
    }

    @Override
    protected void updateStatisticsOverlay(boolean isChecked) {
        // The statistics toggle is saved as part of the shared mAlarmOverlayInfo through update,
        // so nothing is sent until that info has loaded.
        update(svStatistics, mAlarmOverlayInfo, isChecked);
    }
}
