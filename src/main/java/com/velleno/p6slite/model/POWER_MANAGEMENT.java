package com.velleno.p6slite.model;

import java.io.Serializable;

public class POWER_MANAGEMENT implements Serializable {
    public String PowerVoltage = "";// 电量
    public String PowerStatus = "";// 供电状态
    public String AutoPowerSavingMode = "";//  自动省电模式状态1为开，0为关
    public String CurrentPowerPercentage = ""; // 当前电池剩余电量
    public String SetPowerSavingPercentage = ""; // 设置电池省电模式百分比
    public String IsPsmState = ""; // 电池套是否是省电模式
    public int IsSupportAOVPopWindow = 0; // 是否支持AOV弹窗 0：不支持 ，1：支持
    /**
     * This and the other primitive fields below start at 0 or false until assigned.
     */
    public int PowerSupplyType;// 供电模式 0电源供电 1电池供电
    public int WakeUpIntervalTime;// 唤醒间隔时间
    public boolean LowBatteryAlarmSwitch;// 欠压报警开关 0是1开
    public boolean ShutdownAlarmSwitch;// 关机报警开关 0是1开
    public boolean WakeUpIntervalTimeSwitch;// 组合定时唤醒开关 0是1开
    public int WakeUpDuration;// 组合定时唤醒时长

    /**
     * Returns 100 when CurrentPowerPercentage is null, empty or not an integer. "37" gives 37 and
     * "" gives 100. There is no range check, so "150" gives 150 and "-5" gives -5.
     */
    public int getPowerPercentage() {
        try {
            return Integer.parseInt(CurrentPowerPercentage);
        } catch (Exception e) {
        }
        return 100;
    }
}
