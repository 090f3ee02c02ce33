/*
 * Reads and writes one configuration resource at a fixed path with no channel. Each method builds
 * a get or put command with the Cmd builder and registers the callback against the serial that
 * CmdUtils.cmd902Serial returns for the device id.
 */
package com.velleno.p6slite.cmd.ai;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdAiCryDetectCfg extends BaseCmd {

    public static final String CMD_AI_CRY_DETECT = "/AI/CryScreamDetect";// 哭声检测

    public CmdAiCryDetectCfg(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getAiCryDetectCfg(String did, CmdCallback callback) {
        String cmd = new Cmd(CMD_AI_CRY_DETECT).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }

    public void putAiCryDetectCfg(String did, String param, CmdCallback callback) {
        String cmd = new Cmd(CMD_AI_CRY_DETECT).put().params(param).build();
        // The param string goes to params() as given, and nothing here checks it for null or
        // empty.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }


}
