/*
 * Fire-area screen for IPC devices. It sends the polygon XML to the "/System/FireDetectCfgInfo"
 * path through putIpc instead of putTransfer. After the inherited overlay setup, it also requests
 * alarm overlay info by command id, stores it in mAlarmOverlayInfo and calls initOverlayInfo.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;

import com.velleno.p6slite.cmd.alarm.CmdAlarmOverlay;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;

public class AIManagerFireAreaActivityIPC extends AIManagerFireAreaActivityNVR {

    @Override
    protected void savePolygonArea(FireDetectInfo fireDetectInfo) {
        String xml = PutXMLString.getFireDetectXml(fireDetectInfo);
        putIpc("/System/FireDetectCfgInfo", xml);
    }

    @Override
    protected void initOverlay() {
        super.initOverlay();
        new CmdAlarmOverlay(mCmdManager).getAlarmOverlayInfoByCmdId(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXML, Intent intent) {
                mAlarmOverlayInfo = ModelConverter.convertXml(responseXML, AlarmOverlayInfo.class);
                initOverlayInfo();
                return false;
            }
        });
    }
}
