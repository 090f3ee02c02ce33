/*
 * Pairs the list of reminder plans with the current number of valid custom voices.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class TimeRemindPlanCfg implements Serializable {
    public TimeRemindPlanList TimeRemindPlanList;
    public int CurrentCustomVoiceValidCount; //当前自定义提醒语音（自发）的有效数量
}
