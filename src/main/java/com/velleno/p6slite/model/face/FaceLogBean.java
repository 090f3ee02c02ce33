/*
 * Plain mutable record of one face enrollment attempt, filled through setters only, since there is
 * no constructor with arguments. groupID and type are ints that default to 0, so a type that was
 * never set reads as success.
 */
package com.velleno.p6slite.model.face;

/**
 * 一条人脸入库记录：入到哪台设备的哪个分组、结果(type 0 成功)、说明和时间(毫秒)
 */
public class FaceLogBean {

    private String did;
    private String deviceName;
    private int groupID;
    private String groupName;
    private int type;
    private String msg;
    /**
     * Epoch milliseconds; stays 0 until setTime is called.
     */
    private long time;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
