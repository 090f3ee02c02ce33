/*
 * Reads and writes air-quality settings for one channel. Each method builds the command with the
 * channel, logs the command text, sends it serially and registers the callback under the returned
 * id. The getter takes a CmdSerialCallback and the setter a ResponseStatusCallback, and
 * addCmdCallbackByCmdId accepts both.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.utils.LogUtils;

public class CmdAirQualityInfo extends BaseCmd {
    public static final String CMD_AIR_QUALITY_INFO = "/System/AirQualityInfo";

    public CmdAirQualityInfo(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getAirQualityInfo(String did, int channel, CmdSerialCallback callback) {
        String cmd = new Cmd(CMD_AIR_QUALITY_INFO)
                .channel(channel)
                .get().build();
        // The whole built command is logged before it is sent.
        LogUtils.e("TAG", "cmd = " + cmd);
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    public void setAirQualityInfo(String did, int channel, String data, ResponseStatusCallback callback) {
        // data goes into the request as the params body, unchanged. The builder chains channel,
        // params and then put, and build produces the final string that is sent.
        String cmd = new Cmd(CMD_AIR_QUALITY_INFO)
                .channel(channel)
                .params(data)
                .put().build();
        LogUtils.e("TAG", "cmd = " + cmd);
        short cmdId = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
    }
}
