/*
 * Holds a device ID and a count of how many times a reminder has fired for that device, as a plain
 * mutable record.
 */
package com.velleno.p6slite.model;

public class ReminderRecord {
    private String did; // 设备ID
    private int triggerCount; // 触发次数

    /**
     * Leaves the device ID null, and the count is zero by the int default.
     */
    public ReminderRecord() {
    }

    public ReminderRecord(String deviceID) {
        this.did = deviceID;
        this.triggerCount = 0; // 初始触发次数为0
    }

    /**
     * Exposes the field did under the name deviceId for both reading and writing.
     */
    public String getDeviceId() {
        return did;
    }

    public void setDeviceId(String deviceID) {
        this.did = deviceID;
    }

    public int getTriggerCount() {
        return triggerCount;
    }

    public void setTriggerCount(int triggerCount) {
        this.triggerCount = triggerCount;
    }
}
