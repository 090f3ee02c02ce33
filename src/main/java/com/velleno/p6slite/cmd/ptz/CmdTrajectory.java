/*
 * Sends four PTZ track commands to a device: start and stop a track, and start and stop a track
 * memory scan, each on a given channel. Every method builds the same request: a put with the
 * single parameter Param1=1. It sends the request through CmdUtils.cmd902Serial and registers the
 * caller's callback in BaseCmd under the short id that the send returns, so the reply can be
 * matched back.
 */
package com.velleno.p6slite.cmd.ptz;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdTrajectory extends BaseCmd {
    /**
     * The path templates keep their %s slot and go to the Cmd builder unformatted, together with
     * the channel.
     */
    public static final String CMD_START_TRACK_SCAN = "/PTZ/%s/Track/StartTrackMem";
    public static final String CMD_STOP_TRACK_SCAN = "/PTZ/%s/Track/StopTrackMem";
    public static final String CMD_START_TRACK = "/PTZ/%s/Track/StartTrack";
    public static final String CMD_STOP_TRACK = "/PTZ/%s/Track/StopTrack";

    public CmdTrajectory(CmdManager cmdManager) {
        super(cmdManager);
    }

    //默认为1
    public void startTrack(String devUid, int channel, CmdCallback callback) {
        // The position is fixed at 1, so getParam yields Param1=1 on every call.
        int position = 1;
        String xmlParamItem = getParam(position);

        String build = new Cmd(CMD_START_TRACK).
                channel(channel).
                put().
                params(xmlParamItem).
                build();

        // The callback can only be registered after sending, because the id it is keyed on comes
        // from this send call.
        short id = CmdUtils.cmd902Serial(devUid, build);
        addCmdCallbackByCmdId(id, callback);
    }

    public void stopTrack(String devUid, int channel, CmdCallback callback) {
        int position = 1;
        String xmlParamItem = getParam(position);

        String build = new Cmd(CMD_STOP_TRACK).
                channel(channel).
                put().
                params(xmlParamItem).
                build();

        short id = CmdUtils.cmd902Serial(devUid, build);
        addCmdCallbackByCmdId(id, callback);
    }

    public void startTrackScan(String devUid, int channel, CmdCallback callback) {
        int position = 1;
        String xmlParamItem = getParam(position);

        String build = new Cmd(CMD_START_TRACK_SCAN).
                channel(channel).
                put().
                params(xmlParamItem).
                build();

        short id = CmdUtils.cmd902Serial(devUid, build);
        addCmdCallbackByCmdId(id, callback);
    }

    public void stopTrackScan(String devUid, int channel, CmdCallback callback) {
        int position = 1;
        String xmlParamItem = getParam(position);

        String build = new Cmd(CMD_STOP_TRACK_SCAN).
                channel(channel).
                put().
                params(xmlParamItem).
                build();

        short id = CmdUtils.cmd902Serial(devUid, build);
        addCmdCallbackByCmdId(id, callback);
    }

    /**
     * Builds the single key-value parameter that the track commands send; for example, pos 1 gives
     * Param1=1.
     */
    private String getParam(int pos) {
        return "Param1=" + pos;
    }
}
