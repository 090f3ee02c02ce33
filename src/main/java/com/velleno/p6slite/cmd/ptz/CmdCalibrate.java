/*
 * Sends two parameterless PUT commands to a device channel, one to start calibration and one to
 * start a calibration self-check. Each is sent with cmd902Serial, and the callback is registered
 * under the command id that call returns.
 */
package com.velleno.p6slite.cmd.ptz;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 云台校准
 */
public class CmdCalibrate extends BaseCmd {
    public static final String CMD_CALIBRATE = "/PTZ/%s/Calibrate";
    /** 校准自检 */
    public static final String CMD_CALIBRATION_SELF_CHECK = "/PTZ/%s/CalibrationSelfCheck";

    public CmdCalibrate(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * 校准自检
     */
    public void startCalibrationSelfCheck(String did, int channelId, CmdCallback back){
        String cmd = new Cmd(CMD_CALIBRATION_SELF_CHECK)
                .channel(channelId)
                .put()
                .build();
        // No params call is made, so the PUT carries only the path and channel. The returned id
        // keys the callback.
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    /**
     * 校准
     */
    public void startCalibrate(String did, int channelId, CmdCallback back){
        String cmd = new Cmd(CMD_CALIBRATE)
                .channel(channelId)
                .put()
                .build();
        // Same send-then-register order as the self-check. The id is dropped once the callback is
        // registered.
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }
}
