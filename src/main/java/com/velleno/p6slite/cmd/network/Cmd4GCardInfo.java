/*
 * Sends three read-only queries to a device: 4G card info and 4G card config on network interface
 * 3, and SIM card info. Each method builds a GET Cmd, passes it with the uuid to
 * CmdUtils.cmd902Serial, and registers the callback under the returned short id. Unlike the void
 * command classes, every method also returns that id to the caller.
 */
package com.velleno.p6slite.cmd.network;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class Cmd4GCardInfo extends BaseCmd {
    public static final String NO_SIM_CARD = "No Sim Card";

    public static final String CMD_4G_CARD_INFO = "/Network/Interfaces/3/4GCardInfo";
    public static final String CMD_4G_CARD_CFG = "/Network/Interfaces/3/4GCardCfg";

    public static final String CMD_SIM_INFO = "/System/DeviceSIMCardInfo";

    public Cmd4GCardInfo(CmdManager cmdImp) {
        super(cmdImp);
    }

    /**
     * 获取4G卡信息
     */
    public short get4GCardInfo(String uuid, CmdCallback callback) {
        String cmd = new Cmd(CMD_4G_CARD_INFO).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        // This is the same id the callback was stored under, so the caller can link this request
        // to its registered callback.
        return cmdId;
    }

    /**
     * 获取4G卡配置
     */
    public short get4GCardCfg(String uuid, CmdCallback callback) {
        String cmd = new Cmd(CMD_4G_CARD_CFG).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }


    /**
     * 获取sim 卡信息
     */
    public short getSIMInfo(String uuid, CmdCallback callback) {
        String cmd = new Cmd(CMD_SIM_INFO).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }
}
