/*
 * Starts a per-channel call on a device through the DevicesManage singleton, then passes the
 * command id it returns to addCmdCallbackByCmdId along with the caller's callback.
 */
package com.velleno.p6slite.cmd.p2p;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * @description 发送/接收命令
 */
public class CmdCall extends BaseCmd {

    public CmdCall(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void startCallByChannel(String deviceId, int nChannel, int nType, CmdCallback callback){
        // Channel and type are sent as decimal text, so nChannel 2 and nType 0 go out as "2" and
        // "0".
        short cmdId = DevicesManage.getInstance().startCallByChannel(deviceId, String.valueOf(nChannel), String.valueOf(nType));
        addCmdCallbackByCmdId(cmdId, callback);
    }

}
