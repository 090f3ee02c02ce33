/*
 * Sends the cloud firmware upgrade commands to a device. Each request is built with Cmd and sent
 * through CmdUtils.cmd902Serial, and the short serial id it returns is passed with the caller's
 * callback to addCmdCallbackByCmdId. Server info and download start send a body the caller builds,
 * using put(). List, status and result queries are get() requests with a small parameter map.
 * Terminate and upgrade wrap a passport in a body made by PutXMLString. The same passport value
 * links the status, terminate, upgrade and result calls. Each of these comes in two forms: one
 * adds a ChannelID, and the NoChannel form leaves it out.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;

import java.util.HashMap;
import java.util.Map;

/**
 * 升级相关的cmd命令
 *
 */
public class CmdChannelUpgrade extends BaseCmd {

    /**
     * The server-info, download-start, terminate and upgrade paths are used only with put(). The
     * list, status and result paths are used only with get().
     */
    public static final String CMD_CLOUD_UPGRADE_SERVER_INFO = "/System/CloudUpgradeServerInfo";
    public static final String CMD_FIRMWARE_LIST = "/System/CloudUpgradeFirmwareList";
    public static final String CMD_FIRMWARE_DOWNLOAD_START = "/System/CloudUpgradeDownloadStart";
    public static final String CMD_FIRMWARE_DOWNLOAD_STATUS = "/System/CloudUpgradeDownloadStatus";
    public static final String CMD_FIRMWARE_DOWNLOAD_TERMINATE = "/System/CloudUpgradeDownloadTerminate";
    public static final String CMD_FIRMWARE_UPGRADE = "/System/CloudUpgradeStartUpgrade";
    public static final String CMD_FIRMWARE_UPGRADE_RESULT = "/System/CloudUpgradeResult";

    public CmdChannelUpgrade(CmdManager manage) {
        super(manage);
    }

    /**
     * 设置升级服务器信息
     *
     * @param serverInfo CloudUpgradeServerInfo
     */
    public void putCloudUpdateServerInfo(String did, String serverInfo, CmdCallback callback) {
        // serverInfo is sent unchanged as the body. The id returned here is the key the callback
        // is registered under, which keeps the request and its callback paired.
        short cmdId = CmdUtils.cmd902Serial(did,
                new Cmd(CMD_CLOUD_UPGRADE_SERVER_INFO).put().params(serverInfo).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 查询升级固件列表
     */
    public void getFirmwareList(String did, int chn, CmdCallback callback) {
        Map<String, String> map = new HashMap<String, String>();
        // chn + "" sends the channel as a decimal string, so channel 3 becomes "3". VersionType is
        // fixed to "default" in both list queries.
        map.put("ChannelID", chn + "");
        map.put("VersionType", "default");
        short cmdId = CmdUtils.cmd902Serial(did,
                new Cmd(CMD_FIRMWARE_LIST).get().params(map).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }
    /**
     * 查询升级固件列表
     */
    public void getFirmwareListNoChannel(String did, CmdCallback callback) {
        Map<String, String> map = new HashMap<String, String>();
        // Same list query without ChannelID, for a request that is not tied to one channel.
        map.put("VersionType", "default");
        short cmdId = CmdUtils.cmd902Serial(did,
                new Cmd(CMD_FIRMWARE_LIST).get().params(map).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 开始下载固件
     *
     * @param downloadInfo CloudUpgradeDownloadStart
     */
    public void startFirmwareDownload(String did, String downloadInfo, CmdCallback callback) {
        // downloadInfo is sent as given; nothing here builds or checks it.
        short cmdId = CmdUtils.cmd902Serial(did,
                new Cmd(CMD_FIRMWARE_DOWNLOAD_START).put().params(downloadInfo).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取固件下载状态
     */
    public void getFirmwareDownloadStatus(String did, int chn, String passport, CmdCallback callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ChannelID", chn + "");
        // passport is stored unchecked, so a null passport becomes a null map value.
        map.put("Passport", passport);
        short cmdId = CmdUtils.cmd902Serial(did,
                new Cmd(CMD_FIRMWARE_DOWNLOAD_STATUS).get().params(map).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取固件下载状态
     */
    public void getFirmwareDownloadStatusNoChannel(String did, String passport, CmdCallback callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Passport", passport);
        short cmdId = CmdUtils.cmd902Serial(did,
                new Cmd(CMD_FIRMWARE_DOWNLOAD_STATUS).get().params(map).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 停止固件下载
     */
    public void terminateFirmwareDownload(String did, int chn, String passport, CmdCallback callback) {
        // getPassportAction builds the body from the channel and passport. startFirmwareUpgrade
        // uses the same helper, so terminate and upgrade send the same body shape to different
        // paths.
        String downloadInfo = PutXMLString.getPassportAction(chn, passport);
        short cmdId = CmdUtils.cmd902Serial(did,
                new Cmd(CMD_FIRMWARE_DOWNLOAD_TERMINATE).put().params(downloadInfo).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 停止固件下载
     */
    public void terminateFirmwareDownloadNoChannel(String did, String passport, CmdCallback callback) {
        // NoChannel body, built from the passport alone. It is shared with
        // startFirmwareUpgradeNoChannel.
        String downloadInfo = PutXMLString.getPassportActionNoChannel(passport);
        short cmdId = CmdUtils.cmd902Serial(did,
                new Cmd(CMD_FIRMWARE_DOWNLOAD_TERMINATE).put().params(downloadInfo).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 开始固件升级
     */
    public void startFirmwareUpgrade(String did, int chn, String passport, CmdCallback callback) {
        // Same body as terminateFirmwareDownload; only the CMD_FIRMWARE_UPGRADE path differs.
        String downloadInfo = PutXMLString.getPassportAction(chn, passport);
        short cmdId = CmdUtils.cmd902Serial(did,
                new Cmd(CMD_FIRMWARE_UPGRADE).put().params(downloadInfo).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 开始固件升级
     */
    public void startFirmwareUpgradeNoChannel(String did, String passport, CmdCallback callback) {
        String downloadInfo = PutXMLString.getPassportActionNoChannel(passport);
        short cmdId = CmdUtils.cmd902Serial(did,
                new Cmd(CMD_FIRMWARE_UPGRADE).put().params(downloadInfo).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取固件升级结果
     */
    public void getFirmwareUpgradeResult(String did, int chn, String passport, CmdCallback callback) {
        Map<String, String> map = new HashMap<String, String>();
        // The result query carries the same ChannelID and Passport pair as the status query, so
        // the same passport is reused across these calls.
        map.put("ChannelID", chn + "");
        map.put("Passport", passport);
        short cmdId = CmdUtils.cmd902Serial(did,
                new Cmd(CMD_FIRMWARE_UPGRADE_RESULT).get().params(map).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取固件升级结果
     */
    public void getFirmwareUpgradeResultNoChannel(String did, String passport, CmdCallback callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Passport", passport);
        short cmdId = CmdUtils.cmd902Serial(did,
                new Cmd(CMD_FIRMWARE_UPGRADE_RESULT).get().params(map).build());
        addCmdCallbackByCmdId(cmdId, callback);
    }
}
