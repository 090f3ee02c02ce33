/*
 * Reminder rule whose interval and count mean the same as the matching fields of FwUpgradeDbBean;
 * both default to 0 when not set.
 */
package com.velleno.p6slite.model.upgrade;

/**
 * 固件升级提醒规则：interval 为提醒间隔（分钟），count 为提醒次数（-1 为不限）
 */
public class TipsBean {

    private int interval;
    private int count;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
