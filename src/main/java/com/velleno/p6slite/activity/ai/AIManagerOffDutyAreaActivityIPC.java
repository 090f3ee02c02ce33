/*
 * Off-duty detection area screen for IPC devices. It keeps the NVR screen's time editing and
 * 8-point area, but sends the area config with putIpc instead of putTransfer. Overlay switches are
 * backed by an AlarmOverlayInfo that initOverlay fetches through CmdAlarmOverlay after the parent
 * setup; the result is stored in mAlarmOverlayInfo before initOverlayInfo fills the switches.
 * update writes a changed AlarmOverlayInfo back, and the switch flips only once the device
 * confirms.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOverlay;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.polygon.Point;

import java.util.List;

public class AIManagerOffDutyAreaActivityIPC extends AIManagerOffDutyAreaActivityNVR {

    @Override
    protected void savePolygonArea(OffDutyDetectUIDesignCfg offDutyInfo) {
        // The channel is read again from the launching intent on every save and falls back to 1
        // when the intent has no "channel" extra.
        mChannel = getIntent().getIntExtra("channel", 1);
        putIpc("/System/OffDutyDetectUIDesignCfg", PutXMLString.putOffDutyDetectUIDesignCfg(offDutyInfo));
    }

    @Override
    protected void initOverlay() {
        super.initOverlay();
        CmdAlarmOverlay cmdAlarmOverlay = new CmdAlarmOverlay(mCmdManager);
        cmdAlarmOverlay.getAlarmOverlayInfoByCmdId(mDid, new CmdSerialCallback() {

            @Override
            protected boolean onResult(String xml, Intent intent) {
                // The parsed info is stored in the field before initOverlayInfo runs, because
                // initOverlayInfo works from mAlarmOverlayInfo.
                mAlarmOverlayInfo = ModelConverter.convertXml(xml, AlarmOverlayInfo.class);
                initOverlayInfo();
                return true;
            }
        });
    }

    @Override
    protected void update(SwitchView view, AlarmOverlayInfo overlayInfo, boolean isChecked) {
        // With no overlay info nothing is sent and the switch keeps its current state.
        if (overlayInfo != null) {
            String alarmOverLayInfo = PutXMLString.getAlarmOverLayInfo(overlayInfo);
            CmdAlarmOverlay cmdOverlay = new CmdAlarmOverlay(mCmdManager);
            cmdOverlay.putAlarmOverlayInfoByCmdId(mDid, alarmOverLayInfo, new CmdSaveCallback() {

                @Override
                protected void onSaveSuccess(final RESPONSESTATUS responsestatus, final Intent devIntent) {
                    // The switch moves to the requested state only here, so a failure or a timeout
                    // leaves it unchanged and shows a toast.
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

    /**
     * Always false, so the H695 point toast is never shown for this device type.
     */
    @Override
    protected boolean showH695AIToast(List<Point> points) {
        return false;
    }
}
