/*
 * Reads and writes the assistant interface control resource at a fixed path that holds a number
 * where other paths have a %s slot, so no channel is given. Each method builds a get or put
 * command and registers the callback under the serial that CmdUtils.cmd902Serial returns for the
 * device id.
 */
package com.velleno.p6slite.cmd.alarm;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdAssistantInterfaceControl extends BaseCmd {

    public static final String CMD_ASSISTANT_INTERFACE = "/System/1/AssistantInterfaceControl";

    public CmdAssistantInterfaceControl(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * 获取辅助接口控制
     */
    public void getAssistantInterface(String did, CmdCallback callback) {
        String cmd = new Cmd(CMD_ASSISTANT_INTERFACE).get().build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }

    /**
     * 设置辅助接口控制
     */
    public void putAssistantInterface(String did, String param, CmdCallback callback) {
        String cmd = new Cmd(CMD_ASSISTANT_INTERFACE).put().params(param).build();
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did, cmd), callback);
    }

}
