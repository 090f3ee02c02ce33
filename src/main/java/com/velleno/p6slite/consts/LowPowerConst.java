/*
 * Numbers the low-power settings entries in two independent groups: the original TYPE_ constants
 * run 1 to 9, and the TYPE_NEW_ group reuses 1 to 4.
 */
package com.velleno.p6slite.consts;

/**
 * Because the groups overlap, an int from one group must not be compared with the other group's
 * constants; TYPE_MOTION_DETECTION and TYPE_NEW_DETECTION are both 1.
 */
public class LowPowerConst {

    // 运动检测
    public final static int TYPE_MOTION_DETECTION = 1;

    // AI分析
    public final static int TYPE_AI_ANALYSIS = 2;

    // 人物追踪
    public final static int TYPE_PEOPLE_TRACK = 3;

    // 警报管理
    public final static int TYPE_ALARM_MANAGE = 4;

    // 录像模式
    public final static int TYPE_RECORD_MODE = 5;

    // 休眠设置
    public final static int TYPE_SLEEP_SETTING = 6;

    // 检测设置
    public final static int TYPE_DETECT_SETTING = 7;

    // 运行模式
    public final static int TYPE_OPERATING_MODE = 8;

    // 分享管理
    public final static int TYPE_SHARE_MANAGEMENT = 9;


    //-------------------------------------------------------------
    // 新版运动检测
    public final static int TYPE_NEW_DETECTION = 1;

    // 新版智能功耗
    public final static int TYPE_NEW_POWER = 2;

    // 新版警报管理
    public final static int TYPE_NEW_ALARM_MANAGE = 3;

    // 新版运行模式
    public final static int TYPE_NEW_WORK = 4;
}
