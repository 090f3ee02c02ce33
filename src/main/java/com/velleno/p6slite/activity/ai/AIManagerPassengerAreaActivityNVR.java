/*
 * Adapts the passenger-flow area screen for a device reached through a channel transfer. It
 * relabels the overlay switches and shows a statistics-overlay switch only when the AI capability
 * reports passenger-flow statistics overlay support. Polygon areas are written through a transfer
 * request. initOverlayInfo runs the parent setup first and then the capability check, so the
 * statistics switch is wired only after the alarm overlay info is in place.
 */
package com.velleno.p6slite.activity.ai;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.utils.UIUtils;

public class AIManagerPassengerAreaActivityNVR extends AIManagerPassengerAreaActivity {

    @Override
    protected void resetOverlayBtn() {
        tvTips.setText(R.string.ai_qy_detect_area_tip3);
        // svStatistics is bound here, before showStatisticsSwitch can use it.
        this.svStatistics = findViewById(R.id.show_statics_box);
        svAlert.setName(getString(R.string.show_area_overlay_setting));
        svStatistics.setName(getString(R.string.passenger_flow_show));
    }

    @Override
    protected void initOverlayInfo() {
        super.initOverlayInfo();
        initStatisticsSwitch();
    }

    @Override
    protected void initStatisticsSwitch() {
        // showStatisticsSwitch reads mAlarmOverlayInfo, so without it the capability request is
        // skipped and the switch is left as it is.
        if (mAlarmOverlayInfo == null){
            return;
        }
        // The capability is read by transfer for this channel, not for the whole device.
        DeviceCapManager.INSTANCE.getAiCapByTransfer(mDid, mChannel, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap AiCap) {
                if (AiCap.smartDetect.passengerFlowStatics.passengerFlowStatisticsOverlay){
                    showStatisticsSwitch();
                }
            }
        });
    }

    @Override
    protected void showStatisticsSwitch() {
        bgRoundCorner();
        UIUtils.setVisibility(svStatistics, true);
        svStatistics.setChecked((mAlarmOverlayInfo.MainStreamPFStatisticsOverlay));
        svStatistics.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the current check mark, and the main and sub
                // stream flags are set to the same value before the update is sent.
                boolean open = !svStatistics.isChecked();
                mAlarmOverlayInfo.MainStreamPFStatisticsOverlay = open;
                mAlarmOverlayInfo.SubStreamPFStatisticsOverlay = open;
                updateStatisticsOverlay(open);
            }
        });
    }

    protected void updateStatisticsOverlay(boolean open) {
        updateNvr(svStatistics, mAlarmOverlayInfo, open);
    }

    @Override
    protected void savePolygonArea(PassengerFlowInfo passengerInfo) {
        putTransfer("/System/PassengerFlowStatisticsUIDesignCfg", PutXMLString.getPassengerFlowXml(passengerInfo, false));
    }

    @Override
    protected int getMaxPoint() {
        // Limits a drawn passenger-flow area to four points.
        return 4;
    }
}
