/*
 * Gets and sets a channel's image quality through DevicesManage and binds the callback to the
 * returned command id.
 */
package com.velleno.p6slite.cmd.p2p;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdVideoQuality extends BaseCmd {

    public CmdVideoQuality(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getQuality(String deviceId, int nChannel, CmdCallback callback){
        // The read sends the channel as text, such as "3", while setQuality passes nChannel as an
        // int together with the XML parameter string.
        short cmdId = DevicesManage.getInstance().getDeviceImageQuality(deviceId, "" + nChannel);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    public void setQuality(String deviceId, int nChannel, String sParamXml, CmdCallback callback){
        short cmdId = DevicesManage.getInstance().setDeviceImageQuality(deviceId, nChannel, sParamXml);
        addCmdCallbackByCmdId(cmdId, callback);
    }

}
