/*
 * Reads and writes a device's /System/P6SMPServerParam setting. Each method builds a GET or PUT
 * URL with Cmd and sends it with CmdUtils.cmd902Serial, which returns a short command id. It then
 * registers the callback with the BaseCmd parent under that id and returns the id to the caller.
 */
package com.velleno.p6slite.cmd;

import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 参数配置相关
 */
public class CmdP6SMPServerParam extends BaseCmd {
    public static final String CMD_P6SMP_SERVER_PARAM = "/System/P6SMPServerParam";

    public CmdP6SMPServerParam(CmdManager manager) {
        super(manager);
    }

    public short getP6SMPServerParam(String did, CmdCallback callback) {
        String url = new Cmd(CMD_P6SMP_SERVER_PARAM).get().build();
        short cmdId = CmdUtils.cmd902Serial(did, url);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    public short putP6SMPServerParam(String did, String xmlParams, CmdCallback callback) {
        // xmlParams is attached to the PUT as given, with no wrapper or version header added here.
        String url = new Cmd(CMD_P6SMP_SERVER_PARAM).put().params(xmlParams).build();
        short cmdId = CmdUtils.cmd902Serial(did, url);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }
}
