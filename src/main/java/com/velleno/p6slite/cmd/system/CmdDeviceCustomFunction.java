/*
 * Sends a custom-function request with a binary payload. A put() command is built, text headers
 * are appended by getCmd, and the command and bytes are sent through DevicesManage.cmd902, whose
 * returned id keys the callback.
 */
package com.velleno.p6slite.cmd.system;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 设备自定义功能的cmd命令
 */
public class CmdDeviceCustomFunction extends BaseCmd {

    public static final String CMD_DEVICE_CUSTOM_FUNCTION = "/System/DeviceCustomFunction";

    public CmdDeviceCustomFunction(CmdManager manage) {
        super(manage);
    }

    public void putDeviceCustomInfo(String did, int assistCommand, byte[] payload, CmdCallback callback) {
        String cmd = new Cmd(CMD_DEVICE_CUSTOM_FUNCTION).put().build();
        // payload.length fills Payload-Length, so a null payload throws NullPointerException here
        // before anything is sent.
        cmd = getCmd(cmd, assistCommand, payload.length);
        addCmdCallbackByCmdId(DevicesManage.getInstance().cmd902(did, cmd, payload), callback);
    }

    private String getCmd(String cmd, int assistCommand, int payloadLength) {
        // For assist command 5 and a 12-byte payload, this appends Main-Command "1",
        // Assist-Command "5" and Payload-Length "12", each on its own CRLF line, then Content: and
        // a blank line. Main-Command is always "1".
        cmd += "\r\n\r\nMain-Command:\"1\"\r\nAssist-Command:\"" + assistCommand + "\"\r\nPayload-Length:\"" + payloadLength + "\"\r\nContent:\r\n\r\n";
        return cmd;
    }

}
