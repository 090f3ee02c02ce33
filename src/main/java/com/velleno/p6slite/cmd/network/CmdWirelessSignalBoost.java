/*
 * Reads and writes the whole /Network/Interfaces/2 node, with the put sending the caller's param
 * string. Both methods register the callback under the short id from CmdUtils.cmd902Serial and
 * return it.
 */
package com.velleno.p6slite.cmd.network;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdWirelessSignalBoost extends BaseCmd {
    /**
     * This path is interface 2 itself, the parent of the WIFIAccessPointList and WirelessEx paths
     * queried in CmdWifiAccessPointList.
     */
    public static final String CMD_WIRELESS_SIGNAL_BOOST = "/Network/Interfaces/2";
    public CmdWirelessSignalBoost(CmdManager cmdImp) {
        super(cmdImp);
    }

    /**
     * 获取无线接口配置
     *
     * @param uuid
     */
    public short getWirelessSignalBoost(String uuid, CmdCallback callback) {
        String cmd = new Cmd(CMD_WIRELESS_SIGNAL_BOOST).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * 设置无线接口配置
     *
     * @param uuid
     */
    public short putWirelessSignalBoost(String uuid,String param, CmdCallback callback) {
        // param is the only payload of the put; no channel is added.
        String cmd = new Cmd(CMD_WIRELESS_SIGNAL_BOOST).put().params(param).build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }
}
