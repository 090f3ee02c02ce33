/*
 * A mutable record for one device: identity and login data, capability flags, online, sleep and
 * power state, and many string attributes. Most fields are public and are read or written
 * directly. A smaller set is private and reached only through getter and setter pairs, and each
 * accessor reads or writes exactly one field. The two constructors that take arguments fill the
 * identity fields. The long one maps positional arguments onto fields whose names often differ,
 * and keeps the defaults for subKey, deviceId and channelSize when given empty or zero input. No
 * method checks ranges or links one field to another.
 */
package com.velleno.p6slite.model;

import android.text.TextUtils;

import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.utils.LogUtils;

import java.util.List;

public class DeviceInfo {
    /**
     * The type codes are strings, so compare them with equals rather than ==. They are not
     * declared in numeric order: HVR is "16" and NVR is "15".
     */
    public static final String V3_AIOT_IPC = "11";          //AIOT-IPC
    public static final String V3_AIOT_PHR = "12";          //AIOT-PHR
    public static final String V3_AIOT_PHM = "13";          //AIOT-PHM
    public static final String V3_CCTV_HVR = "16";          //CCTV-HVR
    public static final String V3_CCTV_NVR = "15";          //CCTV-NVR
    public static final String V3_4G_OFFLINE = "17";        //4g-2.0离线模式
    /**
     * These three-letter model codes are separate from the numeric V3 codes above, and nothing in
     * this class compares the model field against them.
     */
    public static final String MODEL_IPC = "IPG";          //CCTV-IPC
    public static final String MODEL_NVR = "NBD";          //CCTV-NVR
    public static final String MODEL_HVR = "AHB";          //CCTV-HVR
    /**
     * The combined codes equal the bitwise OR of their parts (1|2 = 3 for wired plus wifi, 1|4 = 5
     * for wired plus 4G). This class has no bit tests, so treat the values as plain codes matched
     * against v3NetType.
     */
    public static final int V3_NET_WIRED = 1;               //有线网络
    public static final int V3_NET_WIFI = 2;                //wifi网络
    public static final int V3_NET_WIRED_WIFI = 3;          //有线网络+wifi网络
    public static final int V3_NET_4G = 4;                  //4G网络
    public static final int V3_NET_WIRED_4G = 5;            //有线网络+4G网络


    /**
     * Set only through a constructor or setDBID; there is no getter, so callers read the field
     * directly.
     */
    public long DBID;
    public String did;
    public String username;
    public String password;
    public String nickName;
    public String attr2;
    public int mLinkDevType;
    public String mLightControl;
    public String mLinkCouldType;
    public String mLinkLedType;
    public String mLinkDuaLed;
    public String mLinkPtzSupport;
    public String mLinkOnlyPan;
    public String mLinkAtt5;
    public boolean iccidFirst;
    public String deviceInfoCGI;
    public String supportMessage;
    /**
     * Many String fields start as "" so that reads before any assignment do not return null. The
     * long constructor can still store null here if it is passed null.
     */
    public String uuid = "";
    public boolean AIOTConfigV1;  //判断AIOT是否是V1，否则按装置接口
    public String CCTVIPCConfigV1 = "";
    /**
     * -1 is the unset value; most other int fields start at 0.
     */
    public int AirAudioLightAlarmV1 = -1;
    public int PreviewVersion;  //HOME 画面接口版本
    public int PlaybackVersion;

    public boolean transparent;
    public String faceReco = "";
    public boolean AutoHighBright;//自动高亮彩色夜视
    public String LPSurveillance = "";
    public String NoPlate = "";
    public boolean isUpgrade;
    public String interfaceV1 = "";
    /**
     * AIOT追踪相关
     */
    public boolean objectTrack;
    public String MultiLens = "";
    public String countryCode = "";
    public int dealerId = 1;
    public int preSaleStatus;
    /**
     * Private, and reached through getToken and setToken, which sit far apart in the accessor
     * list.
     */
    private String token = "";
    public String shareNumber = "";
    /**
     * Held only in memory through isChecked and setChecked; no constructor sets it.
     */
    private boolean isChecked;
    public String dtype = "";
    private String sCode = "";
    public String attr1 = "";
    public String attr3 = "";
    public String host = "";
    public String hostUserId = "";
    public boolean sdCardSupport;
    public boolean isDeviceShared;
    public boolean isAutoBind;
    public boolean isHideForSearch;
    /**
     * Private, and reached only through isBool4gExpired and setBool4gExpired.
     */
    private boolean bool4gExpired;


