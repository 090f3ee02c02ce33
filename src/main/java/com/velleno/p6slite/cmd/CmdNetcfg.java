/*
 * Reads network settings of a device in two ways. getNetcfg goes through DevicesManage and
 * registers its callback under a fixed string key rather than a serial. The IP address methods
 * send Cmd requests through cmd902Serial and register the callback under the returned serial.
 */
package com.velleno.p6slite.cmd;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.utils.LogUtils;

public class CmdNetcfg extends BaseCmd {

    public CmdNetcfg(CmdManager client) {
        super(client);
    }

    public void getNetcfg(String did, CmdCallback callback) {
        DevicesManage.getInstance().getNetcfg(did);
        addCmdCallback("com.welteren.gcd10000.RET_GET_NETCFG", callback);
    }

    /**
     * One path serves both reading and writing; the placeholder takes the interface id.
     */
    private static final String GET_NETWORK_ID = "/Network/Interfaces/%s/IPAddress";
    public void getNetworkIp(String did, int id, CmdSerialCallback callback) {
        String cmd = new Cmd(GET_NETWORK_ID).channel(id).get().build();
        LogUtils.e("TAG", "cmd = " + cmd);
        short serial = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(serial, callback);
    }

    public void setNetworkIp(String did, int id, String data, CmdCallback callback) {
        // channel runs before params, so data is not passed through String.format; put then adds
        // the method prefix.
        String cmd = new Cmd(GET_NETWORK_ID).channel(id).params(data).put().build();
        LogUtils.e("TAG", "cmd = " + cmd);
        short serial = CmdUtils.cmd902Serial(did, cmd);
        addCmdCallbackByCmdId(serial, callback);
    }
}
