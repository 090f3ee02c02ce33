/*
 * Sends a PUT to the alarm elimination path of one channel. The channel is formatted into the
 * path, and the status callback is bound to the request id.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;

import java.util.Locale;

/**
 * /System/%s/AudioAlarmEliminate  put
 */
public class CmdAudioAlarmEliminate extends BaseCmd {
    public static final String CMD_AUDIO_ALARM_ELIMINATE = "/System/%s/AudioAlarmEliminate"; // 报警消除


    public CmdAudioAlarmEliminate(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * 报警消除设置
     */
    public void setAudioAlarmEliminate(String did, int channelId, String params, ResponseStatusCallback cmdCallback) {
        // %s on an int uses its decimal text, so channelId 3 yields /System/3/AudioAlarmEliminate.
        String cmd = String.format(Locale.ENGLISH, CMD_AUDIO_ALARM_ELIMINATE, channelId);
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(cmd)
                .put().params(params).build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }
}
