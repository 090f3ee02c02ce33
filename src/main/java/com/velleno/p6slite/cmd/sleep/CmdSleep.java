/*
 * Reads and writes a device's sleep settings and sends sleep control commands. getSleepInfo issues
 * a get on the sleep info path, putSleepInfo issues a put on the same path carrying the caller's
 * parameters, and putSleepCtl issues a put on the control path. Each method registers its callback
 * under the id returned by CmdUtils.cmd902Serial.
 */
package com.velleno.p6slite.cmd.sleep;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdSleep extends BaseCmd {
    private static final String SLEEP_INFO_CMD = "/System/DeviceSleepInfo";
    private static final String SLEEP_CTL_CMD = "/System/DeviceSleepControl";

    public CmdSleep(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getSleepInfo(String devUid, CmdCallback callback) {
        String build = new Cmd(SLEEP_INFO_CMD).
                get().
                build();

        short id = CmdUtils.cmd902Serial(devUid, build);
        addCmdCallbackByCmdId(id, callback);
    }

    public void putSleepInfo(String devUid, String params, CmdCallback callback) {
        // Shares its path with getSleepInfo; only the put verb and the params differ.
        String build = new Cmd(SLEEP_INFO_CMD).
                put().
                params(params).
                build();

        short id = CmdUtils.cmd902Serial(devUid, build);
        addCmdCallbackByCmdId(id, callback);
    }

    public void putSleepCtl(String devUid, String params, CmdCallback callback) {
        String build = new Cmd(SLEEP_CTL_CMD).
                put().
                params(params).
                build();

        short id = CmdUtils.cmd902Serial(devUid, build);
        addCmdCallbackByCmdId(id, callback);
    }
}
