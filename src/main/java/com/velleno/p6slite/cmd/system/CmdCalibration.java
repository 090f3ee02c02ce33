/*
 * Gets and sets the PTZ calibration configuration with a GET for the current values and a PUT
 * carrying caller XML. Each request is sent serially, and the callback is stored under the
 * returned id.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 云台校准
 */
public class CmdCalibration extends BaseCmd {
    /**
     * PTZ 1 is fixed in the path, so only that unit is addressed.
     */
    public static final String CMD_CALIBRATION = "/PTZ/1/CalibrationCfg";

    public CmdCalibration(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getCalibration(String did, CmdCallback cmdCallback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_CALIBRATION)
                .get().build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void setCalibration(String did, String xml, CmdCallback callback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_CALIBRATION)
                .params(xml).put().build());
        addCmdCallbackByCmdId(cmdId, callback);
    }
}