    public boolean is4gcard;
    /**
     * 卡的iccid和imei
     */
    public String iccid = "";
    public String imei = "";

    public String cardworkmode = "";
    public boolean isFirst;//是否是首次添加4g设备
    /**
     * 是否是同一个人绑定，判断是否可以重置
     */
    public boolean isBind;
    /**
     * 设备在线状态
     * -1 未知状态
     * 0 离线
     * 1 在线
     * 2 搜索中
     */
    private int status = 2;

    /**
     * Kept apart from status, and no method copies or syncs one into the other.
     */
    private int serverStatus = 0;

    private boolean sleepCap;
    /**
     * 0进入休眠，1主动唤醒
     */
    private int sleepStatus = -1;
    /**
     * Starts at -1, like sleepStatus, so an unset value can be told apart from any value a setter
     * stores.
     */
    private int powerStatus = -1;
    private String sleepEnd = "";
    /**
     * Only the field carries the deprecation mark. isFullDuplex and setFullDuplex are not marked
     * and still read and write it.
     */
    @Deprecated
    private boolean fullDuplex;
    public boolean openMask;
    public boolean isAPDevice;
    public boolean isAudioSupport;
    public String audio_format = "";
    /**
     * 判断设备是否有警笛与警长功能
     */
    public boolean isAlarmOutSupport;
    public boolean CarDetect;
    public boolean isLiveviewCap;
    public String cloud_upgrade = "";
    public boolean isCloudUpgrade;
    private boolean tooManyClient;
    public boolean validPwd;
    public boolean isDoubleIrcut;
    /**
     * 设备截图
     */
    public String imagePath = null;
    /**
     * 多传感器配置
     */
    private boolean isFakeFour;//假4目
    private boolean isFakeEight;//假8目
    private boolean isRealFour;//真4目
    private boolean isRealTriocular;//真三目
    private boolean isTriocular;//三目
    /**
     * Sits with the other lens flags, but its accessors are isFive and setFive and appear before
     * all other accessors.
     */
    private boolean isFive;
    /**
     * 是否是子设备
     */
    public boolean isSub = false;
    /**
     * 判断设备是SD卡回看还是云录像回看
     */
    public boolean isSDCard;
    /**
     * 判断设备是否自带SD卡
     */
    public boolean isSDCardDownload;
    /**
     * 同一台设备型号是否支持快速回放, false为即刻回放,true为快速回放
     */
    public boolean isFastPlayback;
    /**
     * 是否支持自定义语音
     */
    public boolean VoiceCustom;

    public boolean KeepPowerOn;

    /**
     * 判断设备是否开启AC供电省电模式
     */
    public boolean ACBetteryPower;

    public boolean LowPower;

    public boolean PowerSaving;

    public boolean AOVPower;

    public boolean UseAudioStreamSet;
    /**
     * 判断是否支持云卡
     */
    public boolean CloudCardSupport;
    /**
     * 判断是否显示云存储
     */
    public boolean isShowCloud;

    /**
     * 云台配置
     */
    public int ptzSpeed = 0;
    public boolean isPtzWatchSupport;

    /**
     * 判断一些设备接口是否获取成功
     */
    public boolean isDevInfoGet;
    public boolean isCapGet;
    public boolean isCapPtzGet;
    public String MicroPower = "";
    public String P6SMessageV2 = "";
    public String EventAnimation = "";
    public String faceOnlyCode = "";
    public String licenseOnlyCode = "";
    public String P6SOperations = "";
    public String aiotuiedit = "";
    public String xmlDeviceId = "";
    public boolean isShakingHead;
    public boolean peopleDetectAble;
    public boolean cloudStorageSupport;
    /**
     * 是否支持历史统计功能
     */
    public boolean isHistoryStreamSupport;

    public boolean isPanel;
    public boolean isCHSpecial;

    public String mac = "";

    public int channelSize;
    public boolean showSort = false;

    /**
     * 设备的气泡提醒状态
     */
    public boolean bubbleStatus = false;
    public String bubbleType = "NONE";

    /**
     * 判断是否是小夜灯
     */
    public boolean light;

    //图片缓存地址
    public String pictureUrl = "";

    private String model = "";

    public boolean playbackSpeedSupport;

    public String subKey = "";

    public String deviceId = "";

    /**
     * -1 marks an unknown value. The class never writes this field after initialisation.
     */
    public int offline = -1;

    /**
     * Starts at -1 and changes only through setWakeupRet.
     */
    private int wakeupRet = -1;

