/*
 * Exposes the device power management configuration under two separate paths, the original one and
 * a V2 one. Each path has a GET and a PUT that carries caller XML. All four methods send serially,
 * register the callback under the returned id and return nothing. This class does not choose
 * between the two paths; the caller picks the method.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdAovOperatingMode extends BaseCmd {
    public static final String CMD_POWER_MANAGE = "/System/DevicePowerManageCfg";
    /**
     * V2 is a distinct path string. Its two methods mirror the first pair exactly, apart from this
     * constant.
     */
    public static final String CMD_POWER_MANAGE_V2 = "/System/DevicePowerManageCfgV2";

    public CmdAovOperatingMode(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getDevicePowerManageCfg(String did, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_POWER_MANAGE)
                .get().build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    public void putDevicePowerManageCfg(String did, String xml, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_POWER_MANAGE)
                .put().params(xml).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    public void getDevicePowerManageCfgV2(String did, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_POWER_MANAGE_V2)
                .get().build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    public void putDevicePowerManageCfgV2(String did, String xml, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_POWER_MANAGE_V2)
                .put().params(xml).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }
}
