/*
 * Reads and writes the basic algorithm mall configuration on one device, sending its path directly
 * rather than inside an AlgoCustom envelope. Each request is wrapped by CmdUtils.cmd902Serial for
 * the device id, and its callback is registered through addCmdCallbackByCmdId.
 */
package com.velleno.p6slite.mall.cmd;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdAlgoMall extends BaseCmd {

    public static final String CMD_ALGO_MALL = "/System/AlgoMallBasicCfg";

    public CmdAlgoMall(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * 获取数据对象
     */
    public void getAlgoMall(String did, CmdCallback callback) {
        //method: get
        String cmd = new Cmd(CMD_ALGO_MALL).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }

    /**
     * 保存数据对象
     */
    public void setAlgoMall(String did, String xml, CmdCallback callback) {
        // The xml is attached as the command's params together with the PUT verb.
        String cmd = new Cmd(CMD_ALGO_MALL).params(xml).put().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }
}
