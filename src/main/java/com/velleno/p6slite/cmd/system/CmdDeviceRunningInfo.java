/*
 * Reads and writes a device's running info. There are two read forms. One goes through
 * cmd902Serial, with the callback keyed by the serial id. The other goes through
 * CmdUtils.cmd902ByCallback, which takes a CmdOriginCallback directly.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.interfaces.CmdOriginCallback;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdDeviceRunningInfo extends BaseCmd {

    public static final String CMD_RUNNING_INFO = "/System/DeviceRunningInfo";

    public CmdDeviceRunningInfo(CmdManager manage) {
        super(manage);
    }

    public void getDeviceRunningInfo(String did, CmdCallback callback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(CMD_RUNNING_INFO).get().build()), callback);
    }

    public void getDeviceRunningInfoByCallback(String did, CmdOriginCallback callback) {
        // No serial id is returned or registered here; the callback goes to cmd902ByCallback
        // together with the command.
        CmdUtils.cmd902ByCallback(did, new Cmd(CMD_RUNNING_INFO).get().build(), callback);
    }

    public void putDeviceRunningInfo(String did, String params, CmdCallback callback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(CMD_RUNNING_INFO).put().params(params).build()), callback);
    }
}
