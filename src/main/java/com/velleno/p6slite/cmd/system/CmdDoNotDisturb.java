/*
 * Reads and sets the device's do-not-disturb mode on one path: get() to read, and put() with
 * caller params to set. Both are sent through cmd902Serial, with the callback keyed by the serial
 * id.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdDoNotDisturb extends BaseCmd {

    public static final String CMD_DO_NOT_DISTURB = "/System/DoNotDisturbMode";

    public CmdDoNotDisturb(CmdManager manage) {
        super(manage);
    }

    /**
     * 获取免打扰状态
     */
    public void getDoNotDisturb(String did, CmdCallback callback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(CMD_DO_NOT_DISTURB).get().build()), callback);
    }

    /**
     * 设置免打扰状态
     */
    public void putDoNotDisturb(String did, String params, CmdCallback callback) {
        // params is sent unchanged as the body.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(CMD_DO_NOT_DISTURB).put().params(params).build()), callback);
    }
}
