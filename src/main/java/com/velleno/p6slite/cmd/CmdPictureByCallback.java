/*
 * Reads and writes a channel's motion picture settings and routes replies through callbacks
 * registered by the serial id from cmd902Serial, where CmdPictures routes them by response action
 * strings. Both methods return void, so the caller never sees the id.
 */
package com.velleno.p6slite.cmd;

import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 按serial回调
 */
public class CmdPictureByCallback extends BaseCmd {
    /**
     * The %s is the channel slot. CmdUtils.match fills such a path with String.format, so channel
     * 1 gives /Pictures/1/Motion.
     */
    public static final String CMD_MOTION = "/Pictures/%s/Motion";


    public CmdPictureByCallback(CmdManager manager) {
        super(manager);
    }

    public void getMotion(String did, int channel, CmdCallback callback) {
        String url = new Cmd(CMD_MOTION).get().channel(channel).build();
        short serialNum = CmdUtils.cmd902Serial(did, url);
        addCmdCallbackByCmdId(serialNum, callback);
    }


    public void putMotion(String did, int channel, String xmlParams, CmdCallback callback) {
        String url = new Cmd(CMD_MOTION).put().channel(channel).params(xmlParams).build();
        short cmdId = CmdUtils.cmd902Serial(did, url);
        addCmdCallbackByCmdId(cmdId, callback);
    }

}
