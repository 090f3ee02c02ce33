/*
 * Serializable record of one channel, with every value kept as a string. The constructor sets
 * index, UID, address, channel, port, credentials, protocol and status. Of these, only status has
 * a setter. The descriptive fields are filled later through setters.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

/**
 * NVR前端通道（接入的IPC）信息
 */
public class ChannalInfo implements Serializable {
    private String index;
    private String UID;
    private String ip;
    private String ch;
    private String port;
    private String username;
    private String password;
    private String proto;
    private String status;
    private String deviceName;
    private String devType;
    private String softwareVersion;
    /**
     * These two stay null until set after construction, as do deviceName, devType, softwareVersion
     * and subnetMask.
     */
    private String tutkEnable;
    private String tutkStatus;
    private String subnetMask;

    /**
     * Arguments must follow the declaration order; since all are strings, two swapped values still
     * compile.
     */
    public ChannalInfo(String index, String UID, String ip, String ch, String port, String username, String password,
                       String proto, String status) {
        this.index = index;
        this.UID = UID;
        this.ip = ip;
        this.ch = ch;
        this.port = port;
        this.username = username;
        this.password = password;
        this.proto = proto;
        this.status = status;
    }

    public String getIndex() {
        return index;
    }

    public String getUID() {
        return UID;
    }

    public String getIp() {
        return ip;
    }

    public String getCh() {
        return ch;
    }

    public String getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getProto() {
        return proto;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The only constructor field with a setter, so an existing object can take a new status
     * without being rebuilt.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getTutkEnable() {
        return tutkEnable;
    }

    public void setTutkEnable(String tutkEnable) {
        this.tutkEnable = tutkEnable;
    }

    public String getTutkStatus() {
        return tutkStatus;
    }

    public void setTutkStatus(String tutkStatus) {
        this.tutkStatus = tutkStatus;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }
}
