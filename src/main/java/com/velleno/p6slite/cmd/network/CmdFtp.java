/*
 * Reads or writes the device FTP settings on one path. Both methods build a Cmd, pass it with the
 * uuid to CmdUtils.cmd902Serial, register the callback under the returned short id, and return
 * that id.
 */
package com.velleno.p6slite.cmd.network;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdFtp extends BaseCmd {
    public static final String CMD_FTP = "/Network/FTP";

    public CmdFtp(CmdManager cmdImp) {
        super(cmdImp);
    }

    /**
     * 获取FTP
     *
     * @param uuid
     */
    public short getFtp(String uuid, CmdCallback callback) {
        String cmd = new Cmd(CMD_FTP).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * 设置FTP
     *
     * @param uuid
     */
    public short putFtp(String uuid, CmdCallback callback) {
        // putFtp takes no params argument, so the built put command carries only the path and the
        // verb.
        String cmd = new Cmd(CMD_FTP).put().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }
}
