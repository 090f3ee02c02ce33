/*
 * Gets or puts a device's night LED information over one path. Each method builds the command with
 * Cmd, wraps it with cmdID through CmdUtils.cmd902Serial and registers the callback via
 * addCmdCallbackByCmdId.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/*夜视灯*/
public class CmdNightLed extends BaseCmd {

    public final static String CMD_NIGHT_LED = "/System/NightLedInfo";

    public CmdNightLed(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getNightLed(String cmdID, CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_NIGHT_LED).get().build()), cmdCallback);
    }

    public void setNightLed(String cmdID, String params, CmdCallback cmdCallback) {
        // The set method forwards params unchanged and uses the same path as the get.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_NIGHT_LED).params(params).put().build()), cmdCallback);
    }
}
