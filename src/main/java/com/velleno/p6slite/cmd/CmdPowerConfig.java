/*
 * Reads and writes a device's /System/PowerConfig setting. Both methods build the URL and send it
 * with cmd902Serial. Each then registers the callback with BaseCmd under the returned short id and
 * returns that id. A caller can keep the id to tell which request a reply belongs to.
 */
package com.velleno.p6slite.cmd;

import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdPowerConfig extends BaseCmd {
    public static final String CMD_POWERCONFIG = "/System/PowerConfig";

    public CmdPowerConfig(CmdManager manager) {
        super(manager);
    }

    /**
     * 获取低功耗配置
     *
     * @param did      设备id
     * @param callback 回调
     */
    public short getPowerConfig(String did, CmdCallback callback) {
        String url = new Cmd(CMD_POWERCONFIG).get().build();
        short cmdId = CmdUtils.cmd902Serial(did, url);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * 设置低功耗配置
     *
     * @param did       设备id
     * @param xmlParams 参数
     * @param callback  回调
     */
    public short putPowerConfig(String did, String xmlParams, CmdCallback callback) {
        // The caller's XML is passed as given. CmdRemotePowerSwitch, by contrast, builds its XML
        // itself.
        String url = new Cmd(CMD_POWERCONFIG).put().params(xmlParams).build();
        short cmdId = CmdUtils.cmd902Serial(did, url);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }
}
