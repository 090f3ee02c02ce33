/*
 * Static senders for system-level device commands: capability queries, cloud firmware download and
 * upgrade steps, algorithm firmware status, and transfer requests. Each method builds a path with
 * Cmd, adds query arguments from a map, an XML body or a channel suffix, and passes the URL to
 * CmdUtils.cmd902 with a callback action string. The firmware status, terminate, upgrade and
 * result calls all take the same kind of passport string. The algorithm variants do not send their
 * GET URL directly. getParams Base64-encodes it into an AlgoCustom body, which is then sent as a
 * PUT to /System/AlgoCustom.
 */
package com.velleno.p6slite.cmd;

import android.util.Base64;

import com.velleno.p6slite.model.xmlconfig.PutXMLString;

import java.util.HashMap;
import java.util.Map;

public class CmdSystem {

    public static final String CMD_DEVICE_CAP = "/System/DeviceCap";
    /**
     * The TAG_ and _XML strings here are element names kept beside their paths; no method in this
     * class reads them.
     */
    public static final String TAG_DEVICE_CAP = "Device";

    public static final String CMD_LIGHT_CAP = "/System/LightCap";
    public static final String CMD_LIGHT_CAP_XML = "Channel";
    public static final String CMD_LIGHT_CAP_XML_DETAIL = "LightMode";

    /**
     * 升级相关
     */
    public static final String CMD_CLOUD_UPGRADE_SERVER_INFO = "/System/CloudUpgradeServerInfo";

    public static final String CMD_FIRMWARE_LIST = "/System/CloudUpgradeFirmwareList";
    public static final String TAG_FIRMWARE_LIST = "FirmwareList";

    public static final String CMD_FIRMWARE_DOWNLOAD_START = "/System/CloudUpgradeDownloadStart";

    public static final String CMD_FIRMWARE_DOWNLOAD_STATUS = "/System/CloudUpgradeDownloadStatus";
    public static final String TAG_FIRMWARE_DOWNLOAD_STATUS = "Status";

    public static final String CMD_FIRMWARE_DOWNLOAD_TERMINATE = "/System/CloudUpgradeDownloadTerminate";

    public static final String CMD_ALGO_CUSTOM = "/System/AlgoCustom";

    /**
     * This has the same value as CMD_FIRMWARE_DOWNLOAD_STATUS. The algorithm method reaches that
     * path through the firmware constant wrapped in AlgoCustom, not through this one.
     */
    public static final String CMD_ALGO_MALL_DOWNLOAD_STATUS = "/System/CloudUpgradeDownloadStatus";

    public static final String CMD_FIRMWARE_UPGRADE = "/System/CloudUpgradeStartUpgrade";

    public static final String CMD_FIRMWARE_UPGRADE_RESULT = "/System/CloudUpgradeResult";
    public static final String TAG_FIRMWARE_UPGRADE_RESULT = "UpgradeStatus";

    /**
     * This has the same value as CMD_FIRMWARE_UPGRADE_RESULT and, like the download-status twin,
     * is not used by the methods here.
     */
    public static final String CMD_ALGO_MALL_RESULT = "/System/CloudUpgradeResult";

    /**
     * 迁移相关
     */
    public static final String CMD_TRANSFER_REQUEST = "/System/TransferRequest";

    public static final String CMD_TRANSFER_REQUEST_XML = "TransferReponseInfo";

    /**
     * 获取设备能力
     *
     * @param did      设备ID
     * @param callback 获取返回
     */
    public static void getDeviceCap(String did, String callback) {
        // The path has no channel suffix, yet cmd902 is still given channel 1.
        String url = new Cmd(CMD_DEVICE_CAP).get().build();
        CmdUtils.cmd902(did, url, callback, 1);
    }


    public static void getDeviceCap(String did, int channel, String callback) {
        // The channel is used twice: once in the URL through channelEnd, and once as cmd902's
        // channel argument.
        String url = new Cmd(CMD_DEVICE_CAP).get().channelEnd(channel).build();
        CmdUtils.cmd902(did, url, callback, channel);
    }