    /**
     * 记录设备的网络类型
     */
    public int v3NetType = -1; //-1未知 1有线网络 2wifi网络 3有线网络+wifi网络 4 4G网络 5有线网络+4G网络

    private String devInfo = "";

    public boolean isMsgRed = false;

    private boolean passwordHint = false;

    private boolean needActive = false;

    public boolean isWeakPassword = false;

    public boolean mDevEventSnapshot = false;

    public boolean AppNoAEC = false;

    public boolean ZoomScalebar = false;
    public boolean ZoomScaleList = false;
    public String ScaleList = "";
    public String ScaleStep = "";
    public String HomeNoPlayback = "";
    public String LPRorFaceReco = "";

    private boolean displayCloud = false;

    public String deviceType = "";

    public String chipID = "";

    public String boardId = "";

    /**
     * Starts at -1, unlike most int fields, which start at 0.
     */
    public int customerID = -1;

    public String customerVersion = "";

    public String hardWareVersion = "";

    public String deviceSn = "";

    public String faceList = "";

    public String fallList = "";

    public String peopleList = "";

    public String petList = "";

    public String fireList = "";
    //是否开启夜视
    public boolean nightDetect;
    private String attr5DevType = "";
    private boolean isGetCombo;
    private boolean isCloudDevice;
    public String cloudStr_CloudDevice = "";
    public boolean cloudDeviceTFStatus = false;
    /**
     * 设备自动上传的文件存储的渠道
     */
    private String cloudStorageChannel = "";
    public boolean isAOV = false;
    /**
     * 唤醒方式 : 0空闲唤醒 1定时唤醒
     */
    private int wakeupMode = 0;
    /**
     * An int flag starting at 0, not a boolean, so callers compare numbers.
     */
    public int IsSupportAOVPopWindow = 0;

    /**
     * Three possible states: -1 until set, then whatever int the caller stores.
     */
    public int isShowSdcardPlayback = -1;

    public String cloudSimInfo = "";
    /**
     * 设备的激活时间
     */
    public long activeTime = 0;

    /**
     * Has no initializer, so it stays null until assigned.
     */
    public DoNotDisturbMode disturbMode;

    /**
     * 是否通过二维码添加
     */
    public boolean isAddingByQR;

    /**
     * 是否支持视频通话
     */
    public boolean VideoCall;

    public boolean SubscribeByChannel;
    /**
     * These fields, from here to version, have no initializers, so the Strings and updateList
     * start as null instead of "".
     */
    public String algorithmWarehouse;
    public boolean is4GBind;
    public boolean is4GForbid;
    public boolean isBlacklist;
    public boolean isLowPower;
    public int orderId;
    public String serial_no;
    public String serverBatteryPower;
    public List<UPDATE_FIRMWARE> updateList;
    public String version;
    public int isCharge = 0;
    public int ConfigVersion = 0;

    /**
     * Every field keeps its initializer or Java default, so DBID is 0 and did is null until set.
     */
    public DeviceInfo() {

    }

    /**
     * Fills only the id, identity and credential fields; every other field keeps its initializer.
     */
    public DeviceInfo(long DBID, String did, String username, String pwd, String nickName) {
        this.DBID = DBID;
        this.did = did;
        this.username = username;
        this.password = pwd;
        this.nickName = nickName;
    }

