/*
 * Requests the /System/DeviceInfo path from one device: a GET string is built and passed with the
 * uuid to CmdUtils.cmd902Serial, and the serial callback is stored under the short id that call
 * returns.
 */
package com.velleno.p6slite.cmd.info;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;

public class CmdInfo extends BaseCmd {

    public static final String DEVINFO = "/System/DeviceInfo";

    public CmdInfo(CmdManager cmdImp) {
        super(cmdImp);
    }

    public void getDeviceInfoXml(final String uuid, CmdSerialCallback callback) {
        String cmdValue = new Cmd(DEVINFO).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }
}
