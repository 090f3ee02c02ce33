/*
 * One-click alarm settings: duration in seconds plus on/off switches for light, voice and alarm
 * output.
 */
package com.velleno.p6slite.model.alarmout.oneclick;

public class OneClickAlarmCfg {

    public int AlarmTime;//报警时长（单位：秒）
    public boolean IsLightOpen;//灯光是否打开（TRUE：打开，FALSE：关闭）
    public boolean IsVoiceOpen;//声音是否打开（TRUE：打开，FALSE：关闭）
    public boolean IsAlarmOutOpen;//告警舵机是否打开（TRUE：打开，FALSE：关闭）
}
