/*
 * Reads and writes the atmosphere light configuration. The getter sends a GET, and the setter
 * sends a PUT whose body is the caller's XML. Both attach the callback under the serial request
 * id.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 彩光全天候
 */
public class CmdAmbientNight extends BaseCmd {
    public static final String CMD_AMBIENT_LIGHT = "/System/AtmosphereLightCfg";

    public CmdAmbientNight(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getAmbientNight(String did, CmdCallback cmdCallback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_AMBIENT_LIGHT)
                .get().build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void setAmbientNight(String did, String xml, CmdCallback callback) {
        // params is chained before put here, and both reach the builder before build produces the
        // string.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_AMBIENT_LIGHT)
                .params(xml).put().build());
        addCmdCallbackByCmdId(cmdId, callback);
    }
}
