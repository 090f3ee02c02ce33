/*
 * Reads the device's PTZ capability with a GET that has no body, wrapped for the device id by
 * CmdUtils.cmd902Serial and registered with the callback through addCmdCallbackByCmdId.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdPtzCap extends BaseCmd {

    public static final String CMD_PTZ_CAP = "/System/PTZCap";

    public CmdPtzCap(CmdManager mCmdManager) {
        super(mCmdManager);
    }

    public void getPtzCap(String did, CmdCallback callback){
        String buildparams = new Cmd(CMD_PTZ_CAP).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }

    /**
     * Builds and registers exactly the same request as getPtzCap, so calling either one has the
     * same effect.
     */
    public void getPtzCapByCmdId(String did, CmdCallback callback){
        String buildparams = new Cmd(CMD_PTZ_CAP).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }
}
