/*
 * Requests the /Network/P2PV2 path from a device in two overloads that differ only in whether a
 * channel is added to the GET command. Both register the callback under the id from
 * CmdUtils.cmd902Serial and return it.
 */
package com.velleno.p6slite.cmd.network;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdP2PV2 extends BaseCmd {

    public static final String CMD_P2PV2 = "/Network/P2PV2";

    public CmdP2PV2(CmdManager cmdImp) {
        super(cmdImp);
    }

    /**
     * 获取 UUID
     *
     * @param uuid
     */
    public short getUUID(String uuid, CmdCallback callback) {
        String cmd = new Cmd(CMD_P2PV2).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * 获取 UUID
     *
     * @param uuid
     */
    public short getUUID(String uuid, int channelId, CmdCallback callback) {
        // The path has no %s placeholder, so how channelId ends up in the command is decided by
        // Cmd.channel.
        String cmd = new Cmd(CMD_P2PV2).get().channel(channelId).build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }
}
