/*
 * Sends remote power on/off commands and reads or sets the server address for that feature. Each
 * method builds either a GET URL or a PUT URL carrying an inline XML body, and sends it with
 * cmd902Serial. It then registers the callback under the returned serial id and returns the id.
 * Both put methods write a debug log line through LocalLogUtil before sending.
 */
package com.velleno.p6slite.cmd;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.utils.LocalLogUtil;

/**
 * 远程开关机
 */
public class CmdRemotePowerSwitch extends BaseCmd {

    public static final String CMD_REMOTE_SWITCH = "/System/APPRemoteSwitchWorkMode";

    public static final String CMD_REMOTE_SWITCH_CFG = "/System/APPRemoteSwitchWorkModeCfg";


    public CmdRemotePowerSwitch(CmdManager manager) {
        super(manager);
    }

    /**
     * 开关机
     */
    public short putRemoteSwitch(String did, boolean open, CmdCallback callback) {
        // The log line is written before the command is built and sent, so it is recorded even
        // when the send itself fails.
        LocalLogUtil.writeDebugLog(MyApplication.app, "发送开关机命令 did:" + did + " Switch:" + (open ? "开机" : "关机"));
        // The Switch element carries 1 when open is true and 0 otherwise, so putRemoteSwitch(did,
        // true, cb) sends <Switch>1</Switch> inside a Version 1.0 wrapper.
        String xml = "<APPRemoteSwitchWorkMode Version=\"1.0\"><Switch>" + (open ? 1 : 0) + "</Switch></APPRemoteSwitchWorkMode>";
        String url = new Cmd(CMD_REMOTE_SWITCH).put().params(xml).build();
        short cmdId = CmdUtils.cmd902Serial(did, url);
        addCmdCallbackByCmdId(cmdId, callback);

        return cmdId;
    }

    /**
     * 获取远程开关机配置
     */
    public short getRemoteSwitchCfg(String did, CmdCallback callback) {
        // Only a GET with no body is sent; the reply comes back through the callback registered
        // under the returned id.
        String url = new Cmd(CMD_REMOTE_SWITCH_CFG).get().build();
        short cmdId = CmdUtils.cmd902Serial(did, url);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    public short putRemoteSwitchCfg(String did, String serverAddress, CmdCallback callback) {
        LocalLogUtil.writeDebugLog(MyApplication.app, "IOT下发 did:" + did + " serverAddress:" + serverAddress);
        // serverAddress is placed inside ServerAddress as given, in the same Version 1.0 wrapper
        // style as the switch command.
        String xml = "<APPRemoteSwitchWorkModeCfg Version=\"1.0\"><ServerAddress>" + serverAddress + "</ServerAddress></APPRemoteSwitchWorkModeCfg>";
        String url = new Cmd(CMD_REMOTE_SWITCH_CFG).put().params(xml).build();
        short cmdId = CmdUtils.cmd902Serial(did, url);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

}
