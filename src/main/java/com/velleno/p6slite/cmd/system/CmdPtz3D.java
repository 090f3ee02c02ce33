/*
 * Sends 3D positioning settings to a device as a PUT carrying the caller's XML, wrapped for the
 * device id by CmdUtils.cmd902Serial and registered with the callback through
 * addCmdCallbackByCmdId.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdPtz3D extends BaseCmd{

    public static final String CMD_PTZ_3D = "/System/Device3DPositioningCfg";
    public static final String CMD_PTZ_3D_H82 = "/System/2/Device3DPositioningCfg";

    public CmdPtz3D(CmdManager mCmdManager) {
        super(mCmdManager);
    }

    public void setPtz3D(String did,String xml,CmdCallback callback) {
        String buildparams = new Cmd(CMD_PTZ_3D).params(xml).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }

    /**
     * Builds the same request as setPtz3D, but on the path that has the fixed segment 2 and is
     * named for H82.
     */
    public void setH82Ptz3D(String did,String xml,CmdCallback callback) {
        String buildparams = new Cmd(CMD_PTZ_3D_H82).params(xml).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }
}
