/*
 * Static helpers that wrap a command for one NVR sub-channel in a transfer XML and send it through
 * a new CmdTransferRequest bound to the given CmdManager. Each helper follows the same steps: fill
 * a "%s" placeholder in the command id with 1, build the Cmd, pass channel - 1 into the XML, and
 * submit with the action Get, Put or Post. The two get overloads differ only in callback type,
 * which chooses putTransferRequestInfoByCmdId or putTransferRequestInfoByCallback.
 */
package com.velleno.p6slite.helper;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.system.CmdTransferRequest;
import com.velleno.p6slite.interfaces.CmdOriginCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;

public class NVRTransfer {

    /**
     * 获取nvr子通道相关信息
     */
    public static void get(CmdManager cmdManager, String did, int channel, String cmdId, CmdCallback callback) {
        // An id such as "X%s" becomes "X1"; with more than one "%s", String.format would throw,
        // since only one argument is supplied.
        if (cmdId != null && cmdId.contains("%s")) {
            cmdId = String.format(cmdId, 1);
        }
        Cmd cmdInfo = new Cmd(cmdId);
        // Channel 1 becomes index 0 here; a Get carries an empty body.
        String xml = PutXMLString.getTransferXML(channel - 1, "Get", cmdInfo.build(), "");
        CmdTransferRequest registerTransfer = new CmdTransferRequest(cmdManager);
        registerTransfer.putTransferRequestInfoByCmdId(did, xml, callback);
    }

    public static void get(CmdManager cmdManager, String did, int channel, String cmdId, CmdOriginCallback callback) {
        if (cmdId != null && cmdId.contains("%s")) {
            cmdId = String.format(cmdId, 1);
        }
        Cmd cmdInfo = new Cmd(cmdId);
        String xml = PutXMLString.getTransferXML(channel - 1, "Get", cmdInfo.build(), "");
        CmdTransferRequest registerTransfer = new CmdTransferRequest(cmdManager);
        registerTransfer.putTransferRequestInfoByCallback(did, xml, callback);
    }

    /**
     * 修改nvr子通道相关信息
     */
    public static void put(CmdManager cmdManager, String did, int channel, String cmdId, String obj, CmdCallback callback) {
        // obj is turned into the params body before the id is formatted; put and post differ only
        // in the action string passed below.
        String params = CmdTransferRequest.getParamsBody(obj);
        if (cmdId != null && cmdId.contains("%s")) {
            cmdId = String.format(cmdId, 1);
        }
        Cmd cmdInfo = new Cmd(cmdId);
        String xml = PutXMLString.getTransferXML(channel - 1, "Put", cmdInfo.build(), params);
        CmdTransferRequest registerTransfer = new CmdTransferRequest(cmdManager);
        registerTransfer.putTransferRequestInfoByCmdId(did, xml, callback);
    }
    /**
     * 修改nvr子通道相关信息
     */
    public static void post(CmdManager cmdManager, String did, int channel, String cmdId, String obj, CmdCallback callback) {
        String params = CmdTransferRequest.getParamsBody(obj);
        if (cmdId != null && cmdId.contains("%s")) {
            cmdId = String.format(cmdId, 1);
        }
        Cmd cmdInfo = new Cmd(cmdId);
        String xml = PutXMLString.getTransferXML(channel - 1, "Post", cmdInfo.build(), params);
        CmdTransferRequest registerTransfer = new CmdTransferRequest(cmdManager);
        registerTransfer.putTransferRequestInfoByCmdId(did, xml, callback);
    }
}
