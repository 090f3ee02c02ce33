/*
 * Starts and stops human tracking on a device channel and reads or writes the track time slot.
 * Every request is built with Cmd, sent with cmd902Serial, and paired with its callback by the
 * returned command id.
 */
package com.velleno.p6slite.cmd.ptz;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdHumanTrack extends BaseCmd {
    public static final String CMD_START_TRACK = "/PTZ/%s/HumanTrack/StartHumanTrack";
    public static final String CMD_STOP_TRACK = "/PTZ/%s/HumanTrack/StopHumanTrack";
    public static final String CMD_TRACK_TIME = "/PTZ/%s/TrackTimeSlot";

    public CmdHumanTrack(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void startTrack(String did, int channel, CmdCallback back) {
        // The body is always "Param1=1"; the channel argument only fills the path.
        String param = getParam(1);
        String cmd = new Cmd(CMD_START_TRACK).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void stopTrack(String did, int channel, CmdCallback back) {
        String param = getParam(1);
        String cmd = new Cmd(CMD_STOP_TRACK).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void getTrackTime(String did, int channel, CmdCallback back){
        // A GET with no params, unlike the start and stop PUTs.
        String cmd = new Cmd(CMD_TRACK_TIME).channel(channel).get().build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void putTrackTime(String did, int channel, String params, CmdCallback back){
        String cmd = new Cmd(CMD_TRACK_TIME).channel(channel).put().params(params).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    /**
     * Builds "Param1=" plus the argument. Both callers in this class pass 1.
     */
    private String getParam(int channelId) {
        return "Param1=" + channelId;
    }
}
