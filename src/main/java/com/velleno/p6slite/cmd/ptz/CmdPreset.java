/*
 * Saves, recalls and removes PTZ presets by id, and sends a watch-care goto. Each method places
 * its numeric argument in a "Param1=" body, sends the request with cmd902Serial, and registers the
 * callback under the returned command id.
 */
package com.velleno.p6slite.cmd.ptz;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdPreset extends BaseCmd {
    public static final String CMD_PRESET_SET = "/PTZ/%s/Presets/Set";
    public static final String CMD_PRESET_GOTO = "/PTZ/%s/Presets/Goto";
    public static final String CMD_PRESET_REMOVE = "/PTZ/%s/Presets/Remove";
    /**
     * The channel is fixed at 1 in this path and there is no %s slot, which is why
     * putWatchCareGoto takes no channel and never calls .channel().
     */
    public static final String CMD_WATCH_CAR_GOTO = "/PTZ/1/WatchCareGoto";

    public CmdPreset(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void putPresetSet(String did, int channel, int presetId, CmdCallback back) {
        // The preset id becomes the body; for example presetId 5 gives "Param1=5". The channel
        // goes into the path.
        String param = getParam(presetId);
        String cmd = new Cmd(CMD_PRESET_SET).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void putPresetUse(String did, int channel, int presetId, CmdCallback back) {
        String param = getParam(presetId);
        String cmd = new Cmd(CMD_PRESET_GOTO).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void putWatchCareGoto(String did, CmdCallback back) {
        // The body is always "Param1=1" here, independent of any preset.
        String param = getParam(1);
        String cmd = new Cmd(CMD_WATCH_CAR_GOTO).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void putPresetDelete(String did, int channel, int presetId, CmdCallback back) {
        String param = getParam(presetId);
        String cmd = new Cmd(CMD_PRESET_REMOVE).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    /**
     * The parameter is named channelId, but callers pass preset ids or 1. The result is simply
     * "Param1=" plus that value.
     */
    private String getParam(int channelId) {
        return "Param1=" + channelId;
    }
}