    public DeviceInfo(long DBID, String did, String username, String pwd, String nickName,
                      String pUdationID, String ctype, String valid_time, String pDisable,
                      boolean isDeviceShared, String mac, String dtype, String shareNumber,
                      boolean obs, String host, String uuid, String aiotuiedit,
                      int LinkDevType, String subKey, String LinkDeviceId, String LinkCloudType,
                      String LinkLedType, String LinkDuaLed, String LinkPtzSupport,
                      String LinkOnlyPan, String LightControl, String linkAtt5, String supportMessage,
                      String deviceInfoCGI, String P6SOperations, int channelSize) {
        // Arguments are stored by position. Several go to fields with different names, so check
        // the order before adding or moving a parameter.
        this.DBID = DBID;
        this.did = did;
        this.username = username;
        this.password = pwd;
        this.nickName = nickName;
        // pUdationID goes to iccid, ctype to attr3, valid_time to attr2 and pDisable to attr1.
        this.iccid = pUdationID;
        this.attr3 = ctype;
        this.attr2 = valid_time;
        this.attr1 = pDisable;
        this.isDeviceShared = isDeviceShared;
        this.mac = mac;
        this.dtype = dtype;
        this.shareNumber = shareNumber;
        // The obs flag is stored as cloudStorageSupport.
        this.cloudStorageSupport = obs;
        this.host = host;
        this.uuid = uuid;
        this.aiotuiedit = aiotuiedit;
        this.mLinkDevType = LinkDevType;
        // TextUtils.isEmpty is true for both null and "". So a missing subKey keeps the ""
        // initializer instead of becoming null.
        if (!TextUtils.isEmpty(subKey)) {
            this.subKey = subKey;
        }
        // A non-empty LinkDeviceId is logged at error level under the "devlog" tag and then
        // stored. Null or "" keeps deviceId at "".
        if (!TextUtils.isEmpty(LinkDeviceId)) {
            LogUtils.e("devlog", "LinkDeviceId :" + LinkDeviceId);
            this.deviceId = LinkDeviceId;
        }

        // Fields with the Link prefix take the matching parameters. Note that LinkCloudType is
        // stored into mLinkCouldType.
        this.mLightControl = LightControl;
        this.mLinkCouldType = LinkCloudType;
        this.mLinkLedType = LinkLedType;
        this.mLinkDuaLed = LinkDuaLed;
        this.mLinkPtzSupport = LinkPtzSupport;
        this.mLinkOnlyPan = LinkOnlyPan;
        this.mLinkAtt5 = linkAtt5;
        this.supportMessage = supportMessage;
        this.deviceInfoCGI = deviceInfoCGI;
        this.P6SOperations = P6SOperations;
        // A 0 argument leaves channelSize unchanged. Because the field also starts at 0, the
        // result is 0 either way, while any non-zero value, negatives included, is stored.
        if (channelSize != 0) {
            this.channelSize = channelSize;
        }

    }

    public boolean isFive() {
        return isFive;
    }

    public void setFive(boolean five) {
        isFive = five;
    }
    /**
     * Returns "" until setToken is called.
     */
    public String getToken() {
        return token;
    }

    /**
     * shareNumber is public, so these accessors and direct field access act on the same value.
     */
    public String getShareNumber() {
        return shareNumber;
    }

