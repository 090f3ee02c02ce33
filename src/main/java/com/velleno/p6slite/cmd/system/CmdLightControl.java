/*
 * Gets or puts a device's light control configuration over one path. Each method builds the
 * command with Cmd, wraps it with cmdID through CmdUtils.cmd902Serial and registers the callback
 * with addCmdCallbackByCmdId.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/*智能灯带*/
public class CmdLightControl extends BaseCmd {

    public final static String CMD_LIGHT_CONTROL = "/System/LightControlCfg";

    public CmdLightControl(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getLightControl(String cmdID, CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_LIGHT_CONTROL).get().build()), cmdCallback);
    }

    public void setLightControl(String cmdID, String params, CmdCallback cmdCallback) {
        // params is forwarded unchanged to the builder before put(). No channel is set.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_LIGHT_CONTROL).params(params).put().build()), cmdCallback);
    }
}
