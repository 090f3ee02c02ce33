/*
 * Requests a device's light capability set over one get path and routes the reply to the given
 * callback via addCmdCallbackByCmdId. The request goes either without a channel or with
 * channelEnd(channel).
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 获取设备灯能力集指令
 */
public class CmdLightCap extends BaseCmd {

    //获取设备灯能力集指令
    public final static String CMD_LIGHT_CAP = "/System/LightCap";

    public CmdLightCap(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getLightCap(String cmdID, CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(cmdID, new Cmd(CMD_LIGHT_CAP).get().build()), cmdCallback);
    }

    public void getLightCap(String deviceId, int channel, CmdCallback cmdCallback) {
        // This path has no %s, so this overload uses channelEnd rather than channel on the
        // builder.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId, new Cmd(CMD_LIGHT_CAP).get().channelEnd(channel).build()), cmdCallback);
    }
}
