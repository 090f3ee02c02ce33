/*
 * Gets and puts the long-away-from-home detection settings of one channel. Each method builds a
 * path command with Cmd, adding the payload only for the put, and sends it with cmd902Serial. It
 * then passes the returned id and the callback to addCmdCallbackByCmdId and returns that id, so
 * the caller holds the same value the callback was registered under.
 */
package com.velleno.p6slite.cmd.pictures;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 长时间离家
 */
public class CmdLongAwayHomeDetect extends BaseCmd {

    public static final String CMD_LONG_AWAY_HOME_DETECT = "/Pictures/%s/LongAwayHomeDetect";

    public CmdLongAwayHomeDetect(CmdManager cmdManager) {
        super(cmdManager);
    }

    public short getLongAwayHomeDetectByCmdId(String deviceId, int channel, CmdCallback callback) {

        String cmd = new Cmd(CMD_LONG_AWAY_HOME_DETECT)
                .get()
                .channel(channel)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    public short putLongAwayHomeDetectByCmdId(String deviceId, int channel, String payload, CmdCallback callback) {

        String cmd = new Cmd(CMD_LONG_AWAY_HOME_DETECT)
                .put()
                .channel(channel)
                .params(payload)
                .build();

        short cmdId = CmdUtils.cmd902Serial(deviceId, cmd);

        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

}
