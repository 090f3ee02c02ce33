/*
 * Wraps device connection commands: state checks, login in two versions, device and network info
 * queries, XML info and opening a video stream. Most methods call a method on the DevicesManage
 * singleton and take the short command id it returns. They then pass that id and the caller's
 * callback to addCmdCallbackByCmdId, so the send must come first, because the id exists only after
 * it. The two state methods key their callback by a fixed action string instead, and the XML query
 * is handed to a CmdInfo built on the same manager.
 */
package com.velleno.p6slite.cmd.p2p;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.cmd.callback.CmdAuthCallback;
import com.velleno.p6slite.cmd.callback.CmdAuthV2Callback;
import com.velleno.p6slite.cmd.callback.CmdDevInfoCallback;
import com.velleno.p6slite.cmd.callback.CmdDevNetCfgCallback;
import com.velleno.p6slite.cmd.callback.CmdDevNetcardInfoCallback;
import com.velleno.p6slite.cmd.callback.CmdGetStatusCallback;
import com.velleno.p6slite.cmd.info.CmdInfo;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.utils.DeviceUtils;

/**
 * @description 发送/接收命令
 */
public class CmdConnect extends BaseCmd {

    public CmdConnect(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getDeviceState(String deviceId, CmdGetStatusCallback callback){
        DeviceUtils.checkDeviceStatus(deviceId);
        // The callback is keyed by the fixed GET_DEVICES_STATE action rather than a command id, so
        // nothing in this call ties it to deviceId; getDeviceStateByAdd registers under the same
        // key.
        addCmdCallback("com.welteren.gcd10000.GET_DEVICES_STATE", callback);
    }

    public void getDeviceStateByAdd(String deviceId, CmdGetStatusCallback callback){
        DeviceUtils.checkDeviceStatusByAdd(deviceId);
        addCmdCallback("com.welteren.gcd10000.GET_DEVICES_STATE", callback);
    }

    public void auth(String deviceId, String user, String pwd, CmdAuthCallback callback){
        short cmdId = DevicesManage.getInstance().verification(deviceId, user, pwd);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * Sends the same login as the three-argument auth. It also registers a second callback keyed
     * by the TOO_MANY_CLIENT action string, after the one bound to the command id.
     */
    public void auth(String deviceId, String user, String pwd, final CmdAuthCallback auth ,final CmdCallback tooManyClient){
        short cmdId = DevicesManage.getInstance().verification(deviceId, user, pwd);
        addCmdCallbackByCmdId(cmdId, auth);
        addCmdCallback("com.welteren.gcd10000.TOO_MANY_CLIENT", tooManyClient);
    }


    /**
     * 鉴权V2
     * @param deviceId
     * @param user
     * @param pwd
     * @param hostname
     * @param verification
     * @param callback
     */
    public void authV2(String deviceId, String user, String pwd,String hostname, String verification, CmdAuthV2Callback callback) {
        short cmdId = DevicesManage.getInstance().verificationV2(deviceId, user, pwd,hostname,verification);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取设备信息
     * @param deviceId
     * @param callback
     */
    public void getInfo(String deviceId, CmdDevInfoCallback callback) {
        short cmdId = DevicesManage.getInstance().getDeviceInfo(deviceId);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取设备信息XML
     * @param deviceId
     * @param callback
     */
    public void getXmlInfo(String deviceId, CmdSerialCallback callback) {
        // A new CmdInfo is built on every call and shares this object's mCmdManager; the XML
        // request and its callback are left to that helper.
        CmdInfo cmdInfo = new CmdInfo(mCmdManager);
        cmdInfo.getDeviceInfoXml(deviceId, callback);
    }

    public void openStream(String deviceId, int channel, int stream, CmdCallback callback){
        String sChannel = "" + channel;
        String sStream = "" + stream;
        // Channel and stream are turned into decimal text, so channel 1 and stream 0 become "1"
        // and "0"; the fourth argument is always the literal "yes".
        short cmdId = DevicesManage.getInstance().openVideoStream(deviceId, sChannel, sStream, "yes");
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取网卡信息
     * @param deviceId
     * @param callback
     */
    public void getNetcardInfo(String deviceId, CmdDevNetcardInfoCallback callback){
        short cmdId = DevicesManage.getInstance().getNetcardInfo(deviceId);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取网络配置
     * @param deviceId
     * @param callback
     */
    public void getNetCfg(String deviceId, CmdDevNetCfgCallback callback){
        short cmdId = DevicesManage.getInstance().getNetcfg(deviceId);
        addCmdCallbackByCmdId(cmdId, callback);
    }

}
