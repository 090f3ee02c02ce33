/*
 * Starts and stops PTZ watch on a device channel. Each action has two overloads: one fixes the
 * position at 1 and the other takes it from the caller. Both build a put request whose only
 * parameter is Param1=<position>, send it through CmdUtils.cmd902Serial and register the callback
 * under the returned id.
 */
package com.velleno.p6slite.cmd.ptz;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdWatch extends BaseCmd {

    public static final String CMD_START_WATCH = "/PTZ/%s/Watch/StartWatch";
    public static final String CMD_STOP_WATCH = "/PTZ/%s/Watch/StopWatch";

    public CmdWatch(CmdManager cmdManager) {
        super(cmdManager);
    }

    //默认为1
    public void startWatch(String devUid, int channel, CmdCallback callback) {
        // Sends the same request as the four-argument overload called with position 1.
        int position = 1;
        String xmlParamItem = getParam(position);

        String build = new Cmd(CMD_START_WATCH).
                channel(channel).
                put().
                params(xmlParamItem).
                build();

        short id = CmdUtils.cmd902Serial(devUid, build);
        addCmdCallbackByCmdId(id, callback);
    }

    public void stopWatch(String devUid, int channel, CmdCallback callback) {
        int position = 1;
        String xmlParamItem = getParam(position);

        String build = new Cmd(CMD_STOP_WATCH).
                channel(channel).
                put().
                params(xmlParamItem).
                build();

        short id = CmdUtils.cmd902Serial(devUid, build);
        addCmdCallbackByCmdId(id, callback);
    }

    /**
     * The position goes into the parameter unchecked; for example, position 3 sends Param1=3.
     */
    public void startWatch(String devUid, int channel, int position, CmdCallback callback) {
        String xmlParamItem = getParam(position);

        String build = new Cmd(CMD_START_WATCH).
                channel(channel).
                put().
                params(xmlParamItem).
                build();

        short id = CmdUtils.cmd902Serial(devUid, build);
        addCmdCallbackByCmdId(id, callback);
    }

    /**
     * Mirrors the startWatch overload that takes a position, so a stop can name the same position
     * that was started.
     */
    public void stopWatch(String devUid, int channel, int position, CmdCallback callback) {
        String xmlParamItem = getParam(position);

        String build = new Cmd(CMD_STOP_WATCH).
                channel(channel).
                put().
                params(xmlParamItem).
                build();

        short id = CmdUtils.cmd902Serial(devUid, build);
        addCmdCallbackByCmdId(id, callback);
    }

    /**
     * Produces the single parameter string that both overload pairs send.
     */
    private String getParam(int pos) {
        return "Param1=" + pos;
    }
}
