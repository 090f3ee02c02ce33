/*
 * Reads the screen management config with a GET and writes it with a PUT carrying the caller's
 * XML, both on one fixed path. Each request is wrapped for the device id by CmdUtils.cmd902Serial
 * and registered with the callback through addCmdCallbackByCmdId, and no state is kept between
 * calls.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdScreenManagement extends BaseCmd {

    public static final String CMD_SCREEN_MANAGEMENT = "/System/ScreenManagementCfg";

    public CmdScreenManagement(CmdManager mCmdManager) {
        super(mCmdManager);
    }

    public void getScreenManagement(String did, CmdCallback callback) {
        String buildparams = new Cmd(CMD_SCREEN_MANAGEMENT).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }

    public void setScreenManagement(String did,String xml, CmdCallback callback) {
        String buildparams = new Cmd(CMD_SCREEN_MANAGEMENT).params(xml).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }
}