    public static void getLightCap(String did, String callback) {
        String url = new Cmd(CMD_LIGHT_CAP).get().build();
        CmdUtils.cmd902(did, url, callback, 1);
    }

    public static void getLightCap(String did, int channel, String callback) {
        String url = new Cmd(CMD_LIGHT_CAP).get().channelEnd(channel).build();
        CmdUtils.cmd902(did, url, callback, channel);

    }

    public static void putCloudUpdateServerInfo(String did, String xml, String callback) {
        String url = new Cmd(CMD_CLOUD_UPGRADE_SERVER_INFO).put().params(xml).build();
        CmdUtils.cmd902(did, url, callback);
    }

    public static void getFirmwareList(String did, int channelId, String callback) {
        Map<String, String> args = new HashMap<>();
        // channelId becomes its decimal string, so 2 gives "2"; VersionType is always the literal
        // default.
        args.put("ChannelID", channelId + "");
        args.put("VersionType", "default");
        String url = new Cmd(CMD_FIRMWARE_LIST).get().params(args).build();
        CmdUtils.cmd902(did, url, callback);
    }

    public static void startFirmwareDownload(String did, String xml, String callback) {
        String url = new Cmd(CMD_FIRMWARE_DOWNLOAD_START).put().params(xml).build();
        CmdUtils.cmd902(did, url, callback);
    }

    public static void getFirmwareDownloadStatus(String did, int channelId, String passport, String callback) {
        Map<String, String> args = new HashMap<>();
        args.put("ChannelID", channelId + "");
        // Passport goes into the query beside ChannelID. The NoChannel variant below drops
        // ChannelID and keeps only Passport.
        args.put("Passport", passport);
        String url = new Cmd(CMD_FIRMWARE_DOWNLOAD_STATUS).get().params(args).build();
        CmdUtils.cmd902(did, url, callback);
    }

    /**
     * 获取固件下载状态（不需要通道号）
     *
     * @param did       设备ID
     * @param passport  passport
     * @param callback  返回
     */
    public static void getFirmwareDownloadStatusNoChannel(String did, String passport, String callback) {
        Map<String, String> args = new HashMap<>();
        args.put("Passport", passport);
        String url = new Cmd(CMD_FIRMWARE_DOWNLOAD_STATUS).get().params(args).build();
        CmdUtils.cmd902(did, url, callback);
    }

    /**
     * 获取算法固件下载状态（不需要通道号）
     *
     * @param did       设备ID
     * @param passport  passport
     * @param algoType  算法类型值
     * @param callback  返回
     */
    public static void getAlgorithmFirmwareDownloadStatusNoChannel(String did, String passport, String algoType, String callback) {
        Map<String, String> args = new HashMap<>();
        args.put("Passport", passport);
        args.put("AlgoType", algoType);
        String url = new Cmd(CMD_FIRMWARE_DOWNLOAD_STATUS).get().params(args).build();
        // The inner GET URL is only data. getParams encodes it with an empty xml part, and the
        // resulting document becomes the params of a PUT to /System/AlgoCustom, which is what
        // cmd902 sends.
        String xml = "";
        String params = getParams(url, xml);
        url = new Cmd(CMD_ALGO_CUSTOM).put().params(params).build();
        CmdUtils.cmd902(did, url, callback);
    }

    public static void terminateFirmwareDownload(String did, int channelId, String passport, String callback) {
        // PutXMLString builds the body from channel and passport. terminateFirmwareDownload and
        // startFirmwareUpgrade share it and differ only in their path.
        String xml = PutXMLString.getPassportAction(channelId, passport);
        String url = new Cmd(CMD_FIRMWARE_DOWNLOAD_TERMINATE).put().params(xml).build();
        CmdUtils.cmd902(did, url, callback);
    }

