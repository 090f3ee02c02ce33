/*
 * Sends three read-only network queries: the WIFIAccessPointList and WirelessEx paths of interface
 * 2, and the device-wide WhichNetworkCard path. Each builds a GET Cmd with no channel or params,
 * passes it with the uuid to CmdUtils.cmd902Serial, registers the callback under the returned
 * short id, and returns that id.
 */
package com.velleno.p6slite.cmd.network;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdWifiAccessPointList extends BaseCmd {
    public static final String CMD_WHICH_NETWORK_CARD = "/Network/WhichNetworkCard";
    public static final String CMD_WIFI_ACCESS_POINT_LIST = "/Network/Interfaces/2/WIFIAccessPointList";
    /**
     * Despite the wire naming, this constant points at the WirelessEx path of interface 2, the
     * same interface as the access point list.
     */
    public static final String CMD_WIRE_ACCESS_POINT_LIST = "/Network/Interfaces/2/WirelessEx";


    public CmdWifiAccessPointList(CmdManager cmdImp) {
        super(cmdImp);
    }

    /**
     * 获取WiFi热点列表
     *
     * @param uuid
     */
    public short getWifiAccessPointList(String uuid, CmdCallback callback) {
        String cmd = new Cmd(CMD_WIFI_ACCESS_POINT_LIST).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    /**
     * Device-wide query outside the interfaces tree; the callback is registered exactly as for the
     * other two queries.
     */
    public short getWhichNetworkCard(String uuid, CmdCallback callback) {
        String cmd = new Cmd(CMD_WHICH_NETWORK_CARD).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

    public short getWireAccessPointList(String uuid, CmdCallback callback) {
        String cmd = new Cmd(CMD_WIRE_ACCESS_POINT_LIST).get().build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmd);
        addCmdCallbackByCmdId(cmdId, callback);
        return cmdId;
    }

}
