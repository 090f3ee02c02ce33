/*
 * Reads or writes the device email settings on one path. Both methods build a Cmd, pass it with
 * the uuid to CmdUtils.cmd902Serial, register the callback under the returned short id, and return
 * that id.
 */
package com.velleno.p6slite.cmd.network;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdEmail extends BaseCmd {
    public static final String CMD_EMAIL = "/Network/Email";

    public CmdEmail(CmdManager cmdImp) {
        super(cmdImp);
    }

    /**
     * 获取Email
     *
     * @param uuid
     */
    public short getEmail(String uuid, CmdCallback callback) {
        String cmd = new Cmd(CMD_EMAIL).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * 设置Email
     *
     * @param uuid
     */
    public short putEmail(String uuid, CmdCallback callback) {
        // putEmail takes no params argument, so the built put command carries only the path and
        // the verb.
        String cmd = new Cmd(CMD_EMAIL).put().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }
}
