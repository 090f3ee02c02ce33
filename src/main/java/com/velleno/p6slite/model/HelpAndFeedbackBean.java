/*
 * Carries device details for help and feedback through plain getters and setters with no checks:
 * the device id, name, version, model, board id and card number.
 */
package com.velleno.p6slite.model;

/**
 * Every field starts null and keeps whatever a setter last stored, including null or empty text,
 * and each getter returns that value as is.
 */
public class HelpAndFeedbackBean {
    // 设备ID
    private String did;
    // 设备名称
    private String deviceName;
    // 版本号
    private String versions;
    // 物联网设备型号
    private String deviceModel;
    private String boardId;

    //卡号
    private String iccid;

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

    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }
}
