/*
 * Sends a single GET for the device's alarm output state and routes the reply to the caller's
 * serial callback through the request id.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;

public class CmdAlarmOutState extends BaseCmd {
    public static final String CMD_ALARM_OUT_STATE = "/System/AlarmoutState";

    public CmdAlarmOutState(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getAlarmOutState(String did, CmdSerialCallback callback) {
        String cmd = new Cmd(CMD_ALARM_OUT_STATE)
                .get().build();
        // This id is the key the manager uses to find the callback when the device answers.
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
    }

}
