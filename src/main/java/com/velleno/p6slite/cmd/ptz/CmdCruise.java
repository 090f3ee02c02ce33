/*
 * Starts and stops cruise and cruise-track on a device channel with fixed-parameter PUTs, and
 * reads or writes the cruise time slot. Every method builds its request with Cmd, sends it with
 * cmd902Serial, and registers the callback under the returned command id.
 */
package com.velleno.p6slite.cmd.ptz;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdCruise extends BaseCmd {
    public static final String CMD_START_CRUISE = "/PTZ/%s/Cruise/StartCruise";
    public static final String CMD_STOP_CRUISE = "/PTZ/%s/Cruise/StopCruise";
    public static final String CMD_START_CRUISE_TRACK = "/PTZ/%s/Cruise/CruiseTrackStart";
    public static final String CMD_STOP_CRUISE_TRACK = "/PTZ/%s/Cruise/CruiseTrackStop";
    public static final String CMD_CRUISE_TIME = "/PTZ/%s/CruiseTimeSlot";

    public CmdCruise(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void startCruise(String did, int channel, CmdCallback back) {
        // getParam(1) always yields "Param1=1". The channel argument goes into the path through
        // .channel(), not into this parameter.
        String param = getParam(1);
        String cmd = new Cmd(CMD_START_CRUISE).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void stopCruise(String did, int channel, CmdCallback back) {
        String param = getParam(1);
        String cmd = new Cmd(CMD_STOP_CRUISE).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    /**
     * The track variants use the same fixed "Param1=1" body as plain cruise and differ only in
     * their path.
     */
    public void startCruiseTrack(String did, int channel, CmdCallback back) {
        String param = getParam(1);
        String cmd = new Cmd(CMD_START_CRUISE_TRACK).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void stopCruiseTrack(String did, int channel, CmdCallback back) {
        String param = getParam(1);
        String cmd = new Cmd(CMD_STOP_CRUISE_TRACK).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void getCruiseTime(String did, int channel, CmdCallback back){
        // A GET with no params. The reply is delivered to the callback registered under the id.
        String cmd = new Cmd(CMD_CRUISE_TIME).channel(channel).get().build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void putCruiseTime(String did, int channel, String params, CmdCallback back){
        // Writes the time slot read by getCruiseTime. The caller supplies the full params string.
        String cmd = new Cmd(CMD_CRUISE_TIME).channel(channel).put().params(params).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    /**
     * Despite the parameter name, this prefixes whatever value it receives. Every caller here
     * passes 1, so for example getParam(1) gives "Param1=1".
     */
    private String getParam(int channelId) {
        return "Param1=" + channelId;
    }
}
