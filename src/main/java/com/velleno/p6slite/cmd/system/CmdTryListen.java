/*
 * Asks a device to play a selected alarm sound on one channel as a trial, using a PUT whose body
 * is the caller's condition string. The path holds a %s placeholder and the channel is passed to
 * the builder.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdTryListen extends BaseCmd{

    public static final String CMD_TRY_LISTEN = "/System/%s/TryListenSelectedAlarmAudioV1";

    public CmdTryListen(CmdManager mCmdManager) {
        super(mCmdManager);
    }

    public void putTryListen(String did, int channel,String condition, CmdCallback callback) {
        String params = new Cmd(CMD_TRY_LISTEN).channel(channel).params(condition).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,params),callback);
    }
}
