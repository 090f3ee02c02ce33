/*
 * Asks a device for its system time through DevicesManage rather than a Cmd text request, and
 * registers the callback under the serial that call returns.
 */
package com.velleno.p6slite.cmd;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdDeviceTime extends BaseCmd {
    public CmdDeviceTime(CmdManager client) {
        super(client);
    }

    public void getDeviceTime(String did, CmdCallback callback) {
        short serial = DevicesManage.getInstance().getDeviceSysTime(did);
        addCmdCallbackByCmdId(serial, callback);
    }
}
