/*
 * Switches a device's remote alarm output on or off. Each state has its own path, both fixed to
 * index 1, and each is a PUT with no body, so the path alone carries the choice. The request is
 * wrapped for the device id by CmdUtils.cmd902Serial and registered with the callback through
 * addCmdCallbackByCmdId.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdRemoteAlarmOut extends BaseCmd {

    public static final String CMD_REMOTE_ALARM_OUT_ON = "/System/1/RemoteAlarmoutControl/on";
    public static final String CMD_REMOTE_ALARM_OUT_OFF = "/System/1/RemoteAlarmoutControl/off";

    public CmdRemoteAlarmOut(CmdManager mCmdManager) {
        super(mCmdManager);
    }

    public void openAlarmOut(String did, CmdCallback callback) {
        String buildparams = new Cmd(CMD_REMOTE_ALARM_OUT_ON).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }

    public void closeAlarmOut(String did, CmdCallback callback) {
        String buildparams = new Cmd(CMD_REMOTE_ALARM_OUT_OFF).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }
}
