/*
 * Reads the white light enable setting with a bodyless GET and writes it with a PUT carrying the
 * caller's XML, both on one fixed path. Each request is wrapped for the device id by
 * CmdUtils.cmd902Serial and registered with the callback through addCmdCallbackByCmdId.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdWhiteLight extends BaseCmd {

    public static final String CMD_WHITE_LIGHT = "/System/WhiteLightEnable";

    public CmdWhiteLight(CmdManager mCmdManager) {
        super(mCmdManager);
    }

    public void getWhiteLight(String did, CmdCallback callback) {
        String buildparams = new Cmd(CMD_WHITE_LIGHT).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }

    public void setWhiteLight(String did,String xml, CmdCallback callback) {
        String buildparams = new Cmd(CMD_WHITE_LIGHT).params(xml).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }
}
