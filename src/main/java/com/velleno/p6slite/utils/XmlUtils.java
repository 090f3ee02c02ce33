/*
 * Converts device XML replies into model objects and builds small request XML bodies. parseTree
 * turns a string into an XmlNode tree with the Android pull parser; parseObject and parseList then
 * bind that tree to classes by reflection. For each writable field, convert looks up a matching
 * node with findField, or with findListItems for List fields, and recurses, turning leaf text into
 * values with toSimple. Most public parse methods are thin wrappers, some replacing null with an
 * empty object or list; email, FTP, the Wi-Fi list, the one-call switch and face results read
 * nodes by name directly, and wrap and elem build request bodies with escaped values.
 */
package com.velleno.p6slite.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.google.gson.annotations.SerializedName;
import com.velleno.p6slite.lib.cmd.Utils;
import com.velleno.p6slite.model.AirQualityInfo;
import com.velleno.p6slite.model.AutoMaintenance;
import com.velleno.p6slite.model.BindConfig;
import com.velleno.p6slite.model.CARD_CFG_LIST;
import com.velleno.p6slite.model.CARD_SELECT_CFG;
import com.velleno.p6slite.model.CARD_SELECT_CFG_NEW;
import com.velleno.p6slite.model.CardSelectResult;
import com.velleno.p6slite.model.ChannelDetailsInfo;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.RemoteImageBean;
import com.velleno.p6slite.model.RemoteRecordBean;
import com.velleno.p6slite.model.VoiceLight;
import com.velleno.p6slite.model.WifiInfoBean;
import com.velleno.p6slite.model.WirelessSignalBoostInfo;
import com.velleno.p6slite.model.alarmout.AlarmOutInfo;
import com.velleno.p6slite.model.alarmout.AlarmOutSchedule;
import com.velleno.p6slite.model.face.FaceInboundChildBean;
import com.velleno.p6slite.model.obsreturn.OBS_STATUS;
import com.velleno.p6slite.model.xmlconfig.ALARM_AUDIO;
import com.velleno.p6slite.model.xmlconfig.ALARM_OUT_STATE;
import com.velleno.p6slite.model.xmlconfig.ANIMAL;
import com.velleno.p6slite.model.xmlconfig.AUDIO;
import com.velleno.p6slite.model.xmlconfig.CAPTURE;
import com.velleno.p6slite.model.xmlconfig.CFG_4GCARD;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.model.xmlconfig.DST;
import com.velleno.p6slite.model.xmlconfig.EMAIL;
import com.velleno.p6slite.model.xmlconfig.EXCEPTION;
import com.velleno.p6slite.model.xmlconfig.FACE;
import com.velleno.p6slite.model.xmlconfig.FACE_BASE_CONFIG;
import com.velleno.p6slite.model.xmlconfig.FACE_TEMP;
import com.velleno.p6slite.model.xmlconfig.FACE_TEMP_ALARM;
import com.velleno.p6slite.model.xmlconfig.FAMILY;
import com.velleno.p6slite.model.xmlconfig.FTP;
import com.velleno.p6slite.model.xmlconfig.IPADDRESS;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.MOVE_REGIONSV2;
import com.velleno.p6slite.model.xmlconfig.MoveTrack;
import com.velleno.p6slite.model.xmlconfig.OBS_ENABLE;
import com.velleno.p6slite.model.xmlconfig.OBS_RECORD;
import com.velleno.p6slite.model.xmlconfig.OSD;
import com.velleno.p6slite.model.xmlconfig.P2PV2;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PEOPLE_DETECT_STAY_TIME;
import com.velleno.p6slite.model.xmlconfig.PEOPLE_TRACK_SCHEDULE;
import com.velleno.p6slite.model.xmlconfig.PIR_DETECT;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZ_ADVANCE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.RadarDetect;
import com.velleno.p6slite.model.xmlconfig.STREAMS;
import com.velleno.p6slite.model.xmlconfig.TIME;
import com.velleno.p6slite.model.xmlconfig.TIME_NTP;
import com.velleno.p6slite.model.xmlconfig.UPDATE_RESULT;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.model.xmlconfig.UPDATE_STATUS;
import com.velleno.p6slite.model.xmlconfig.WATCH_CARE_PRESET;
import com.welteren.gcd10000.core.entity.APListVO;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备（cmd902）返回的 XML 解析。
 * 设备 XML 的节点名与 model 的字段名（有 @SerializedName 时用其值）对应，根节点只是外壳：
 * 先按字段名找直接子节点（忽略大小写和下划线），找不到时按 "A_B" 找 A 下的 B，再在整棵子树中找同名节点。
 * List 字段对应重复出现的同名子节点（或包着同名子节点的列表节点）。
 * PutXMLString 生成的 XML 用同样的规则，所以 PUT 后再 GET 得到的内容可以解析回原来的对象。
 */
public class XmlUtils {
    private static final String TAG = "XmlUtils";

    // ------------------------------------------------------------------ 通用

    public static RESPONSESTATUS parseResponse(String xml) {
        // Empty input gives a default-constructed RESPONSESTATUS instead of passing the string on
        // to Utils.parseResponse.
        if (TextUtils.isEmpty(xml)) {
            return new RESPONSESTATUS();
        }
        return Utils.parseResponse(xml);
    }

