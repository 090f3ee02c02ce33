/*
 * Reads and writes a channel's voice-light configuration at a path whose %s slot is supplied
 * through channel(channelId). Each method builds the command and registers the callback under the
 * serial from CmdUtils.cmd902Serial. Unlike the polygon commands, these methods drop the serial
 * instead of returning it.
 */
package com.velleno.p6slite.cmd.alarm;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdVoiceLight extends BaseCmd {

    public CmdVoiceLight(CmdManager cmdManager) {
        super(cmdManager);
    }


    public static final String CMD_VOICE_LIGHT_CONFIG = "/Alarm/%s/VoiceLightConfig";

    public void getVoiceLightConfig(String did, int channelId, CmdCallback cmdCallback) {
        String cmd = new Cmd(CMD_VOICE_LIGHT_CONFIG).get().channel(channelId).build();
        short serial = CmdUtils.cmd902Serial(did, cmd);
        // The serial is kept only long enough to key the callback.
        addCmdCallbackByCmdId(serial, cmdCallback);
    }

    public void putVoiceLightConfig(String did, int channelId, String params, CmdCallback cmdCallback) {
        String cmd = new Cmd(CMD_VOICE_LIGHT_CONFIG).put().channel(channelId).params(params).build();
        short serial = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(serial, cmdCallback);
    }

}