    public void setShareNumber(String shareNumber) {
        this.shareNumber = shareNumber;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    /**
     * Reports the in-memory selection flag that setChecked sets; it starts as false.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    /**
     * The accessor names keep the lowercase s, as in getsCode, so look them up under that
     * spelling.
     */
    public String getsCode() {
        return sCode;
    }

    public void setsCode(String sCode) {
        this.sCode = sCode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns 2 until setStatus is called. The setter stores any int without a range check.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Writes the public preSaleStatus field. There is no matching getter.
     */
    public void setPreSaleStatus(int status) {
        this.preSaleStatus = status;
    }

    /**
     * The only method that changes DBID after construction.
     */
    public void setDBID(long id) {
        this.DBID = id;
    }

    /**
     * 设置是否是热点设备
     */
    public void setAPDevice(boolean isAPDevice) {
        this.isAPDevice = isAPDevice;
    }

    /**
     * Reads the public isAPDevice field that setAPDevice writes.
     */
    public boolean isAPDevice() {
        return isAPDevice;
    }

    /**
     * 设备遮盖状态
     */
    public boolean isOpenMask() {
        // Reads the public openMask field, which setOpenMask and direct access also change.
        return openMask;
    }

    public void setOpenMask(boolean openMask) {
        this.openMask = openMask;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Returns the public field; after the long constructor it is 0 unless a non-zero count was
     * passed.
     */
    public int getChannelSize() {
        return channelSize;
    }

    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }

    public boolean isTooManyClient() {
        return tooManyClient;
    }

    public void setTooManyClient(boolean tooManyClient) {
        this.tooManyClient = tooManyClient;
    }

    public boolean isValidPwd() {
        return validPwd;
    }

    public void setValidPwd(boolean validPwd) {
        this.validPwd = validPwd;
    }

    public String getAttr1() {
        return attr1;
    }

    public void setAttr1(String attr1) {
        this.attr1 = attr1;
    }

    public String getAttr2() {
        return attr2;
    }

    public void setAttr2(String attr2) {
        this.attr2 = attr2;
    }

    public String getAttr3() {
        return attr3;
    }

    public void setAttr3(String attr3) {
        this.attr3 = attr3;
    }

    /**
     * Returns the value from setServerStatus, or 0 if it was never set.
     */
    public int getServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(int serverStatus) {
        this.serverStatus = serverStatus;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns "" until setDevInfo stores a value. The class does not parse it.
     */
    public String getDevInfo() {
        return devInfo;
    }

    public void setDevInfo(String devInfo) {
        this.devInfo = devInfo;
    }

    /**
     * Returns "" until setModel is called, and is not checked against the model constants.
     */
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isPasswordHint() {
        return passwordHint;
    }

    public void setPasswordHint(boolean passwordHint) {
        this.passwordHint = passwordHint;
    }

    public boolean isNeedActive() {
        return needActive;
    }

    public void setNeedActive(boolean needActive) {
        this.needActive = needActive;
    }

    public boolean isSleepCap() {
        return sleepCap;
    }

    public void setSleepCap(boolean sleepCap) {
        this.sleepCap = sleepCap;
    }

    /**
     * Returns -1 until a value is set, which keeps the unset state apart from the documented 0 and
     * 1.
     */
    public int getSleepStatus() {
        return sleepStatus;
    }

    public void setSleepStatus(int sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

    /**
     * Returns -1 until setPowerStatus is called.
     */
    public int getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(int powerStatus) {
        this.powerStatus = powerStatus;
    }

    public String getSleepEnd() {
        return sleepEnd;
    }

    public void setSleepEnd(String sleepEnd) {
        this.sleepEnd = sleepEnd;
    }

    public boolean isFullDuplex() {
        return fullDuplex;
    }

    public void setFullDuplex(boolean fullDuplex) {
        this.fullDuplex = fullDuplex;
    }

    /**
     * The field is named isCloudDevice, and the setter parameter is named cloudDevice.
     */
    public boolean isCloudDevice() {
        return isCloudDevice;
    }

    public void setCloudDevice(boolean cloudDevice) {
        this.isCloudDevice = cloudDevice;
    }

    public boolean isGetCombo() {
        return isGetCombo;
    }

    public void setGetCombo(boolean getCombo) {
        isGetCombo = getCombo;
    }

    /**
     * Returns -1 until setWakeupRet stores a result.
     */
    public int getWakeupRet() {
        return wakeupRet;
    }

    public void setWakeupRet(int wakeupRet) {
        this.wakeupRet = wakeupRet;
    }

    public String getAttr5DevType() {
        return attr5DevType;
    }

    public void setAttr5DevType(String attr5DevType) {
        this.attr5DevType = attr5DevType;
    }

    /**
     * Each lens flag has its own setter, and no setter clears the others. So isTriocular,
     * isRealTriocular, isFakeFour and the rest can all be true at once.
     */
    public boolean isTriocular() {
        return isTriocular;
    }

    public void setTriocular(boolean triocular) {
        isTriocular = triocular;
    }

    public boolean isFakeFour() {
        return isFakeFour;
    }

    public void setFakeFour(boolean fakeFour) {
        isFakeFour = fakeFour;
    }

    public boolean isFakeEight() {
        return isFakeEight;
    }

    public void setFakeEight(boolean fakeEight) {
        isFakeEight = fakeEight;
    }

    public boolean isRealTriocular() {
        return isRealTriocular;
    }

    public void setRealTriocular(boolean realTriocular) {
        isRealTriocular = realTriocular;
    }

    public boolean isRealFour() {
        return isRealFour;
    }

    public void setRealFour(boolean realFour) {
        isRealFour = realFour;
    }

    /**
     * cloudDeviceTFStatus is public, so these accessors and direct field writes act on the same
     * flag.
     */
    public boolean isCloudDeviceTFStatus() {
        return cloudDeviceTFStatus;
    }

    public void setCloudDeviceTFStatus(boolean cloudDeviceTFStatus) {
        this.cloudDeviceTFStatus = cloudDeviceTFStatus;
    }

    /**
     * Returns "" until setCloudStorageChannel is called.
     */
    public String getCloudStorageChannel() {
        return cloudStorageChannel;
    }

    public void setCloudStorageChannel(String cloudStorageChannel) {
        this.cloudStorageChannel = cloudStorageChannel;
    }

    public boolean isDisplayCloud() {
        return displayCloud;
    }

    public void setDisplayCloud(boolean displayCloud) {
        this.displayCloud = displayCloud;
    }

    /**
     * Returns 0 until setWakeupMode stores another int. No range check is done.
     */
    public int getWakeupMode() {
        return wakeupMode;
    }

    public void setWakeupMode(int wakeupMode) {
        this.wakeupMode = wakeupMode;
    }

    /**
     * Returns false until setBool4gExpired is called; no other code in this class reads or writes
     * the flag.
     */
    public boolean isBool4gExpired() {
        return bool4gExpired;
    }

    public void setBool4gExpired(boolean bool4gExpired) {
        this.bool4gExpired = bool4gExpired;
    }
}
