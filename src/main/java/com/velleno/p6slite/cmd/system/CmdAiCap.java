/*
 * Queries the device's AI capability path with a GET, either for the whole device or for one
 * channel. Each reply is bound to the caller's callback through the request id from the serial
 * send. Neither method returns that id, so the callback is the only way to see the result.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdAiCap extends BaseCmd {
    public static final String CMD_AI_CAP = "/System/AICap";

    public CmdAiCap(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * /System/AICap get
     *
     * @param did       did
     * @param callback  Cmd回调
     */
    public void getAiCap(String did, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_AI_CAP)
                .get().build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * /System/AICap get
     *
     * @param did       did
     * @param callback  Cmd回调
     */
    public void getAiCapByChannel(String did, int channelId, CmdCallback callback) {
        // The only difference from getAiCap is channelEnd(channelId). The Cmd builder uses it to
        // scope the same path to one channel.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_AI_CAP)
                .get().channelEnd(channelId).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }


}
