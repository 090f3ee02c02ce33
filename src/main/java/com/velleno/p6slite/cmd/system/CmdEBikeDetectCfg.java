/*
 * Reads and writes a device's e-bike detection config. get() answers to a CmdSerialCallback; put()
 * with caller-supplied params answers to a ResponseStatusCallback. Both are sent through
 * cmd902Serial, with the callback keyed by the serial id.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;

public class CmdEBikeDetectCfg extends BaseCmd {

    public static final String CMD_EBIKE_DETECT_CFG = "/System/EBikeDetectCfg";

    public CmdEBikeDetectCfg(CmdManager manager) {
        super(manager);
    }

    public void getEBikeDetectCfg(String did, CmdSerialCallback callback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(CMD_EBIKE_DETECT_CFG).get().build()), callback);
    }

    public void setEBikeDetectCfg(String did, String params, ResponseStatusCallback callback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(CMD_EBIKE_DETECT_CFG).params(params).put().build()), callback);
    }
}
