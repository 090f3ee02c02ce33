/*
 * Holds complete request lines with the method already prefixed, together with reply element
 * names. GET_ALARM_OUT_SECHEDULE is the same text Cmd builds from CmdAlarm.CMD_ALARM_OUT_SCHEDULE
 * with get() and channel(1).
 */
package com.velleno.p6slite.cmd;

public class CmdConst {

    public static final String GET_DISK = "GET /Disk";

    public static final String RESPONSE_STATUS = "ResponseStatus";//所有PUT请求response返回的xml头

    public final static String GET_ALARM_OUT_SECHEDULE = "GET /Alarm/AlarmOut/1/Schedule";//报警管理获取布防时间
    public static final String RESPONSE_GET_ALARM_OUT_SECHEDULE = "AlarmOutSchedule";//报警管理获取布防时间返回的xml头
    public static final String GET_ALARM_OUT = "GET /Alarm/AlarmOut";//报警管理获取报警参数。
    public static final String PUT_ALARM_OUT = "PUT /Alarm/AlarmOut";
    public static final String RESPONSE_GET_ALARM_OUT_LIST = "AlarmOutList";//报警管理获取报警参数返回的xml头
    public static final String RESPONSE_GET_ALARM_OUT_ONE = "AlarmOut";//报警管理获取报警参数返回的xml头
}
