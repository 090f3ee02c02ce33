/*
 * Reads the voice and light alarm state with a bodyless GET on a path fixed to index 1 under Alarm
 * rather than System. The request is wrapped for the device id by CmdUtils.cmd902Serial and
 * registered with a CmdSerialCallback.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;

public class CmdVoiceLightState extends BaseCmd{
    public static final String CMD_VOICE_LIGHT_STATE = "/Alarm/1/VoiceLightState";

    public CmdVoiceLightState(CmdManager mCmdManager) {
        super(mCmdManager);
    }

    public void getVoiceLightState(String did, CmdSerialCallback callback) {
        String buildparams = new Cmd(CMD_VOICE_LIGHT_STATE).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, buildparams), callback);
    }
}
