/*
 * Reads and writes a channel's polygon configuration at a path whose %s slot is supplied through
 * channel(). Both methods build the command and register the callback under the short serial that
 * CmdUtils.cmd902Serial returns. They then return that serial, so the caller holds the same id.
 */
package com.velleno.p6slite.cmd.alarm;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdPolygonConfig extends BaseCmd {

    public static final String CMD_POLYGON_CONFIG = "/Alarm/%s/PolygonConfig";

    public CmdPolygonConfig(CmdManager cmdManager) {
        super(cmdManager);
    }
    //获取坐标
    public short getPolygonConfig(String did, int channel, CmdCallback cmdCallback) {
        String cmd = new Cmd(CMD_POLYGON_CONFIG).get().channel(channel).build();
        short serial = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(serial, cmdCallback);
        return serial;
    }
    //设置坐标
    public short putPolygonConfig(String did, int channel, String params, CmdCallback cmdCallback) {
        // params() is applied after channel() here, and both feed the same builder before build().
        String cmd = new Cmd(CMD_POLYGON_CONFIG).put().channel(channel).params(params).build();
        short serial = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(serial, cmdCallback);
        return serial;
    }
}