    public static void startFirmwareUpgrade(String did, int channelId, String passport, String callback) {
        String xml = PutXMLString.getPassportAction(channelId, passport);
        String url = new Cmd(CMD_FIRMWARE_UPGRADE).put().params(xml).build();
        CmdUtils.cmd902(did, url, callback);
    }

    /**
     * 开始固件升级（不需要通道号）
     *
     * @param did       设备ID
     * @param passport  passport
     * @param callback  返回
     */
    public static void startFirmwareUpgradeNoChannel(String did, String passport, String callback) {
        // This uses the no-channel form of the passport XML, mirroring the other NoChannel
        // methods.
        String xml = PutXMLString.getPassportActionNoChannel(passport);
        String url = new Cmd(CMD_FIRMWARE_UPGRADE).put().params(xml).build();
        CmdUtils.cmd902(did, url, callback);
    }

    /**
     * Encodes the URL's bytes as Base64 with NO_WRAP, so no line break lands inside AlgoCustomUrl,
     * and places xml unchanged in AlgoCustomXml. String.getBytes uses the default charset, which
     * is UTF-8 on Android. For example, the url "/a" is encoded as "L2E=".
     */
    public static String getParams(String url, String xml) {
        byte[] bytes = Base64.encode(url.getBytes(), Base64.NO_WRAP);
        String cmd = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<AlgoCustom version=\"1.0\">\n<AlgoCustomUrl>" + new String(bytes) + "</AlgoCustomUrl>\n" +
                "<AlgoCustomXml>" + xml + "</AlgoCustomXml>\n</AlgoCustom>";
        return cmd;
    }

    public static void getFirmwareUpgradeResult(String did, int channelId, String passport, String callback) {
        Map<String, String> args = new HashMap<>();
        args.put("ChannelID", channelId + "");
        args.put("Passport", passport);
        String url = new Cmd(CMD_FIRMWARE_UPGRADE_RESULT).get().params(args).build();
        CmdUtils.cmd902(did, url, callback);
    }

    /**
     * 获取固件升级结果（不需要通道号）
     *
     * @param did       设备ID
     * @param passport  passport
     * @param callback  返回
     */
    public static void getFirmwareUpgradeResultNoChannel(String did, String passport, String callback) {
        Map<String, String> args = new HashMap<>();
        args.put("Passport", passport);
        // Only Passport is sent here. Leaving out ChannelID is what separates this from
        // getFirmwareUpgradeResult.
        String url = new Cmd(CMD_FIRMWARE_UPGRADE_RESULT).get().params(args).build();
        CmdUtils.cmd902(did, url, callback);
    }

    /**
     * 获取算法固件升级结果（不需要通道号）
     *
     * @param did       设备ID
     * @param passport  passport
     * @param algoType  算法类型值
     * @param callback  返回
     */
    public static void getAlgorithmFirmwareUpgradeResultNoChannel(String did, String passport, String algoType, String callback) {
        Map<String, String> args = new HashMap<>();
        args.put("Passport", passport);
        args.put("AlgoType", algoType);
        // This uses the same AlgoCustom wrapping as the download-status variant, with AlgoType
        // beside Passport in the inner query.
        String url = new Cmd(CMD_FIRMWARE_UPGRADE_RESULT).get().params(args).build();
        String xml = "";
        String params = getParams(url, xml);
        url = new Cmd(CMD_ALGO_CUSTOM).put().params(params).build();
        CmdUtils.cmd902(did, url, callback);
    }

    /**
     * 给设备发送迁移请求的二维码信息
     *
     * @param did      设备ID
     * @param xml      二维码的信息
     * @param callback 返回
     */
    public static void putTransferRequestInfo(String did, String xml, String callback) {
        // The QR code XML goes into the PUT body unchanged.
        String url = new Cmd(CMD_TRANSFER_REQUEST).put().params(xml).build();
        CmdUtils.cmd902(did, url, callback);
    }
}
