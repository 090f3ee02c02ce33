/*
 * Reads and writes PTZ speed configuration, sends reset, defog and wiper commands, and forwards
 * raw PTZ movement. Most methods build a path with Cmd, send it with cmd902Serial, and register
 * the callback under the returned command id. ptzAction skips the builder and gets its id from
 * DevicesManage.ptzNormal instead. Overloads without a channel use the fixed /PTZ/1/Config path.
 */
package com.velleno.p6slite.cmd.ptz;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.utils.LogUtils;

public class CmdPtz extends BaseCmd {
    /**
     * Channel 1 is fixed in this path. The channel-less overloads of getPtzSpeed and putPtzSpeed
     * use it.
     */
    public static final String PTZ_SPEED = "/PTZ/1/Config";
    public static final String PTZ_SPEED_WITH_CHANNEL = "/PTZ/%s/Config";
    public static final String PTZ_RESET = "/PTZ/%s/PTZReset";
    public static final String CAMERA_RESET = "/PTZ/%s/CameraLensReset";
    public static final String DEFOG = "/PTZ/%s/Hearter";
    public static final String WIPER = "/PTZ/%s/RainBrush";

    public CmdPtz(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * Takes a CmdSerialCallback rather than a plain CmdCallback, yet it is registered through the
     * same addCmdCallbackByCmdId call.
     */
    public void getPtzSpeed(String did, CmdSerialCallback back) {
        String cmd = new Cmd(PTZ_SPEED).get().build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void getPtzSpeed(String did, int channelId, CmdSerialCallback back) {
        String cmd = new Cmd(PTZ_SPEED_WITH_CHANNEL).get().channel(channelId).build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void putPtzSpeed(String did, String params, ResponseStatusCallback back) {
        String cmd = new Cmd(PTZ_SPEED).put().params(params).build();
        // Logs the full built command at error level before it is sent.
        LogUtils.e("putPtzSpeed", "putPtzSpeed :" + cmd);
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void putPtzSpeed(String did, int channelId, String params, ResponseStatusCallback back) {
        // The params are set before the channel here. The same builder methods are called in
        // different orders across these classes.
        String cmd = new Cmd(PTZ_SPEED_WITH_CHANNEL).put().params(params).channel(channelId).build();
        LogUtils.e("putPtzSpeed", "putPtzSpeed :" + cmd);
        short cmdId = CmdUtils.cmd902Serial(did, cmd);

        addCmdCallbackByCmdId(cmdId, back);
    }

    public void ptzAction(String did, String channel, String cmd, String ptzSpeed, String lastTime, String action, CmdSerialCallback back) {
        // All arguments are passed as strings straight to DevicesManage. The short it returns
        // plays the same role as the cmd902Serial id and keys the callback.
        short s = DevicesManage.getInstance().ptzNormal(did, channel, cmd, ptzSpeed, lastTime, action);
        addCmdCallbackByCmdId(s, back);
    }

    public void putPtzReset(String did, int channel, CmdCallback back) {
        String cmd = new Cmd(PTZ_RESET).channel(channel).put().build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void putCameraReset(String did, int channel, CmdCallback back) {
        String cmd = new Cmd(CAMERA_RESET).channel(channel).put().build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void putDefog(String did, int channelId, int type, CmdCallback back){
        // type is sent as the body; for example type 0 gives "Param1=0".
        String param = getParam(type);
        String cmd = new Cmd(DEFOG).channel(channelId).params(param).put().build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    public void putWiper(String did, int channelId, int type, CmdCallback back){
        String param = getParam(type);
        String cmd = new Cmd(WIPER).channel(channelId).params(param).put().build();
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, back);
    }

    /**
     * The only helper in this class that takes a caller-chosen value. Both defog and wiper pass
     * their type argument through it.
     */
    private String getParam(int type) {
        return "Param1=" + type;
    }
}
