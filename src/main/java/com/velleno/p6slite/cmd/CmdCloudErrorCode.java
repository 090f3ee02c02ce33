/*
 * Requests the device's cloud message error code list with a GET and registers the callback under
 * the serial that cmd902Serial returns.
 */
package com.velleno.p6slite.cmd;

import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;

public class CmdCloudErrorCode extends BaseCmd {

    public static final String CLOUD_MESSAGE_ERROR_CODE = "/System/CloudMessageErrorCodeList";

    public CmdCloudErrorCode(CmdManager client) {
        super(client);
    }

    public void getErrorCode(String did, CmdSerialCallback callback) {
        String cmd = new Cmd(CLOUD_MESSAGE_ERROR_CODE).get().build();
        short serial = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(serial, callback);
    }
}
