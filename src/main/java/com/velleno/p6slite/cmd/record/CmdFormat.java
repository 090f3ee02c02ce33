/*
 * Asks a device to format its SD card with a put to /Record/Format/Call and registers the callback
 * under the id that the send returns.
 */
package com.velleno.p6slite.cmd.record;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdFormat extends BaseCmd {
    private static final String PUT_FORMAT = "/Record/Format/Call"; //SD 卡格式化
    private static final String PUT_FORMAT_XML = "ResponseStatus";

    public CmdFormat(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void putFormat(String devUid, CmdCallback callback) {
        // No channel or params are set; the path alone selects the action.
        String build = new Cmd(PUT_FORMAT).put().build();
        short id = CmdUtils.cmd902Serial(devUid, build);

        addCmdCallbackByCmdId(id, callback);
    }
}
