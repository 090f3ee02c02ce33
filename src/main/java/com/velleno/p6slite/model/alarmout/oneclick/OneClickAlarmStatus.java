/*
 * Current one-click alarm state: remaining seconds and an on/off code.
 */
package com.velleno.p6slite.model.alarmout.oneclick;

public class OneClickAlarmStatus {

    public int AlarmTime;//报警剩余时长（单位：秒）
    public int AlarmStatus;//报警状态（0：关闭，1：打开）
}
