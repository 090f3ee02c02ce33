/*
 * Reads and writes the device intercom mode through one path. Each call builds a Cmd and logs the
 * command string at error level under the tag CmdIntercom. It then passes the string with the uuid
 * to CmdUtils.cmd902Serial and registers the serial callback under the returned short id.
 */
package com.velleno.p6slite.cmd.intercom;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.utils.LogUtils;

public class CmdIntercom extends BaseCmd {

    private static final String INTERCOM_MODE = "/System/DeviceIntercomMode";


    public CmdIntercom(CmdManager cmdImp) {
        super(cmdImp);
    }


    /**
     * 获取对讲模式  单向 双向
     * @param uuid
     * @param callback
     */
    public void getIntercomMode(String uuid, CmdSerialCallback callback) {
        String cmd = new Cmd(INTERCOM_MODE).get().build();
        LogUtils.e("CmdIntercom","cmd = " + cmd);
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
    }


    /**
     * 设置对讲模式  单向 双向
     * @param uuid
     * @param params
     * @param callback
     */
    public void setIntercomMode(String uuid, String params, CmdSerialCallback callback) {
        // Here params is chained before put(), while the other put requests in these classes chain
        // put() first.
        String cmd = new Cmd(INTERCOM_MODE).params(params).put().build();
        LogUtils.e("CmdIntercom","cmd = " + cmd);
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
    }


}
