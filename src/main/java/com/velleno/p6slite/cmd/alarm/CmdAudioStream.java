/*
 * Reads and writes the audio stream resource at a fixed path with no channel. Each method builds
 * the command with get(), or with put() and the caller's param string, then registers the callback
 * under the serial that CmdUtils.cmd902Serial returns for the device id. The serial is not passed
 * back to the caller.
 */
package com.velleno.p6slite.cmd.alarm;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 告警：音频流
 */
public class CmdAudioStream extends BaseCmd {

    public static final String CMD_AUDIO_STREAM = "/Streams/AudioStream";

    public CmdAudioStream(CmdManager cmdManager) {
        super(cmdManager);
    }

    //获取音频流
    public void getAudioStream(String did, CmdCallback callback) {
        String cmd = new Cmd(CMD_AUDIO_STREAM).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }

    //设置音频流
    public void putAudioStream(String did, String param, CmdCallback callback) {
        String cmd = new Cmd(CMD_AUDIO_STREAM).put().params(param).build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }
}
