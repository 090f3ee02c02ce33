/*
 * Reads and writes a channel's mirror mode through DevicesManage, then passes the returned command
 * id and the callback to addCmdCallbackByCmdId.
 */
package com.velleno.p6slite.cmd.p2p;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdMirror extends BaseCmd {

    public CmdMirror(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getMirror(String deviceId, int channel, CmdCallback callback){
        short cmdId = DevicesManage.getInstance().getMirrorMode(deviceId, "" + channel);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    public void setMirror(String deviceId, int channel, String param, CmdCallback callback){
        // The channel is sent as decimal text, so channel 4 becomes "4", while param is passed
        // through unchanged.
        short cmdId = DevicesManage.getInstance().setMirrorMode(deviceId, "" + channel, param);
        addCmdCallbackByCmdId(cmdId, callback);
    }

}
