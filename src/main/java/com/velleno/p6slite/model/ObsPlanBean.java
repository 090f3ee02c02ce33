/*
 * Describes a device's storage plan for display: the device id and name, a status code in type,
 * expiry time text, an alternate id, the plan name, a due indicator and a message type. The
 * constants 160 to 165 give the status codes that type is compared against. The three constructors
 * set progressively more fields.
 */
package com.velleno.p6slite.model;

/**
 * @Description: obs套餐对象
 */
public class ObsPlanBean {

    /**
     * These are consecutive codes from 160 to 165, stored in type.
     */
    public static final int LIFE_TIME = 160;//永不过期
    public static final int Auto_renewal = 161;//自动续费
    public static final int Expired = 162;//已过期
    public static final int Turned_on = 163;//已开通，未自动续费
    public static final int Turned_off = 164;//未开通
    public static final int NOT_DEVICE_ID = 165;//设备Id不存在

    private String did;//设备id
    private String name;//设备名称
    /**
     * Holds one of the codes 160 to 165 declared above.
     */
    private int type;//obs状态
    private String obsTime;//obs到期时间
    private String deviceID;//备用ID
    private String comboName;
    private int isDue;
    /**
     * Starts at 1 in every instance, because no constructor sets it.
     */
    public int historyOpenAi = 1;
    private String messageType;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public int getIsDue() {
        return isDue;
    }

    public void setIsDue(int isDue) {
        this.isDue = isDue;
    }

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }


    /**
     * Leaves comboName and messageType null and isDue at 0.
     */
    public ObsPlanBean(String did, String name, int type, String obsTime, String deviceID) {
        this.did = did;
        this.name = name;
        this.type = type;
        this.obsTime = obsTime;
        this.deviceID = deviceID;
    }

    /**
     * Leaves isDue at 0 and messageType null.
     */
    public ObsPlanBean(String did, String name, int type, String obsTime, String deviceID, String comboName) {
        this.did = did;
        this.name = name;
        this.type = type;
        this.obsTime = obsTime;
        this.deviceID = deviceID;
        this.comboName = comboName;
    }

    /**
     * The only constructor that sets isDue and messageType.
     */
    public ObsPlanBean(String did, String name, int type, String obsTime, String deviceID, String comboName, int isDue, String messageType) {
        this.did = did;
        this.name = name;
        this.type = type;
        this.obsTime = obsTime;
        this.deviceID = deviceID;
        this.comboName = comboName;
        this.isDue = isDue;
        this.messageType = messageType;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getObsTime() {
        return obsTime;
    }

    public void setObsTime(String obsTime) {
        this.obsTime = obsTime;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