    /**
     * 透传（/System/TransferRequest）的返回：TransferReponseInfo 中 ResponseInfo 为 Base64 的设备回复，
     * 可能带 HTTP 头。返回解码后去掉 HTTP 头的 XML；不是透传回复时原样返回
     */
    public static String parseTransfer(String xml) {
        // Steps: parse the reply, check that the root is TransferReponseInfo, take the text of
        // ResponseInfo (or ResponseBody), Base64-decode it unless it already starts with "<" or
        // "HTTP/", cut an HTTP header block, then drop a leading byte order mark.
        if (TextUtils.isEmpty(xml)) return xml;
        XmlNode root = parseTree(xml);
        // Replies that are not transfer replies, and ones that cannot be parsed, come back
        // unchanged, so callers can pass any reply through here.
        if (root == null || !"TransferReponseInfo".equalsIgnoreCase(root.name)) {
            return xml;
        }
        XmlNode info = root.child("ResponseInfo");
        if (info == null) info = root.child("ResponseBody");
        // A transfer reply without a body gives "" rather than the wrapper XML.
        if (info == null || TextUtils.isEmpty(info.text)) {
            return "";
        }
        String body = info.text.trim();
        // Text that already starts as XML or as an HTTP response is used as is; anything else is
        // treated as Base64 and decoded as UTF-8.
        if (!body.startsWith("<") && !body.startsWith("HTTP/")) {
            try {
                body = new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8).trim();
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "parseTransfer base64: " + e.getMessage());
                return "";
            }
        }
        if (body.startsWith("HTTP/")) {
            // The header ends at the first blank line: CRLF CRLF (4 characters) is looked for
            // first, then LF LF (2). Example: "HTTP/1.1 200 OK\r\n\r\n<A/>" gives "<A/>". A header
            // with no blank line gives "".
            int headerEnd = body.indexOf("\r\n\r\n");
            int headerLength = 4;
            if (headerEnd < 0) {
                headerEnd = body.indexOf("\n\n");
                headerLength = 2;
            }
            body = headerEnd < 0 ? "" : body.substring(headerEnd + headerLength).trim();
        }
        // Removes a leading U+FEFF left from decoding, so the result starts with markup.
        if (body.startsWith("\uFEFF")) {
            body = body.substring(1).trim();
        }
        return body;
    }

    /**
     * 判断是哪个命令的回复：一般为根节点名；ResponseStatus 回复时为其中的 requestURL
     */
    public static String getMyHttpXmlInfo(String xml) {
        // Normally the root element name identifies the command; ResponseStatus replies are shared
        // by many commands, so the requestURL inside them tells which one they answer.
        String root = Utils.getXmlRoot(xml);
        if (Utils.RESPONSE_STATUS.equals(root)) {
            return Utils.parseResponse(xml).requestURL;
        }
        return root;
    }

    // ------------------------------------------------------------------ 能力、系统

    public static DEV_CAP parseCAP(String xml) {
        return parseObject(xml, DEV_CAP.class);
    }

    public static POWER_MANAGEMENT parsePowerManagement(String xml) {
        return parseObject(xml, POWER_MANAGEMENT.class);
    }

    public static UPDATE_STATUS parseUpdateStatus(String xml) {
        // Unlike parseCAP and most wrappers, this one never returns null: XML that cannot be
        // parsed gives a default-constructed object.
        UPDATE_STATUS status = parseObject(xml, UPDATE_STATUS.class);
        return status != null ? status : new UPDATE_STATUS();
    }

    public static UPDATE_RESULT parseUpdateResult(String xml) {
        UPDATE_RESULT result = parseObject(xml, UPDATE_RESULT.class);
        return result != null ? result : new UPDATE_RESULT();
    }

    public static List<UPDATE_FIRMWARE> parseFirmwares(String xml) {
        // Returns null for XML that cannot be parsed, not an empty list.
        return parseList(xml, UPDATE_FIRMWARE.class);
    }

    public static List<P2PV2> parseP2p(String xml) {
        // From parseList, null means the XML could not be parsed and an empty list means no items;
        // this wrapper turns both into an empty list.
        List<P2PV2> list = parseList(xml, P2PV2.class);
        return list != null ? list : new ArrayList<P2PV2>();
    }

    public static BindConfig parseBindConfig(String xml) {
        BindConfig config = parseObject(xml, BindConfig.class);
        return config != null ? config : new BindConfig();
    }

    public static AutoMaintenance paseAutoMaintenance(String xml) {
        return parseObject(xml, AutoMaintenance.class);
    }

    public static EXCEPTION parseException(String xml) {
        return parseObject(xml, EXCEPTION.class);
    }

    public static TIME parseTime(String xml) {
        return parseObject(xml, TIME.class);
    }

    public static TIME_NTP parseNTP(String xml) {
        return parseObject(xml, TIME_NTP.class);
    }

    public static DST parseDST(String xml) {
        return parseObject(xml, DST.class);
    }

    /**
     * 一键呼叫开关
     */
    public static boolean parseOneCallSwitchState(String xml) {
        // Looks for Enable first and then OneButtonCallEnable, each anywhere in the tree,
        // shallowest first. A missing node or XML that cannot be parsed reads as off; toBoolean
        // accepts true, 1, yes and on.
        XmlNode root = parseTree(xml);
        if (root == null) return false;
        XmlNode node = root.findDeep("Enable");
        if (node == null) node = root.findDeep("OneButtonCallEnable");
        return node != null && toBoolean(node.text);
    }

    // ------------------------------------------------------------------ 存储、录像

    public static List<DISK> parseDiskList(String xml) {
        List<DISK> list = parseList(xml, DISK.class);
        return list != null ? list : new ArrayList<DISK>();
    }

    public static RecordScheduleV2 parseRecordScheduleV2(String xml) {
        return parseObject(xml, RecordScheduleV2.class);
    }

    /**
     * 录像计划（/Record/1/ScheduleV2）的 XML
     */
    public static String putRecordScheduleV2(RecordScheduleV2 recordScheduleV2) {
        return PutXMLString.toXml("RecordScheduleV2", recordScheduleV2);
    }

    public static List<RemoteRecordBean> parseRemoteRecord(String xml) {
        List<RemoteRecordBean> list = parseList(xml, RemoteRecordBean.class);
        return list != null ? list : new ArrayList<RemoteRecordBean>();
    }

    public static List<RemoteImageBean> parseRemoteImage(String xml) {
        List<RemoteImageBean> list = parseList(xml, RemoteImageBean.class);
        return list != null ? list : new ArrayList<RemoteImageBean>();
    }

    public static OBS_ENABLE parseOBSEnable(String xml) {
        return parseObject(xml, OBS_ENABLE.class);
    }

    public static OBS_RECORD parseOBSRecordPlan(String xml) {
        return parseObject(xml, OBS_RECORD.class);
    }

    public static OBS_STATUS parseOBSSTATUS(String xml) {
        return parseObject(xml, OBS_STATUS.class);
    }

    /**
     * 云存储设备 ID（国内服务器）
     */
    public static String getDeviceIdXml(String deviceId) {
        // wrap adds Version="1.0" to the root, and elem escapes each value; the result is a
        // CloudStorage element holding Enable and DeviceID lines.
        return wrap("CloudStorage",
                elem("Enable", "true"),
                elem("DeviceID", deviceId));
    }

    /**
     * 云存储设备 ID（欧洲、美国服务器）
     */
    public static String getDeviceIdXmlOfAmericaOrEurope(String deviceId) {
        // Same body as getDeviceIdXml plus a ServerArea element.
        return wrap("CloudStorage",
                elem("Enable", "true"),
                elem("DeviceID", deviceId),
                elem("ServerArea", "foreign"));
    }

    /**
     * 云存储工作模式："domestic" 国内 / "foreign" 国外
     */
    public static String getWorkModeXml(String mode) {
        return wrap("WorkMode", elem("Mode", mode));
    }

    // ------------------------------------------------------------------ 网络

    public static List<APListVO> parseWIFIList(String xml) {
        // listItems chooses the repeated entry nodes. Entries with no SSID anywhere below them are
        // skipped, and the signal is read from the first of three node names that is present,
        // otherwise "".
        List<APListVO> result = new ArrayList<>();
        XmlNode root = parseTree(xml);
        if (root == null) return result;
        for (XmlNode item : listItems(root)) {
            String ssid = item.deepText("SSID");
            if (ssid == null) continue;
            String signal = item.deepText("SignalStrength");
            if (signal == null) signal = item.deepText("Signal");
            if (signal == null) signal = item.deepText("SignalValue");
            result.add(new APListVO(ssid, signal == null ? "" : signal));
        }
        return result;
    }

    public static List<WifiInfoBean> parseWifiInfoList(String xml) {
        List<WifiInfoBean> list = parseList(xml, WifiInfoBean.class);
        return list != null ? list : new ArrayList<WifiInfoBean>();
    }

    public static WirelessSignalBoostInfo parseWirelessSignalBoost(String xml) {
        return parseObject(xml, WirelessSignalBoostInfo.class);
    }

    public static IPADDRESS parseIPAddress(String xml) {
        return parseObject(xml, IPADDRESS.class);
    }

    public static CFG_4GCARD parse4GCARDCFG(String xml) {
        return parseObject(xml, CFG_4GCARD.class);
    }

    public static CARD_SELECT_CFG parse4GCardSelectCfg(String xml) {
        return parseObject(xml, CARD_SELECT_CFG.class);
    }

    public static CARD_SELECT_CFG_NEW parse_4GCardSelectCfg(String xml) {
        return parseObject(xml, CARD_SELECT_CFG_NEW.class);
    }

    /**
     * 切卡结果；没有 SelectErrCode 时按失败（-1）处理
     */
    public static CardSelectResult parse_4GCardSelectResult(String xml) {
        CardSelectResult result = parseObject(xml, CardSelectResult.class);
        if (result == null) result = new CardSelectResult();
        // SelectErrCode is a boxed type; a reply without it, or XML that cannot be parsed, gets -1
        // so callers treat it as a failed switch.
        if (result.SelectErrCode == null) result.SelectErrCode = -1;
        return result;
    }

    public static CARD_CFG_LIST parse4GCardCfgList(String xml) {
        // Always returns a container. The parsed entries are added to its cardCfgList, which
        // CARD_CFG_LIST must already have created.
        CARD_CFG_LIST cfgList = new CARD_CFG_LIST();
        List<CARD_CFG_LIST.CardCfg> list = parseList(xml, CARD_CFG_LIST.CardCfg.class);
        if (list != null) cfgList.cardCfgList.addAll(list);
        return cfgList;
    }

    // ------------------------------------------------------------------ NVR 通道

    public static List<ChannelDetailsInfo> parseChannelDetailsInfoList(String xml) {
        // Returns null for XML that cannot be parsed, unlike the wrappers that return empty lists.
        return parseList(xml, ChannelDetailsInfo.class);
    }

    /**
     * HVR 的数字通道：只取通道号不小于 start 的通道，通道号改为从 1 开始
     */
    public static List<ChannelDetailsInfo> parseChannelDetailsInfoList(String xml, int start) {
        List<ChannelDetailsInfo> list = parseList(xml, ChannelDetailsInfo.class);
        // null from parseList is passed on unchanged.
        if (list == null) return null;
        List<ChannelDetailsInfo> result = new ArrayList<>();
        for (ChannelDetailsInfo info : list) {
            int id;
            try {
                // Entries whose ChannelID is missing or not a number are dropped; a null ID also
                // fails inside the try.
                id = Integer.parseInt(info.getChannelID().trim());
            } catch (Exception e) {
                continue;
            }
            if (id < start) continue;
            // Renumbering example: with start 9, channels 9, 10 and 12 become 1, 2 and 4, and
            // channels below 9 are left out.
            info.setChannelID(String.valueOf(id - start + 1));
            result.add(info);
        }
        return result;
    }

    public static List<ChannalStatusInfo> parseChannalStatusList(String xml) {
        return parseList(xml, ChannalStatusInfo.class);
    }

    /**
     * 修改前端设备网络参数（/System/FrontConnectDevice 简易接口）的 XML
     */
    public static String getInterfaceEasyInfo(ChannelDetailsInfo info) {
        // Builds an InterfaceEasyInfo body with ChannelID, IP, SubnetMask and Gateway in that
        // order, each value escaped by elem.
        return wrap("InterfaceEasyInfo",
                elem("ChannelID", info.getChannelID()),
                elem("IP", info.getIP()),
                elem("SubnetMask", info.getSubnetMask()),
                elem("Gateway", info.getGateway()));
    }

    // ------------------------------------------------------------------ 报警、侦测

    public static MOVE parseMove(String xml) {
        return parseObject(xml, MOVE.class);
    }

    public static MOVE_REGIONSV2 parseMoveRegionsV2(String xml) {
        return parseObject(xml, MOVE_REGIONSV2.class);
    }

    public static MoveTrack parseMoveTrack(String xml) {
        return parseObject(xml, MoveTrack.class);
    }

    public static PIR_DETECT parsePirDetect(String xml) {
        return parseObject(xml, PIR_DETECT.class);
    }

    public static RadarDetect parseRadarDetect(String xml) {
        return parseObject(xml, RadarDetect.class);
    }

    public static PEOPLE parsePeople(String xml) {
        return parseObject(xml, PEOPLE.class);
    }

    public static PEOPLE_DETECT_STAY_TIME parsePeopleDetectStayTime(String xml) {
        return parseObject(xml, PEOPLE_DETECT_STAY_TIME.class);
    }

    public static PEOPLE_TRACK_SCHEDULE parsePeopleTrackSchedule(String xml) {
        return parseObject(xml, PEOPLE_TRACK_SCHEDULE.class);
    }

    public static ANIMAL parseAnimalDetect(String xml) {
        return parseObject(xml, ANIMAL.class);
    }

    public static WATCH_CARE_PRESET parseWatchCarePreset(String xml) {
        return parseObject(xml, WATCH_CARE_PRESET.class);
    }

    public static ALARM_OUT_STATE parseAlarmOutState(String xml) {
        return parseObject(xml, ALARM_OUT_STATE.class);
    }

    public static List<AlarmOutInfo> parseAlarmOutInfoList(String xml) {
        // Returns null for XML that cannot be parsed.
        return parseList(xml, AlarmOutInfo.class);
    }

    public static AlarmOutSchedule parseAlarmOutSchedule(String xml) {
        return parseObject(xml, AlarmOutSchedule.class);
    }

    public static VoiceLight parseVoiceLight(String xml) {
        return parseObject(xml, VoiceLight.class);
    }

    /**
     * 声光报警当前状态；解析失败时返回各项为默认值的对象
     */
    public static VoiceLight parseVoiceLightState(String xml) {
        // Same binding as parseVoiceLight, but never null.
        VoiceLight voiceLight = parseObject(xml, VoiceLight.class);
        return voiceLight != null ? voiceLight : new VoiceLight();
    }

    public static AirQualityInfo parseAirQualityInfo(String xml) {
        return parseObject(xml, AirQualityInfo.class);
    }

    /**
     * Mapped by hand because the XML names differ from EMAIL's field names. Missing strings become
     * "", missing flags false, and a missing or non-numeric interval 0.
     */
    public static EMAIL parseEmail(String xml) {
        XmlNode root = parseTree(xml);
        if (root == null) return null;
        EMAIL email = new EMAIL();
        email.enable = toBoolean(root.deepText("Enable"));
        email.smtpServer = nonNull(root.deepText("SMTPServer"));
        email.smtpPort = nonNull(root.deepText("SMTPPort"));
        email.senderAdd = nonNull(root.deepText("SenderEmailAddress"));
        email.senderPwd = nonNull(root.deepText("SenderEmailPassword"));
        email.topic = nonNull(root.deepText("Topic"));
        email.message = nonNull(root.deepText("Message"));
        email.img = toBoolean(root.deepText("AttachedSnapshot"));
        email.interval = toInt(root.deepText("RefreshIntervals"), 0);
        email.smtpTLS = nonNull(root.deepText("SMTPTLS"));
        // Each child of ReceiverList counts as one receiver. Only the first three fill receiver1
        // to receiver3, and a child with no EmailAddress still takes its slot with "".
        XmlNode receiverList = root.findDeep("ReceiverList");
        if (receiverList != null) {
            List<String> receivers = new ArrayList<>();
            for (XmlNode receiver : receiverList.children) {
                String address = receiver.deepText("EmailAddress");
                receivers.add(address == null ? "" : address);
            }
            if (receivers.size() > 0) email.receiver1 = receivers.get(0);
            if (receivers.size() > 1) email.receiver2 = receivers.get(1);
            if (receivers.size() > 2) email.receiver3 = receivers.get(2);
        }
        return email;
    }

    /**
     * Mapped by hand in the same way as parseEmail: for example IPAddress goes to server and
     * StorageDirectory to file, and missing values become "" or false.
     */
    public static FTP parseFTP(String xml) {
        XmlNode root = parseTree(xml);
        if (root == null) return null;
        FTP ftp = new FTP();
        ftp.enable = toBoolean(root.deepText("Enable"));
        ftp.userName = nonNull(root.deepText("UserName"));
        ftp.pwd = nonNull(root.deepText("Password"));
        ftp.server = nonNull(root.deepText("IPAddress"));
        ftp.port = nonNull(root.deepText("Port"));
        ftp.contentMask = nonNull(root.deepText("TransferContentTypeMask"));
        ftp.mode = nonNull(root.deepText("FTPMode"));
        ftp.file = nonNull(root.deepText("StorageDirectory"));
        ftp.status = nonNull(root.deepText("Status"));
        return ftp;
    }

    // ------------------------------------------------------------------ 音视频、图像

    public static AUDIO parseAudio(String xml) {
        return parseObject(xml, AUDIO.class);
    }

    public static ALARM_AUDIO parseAlarmAudio(String xml) {
        return parseObject(xml, ALARM_AUDIO.class);
    }

    public static OSD parseOSD(String xml) {
        return parseObject(xml, OSD.class);
    }

    public static PTZCFG parsePTZ(String xml) {
        return parseObject(xml, PTZCFG.class);
    }

    public static PTZ_ADVANCE parsePtzAdvance2(String xml) {
        return parseObject(xml, PTZ_ADVANCE.class);
    }

    public static STREAMS parseSTREAMS(String xml) {
        return parseObject(xml, STREAMS.class);
    }

    /**
     * 单个码流的配置（/Streams/{ch}/{n}）
     */
    public static STREAMS.StreamConfig parseSTREAMSConfig(String xml) {
        // The root holds one stream configuration, bound straight to the nested class.
        return parseObject(xml, STREAMS.StreamConfig.class);
    }

    public static CAPTURE parseCapture(String xml) {
        return parseObject(xml, CAPTURE.class);
    }

    // ------------------------------------------------------------------ 人脸

    public static List<FACE> parseFaceList(String xml) {
        List<FACE> list = parseList(xml, FACE.class);
        return list != null ? list : new ArrayList<FACE>();
    }

    public static List<FAMILY> parseFamilyList(String xml) {
        List<FAMILY> list = parseList(xml, FAMILY.class);
        return list != null ? list : new ArrayList<FAMILY>();
    }

    public static List<FaceInboundChildBean> parseFaceInbound(String xml) {
        return parseList(xml, FaceInboundChildBean.class);
    }

    public static FACE_BASE_CONFIG parseFaceBaseConfig(String xml) {
        return parseObject(xml, FACE_BASE_CONFIG.class);
    }

    public static FACE_TEMP parseFaceTemperature(String xml) {
        return parseObject(xml, FACE_TEMP.class);
    }

    public static FACE_TEMP_ALARM parseFaceTemperatureAlarm(String xml) {
        return parseObject(xml, FACE_TEMP_ALARM.class);
    }

    /**
     * 人脸下发的结果码：0 成功，其它为错误码；XML 中没有结果码时返回 -1
     */
    public static int parseFaceResponse(String xml) {
        // ErrorCode is used first, then statusCode. A code that is missing or not an integer gives
        // -1, and "0" gives 0.
        XmlNode root = parseTree(xml);
        if (root == null) return -1;
        String code = root.deepText("ErrorCode");
        if (code == null) code = root.deepText("statusCode");
        return toInt(code, -1);
    }

    // ================================================================== XML → 对象

    /**
     * 解析为对象（根节点下的内容对应对象的字段），XML 无法解析时返回 null
     */
    static <T> T parseObject(String xml, Class<T> cls) {
        // null means either the XML could not be parsed or binding threw (which is logged).
        // Otherwise the result may be partly filled: fields with no matching node keep their
        // constructor defaults.
        XmlNode root = parseTree(xml);
        if (root == null) return null;
        try {
            return bind(root, cls);
        } catch (Exception e) {
            LogUtils.e(TAG, "parse " + cls.getSimpleName() + " failed: " + e);
            return null;
        }
    }

    /**
     * 解析为列表：根节点（或其中唯一的列表节点）下的每个重复节点为一项，XML 无法解析时返回 null
     */
    static <T> List<T> parseList(String xml, Class<T> cls) {
        // An item that fails to bind is logged and skipped, so the list can be shorter than the
        // number of item nodes. An empty list means no items were found.
        XmlNode root = parseTree(xml);
        if (root == null) return null;
        List<T> list = new ArrayList<>();
        for (XmlNode item : listItems(root)) {
            try {
                list.add(bind(item, cls));
            } catch (Exception e) {
                LogUtils.e(TAG, "parse " + cls.getSimpleName() + " item failed: " + e);
            }
        }
        return list;
    }

    /**
     * 列表项：根节点的子节点名称都相同时即为列表项；根节点只有一个包着同名子节点的列表节点时进入该节点；
     * 否则取出现次数最多的子节点
     */
    private static List<XmlNode> listItems(XmlNode root) {
        // Goes at most four container levels deep; at each level the choice depends only on the
        // current node's children.
        XmlNode node = root;
        outer:
        for (int depth = 0; depth < 4; depth++) {
            List<XmlNode> children = node.children;
            if (children.isEmpty()) return children;
            // One child: a container of repeated same-named nodes is entered, and anything else is
            // the single item. Example: <List><Dev><Id>1</Id></Dev></List> gives [Dev], because
            // Dev's only child Id is a leaf.
            if (children.size() == 1) {
                XmlNode only = children.get(0);
                if (isListContainer(only)) {
                    // <XxxList><Xxx>..</Xxx></XxxList>
                    node = only;
                    continue;
                }
                return children;
            }
            // When all the children share one name, they are the items.
            if (sameNames(children)) return children;
            // With mixed names, each name is counted and the most frequent one is kept; on a tie
            // the name that reached the top count first wins, because only a strictly greater
            // count replaces best. Example: Count, Item, Item, Total gives the two Item nodes.
            Map<String, Integer> count = new HashMap<>();
            String best = null;
            int bestCount = 0;
            for (XmlNode c : children) {
                Integer n = count.get(c.name);
                n = n == null ? 1 : n + 1;
                count.put(c.name, n);
                if (n > bestCount) {
                    bestCount = n;
                    best = c.name;
                }
            }
            // All names differ, for example Count plus DeviceList: the first container child is
            // entered. If there is none, all the children are returned as items.
            if (bestCount == 1) {
                // 子节点名字各不相同（如 Count 加列表节点）：进入列表节点
                for (XmlNode c : children) {
                    if (isListContainer(c)) {
                        node = c;
                        continue outer;
                    }
                }
                return children;
            }
            List<XmlNode> items = new ArrayList<>();
            for (XmlNode c : children) {
                if (c.name.equals(best)) items.add(c);
            }
            return items;
        }
        // After four container levels, the children of the innermost node reached are used.
        return node.children;
    }

    private static boolean isListContainer(XmlNode node) {
        // A container is a node whose children all share one name and which has either more than
        // one child or one child that has children of its own. So <A><B>x</B></A> is not a
        // container, but <A><B>x</B><B>y</B></A> is.
        return !node.children.isEmpty() && sameNames(node.children)
                && (node.children.size() > 1 || !node.children.get(0).children.isEmpty());
    }

    private static boolean sameNames(List<XmlNode> nodes) {
        // An empty list never counts as having the same names, so a childless node is not taken
        // for a list.
        if (nodes.isEmpty()) return false;
        String name = nodes.get(0).name;
        for (XmlNode n : nodes) {
            if (!n.name.equals(name)) return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T> T bind(XmlNode node, Class<T> cls) throws Exception {
        // Shared entry for parseObject and for each parseList item. A simple cls gives the node's
        // converted text, so parseList(xml, String.class) returns each item's text.
        Object value = convert(node, cls, null);
        return (T) value;
    }

    private static Object convert(XmlNode node, Class<?> cls, Type genericType) throws Exception {
        if (node == null) return null;
        // Strings, numbers, booleans and chars take the node's own text. For a node with children
        // that is only its direct text, not the text of its children.
        if (isSimple(cls)) {
            return toSimple(node.text, cls);
        }
        // The object is created empty and then filled field by field; fields with no matching node
        // keep what the constructor set, or JVM defaults when allocated without a constructor.
        Object obj = newInstance(cls);
        for (Field field : allFields(cls)) {
            Class<?> type = field.getType();
            // List fields are bound from repeated nodes. A wildcard or type-variable element type
            // is not a Class, so that field is skipped.
            if (List.class.isAssignableFrom(type)) {
                Type itemType = Object.class;
                if (field.getGenericType() instanceof ParameterizedType) {
                    itemType = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                }
                if (!(itemType instanceof Class)) continue;
                List<XmlNode> items = findListItems(node, field, (Class<?>) itemType);
                // When no nodes match, the field is left as it was, possibly null, rather than set
                // to an empty list.
                if (items == null) continue;
                List<Object> list = new ArrayList<>();
                for (XmlNode item : items) {
                    list.add(convert(item, (Class<?>) itemType, null));
                }
                // A new ArrayList replaces any list the constructor made. The field's declared
                // type must accept an ArrayList, otherwise set throws and the whole bind fails.
                field.set(obj, list);
                continue;
            }
            // Arrays and maps are not bound and keep their defaults.
            if (type.isArray() || Map.class.isAssignableFrom(type)) continue;
            XmlNode child = findField(node, field);
            if (child == null) continue;
            // Nested objects recurse with the same lookup rules, relative to the child node found.
            field.set(obj, convert(child, type, field.getGenericType()));
        }
        return obj;
    }

    /**
     * List 字段：直接子节点中与字段同名的重复节点；只有一个同名节点且它包着一组同名子节点时，取这组子节点
     */
    private static List<XmlNode> findListItems(XmlNode node, Field field, Class<?> itemType) {
        // First pass: direct children matching a name, trying the names in order (SerializedName
        // value, its alternates, then the field name) and stopping at the first name that matches
        // anything.
        List<XmlNode> matches = new ArrayList<>();
        for (String name : names(field)) {
            for (XmlNode c : node.children) {
                if (nameEquals(c.name, name)) matches.add(c);
            }
            if (!matches.isEmpty()) break;
        }
        // Second pass: the shallowest matching node anywhere below, then every sibling with that
        // same name under its parent.
        if (matches.isEmpty()) {
            // 子树中的同名节点（取第一层出现的一组）
            for (String name : names(field)) {
                XmlNode first = node.findDeep(name);
                if (first != null && first.parent != null) {
                    for (XmlNode c : first.parent.children) {
                        if (nameEquals(c.name, first.name)) matches.add(c);
                    }
                    break;
                }
            }
        }
        if (matches.isEmpty()) return null;
        // A single match whose children all share one name is treated as a list wrapper, unless
        // that name is a field of the item type. Example: field Disks of type List<DISK> with
        // <Disks><DISK/><DISK/></Disks> gives the DISK nodes.
        if (matches.size() == 1 && !isSimple(itemType)) {
            XmlNode only = matches.get(0);
            if (only.children.size() > 0 && sameNames(only.children)
                    && !hasFieldNamed(itemType, only.children.get(0).name)) {
                return only.children;
            }
        }
        return matches;
    }

    private static boolean hasFieldNamed(Class<?> cls, String name) {
        // Uses the relaxed name comparison against every name of every field, superclasses
        // included.
        for (Field f : allFields(cls)) {
            for (String n : names(f)) {
                if (nameEquals(n, name)) return true;
            }
        }
        return false;
    }

    private static XmlNode findField(XmlNode node, Field field) {
        List<String> names = names(field);
        // Three passes, each trying every name before the next pass starts: a direct child; then
        // an "A_B" name split at the first underscore and looked up as B under A; then a
        // breadth-first search anywhere below. Example: Video_Width with no direct match finds
        // <Video><Width>.
        for (String name : names) {
            XmlNode c = node.child(name);
            if (c != null) return c;
        }
        for (String name : names) {
            int idx = name.indexOf('_');
            // The underscore must be neither first nor last, so both parts are non-empty.
            if (idx > 0 && idx < name.length() - 1) {
                XmlNode parent = node.child(name.substring(0, idx));
                if (parent != null) {
                    XmlNode c = parent.child(name.substring(idx + 1));
                    if (c != null) return c;
                }
            }
        }
        for (String name : names) {
            // The search takes the shallowest match in breadth-first order, wherever in the
            // subtree it is.
            XmlNode c = node.findDeep(name);
            if (c != null) return c;
        }
        return null;
    }

    /**
     * Order: the SerializedName value, its alternates, then the Java field name. The field name is
     * added even when it equals the annotation value, which only repeats a lookup.
     */
    static List<String> names(Field field) {
        List<String> names = new ArrayList<>();
        SerializedName sn = field.getAnnotation(SerializedName.class);
        if (sn != null) {
            names.add(sn.value());
            for (String alt : sn.alternate()) names.add(alt);
        }
        names.add(field.getName());
        return names;
    }

    /**
     * Compares ignoring case, then ignoring case with every underscore removed, so "Device_ID"
     * matches "deviceid".
     */
    private static boolean nameEquals(String a, String b) {
        if (a.equalsIgnoreCase(b)) return true;
        return a.replace("_", "").equalsIgnoreCase(b.replace("_", ""));
    }

    /**
     * Walks up the superclasses, subclass fields first. Static, transient, synthetic and final
     * fields are left out, and setAccessible lets private fields be written.
     */
    static List<Field> allFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                if (Modifier.isFinal(mod)) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /**
     * Boxed numbers are matched through Number, but toSimple converts only the six standard types,
     * so for example a BigInteger field gets null.
     */
    static boolean isSimple(Class<?> cls) {
        return cls.isPrimitive() || cls == String.class || Number.class.isAssignableFrom(cls)
                || cls == Boolean.class || cls == Character.class;
    }

    private static Object toSimple(String text, Class<?> cls) {
        String s = text == null ? "" : text.trim();
        // String fields get the trimmed text, and "" when there is none.
        if (cls == String.class) return text == null ? "" : text.trim();
        if (cls == boolean.class || cls == Boolean.class) return toBoolean(s);
        try {
            // int goes through Double, so "12.7" gives 12 and "1e3" gives 1000. The other number
            // types parse strictly, so "12.7" for a long falls through to 0L.
            if (cls == int.class || cls == Integer.class) return (int) Double.parseDouble(s);
            if (cls == long.class || cls == Long.class) return Long.parseLong(s);
            if (cls == float.class || cls == Float.class) return Float.parseFloat(s);
            if (cls == double.class || cls == Double.class) return Double.parseDouble(s);
            if (cls == short.class || cls == Short.class) return Short.parseShort(s);
            if (cls == byte.class || cls == Byte.class) return Byte.parseByte(s);
        } catch (NumberFormatException e) {
            // 非数字时用默认值
        }
        // A char takes the first character, or '\0' when the text is empty.
        if (cls == char.class || cls == Character.class) return s.isEmpty() ? '\0' : s.charAt(0);
        // Primitive fields get zero when the text is empty or not a number, because field.set
        // cannot take null for a primitive; boxed types get null instead.
        if (cls.isPrimitive()) {
            if (cls == float.class) return 0f;
            if (cls == double.class) return 0d;
            if (cls == long.class) return 0L;
            if (cls == short.class) return (short) 0;
            if (cls == byte.class) return (byte) 0;
            return 0;
        }
        return null;
    }

    /**
     * Prefers the no-argument constructor, private ones included, so field initializers run.
     * Classes without one, such as non-static inner classes whose constructors take the outer
     * instance, are allocated with Unsafe.allocateInstance, which runs no constructor or
     * initializer, leaving lists null and numbers zero until bound.
     */
    private static Object newInstance(Class<?> cls) throws Exception {
        try {
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (NoSuchMethodException e) {
            // 没有无参构造方法的类（与 Gson 相同的方式创建实例）
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field f = unsafeClass.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            Method allocate = unsafeClass.getMethod("allocateInstance", Class.class);
            return allocate.invoke(unsafe, cls);
        }
    }

    /**
     * Only true, 1, yes and on (case-insensitive apart from 1) count as true; "2", "" and null are
     * false.
     */
    private static boolean toBoolean(String s) {
        if (s == null) return false;
        s = s.trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s) || "yes".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s);
    }

    /**
     * Strict integer parsing, unlike the int path in toSimple: "1.0" gives def, not 1.
     */
    private static int toInt(String s, int def) {
        if (s == null) return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String wrap(String name, String... children) {
        StringBuilder sb = new StringBuilder();
        // The root always gets Version="1.0"; no XML declaration is written.
        sb.append('<').append(name).append(" Version=\"1.0\">\n");
        for (String child : children) {
            // Children are ready-made strings from elem, appended in the order given.
            sb.append(child);
        }
        sb.append("</").append(name).append(">\n");
        return sb.toString();
    }

    private static String elem(String name, String value) {
        // Only the value is escaped; the element name is inserted as given.
        return "<" + name + ">" + PutXMLString.escape(value) + "</" + name + ">\n";
    }

    // ================================================================== XML 树

    static XmlNode parseTree(String xml) {
        // Anything before the first "<", such as a leftover header line, is dropped, and text with
        // no "<" gives null.
        if (TextUtils.isEmpty(xml)) return null;
        String s = xml.trim();
        int start = s.indexOf('<');
        if (start < 0) return null;
        s = s.substring(start);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(s));
            XmlNode root = null;
            XmlNode current = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    // Builds the tree with a current pointer: each start tag becomes a child of
                    // current and becomes current itself, and each end tag moves back to the
                    // parent.
                    XmlNode node = new XmlNode(parser.getName(), current);
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    // current is null only before the first start tag, so that tag becomes the
                    // root.
                    if (current == null) {
                        root = node;
                    } else {
                        current.children.add(node);
                    }
                    current = node;
                } else if (event == XmlPullParser.END_TAG) {
                    if (current != null) {
                        current = current.parent;
                        // Closing the root ends the loop, so anything after the root element is
                        // ignored.
                        if (current == null) break;
                    }
                } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                    // Text and CDATA pieces are added to the element that is open, so whitespace
                    // between child tags ends up in text too, which is why the readers trim.
                    if (current != null) current.text += parser.getText();
                }
                event = parser.next();
            }
            return root;
        } catch (Exception e) {
            // Malformed XML such as an unclosed tag is logged and gives null, which every parse
            // method treats as XML that cannot be parsed.
            LogUtils.e(TAG, "xml parse failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Tree node: name and parent are fixed, children keep document order, and text holds only the
     * node's direct text.
     */
    static class XmlNode {
        final String name;
        final XmlNode parent;
        final List<XmlNode> children = new ArrayList<>();
        final Map<String, String> attributes = new HashMap<>();
        String text = "";

        XmlNode(String name, XmlNode parent) {
            this.name = name;
            this.parent = parent;
        }

        /**
         * Looks for an exact name first, so an exact match wins over a relaxed one that comes
         * earlier. Example: looking up "IPAddr" among children IP_Addr and IPAddr returns IPAddr.
         */
        XmlNode child(String childName) {
            for (XmlNode c : children) {
                if (c.name.equals(childName)) return c;
            }
            for (XmlNode c : children) {
                if (nameEquals(c.name, childName)) return c;
            }
            return null;
        }

        /**
         * 广度优先在子树中查找
         */
        XmlNode findDeep(String nodeName) {
            // Starts from the direct children, so the node itself never matches. The growing list
            // works as a queue, which gives shallowest-first order.
            List<XmlNode> queue = new ArrayList<>(children);
            for (int i = 0; i < queue.size(); i++) {
                XmlNode n = queue.get(i);
                if (nameEquals(n.name, nodeName)) return n;
                queue.addAll(n.children);
            }
            return null;
        }

        String deepText(String nodeName) {
            XmlNode n = findDeep(nodeName);
            // null means the node is absent; a node that is present but empty gives "".
            return n == null ? null : n.text.trim();
        }
    }
}
