/*
 * Asks a device to force an I-frame on one channel with a bodyless PUT. The path holds a %s
 * placeholder and the channel is passed to the builder, and the request is wrapped by
 * CmdUtils.cmd902Serial and registered with the callback.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdRemoteForceIFrame extends BaseCmd {

    public static final String CMD_REMOTE_FORCE_I_FRAME = "/System/%s/RemoteForceIFrame";

    public CmdRemoteForceIFrame(CmdManager mCmdManager) {
        super(mCmdManager);
    }

    public void putRemoteForceIFrame(String did,int channel, CmdCallback callback) {
        String params = new Cmd(CMD_REMOTE_FORCE_I_FRAME).channel(channel).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,params),callback);
    }
}
