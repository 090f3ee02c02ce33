/*
 * Asks a device to reboot by sending a bodyless PUT to the reboot path, wrapped for the device id
 * by CmdUtils.cmd902Serial and registered with the callback; nothing here waits for or checks the
 * reboot itself.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdReboot extends BaseCmd {

    public static final String CMD_REBOOT = "/System/Reboot";

    public CmdReboot(CmdManager mCmdManager) {
        super(mCmdManager);
    }

    public void putDeviceReboot(String did, CmdCallback callback) {
        String buildparams = new Cmd(CMD_REBOOT).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }
}
