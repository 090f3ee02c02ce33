/*
 * Adapts the NVR people-detection screen for a camera. The detection polygon is read and written
 * through polygon-config commands for the device and channel, and the alarm overlay info is
 * fetched after the parent overlay setup. Loaded polygon points are pushed into the drag view.
 * Saving sends the current polygon as regional-protection XML while a loading dialog shows, and
 * closes the dialog with a toast on success, failure or timeout.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOverlay;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class AiManagerIPCPeopleDetectionActivity extends AiManagerNVRPeopleDetectionActivity {

    @Override
    protected void getPolygon() {
        CmdPolygonConfig command = new CmdPolygonConfig(mCmdManager);
        command.getPolygonConfig(mDid, mChannel, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                // If the XML cannot be converted, mPolygonConfig stays null, so the drag view
                // keeps its points and updateData later does nothing.
                mPolygonConfig = ModelConverter.convertXml(responseXml, PolygonConfig.class);
                if (mPolygonConfig != null) {
                    polygonDragView.updatePoints(mPolygonConfig.Point);
                }
                return false;
            }
        });
    }

    @Override
    protected void initOverlay() {
        // The parent overlay setup runs first. The request below then replaces mAlarmOverlayInfo
        // with the parsed response.
        super.initOverlay();
        CmdAlarmOverlay alarmOverlay = new CmdAlarmOverlay(mCmdManager);
        alarmOverlay.getAlarmOverlayInfoByCmdId(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                mAlarmOverlayInfo = ModelConverter.convertXml(responseXml, AlarmOverlayInfo.class);
                // initOverlayInfo runs right after parsing and uses whatever mAlarmOverlayInfo now
                // holds.
                initOverlayInfo();
                return false;
            }
        });
    }

    @Override
    protected void updateData() {
        // Nothing is sent until a polygon has been loaded.
        if (mPolygonConfig == null) {
            return;
        }
        showCommonDialog();
        String xml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        CmdPolygonConfig command = new CmdPolygonConfig(mCmdManager);
        command.putPolygonConfig(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                // The base failure handling runs before the dialog closes and the failure toast
                // shows.
                super.onSaveFailure(status, intent);
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.request_timeout);
            }
        });
    }
}
