/*
 * Asks a device for its front-connected device list and for their statuses. Both are get()
 * requests with no parameters, sent through cmd902Serial, with the callback registered under the
 * returned serial id.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;

public class CmdConnectDeviceList extends BaseCmd {
    private static final String GET_CHANNEL_LIST = "/System/FrontConnectDevicetList";
    private static final String GET_CHANNEL_STATUS = "/System/FrontConnectDeviceStatusList";

    public CmdConnectDeviceList(CmdManager manager) {
        super(manager);
    }

    /**
     * 获取通道信息
     */
    public void getChannelList(String did, CmdSerialCallback callback) {
        // The serial id from cmd902Serial is passed straight in as the key for the callback. No id
        // is returned to the caller.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(GET_CHANNEL_LIST).get().build()), callback);
    }

    /**
     * 获取通道状态
     */
    public void getChannelListStatus(String did, CmdSerialCallback callback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(did,
                new Cmd(GET_CHANNEL_STATUS).get().build()), callback);
    }
}
