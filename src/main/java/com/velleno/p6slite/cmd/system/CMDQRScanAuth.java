/*
 * Sends a PUT of caller-supplied params to the device's QR scan confirmation path, then returns
 * the request id so the caller can match the reply.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CMDQRScanAuth extends BaseCmd {
    public static final String CMD_QR_SCAN_AUTH_XML = "QRScanAuthInfo"; // 二维码扫描确认xml
    public static final String CMD_QR_SCAN_AUTH = "/System/QRScanAuth"; // 二维码扫描确认


    public CMDQRScanAuth(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * /System/QRScanAuth   put
     */
    public short putQRScanAuth(String did, String params, CmdCallback cmdCallback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_QR_SCAN_AUTH)
                .put().params(params).build());
        // The callback is stored under the id from the serial send, and the manager uses that id
        // to route the reply. The same id is also returned to the caller.
        addCmdCallbackByCmdId(cmdId, cmdCallback);
        return cmdId;
    }
}
