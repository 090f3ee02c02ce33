/*
 * Sends a single PTZ linkage goto command as a put that carries params. The command is wrapped
 * with deviceId by CmdUtils.cmd902Serial, and the outcome goes to a ResponseStatusCallback.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;

/**
 * 联动指令
 */
public class CmdLinkage extends BaseCmd {

    //云台联动跳转指令
    public final static String LINKAGE_GOTO = "/PTZ/1/Linkage/Goto";

    public CmdLinkage(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void setLinkageGoto(String deviceId, String params, ResponseStatusCallback cmdCallback) {
        // The path has a fixed segment rather than %s, so no channel is set.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId, new Cmd(LINKAGE_GOTO).params(params).put().build()), cmdCallback);
    }
}
