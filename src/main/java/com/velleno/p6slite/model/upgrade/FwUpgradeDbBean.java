/*
 * Plain mutable row object for the reminder table, read and written only through getters and
 * setters, with toString printing every column for logging.
 */
package com.velleno.p6slite.model.upgrade;

/**
 * fw_upgrade_tab 的一行：某账号下某设备的固件升级提醒记录。
 * count 为服务器下发的提醒总次数（-1 表示不限次数），interval 为两次提醒的间隔（分钟），
 * RemainingCount 为已经提醒过的次数，lastTime 为上次提醒的时间（毫秒）。
 */
public class FwUpgradeDbBean {
    /**
     * The row key is public and has no getter or setter, unlike every other column; it stays 0
     * until assigned.
     */
    public long _id;
    private String username;
    private String did;
    private String version;
    private int count;
    private int interval;
    /**
     * The capitalized name is kept as it stands. Despite the name, the class comment says it holds
     * the number of reminders already shown, not the number left.
     */
    private int RemainingCount;
    private long lastTime;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getRemainingCount() {
        return RemainingCount;
    }

    public void setRemainingCount(int remainingCount) {
        RemainingCount = remainingCount;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public String toString() {
        // Prints all eight fields, including _id, in declaration order.
        return "FwUpgradeDbBean{" +
                "_id=" + _id +
                ", username='" + username + '\'' +
                ", did='" + did + '\'' +
                ", version='" + version + '\'' +
                ", count=" + count +
                ", interval=" + interval +
                ", RemainingCount=" + RemainingCount +
                ", lastTime=" + lastTime +
                '}';
    }
}
