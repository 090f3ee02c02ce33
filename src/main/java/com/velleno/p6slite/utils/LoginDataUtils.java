/*
 * Converts JSON text from the server into strings, numbers, lists and maps the rest of the app
 * uses. Every method is static, and the class keeps no state, so each call parses only its own
 * argument with org.json. Most methods catch JSONException, print the stack trace and return an
 * empty or partly filled result. Only parseClientStream and parseClientSum pass the exception to
 * the caller. getDevices is the heaviest path: it reads top-level fields from each "entries" item,
 * unpacks the nested attr5 JSON and its Base64 sub-fields, then copies everything onto a
 * DeviceInfo. getEvent and getMsg share getStringOrNull and a per-device key for their URL fields.
 */
package com.velleno.p6slite.utils;

import android.text.TextUtils;
import android.util.Log;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.activity.controller.connect.ConnectDeviceV3Controller;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.QrCodeHandler;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.DateEventBean;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.FunctionInfo;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.model.ShareInfo;
import com.velleno.p6slite.model.VisitorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so its methods need no setup and may be called in any order.
 */
public class LoginDataUtils {

    /**
     * Returns null only for null input. It returns "" when the text is not a JSON object or has no
     * "data" object. Otherwise it returns data.token via optString. Example:
     * {"data":{"token":"t1"}} gives "t1", and {"data":null} gives "" because optJSONObject yields
     * null for a JSON null.
     */
    public static String getToken(String loginData) {
        if (loginData == null) {
            return null;
        }
        try {
            String token = "";
            JSONObject json = new JSONObject(loginData);
            JSONObject jsonData = json.optJSONObject("data");
            if (jsonData != null) {
                token = jsonData.optString("token");
            }
            return token;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the top-level "data" value as text. When "data" is an object or array, optString
     * gives its JSON serialization. A missing key gives "", and malformed input also gives "".
     */
    public static String getData(String loginData) {
        if (loginData == null) {
            return null;
        }
        try {
            String token = "";
            JSONObject json = new JSONObject(loginData);
            token = json.optString("data");
            return token;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads "code" as text, so a numeric 200 comes back as "200" and a missing key as "". Use
     * getCodeInt when an int is needed.
     */
    public static String getCode(String loginData) {
        if (loginData == null) {
            return null;
        }
        try {
            String code = "";
            JSONObject json = new JSONObject(loginData);
            code = json.optString("code");
            return code;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same pattern as getCode, but for the top-level "entries" value. An array is returned as its
     * JSON text.
     */
    public static String getEntries(String loginData) {
        if (loginData == null) {
            return null;
        }
        try {
            String code = "";
            JSONObject json = new JSONObject(loginData);
            code = json.optString("entries");
            return code;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * -5000 is the sentinel for "no usable code". It covers null input, malformed JSON, a missing
     * key (optString gives "", which parseInt rejects) and non-numeric text. The catch is for
     * Exception, so NumberFormatException is caught too. Example: {"code":"0"} gives 0, and
     * {"code":"ok"} gives -5000.
     */
    public static int getCodeInt(String loginData) {
        if (loginData == null) {
            return -5000;
        }
        int code = -5000;
        try {
            JSONObject json = new JSONObject(loginData);
            String data = json.optString("code");
            code = Integer.parseInt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns the top-level "error" text, "" when it is absent, and null only for null input.
     */
    public static String getErrorMsg(String loginData) {
        if (loginData == null) {
            return null;
        }
        try {
            String error = "";
            JSONObject json = new JSONObject(loginData);
            error = json.optString("error");
            return error;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the top-level "email" text under the same null and "" rules as the other
     * single-field getters.
     */
    public static String getEmail(String loginData) {
        if (loginData == null) {
            return null;
        }
        try {
            String email = "";
            JSONObject json = new JSONObject(loginData);
            email = json.optString("email");
            return email;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Expects a top-level JSON array of share objects. The catch sits outside the loop, so a
     * JSONException ends parsing and returns the shares built before it. The server key "type" is
     * passed as the dtype constructor argument.
     */
    public static List<ShareInfo> getShares(String jsongData) {
        List<ShareInfo> list = new ArrayList<ShareInfo>();
        try {
            JSONArray jsonArr = new JSONArray(jsongData);
            int len = jsonArr.length();
            for (int i = 0; i < len; i++) {
                JSONObject option = jsonArr.optJSONObject(i);
                String id = option.optString("id");
                String sn = option.optString("sn");
                String host = option.optString("host");
                String did = option.optString("did");
                String visitor = option.optString("visitor");
                String alias = option.optString("alias");
                String dtype = option.optString("type");
                String createTime = option.optString("create_time");
                String expireTime = option.optString("expire_time");
                ShareInfo share = new ShareInfo(id, sn, host, did, visitor,
                        alias, dtype, createTime, expireTime);
                list.add(share);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds one DeviceInfo per object in the "entries" array. Top-level fields are read first.
     * Then, if attr5 holds JSON, one of two branches fills the feature locals, depending on
     * whether LinkDeviceType.isLinkUid accepts the did. After construction, a decoded
     * deviceInfoCGI payload can refine the hardware fields, and the remaining locals are copied
     * on. A JSONException anywhere stops the loop and returns the devices added so far.
     */
    public static List<DeviceInfo> getDevices(String jsongData) {
        // Logs the whole raw response through LogUtils.large before any parsing, so the input is
        // visible even when parsing fails.
        LogUtils.large("cam_", "getDevices:" + jsongData);
        List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
        try {
            JSONObject deviceObj = new JSONObject(jsongData);
            JSONArray entries = deviceObj.optJSONArray("entries");
            int len = entries.length();
            for (int i = 0; i < len; i++) {
                JSONObject subDeviceObj = entries.optJSONObject(i);
                String did = subDeviceObj.optString("did");
                // Entries whose did starts with this prefix are dropped and never appear in the
                // returned list.
                if (did.startsWith("p6s---")) {
                    continue;
                }
                String countryCode = subDeviceObj.optString("countryCode");
                int dealerId = subDeviceObj.optInt("dealerId", 1);//经销商ID（默认是1）
                long activeTime = subDeviceObj.optLong("deviceActivateTime", 0); //设备激活时间
                // -1 stands for "not reported" and is passed on through setPowerStatus.
                int powerStatus = subDeviceObj.optInt("powerStatus", -1);
                String alias = subDeviceObj.optString("alias");
                // Android's org.json optString renders a JSON null as the text "null", so this
                // check, and the ones like it below, turn server nulls into "".
                if ("null".equals(alias)) {
                    alias = "";
                }
                String username = subDeviceObj.optString("username");
                // An empty or null username falls back to "admin".
                if (TextUtils.isEmpty(username) || "null".equals(username)) {
                    username = "admin";
                }
                String shareNumber = subDeviceObj.optString("shareNumber");
                if ("null".equals(shareNumber)) {
                    shareNumber = "";
                }
                String pwd = subDeviceObj.optString("pwd");
                if ("null".equals(pwd)) {
                    pwd = "";
                }
                String encrypt = "";
                // encrypt is read only when the key exists. If its value is empty or "null", attr1
                // is used when that key exists. Example: {"encrypt":null,"attr1":"x"} gives "x",
                // and {"encrypt":null} alone leaves the text "null".
                if (subDeviceObj.has("encrypt")) {
                    encrypt = subDeviceObj.optString("encrypt");
                    if (TextUtils.isEmpty(encrypt) || "null".equals(encrypt)) {
                        if (subDeviceObj.has("attr1")) {
                            encrypt = subDeviceObj.optString("attr1");
                        }
                    }
                }
                String attr2 = "";
                if (subDeviceObj.has("attr2")) {
                    attr2 = subDeviceObj.optString("attr2");
                }
                String attr3 = subDeviceObj.optString("attr3");
                if ("null".equals(attr3))
                    attr3 = "";
                boolean isUsing = false;
                // isUsing is true only for a non-empty attr3 whose integer value is zero or more.
                // Example: "0" gives true, while "-1" and "" give false.
                if (!(TextUtils.isEmpty(attr3) || Integer.parseInt(attr3) < 0)) {
                    isUsing = true;
                }
                String host = "";
                if (subDeviceObj.has("host")) {
                    host = subDeviceObj.optString("host");
                }
                long id = subDeviceObj.optLong("id");
                boolean passwordHint = subDeviceObj.optBoolean("passwordHint");
                String hostUserId = "";
                if (subDeviceObj.has("hostUserId")) {
                    hostUserId = subDeviceObj.optString("hostUserId");
                    if ("null".equals(hostUserId))
                        hostUserId = "";
                }
                // These defaults are what DeviceInfo receives when attr5 is empty, "null", or
                // lacks a field. Each branch below overwrites only the locals it knows.
                String mac = "", iccid = "", cardworkmode = "", imei = "", uuidpush = "", aiotuiedit = "";
                String LPRorFaceReco = "";
                String deviceInfoCGI = "";
                String supportMessage = "", p6sOperations = "", autoHighBright = "";
                String subKey = "", deviceId = "", deviceType = "", ledType = "", dualLightType = "";
                String ptzSupport = "", onlyPan = "", lightControl = "";
                int productType = 0;
                String subchannel = "", VideoCall = "", devicechannel = "";
                boolean AOV = false;
                String P6SMessageV2 = "", EventAnimation = "", faceOnlyCode = "", licenseOnlyCode = "",
                        HomeNoPlayback = "";
                int PreviewVersion = 0, PlaybackVersion = 0, ConfigVersion = 0;
                String CCTVIPCConfigV1 = "", faceReco = "", LPSurveillance = "";
                String isCloudCamera = "", scaleList = "", scaleStep = "", simCardInfo = "";
                boolean isLowPower = false;
                String serverBatteryPower = "";
                boolean ZoomScalebar = false;
                boolean ZoomScaleList = false;
                boolean CloudCardSupport = false;
                boolean cloudEnable = false;
                String CloudMaxChannel = "", algorithmWarehouse = "", InterfaceV1 = "";
                String faceList = "", fallList = "", petList = "", fireList = "", peopleList = "";
                String deviceinfotype = "", model = "", version = "", serial_no = "", devicetype = "";
                int channel = 0;
                String dType = "";
                // -1 means no network type was taken from V3 QR code text.
                int v3NetType = -1;
                String attr5 = subDeviceObj.optString("attr5");
                // attr5 is itself JSON held in a string. Parsing it here means malformed attr5
                // throws JSONException and ends the whole device loop.
                if (!"null".equals(attr5) && !TextUtils.isEmpty(attr5)) {
                    JSONObject attr5Obj = new JSONObject(attr5);
                    // Link devices carry their details in a nested "CameraInfo" string. Every
                    // other device reads feature flags straight from attr5.
                    if (LinkDeviceType.isLinkUid(did)) {
                        if (attr5Obj.has("CameraInfo")) {
                            String cameraInfo = attr5Obj.optString("CameraInfo");
                            // CameraInfo is parsed a second time as JSON. productType stays 0 when
                            // absent, because optInt defaults to 0.
                            JSONObject cameraInfoObj = new JSONObject(cameraInfo);
                            subKey = cameraInfoObj.optString("subKey");
                            productType = cameraInfoObj.optInt("productType");
                            deviceId = cameraInfoObj.optString("deviceId");
                            deviceType = cameraInfoObj.optString("deviceType");
                            ledType = cameraInfoObj.optString("ledType");
                            dualLightType = cameraInfoObj.optString("duaLed");
                            ptzSupport = cameraInfoObj.optString("ptzSupport");
                            onlyPan = cameraInfoObj.optString("onlyPan");
                            lightControl = cameraInfoObj.optString("lightControl");
                            mac = cameraInfoObj.optString("mac");
                        }
                        // For Link devices, cloudEnable depends only on the server region, not on
                        // any attr5 field.
                        if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
                            cloudEnable = true;
                        }
                    } else {
                        // Non-Link branch. Most values are read with optString, so absent keys
                        // leave "" rather than null.
                        subchannel = attr5Obj.optString("subchannel");
                        VideoCall = attr5Obj.optString("VideoCall");
                        AOV = attr5Obj.optBoolean("AOV", false);
                        P6SMessageV2 = attr5Obj.optString("P6SMessageV2");
                        EventAnimation = attr5Obj.optString("EventAnimation");
                        faceOnlyCode = attr5Obj.optString("faceOnlyCode");
                        licenseOnlyCode = attr5Obj.optString("licenseOnlyCode");
                        HomeNoPlayback = attr5Obj.optString("HomeNoPlayback");
                        // The has() checks keep the version at 0 when the key is missing.
                        if (attr5Obj.has("PreviewVersion")) {
                            try {
                                PreviewVersion = attr5Obj.optInt("PreviewVersion");
                            } catch (Exception exception) {
                                PreviewVersion = 0;
                            }
                        }
                        if (attr5Obj.has("PlaybackVersion")) {
                            try {
                                PlaybackVersion = attr5Obj.optInt("PlaybackVersion");
                            } catch (Exception exception) {
                                PlaybackVersion = 0;
                            }
                        }
                        if (attr5Obj.has("ConfigVersion")) {
                            try {
                                ConfigVersion = attr5Obj.optInt("ConfigVersion");
                            } catch (Exception exception) {
                                ConfigVersion = 0;
                            }
                        }
                        if (attr5Obj.has("LPRorFaceReco")) {
                            LPRorFaceReco = attr5Obj.optString("LPRorFaceReco");
                        }
                        p6sOperations = attr5Obj.optString("P6SOperations");
                        supportMessage = attr5Obj.optString("supportMessage");
                        autoHighBright = attr5Obj.optString("AutoHighBright");
                        iccid = attr5Obj.optString("iccid");
                        cardworkmode = attr5Obj.optString("cardworkmode");
                        imei = attr5Obj.optString("imei");
                        uuidpush = attr5Obj.optString("uuidpush");
                        deviceInfoCGI = attr5Obj.optString("deviceInfoCGI");
                        devicechannel = attr5Obj.optString("devicechannel");
                        // Only the text before the first comma is kept before Base64 decoding.
                        // Example: "QUJD,xyz" keeps "QUJD".
                        if (deviceInfoCGI.contains(",")) {
                            deviceInfoCGI = deviceInfoCGI.split(",")[0];
                        }
                        // The decoded text is later parsed as DeviceInfoCGI JSON in the block
                        // after construction.
                        deviceInfoCGI = new String(Base64Util.decode(deviceInfoCGI.getBytes()));
                        aiotuiedit = attr5Obj.optString("aiotuiedit");
                        CCTVIPCConfigV1 = attr5Obj.optString("CCTVIPCConfigV1");
                        faceReco = attr5Obj.optString("FaceReco");
                        LPSurveillance = attr5Obj.optString("LPSurveillance");
                        // In this branch, mac comes from attr5 and may be ""; the deviceinfotype
                        // payload below fills it only in that case.
                        mac = attr5Obj.optString("mac");
                        isCloudCamera = attr5Obj.optString("isCloudCamera");
                        scaleList = attr5Obj.optString("scaleList");
                        scaleStep = attr5Obj.optString("ScaleStep");
                        // DeviceSIMCardInfo is Base64-decoded even when absent, in which case the
                        // empty text is what gets decoded.
                        simCardInfo = new String(Base64Util.decode(attr5Obj.optString("DeviceSIMCardInfo").getBytes()));
                        try {
                            // Boolean.parseBoolean gives true only for "true" in any letter case;
                            // every other value, including "", gives false. The raw batterypower
                            // text is kept separately as serverBatteryPower.
                            isLowPower = Boolean.parseBoolean(attr5Obj.optString("batterypower"));
                            serverBatteryPower = attr5Obj.optString("batterypower");
                            ZoomScalebar = Boolean.parseBoolean(attr5Obj.optString("zoomScalebar"));
                            ZoomScaleList = Boolean.parseBoolean(attr5Obj.optString("zoomScaleList"));
                            CloudCardSupport = Boolean.parseBoolean(attr5Obj.optString("CloudCard"));
                        } catch (Exception e) {
                            // flags not yet read stay false
                        }

                        // The cloud capability key depends on server region, and only the exact
                        // text "1" enables cloud.
                        if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                            cloudEnable = "1".equals(attr5Obj.optString("intCloudStoreAbility"));
                        } else {
                            cloudEnable = "1".equals(attr5Obj.optString("cloudStoreAbility"));
                        }
                        CloudMaxChannel = attr5Obj.optString("CloudMaxChannel");
                        algorithmWarehouse = attr5Obj.optString("algorithmWarehouse");
                        InterfaceV1 = attr5Obj.optString("InterfaceV1");
                        // JSON keys are case-sensitive: "faceReco" here and "FaceReco" above are
                        // separate fields stored in faceList and faceReco.
                        faceList = attr5Obj.optString("faceReco");
                        fallList = attr5Obj.optString("fallDetect");
                        peopleList = attr5Obj.optString("peopleDetect");
                        petList = attr5Obj.optString("petDetect");
                        fireList = attr5Obj.optString("fireDetect");
                        // Kept only as a local; it feeds the dType and v3NetType parsing below.
                        String V3QRCodeInfo = attr5Obj.optString("V3QRCodeInfo");

                        deviceinfotype = attr5Obj.optString("deviceinfotype");
                        // deviceinfotype is Base64 text whose decoded form is JSON with model,
                        // version, serial, mac, channel and dev_type. The decoded text replaces
                        // the local, and setDevInfo later receives it.
                        if (!TextUtils.isEmpty(deviceinfotype)) {
                            deviceinfotype = new String(Base64Util.decode(deviceinfotype.getBytes()));
                            JSONObject devInfo = new JSONObject(deviceinfotype);
                            model = devInfo.optString("model");
                            version = devInfo.optString("version");
                            serial_no = devInfo.optString("serial_no");
                            // The payload's mac is used only when attr5 supplied none.
                            if (TextUtils.isEmpty(mac))
                                mac = devInfo.optString("mac");
                            channel = devInfo.optInt("channel");
                            devicetype = devInfo.optString("dev_type");
                        }
                        //从V3二维码信息中解析dtype和网络类型
                        if (!TextUtils.isEmpty(V3QRCodeInfo)
                                && RegexUtil.matches(QrCodeHandler.REGEX_V3, V3QRCodeInfo)) {
                            // matchV3 is the first text REGEX_DID finds. The type part starts one
                            // character after it ends. Example: for "P/ABC123/7/1" with match
                            // "ABC123", indexOf is 2, so mIndex = 2 + 6 + 1 = 9, and the substring
                            // is "7/1".
                            String matchV3 = RegexUtil.getValue(QrCodeHandler.REGEX_DID, V3QRCodeInfo);
                            int mIndex = V3QRCodeInfo.indexOf(matchV3) + matchV3.length() + 1;
                            String valueType = V3QRCodeInfo.substring(mIndex);
                            String[] typeVal = valueType.split("/");
                            // At least two "/" parts are needed. The first maps to dType through
                            // ConnectDeviceV3Controller.getDType, and the second becomes the
                            // network type. With fewer parts, the defaults "" and -1 stay.
                            if (typeVal.length >= 2) {
                                dType = ConnectDeviceV3Controller.getDType(typeVal[0]);
                                v3NetType = Integer.parseInt(typeVal[1]);
                            }
                        }
                    }
                }

                // When CameraInfo did not set a deviceId, which covers every non-Link device, the
                // top-level "deviceId" is used.
                if (deviceId.isEmpty()) {
                    deviceId = subDeviceObj.optString("deviceId");
                }
                String dtype = subDeviceObj.optString("dtype");

                // channel is the count from the deviceinfotype payload, or 0 when there was none.
                DeviceInfo device = new DeviceInfo(id, did, username, pwd,
                        alias, iccid, attr3, attr2, encrypt, isUsing, mac,
                        dtype, shareNumber, cloudEnable, host, uuidpush, aiotuiedit, productType, subKey, deviceId,
                        deviceType, ledType, dualLightType, ptzSupport, onlyPan, lightControl, attr5,
                        supportMessage, deviceInfoCGI, p6sOperations, channel);
                // This runs after construction so CGI values can refine fields the constructor
                // set. Any exception here is swallowed, and fields already assigned in the block
                // keep their values.
                try {
                    if (!TextUtils.isEmpty(deviceInfoCGI)) {
                        DeviceInfoCGI dif = EasyGson.fromJson(deviceInfoCGI, DeviceInfoCGI.class);
                        if (dif != null) {
                            if (!TextUtils.isEmpty(dif.boardType)) {
                                // boardType is decimal text shown as "0x" plus its hex digits run
                                // through StringParseUtils.toUpperCase over their full length.
                                // Example: "255" gives hex "ff" before that call.
                                int mValue = Integer.parseInt(dif.boardType);
                                device.deviceType = "0x" + StringParseUtils.toUpperCase(Integer.toHexString(mValue), 0, Integer.toHexString(mValue).length());
                            }
                            if (!TextUtils.isEmpty(dif.chipID))
                                device.chipID = dif.chipID;
                            if (!TextUtils.isEmpty(dif.serialNum))
                                device.deviceSn = dif.serialNum;
                            // boardId always ends up with a "0x" prefix. Example: "1a2b" becomes
                            // "0x1a2b", and "0x1a2b" is left unchanged.
                            if (!TextUtils.isEmpty(dif.boardId)) {
                                device.boardId = dif.boardId;
                                if (!dif.boardId.startsWith("0x"))
                                    device.boardId = "0x" + device.boardId;
                            }
                            // Copied even when empty, unlike the neighbouring fields, which are
                            // guarded.
                            device.customerID = dif.customerID;
                            if (!TextUtils.isEmpty(dif.customerVersion)) {
                                device.customerVersion = dif.customerVersion;
                            }
                            // deviceName is used only if no attr5 device type was set on the
                            // device yet.
                            if (TextUtils.isEmpty(device.getAttr5DevType())) {
                                device.setAttr5DevType(dif.deviceName);
                            }

                            // Negative WakeUpServerType values leave the wakeup mode as the
                            // constructor left it.
                            if (dif.WakeUpServerType >= 0) {
                                device.setWakeupMode(dif.WakeUpServerType);
                            }
                            // The CGI channel count is a fallback only. It applies when
                            // device.channelSize is still zero or below after construction, and
                            // unparseable counts are logged and ignored.
                            if (device.channelSize <= 0) {
                                if (!TextUtils.isEmpty(dif.videoInputChannels)) {
                                    try {
                                        int channelSize = Integer.parseInt(dif.videoInputChannels);
                                        device.setChannelSize(channelSize);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // the rest of deviceInfoCGI is skipped
                }
                // The remaining locals are copied after the CGI block; the constructor does not
                // take them.
                device.activeTime = activeTime;
                device.setPowerStatus(powerStatus);
                device.LPRorFaceReco = LPRorFaceReco;
                device.cardworkmode = cardworkmode;
                device.imei = imei;
                device.hostUserId = hostUserId;

                device.algorithmWarehouse = algorithmWarehouse;
                device.interfaceV1 = InterfaceV1;
                device.faceList = faceList;
                device.peopleList = peopleList;
                device.fallList = fallList;
                device.petList = petList;
                device.fireList = fireList;
                // dType is "" unless the V3 QR code text was parsed into at least two parts.
                device.dtype = dType;
                device.v3NetType = v3NetType;
                device.version = version;
                device.serial_no = serial_no;
                device.P6SMessageV2 = P6SMessageV2;
                device.EventAnimation = EventAnimation;
                device.faceOnlyCode = faceOnlyCode;
                device.licenseOnlyCode = licenseOnlyCode;
                device.HomeNoPlayback = HomeNoPlayback;
                device.PreviewVersion = PreviewVersion;
                device.PlaybackVersion = PlaybackVersion;
                device.ConfigVersion = ConfigVersion;
                // Receives the decoded deviceinfotype text, or "" when attr5 had none.
                device.setDevInfo(deviceinfotype);
                device.setModel(model);
                device.setPasswordHint(passwordHint);
                device.setAttr5DevType(devicetype);
                device.isAOV = AOV;
                // Only "true", in any letter case, turns these flags on. Otherwise they keep the
                // value DeviceInfo gives them.
                if ("true".equalsIgnoreCase(subchannel))
                    device.SubscribeByChannel = true;
                if ("true".equalsIgnoreCase(VideoCall))
                    device.VideoCall = true;
                // devicechannel is compared as exact text, so "3" and "333" set different flags,
                // and unknown values set none.
                if ("3".equals(devicechannel)) {
                    device.setTriocular(true);
                }
                if ("333".equals(devicechannel)) {
                    device.setRealTriocular(true);
                }
                if ("4".equals(devicechannel)) {
                    device.setFakeFour(true);
                }
                if ("444".equals(devicechannel)) {
                    device.setRealFour(true);
                }
                if ("5".equals(devicechannel)) {
                    device.setFive(true);
                }
                if ("8".equals(devicechannel)) {
                    device.setFakeEight(true);
                }
                // The raw isCloudCamera text is stored when present, but only "1" marks the device
                // as a cloud device.
                if (!TextUtils.isEmpty(isCloudCamera)) {
                    device.cloudStr_CloudDevice = isCloudCamera;
                }
                if ("1".equals(isCloudCamera)) {
                    device.setCloudDevice(true);
                }
                if (!TextUtils.isEmpty(scaleList)) {
                    device.ScaleList = scaleList;
                }
                if (!TextUtils.isEmpty(scaleStep)) {
                    device.ScaleStep = scaleStep;
                }
                if (!TextUtils.isEmpty(simCardInfo)) {
                    device.cloudSimInfo = simCardInfo;
                }
                // Only a numeric value equal to 1 sets AutoHighBright to true. Other numbers set
                // false. Non-numeric text is logged and leaves the field untouched.
                if (!autoHighBright.isEmpty()) {
                    try {
                        device.AutoHighBright = Integer.parseInt(autoHighBright) == 1;
                    } catch (Exception ex) {
                        Log.e("LoginDataUtils", "device.AutoHighBright :" + ex.getMessage());
                    }
                }
                // Read from the top-level entry, not from attr5.
                boolean val = "true".equalsIgnoreCase(subDeviceObj.optString("blacklist"));
                device.isBlacklist = val;
                device.isLowPower = isLowPower;
                device.serverBatteryPower = serverBatteryPower;
                device.ZoomScalebar = ZoomScalebar;
                device.ZoomScaleList = ZoomScaleList;
                device.CloudCardSupport = CloudCardSupport;
                device.CCTVIPCConfigV1 = CCTVIPCConfigV1;
                device.faceReco = faceReco;
                device.LPSurveillance = LPSurveillance;
                // Passes the raw CloudMaxChannel text, "" when absent, to setCloudStorageChannel.
                device.setCloudStorageChannel(CloudMaxChannel);
                device.dealerId = dealerId;
                device.countryCode = countryCode;

                deviceList.add(device);
            }

        } catch (JSONException e) {
            // Devices added before the failing entry are still returned.
            e.printStackTrace();
        }
        return deviceList;
    }

    /**
     * Expects a top-level JSON array of visitor objects. remark is normalised from the text "null"
     * to "". As in getShares, a JSONException returns the items built so far.
     */
    public static List<VisitorInfo> getList(String jsongData) {
        List<VisitorInfo> infoList = new ArrayList<VisitorInfo>();
        try {
            JSONArray jsonArr = new JSONArray(jsongData);
            int len = jsonArr.length();
            for (int i = 0; i < len; i++) {
                JSONObject option = jsonArr.optJSONObject(i);
                String id = option.optString("id");
                String sn = option.optString("sn");
                String account = option.optString("account");
                String username = option.optString("username");
                String pwd = option.optString("pwd");
                String did = option.optString("did");
                String alias = option.optString("alias");
                String dtype = option.optString("dtype");
                String createTime = option.optString("create_time");
                String updateTime = option.optString("update_time");
                String attr2 = option.optString("attr2");
                String remark = option.optString("remark");
                if (remark == null || "null".equals(remark))
                    remark = "";
                VisitorInfo info = new VisitorInfo(id, sn, account, did,
                        createTime, username, pwd, alias, dtype, updateTime,
                        attr2, remark);
                infoList.add(info);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoList;
    }

    /**
     * Parses a JSON array of function entries. The FunctionInfo constructor takes update_time
     * before create_time, so keep that argument order when editing.
     */
    public static List<FunctionInfo> queryFunction(String jsongData) {
        List<FunctionInfo> list = new ArrayList<FunctionInfo>();
        try {
            JSONArray jsonArr = new JSONArray(jsongData);
            int len = jsonArr.length();
            for (int i = 0; i < len; i++) {
                JSONObject option = jsonArr.optJSONObject(i);
                String fid = option.optString("fid");
                String function = option.optString("function");
                String desc = option.optString("desc");
                String create_time = option.optString("create_time");
                String update_time = option.optString("update_time");
                FunctionInfo function2 = new FunctionInfo(fid, function, desc,
                        update_time, create_time);
                list.add(function2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns "" when the text is not a JSON object or has no "userId".
     */
    public static String getUserIdByData(String loginDatas) {
        String userId = "";
        try {
            JSONObject jsonObject = new JSONObject(loginDatas);
            userId = jsonObject.optString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * Returns true when the pattern matches anywhere in type, because find() is used rather than
     * matches(). Example: "XPSR1" matches via "PSR", and "AB/WH" matches via "/WH". Empty or null
     * type gives false.
     */
    public static boolean isAIOT(String type) {
        if (TextUtils.isEmpty(type))
            return false;
        // Two alternatives: "P", then one of A S O P H G C, then R or M; or the literal text "S/W"
        // or "/WH".
        String model_aiot_pattern = "P(A|S|O|P|H|G|C)(R|M)|(S\\/W|\\/WH)";
        Pattern pattern = Pattern.compile(model_aiot_pattern);
        Matcher matcher = pattern.matcher(type);
        return matcher.find();
    }

    /**
     * Returns {clientSum, streamCount}. clientSum counts clients with at least one channel that
     * has an accessed stream type. streamCount adds, per channel index, how many stream types have
     * accessCount above 0. Example: two channels; client A has channel 0 with accessCounts [1,0]
     * and channel 1 with [2,3]; client B has channel 0 with [0]. Per-channel counts are then
     * [1,2], so the result is {1,3}.
     */
    public static int[] parseClientStream(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        // Negative or missing counts become 0, which yields an empty array and a stream total of
        // 0.
        int deviceChannelCount = Math.max(0, jsonObject.optInt("deviceChannelCount"));
        int[] streamArry = new int[deviceChannelCount];
        for (int i = 0; i < deviceChannelCount; i++) {
            streamArry[i] = 0;
        }
        JSONArray jsonArray = jsonObject.optJSONArray("clientList");
        int streamCount = 0;
        int clientSum = 0;
        if (jsonArray != null) {
            //遍历clientList
            for (int j = 0; j < jsonArray.length(); j++) {
                // Counts this client's channels that have a live stream, but is only tested
                // against zero to decide whether the client counts.
                int clientCount = 0;
                JSONObject clientObj = jsonArray.optJSONObject(j);
                int session = clientObj.optInt("session");
                JSONArray channelArr = clientObj.optJSONArray("channelList");
                if (channelArr != null) {
                    //遍历通道列表
                    for (int k = 0; k < channelArr.length(); k++) {
                        JSONObject channelObj = channelArr.optJSONObject(k);
                        int channelStreamCount = channelObj.optInt("channelStreamCount");
                        int streamCount1 = 0;
                        JSONArray streamArr = channelObj.optJSONArray("streamTypeList");
                        if (streamArr != null) {
                            //遍历码流列表
                            for (int m = 0; m < streamArr.length(); m++) {
                                JSONObject streamObj = streamArr.optJSONObject(m);
                                int accessCount = 0;

                                accessCount = streamObj.optInt("accessCount");
                                // A stream type counts once if accessCount is above 0; the
                                // accessCount value itself is not added.
                                if (accessCount > 0) {
                                    streamCount1++;
                                }
                            }
                        }
                        if (streamCount1 > 0)
                            clientCount++;
                        // Channels at an index past deviceChannelCount can still mark the client
                        // active but add nothing to the stream total.
                        if (k < streamArry.length)
                            streamArry[k] += streamCount1;

                    }
                }
                if (clientCount > 0)
                    clientSum++;
            }
        }

        // msg concatenates the per-channel counts for the log. Example: [1,2] logs "12".
        String msg = "";
        streamCount = 0;
        for (int i = 0; i < deviceChannelCount; i++) {
            msg += streamArry[i];
            streamCount += streamArry[i];
        }
        // Index 0 is the client count and index 1 is the stream total. Callers depend on this
        // order.
        int[] count = new int[2];
        count[0] = clientSum;
        count[1] = streamCount;
        LogUtils.e("live_", "stream:" + msg + " client:" + clientSum + " stream:" + streamCount);

        return count;
    }

    /**
     * Counts clients the same way parseClientStream does, with the same rule that a client counts
     * only if one of its channels has a stream type whose accessCount is above 0. It skips the
     * per-channel totals. JSONException reaches the caller.
     */
    public static int parseClientSum(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        int deviceChannelCount = jsonObject.optInt("deviceChannelCount");
        JSONArray jsonArray = jsonObject.optJSONArray("clientList");
        int clientSum = 0;
        if (jsonArray != null) {
            //遍历clientList
            for (int j = 0; j < jsonArray.length(); j++) {
                int clientCount = 0;
                JSONObject clientObj = jsonArray.optJSONObject(j);
                int session = clientObj.optInt("session");
                JSONArray channelArr = clientObj.optJSONArray("channelList");
                if (channelArr != null) {
                    //遍历通道列表
                    for (int k = 0; k < channelArr.length(); k++) {
                        JSONObject channelObj = channelArr.optJSONObject(k);
                        int channelStreamCount = channelObj.optInt("channelStreamCount");
                        int streamCount1 = 0;
                        JSONArray streamArr = channelObj.optJSONArray("streamTypeList");
                        if (streamArr != null) {
                            //遍历码流列表
                            for (int m = 0; m < streamArr.length(); m++) {
                                JSONObject streamObj = streamArr.optJSONObject(m);
                                int accessCount = 0;

                                accessCount = streamObj.optInt("accessCount");
                                if (accessCount > 0) {
                                    streamCount1++;
                                }
                            }
                        }
                        if (streamCount1 > 0)
                            clientCount++;
                    }
                }
                if (clientCount > 0)
                    clientSum++;
            }
        }

        return clientSum;
    }


    /**
     * Builds a PushBean per event object. Types 708, 709 and 603 are skipped. Each URL field goes
     * through two decoding steps with a key derived from did, and anything empty or "null" becomes
     * "". A JSONException returns the events built so far.
     */
    public static ArrayList<PushBean> getEvent(String jsongData) {
        ArrayList<PushBean> list = new ArrayList<PushBean>();
        try {
            JSONArray jsonArr = new JSONArray(jsongData);
            int len = jsonArr.length();
            for (int i = 0; i < len; i++) {
                JSONObject option = jsonArr.optJSONObject(i);
                String dateUrl = option.optString("dataUrl");
                String eventId = option.optString("eventId");
                String data = option.optString("data");
                // These three use getStringOrNull, so blank, missing or "null" values become null
                // rather than "".
                String des = getStringOrNull(option, "des");
                String longDes = getStringOrNull(option, "longDes");
                String gifUrl = getStringOrNull(option, "gifUrl");
                String facePictureUrl = "";
                // The face URLs are read only when their keys exist. Otherwise they stay "" and
                // are not decoded.
                if (option.has("facePictureUrl")) {
                    facePictureUrl = option.optString("facePictureUrl");
                }
                String spareFacePictureUrl = "";
                if (option.has("spareFacePictureUrl")) {
                    spareFacePictureUrl = option.optString("spareFacePictureUrl");
                }
                String pictureUrl = option.optString("pictureUrl");
                String sparePictureUrl = option.optString("sparePictureUrl");
                String eventTime = option.optString("eventTime");
                String channel = option.optString("channel");
                String type = option.optString("type");
                //过滤 708 709 603 类型
                if ("708".equals(type) || "709".equals(type) || "603".equals(type)) {
                    continue;
                }
                String did = option.optString("did");
                String userName = "";
                if (option.has("userName")) {
                    userName = option.optString("userName");
                }
                int readState = option.optInt("readState");
                //车牌类型
                Integer plateType = null;
                // plateType stays null when the key is missing, holds JSON null, is empty or
                // "null", or is not an integer. Example: "2" gives 2, and "B" gives null.
                if (option.has("plateType")) {
                    if (option.isNull("plateType")) {
                        plateType = null;
                    } else {
                        String tPType = option.optString("plateType");
                        if (!TextUtils.isEmpty(tPType) && !"null".equalsIgnoreCase(tPType)) {
                            try {
                                plateType = Integer.parseInt(tPType);
                            } catch (Exception e) {
                                plateType = null;
                            }
                        }
                    }
                }
                String licencePlate = "";
                if (option.has("licencePlate")) {
                    licencePlate = option.optString("licencePlate");
                }
                // eventType is null when absent but "" when present and empty, so callers can tell
                // the two apart.
                String eventType = null;
                if (option.has("eventType")) {
                    eventType = option.optString("eventType");
                }
                String target = "";
                if (option.has("target")) {
                    target = option.optString("target");
                }
                String eventupdatetime = "";
                // eventTime is parsed as a long and formatted by TimeUtils.long2String. An empty
                // eventTime leaves "".
                if (!TextUtils.isEmpty(eventTime)) {
                    eventupdatetime = TimeUtils.long2String(Long.parseLong(eventTime));
                }
                // The URL is first Base64-decoded. The resulting text and the key then go to the
                // two-argument Base64Util.decode. If that throws, the field keeps its original
                // server value.
                if (!TextUtils.isEmpty(pictureUrl) && !"null".equalsIgnoreCase(pictureUrl)) {
                    byte[] mByte = Base64Util.decode(pictureUrl.getBytes());
                    // The key is a fixed prefix plus the did with every hyphen removed. Example:
                    // did "AB-12-CD" contributes "AB12CD".
                    String key = "xrs4FcQ" + did.replace("-", "");
                    try {
                        pictureUrl = Base64Util.decode(new String(mByte), key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    pictureUrl = "";
                }
                // The spare picture URL follows the same two-step decoding and the same fallback
                // on failure.
                if (!TextUtils.isEmpty(sparePictureUrl) && !"null".equalsIgnoreCase(sparePictureUrl)) {
                    byte[] mByte = Base64Util.decode(sparePictureUrl.getBytes());
                    String key = "xrs4FcQ" + did.replace("-", "");
                    try {
                        sparePictureUrl = Base64Util.decode(new String(mByte), key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    sparePictureUrl = "";
                }
                // facePictureUrl is "" here whenever the key was missing, so it falls into the
                // else branch.
                if (!TextUtils.isEmpty(facePictureUrl) && !"null".equalsIgnoreCase(facePictureUrl)) {
                    byte[] mByte = Base64Util.decode(facePictureUrl.getBytes());
                    String key = "xrs4FcQ" + did.replace("-", "");
                    try {
                        facePictureUrl = Base64Util.decode(new String(mByte), key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    facePictureUrl = "";
                }
                if (!TextUtils.isEmpty(spareFacePictureUrl) && !"null".equalsIgnoreCase(spareFacePictureUrl)) {
                    byte[] mByte = Base64Util.decode(spareFacePictureUrl.getBytes());
                    String key = "xrs4FcQ" + did.replace("-", "");
                    try {
                        spareFacePictureUrl = Base64Util.decode(new String(mByte), key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    spareFacePictureUrl = "";
                }
                // A null gifUrl from getStringOrNull counts as empty for TextUtils.isEmpty, so the
                // field ends as "", not null.
                if (!TextUtils.isEmpty(gifUrl) && !"null".equalsIgnoreCase(gifUrl)) {
                    byte[] mByte = Base64Util.decode(gifUrl.getBytes());
                    String key = "xrs4FcQ" + did.replace("-", "");
                    try {
                        gifUrl = Base64Util.decode(new String(mByte), key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    gifUrl = "";
                }
                // The server key is "dataUrl", and after decoding it is stored as
                // eventBean.dataUrl.
                if (!TextUtils.isEmpty(dateUrl) && !"null".equalsIgnoreCase(dateUrl)) {
                    byte[] mByte = Base64Util.decode(dateUrl.getBytes());
                    String key = "xrs4FcQ" + did.replace("-", "");
                    try {
                        dateUrl = Base64Util.decode(new String(mByte), key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    dateUrl = "";
                }
                // The constructor takes the decoded picture URLs. The face, GIF and data URLs and
                // the text fields are assigned afterwards.
                PushBean eventBean = new PushBean(eventId, data, pictureUrl,
                        sparePictureUrl, eventTime, channel, type, did,
                        eventupdatetime, readState, userName, licencePlate);
                eventBean.facePictureUrl = facePictureUrl;
                eventBean.spareFacePictureUrl = spareFacePictureUrl;
                eventBean.target = target;
                eventBean.des = des;
                eventBean.longDes = longDes;
                eventBean.plateType = plateType;
                eventBean.gifUrl = gifUrl;
                eventBean.dataUrl = dateUrl;
                eventBean.eventType = eventType;
                list.add(eventBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds PushBeans for message objects. It skips types 708, 709 and 603 like getEvent, but
     * decodes only url and gifUrl. Data and spare-picture fields are passed as "". score, dueTime
     * and pictureFormat are set too.
     */
    public static ArrayList<PushBean> getMsg(String jsongData) {
        ArrayList<PushBean> list = new ArrayList<PushBean>();
        try {
            JSONArray jsonArr = new JSONArray(jsongData);
            int len = jsonArr.length();
            for (int i = 0; i < len; i++) {
                JSONObject option = jsonArr.optJSONObject(i);
                String eventId = option.optString("eventId");
                String did = option.optString("did");
                // eventTime comes from getStringOrNull, so it may be null; TextUtils.isEmpty below
                // treats null as empty.
                String eventTime = getStringOrNull(option, "eventTime");
                String url = option.optString("url");
                String des = getStringOrNull(option, "des");
                String longDes = getStringOrNull(option, "longDes");
                String score = option.optString("score");
                String channel = option.optString("channel");
                String gifUrl = option.optString("gifUrl");
                String userName = "";
                long dueTime = 0;
                String pictureFormat = "";
                if (option.has("userName")) {
                    userName = option.optString("userName");
                }
                // dueTime stays 0 when the key is missing.
                if (option.has("dueTime")) {
                    dueTime = option.optLong("dueTime");
                }
                if (option.has("pictureFormat")) {
                    pictureFormat = option.optString("pictureFormat");
                }
                int readState = option.optInt("readState");
                String licencePlate = "";
                if (option.has("licencePlate")) {
                    licencePlate = option.optString("licencePlate");
                }
                String eventType = null;
                if (option.has("eventType")) {
                    eventType = option.optString("eventType");
                }

                String type = option.optString("type");
                //过滤 708 709 603 类型
                if ("708".equals(type) || "709".equals(type) || "603".equals(type)) {
                    continue;
                }
                String eventupdatetime = "";
                if (!TextUtils.isEmpty(eventTime)) {

                    eventupdatetime = TimeUtils.long2String(Long.parseLong(eventTime));
                }
                // Here the url text itself and the key go to the two-argument Base64Util.decode.
                // On exception the raw url is kept, and empty or "null" becomes "".
                if (!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
                    byte[] mByte = Base64Util.decode(url.getBytes());
                    String key = "xrs4FcQ" + did.replace("-", "");
                    try {
                        url = Base64Util.decode(new String(url.getBytes()), key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    url = "";
                }
                if (!TextUtils.isEmpty(gifUrl) && !"null".equalsIgnoreCase(gifUrl)) {
                    byte[] mByte = Base64Util.decode(gifUrl.getBytes());
                    String key = "xrs4FcQ" + did.replace("-", "");
                    try {
                        gifUrl = Base64Util.decode(new String(gifUrl.getBytes()), key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    gifUrl = "";
                }
                // Messages have no data or spare picture, so "" fills those constructor slots.
                PushBean eventBean = new PushBean(eventId, "", url,
                        "", eventTime, channel, type, did,
                        eventupdatetime, readState, userName, licencePlate);
                eventBean.score = score;
                eventBean.dueTime = dueTime;
                eventBean.pictureFormat = pictureFormat;
                eventBean.des = des;
                eventBean.longDes = longDes;
                eventBean.gifUrl = gifUrl;
                eventBean.eventType = eventType;
                list.add(eventBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null for a null object or key, a missing key, a JSON null (which optString renders
     * as "null"), "null" in any letter case with surrounding spaces, and blank text. Otherwise it
     * returns the value untrimmed. Example: "  x " comes back as "  x ", and " NULL " gives null.
     */
    public static String getStringOrNull(JSONObject obj, String key) {
        if (obj == null || key == null) return null;
        String val = obj.optString(key, null);
        if (val == null) return null;
        if ("null".equalsIgnoreCase(val.trim())) return null;
        if (val.trim().isEmpty()) return null;
        return val;
    }

    /**
     * Maps each array object to a DateEventBean of its "date" text and its "haveEvent" int, which
     * is 0 when absent.
     */
    public static ArrayList<DateEventBean> getDateEvent(String jsongData) {
        ArrayList<DateEventBean> list = new ArrayList<DateEventBean>();
        try {
            JSONArray jsonArr = new JSONArray(jsongData);
            int len = jsonArr.length();
            for (int i = 0; i < len; i++) {
                JSONObject option = jsonArr.optJSONObject(i);
                String date = option.optString("date");
                int haveEvent = option.optInt("haveEvent");
                DateEventBean eventBean = new DateEventBean(date, haveEvent);
                list.add(eventBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Does not parse JSON. It collects every run of digits in the raw text, keeps duplicates and
     * drops 708, 709 and 603. Example: ["101","708","3a4"] gives 101, 3 and 4. Null input is
     * caught and gives an empty list.
     */
    public static ArrayList<String> getEventType(String jsongData) {
        ArrayList<String> list = new ArrayList<>();
        try {
            String pattern = "\\d+";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(jsongData);
            while (m.find()) {
                String typeId = m.group();
                //过滤 708 709 603 类型
                if ("708".equals(typeId) || "709".equals(typeId)
                        || "603".equals(typeId))
                    continue;
                list.add(m.group());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Removes square brackets, splits on commas and strips double quotes, without parsing JSON.
     * Example: ["a", "b"] gives "a" and " b", keeping the space. "[]" gives a list holding one
     * empty string, because splitting "" yields one element.
     */
    public static ArrayList<String> getEventUser(String jsongData) {
        ArrayList<String> list = new ArrayList<>();
        try {
            String replace = jsongData.replace("[", "").replace("]", "");
            String[] users = replace.split(",");
            for (String user : users
            ) {
                String replace2 = user.replace("\"", "");
                list.add(replace2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Maps each key of the "data" object to the strings in that node's "realtime" array. Nodes
     * without the array, or with an empty one, are left out. Any failure, such as a missing
     * "data", is caught, and the map built so far is returned. HashMap keeps no key order.
     */
    public static Map<String, List<String>> getRealTimeDomainMap(String result) {
        Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject jsonData = jsonObject.optJSONObject("data");
            Iterator<String> iterator = jsonData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                JSONObject node = jsonData.optJSONObject(key);
                List<String> temp = new ArrayList<String>();
                JSONArray array = node.optJSONArray("realtime");
                if (array == null)
                    continue;
                for (int i = 0; i < array.length(); i++) {
                    temp.add(array.getString(i));
                }
                if (temp.size() > 0)
                    resultMap.put(key, temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    /**
     * Same walk as getRealTimeDomainMap, but collects each node's "generic" array. The same
     * omission and failure rules apply.
     */
    public static Map<String, List<String>> getGenericDomainMap(String result) {
        Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject jsonData = jsonObject.optJSONObject("data");
            Iterator<String> iterator = jsonData.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                JSONObject node = jsonData.optJSONObject(key);
                List<String> temp = new ArrayList<String>();
                JSONArray array = node.optJSONArray("generic");
                if (array == null)
                    continue;
                for (int i = 0; i < array.length(); i++) {
                    temp.add(array.getString(i));
                }
                if (temp.size() > 0)
                    resultMap.put(key, temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultMap;
    }
}
