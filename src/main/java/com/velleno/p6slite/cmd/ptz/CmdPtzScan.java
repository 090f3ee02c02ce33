/*
 * Sets the left and right boundaries of a PTZ range scan and starts or stops a bounded scan or a
 * 360 scan on a device channel. Each method is a PUT with the fixed body "Param1=1", sent with
 * cmd902Serial, with the callback registered under the returned command id. The methods share no
 * state, so the class itself enforces no order among the boundary, start and stop calls.
 */
package com.velleno.p6slite.cmd.ptz;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdPtzScan extends BaseCmd {
    public static final String CMD_START_TRACK_SCAN = "/PTZ/%s/RangeScan/StartRangeScan";
    public static final String CMD_STOP_TRACK_SCAN = "/PTZ/%s/RangeScan/StopRangeScan";
    public static final String CMD_START_TRACK_SCAN_360 = "/PTZ/%s/RangeScan/StartRangeScan360";
    public static final String CMD_STOP_TRACK_SCAN_360 = "/PTZ/%s/RangeScan/StopRangeScan360";
    /**
     * The boundary templates live under the same RangeScan path as the start and stop commands.
     */
    public static final String CMD_SET_LEFT = "/PTZ/%s/RangeScan/RangeScanSetLeftBoundary";
    public static final String CMD_SET_RIGHT = "/PTZ/%s/RangeScan/RangeScanSetRightBoundary";

    public CmdPtzScan(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * The body is fixed at "Param1=1"; the channel only fills the path.
     */
    public void startSetLeft(String did, int channel, CmdCallback back) {
        String param = getParam(1);
        String cmd = new Cmd(CMD_SET_LEFT).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void startSetRight(String did, int channel, CmdCallback back) {
        String param = getParam(1);
        String cmd = new Cmd(CMD_SET_RIGHT).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    /**
     * Same fixed body as the boundary setters. Only the path template differs.
     */
    public void startRangeScan(String did, int channel, CmdCallback back) {
        String param = getParam(1);
        String cmd = new Cmd(CMD_START_TRACK_SCAN).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void stopRangeScan(String did, int channel, CmdCallback back) {
        String param = getParam(1);
        String cmd = new Cmd(CMD_STOP_TRACK_SCAN).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    /**
     * The 360 variants use their own templates, separate from the bounded scan, and the same fixed
     * body.
     */
    public void startRangeScan360(String did, int channel, CmdCallback back) {
        String param = getParam(1);
        String cmd = new Cmd(CMD_START_TRACK_SCAN_360).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void stopRangeScan360(String did, int channel, CmdCallback back) {
        String param = getParam(1);
        String cmd = new Cmd(CMD_STOP_TRACK_SCAN_360).channel(channel).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    /**
     * Every caller passes 1, so this always returns "Param1=1".
     */
    private String getParam(int channelId) {
        return "Param1=" + channelId;
    }
}
