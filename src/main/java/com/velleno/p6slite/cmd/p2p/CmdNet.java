/*
 * Queries a device's network card, network configuration and Wi-Fi settings, and writes Wi-Fi
 * settings. Each method makes one DevicesManage call and passes the returned command id with the
 * callback to addCmdCallbackByCmdId. getNetCardInfo and getNetCfg send the same requests as
 * CmdConnect's getNetcardInfo and getNetCfg, but they accept any CmdCallback rather than the typed
 * ones.
 */
package com.velleno.p6slite.cmd.p2p;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdNet extends BaseCmd {

    public CmdNet(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void getNetCardInfo(String deviceId, CmdCallback callback){
        short cmdId = DevicesManage.getInstance().getNetcardInfo(deviceId);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    public void getNetCfg(String deviceId, CmdCallback callback){
        short cmdId = DevicesManage.getInstance().getNetcfg(deviceId);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    public void getWifiInfo(String deviceId, String mac, CmdCallback callback){
        short cmdId = DevicesManage.getInstance().getWifiInfo(deviceId, mac);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 设置设备Wifi信息
     * @param deviceId : 设备ID
     * @param mac : MAC地址
     * @param wifiName : wifi名称
     * @param random : 随机值
     * @param password : wifi密码
     */
    public void setWifiInfo(String deviceId, String mac, String wifiName, String random, String password, CmdCallback callback){
        // setWifiInfoV2 below takes the same five strings and binds its callback the same way; it
        // differs only in which DevicesManage method it calls.
        short cmdId = DevicesManage.getInstance().setWifiInfo(deviceId, mac, wifiName, random, password);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 设置设备Wifi信息(V2)
     * @param deviceId : 设备ID
     * @param mac : MAC地址
     * @param wifiName : wifi名称
     * @param random : 随机值
     * @param password : wifi密码
     */
    public void setWifiInfoV2(String deviceId, String mac, String wifiName, String random, String password, CmdCallback callback){
        short cmdId = DevicesManage.getInstance().setWifiInfoV2(deviceId, mac, wifiName, random, password);
        addCmdCallbackByCmdId(cmdId, callback);
    }

}
