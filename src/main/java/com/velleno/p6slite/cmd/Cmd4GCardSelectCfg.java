/*
 * Sends requests for three network paths of a device: reading and writing
 * /Network/4GCardSelectCfg, reading /Network/4GCardcfgList and reading
 * /Network/4GCardSelectResult. Each method builds the text with Cmd and sends it through
 * CmdUtils.cmd902Serial. It registers the callback under the returned short serial so the reply
 * can find it, and returns that serial to the caller.
 */
package com.velleno.p6slite.cmd;

import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class Cmd4GCardSelectCfg extends BaseCmd {

    //4G设置
    public static final String CMD_4GCARD_SELECT_CFG = "/Network/4GCardSelectCfg";

    public static final String CMD_4GCARD_CFG_LIST = "/Network/4GCardcfgList";

    //使用情况查询
    public static final String CMD_4GCARD_SELECT_RESULT = "/Network/4GCardSelectResult";

    public Cmd4GCardSelectCfg(CmdManager client) {
        super(client);
    }


    /**
     * 获取4G设置
     */
    public short get4GCardSelectCfg(String did, CmdCallback callback) {
        String params = new Cmd(CMD_4GCARD_SELECT_CFG).get().build();
        short serial = CmdUtils.cmd902Serial(did, params);
        addCmdCallbackByCmdId(serial, callback);
        return serial;
    }

    /**
     * 设置4G设置
     */
    public short put4GCardSelectCfg(String did, String data, CmdCallback callback) {
        // data becomes the request body after a blank line and is sent exactly as given.
        String params = new Cmd(CMD_4GCARD_SELECT_CFG).put().params(data).build();
        short serial = CmdUtils.cmd902Serial(did, params);
        addCmdCallbackByCmdId(serial, callback);
        return serial;
    }

    public short get4GCardCfgList(String did, CmdCallback callback) {
        String cmd = new Cmd(CMD_4GCARD_CFG_LIST).get().build();
        short serial = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(serial, callback);
        return serial;
    }


    /**
     * 获取4G使用情况
     */
    public short get4GCardSelectResult(String did, CmdCallback callback) {
        String cmd = new Cmd(CMD_4GCARD_SELECT_RESULT).get().build();
        short serial = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(serial, callback);
        return serial;
    }
}
