/*
 * Sends one of two reset commands to a device through CmdUtils.cmd902Serial, each built as a PUT
 * on a system path. The callback is registered under the short command id returned by the send, so
 * the device's reply can be routed back to the caller.
 */
package com.velleno.p6slite.cctv;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdFactoryDefault extends BaseCmd {


    public static final String CMD_DEFAULT = "/System/FactoryDefault";
    public static final String CMD_FACTORY_DEFAULT = "/System/FactoryDefaultV2";

    public CmdFactoryDefault(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * Uses the V2 path, unlike putDeviceDefault below.
     */
    public void putDeviceFactoryDefault(String devId, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(devId, new Cmd(CMD_FACTORY_DEFAULT).put().build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    public void putDeviceDefault(String devId, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(devId, new Cmd(CMD_DEFAULT).put().build());
        addCmdCallbackByCmdId(cmdId, callback);
    }
}
