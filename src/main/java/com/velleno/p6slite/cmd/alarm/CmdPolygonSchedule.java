/*
 * Reads and writes a channel's polygon schedule at a path whose %s slot is supplied through
 * channel(). Each method builds the command and registers the callback under the short serial from
 * CmdUtils.cmd902Serial. It then returns that serial, so the caller holds the id the reply is
 * keyed by.
 */
package com.velleno.p6slite.cmd.alarm;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdPolygonSchedule extends BaseCmd {

    public static final String CMD_POLYGON_SCHEDULE = "/Alarm/%s/PolygonSchedule";

    public CmdPolygonSchedule(CmdManager cmdManager) {
        super(cmdManager);
    }
    //获取时间段
    public short getPolygonSchedule(String did, int channel, CmdCallback cmdCallback) {
        String cmd = new Cmd(CMD_POLYGON_SCHEDULE).get().channel(channel).build();
        short serial = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(serial, cmdCallback);
        return serial;
    }
    //设置时间段
    public short putPolygonSchedule(String did,  int channel, String params, CmdCallback cmdCallback) {
        // The schedule body is the caller's params string, added after the channel and before
        // build().
        String cmd = new Cmd(CMD_POLYGON_SCHEDULE).put().channel(channel).params(params).build();
        short serial = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(serial, cmdCallback);
        return serial;
    }
}
