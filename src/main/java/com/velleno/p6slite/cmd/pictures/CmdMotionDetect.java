/*
 * Gets and puts per-channel settings on the MoveTrack path, using the same path for both verbs.
 * Each method builds the command with Cmd, sends it with cmd902Serial, binds the callback to the
 * returned short id and returns that id; only the put carries the payload.
 */
package com.velleno.p6slite.cmd.pictures;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 移动跟踪
 */
public class CmdMotionDetect extends BaseCmd {

    /**
     * The constant's name says motion detect, but its value points at the MoveTrack path.
     */
    public static final String CMD_MOTION_DETECT = "/Pictures/%s/MoveTrack";

    public CmdMotionDetect(CmdManager cmdManager) {
        super(cmdManager);
    }

    public short getMotionDetectV1ByCmdId(String deviceId, int channel, CmdCallback callback) {

        String cmd = new Cmd(CMD_MOTION_DETECT)
                .get()
                .channel(channel)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    public short putMotionDetectV1ByCmdId(String deviceId, int channel, String payload, CmdCallback callback) {

        String cmd = new Cmd(CMD_MOTION_DETECT)
                .put()
                .channel(channel)
                .params(payload)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }
}
