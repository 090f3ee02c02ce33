/*
 * Holds one face-recognition rule as mostly string fields: enable state, person rule, threshold
 * level, linkage flags, time blocks, channel masks, plus ScheduleBean and SchedTimeSlotList
 * objects. Booleans travel as the strings "true" and "false", so checks must be string
 * comparisons. The ten flags from Trigger_NotifyAMS to Trigger_Light and Trigger_FaceMask start as
 * "false", while the other strings start as null.
 */
package com.velleno.p6slite.model.xmlconfig;

import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.ScheduleBean;

import java.io.Serializable;

public class FACE implements Serializable {


    /**
     * 使能开关。
     * "true" 表示使能，"false" 表示关闭
     */
    public String Enable;
    /**
     * 识别到的人员规则。
     * “0”:陌生人
     * “1”:认证人员
     */
    public String RecognitionRule;
    /**
     * 相似度阀值。
     * “1”~“6”
     * 分别代表：30%、40%、50%、60%、70%、80%。
     */
    public String RecoThreshold;
    /**
     * AI联动动作。
     * “false”：不告警
     * “true”：告警
     */
    public String Trigger_NotifyAMS = "false";
    /**
     * The remaining action flags use the same "true"/"false" string form as Trigger_NotifyAMS and
     * also start as "false".
     */
    public String Trigger_BeepAlert = "false";
    public String Trigger_FullScreen = "false";
    public String Trigger_Mail = "false";
    public String Trigger_Ftp = "false";
    public String Trigger_Push = "false";
    public String Trigger_AlarmOut_Enable = "false";
    public String Trigger_Snapshot_Enable = "false";
    public String Trigger_Record_Enable = "false";
    public String Trigger_Light = "false";
    /**
     * 功能作用于全天或不作用于全天，其中：
     * “0” 表示不作用于全天，对应时间库支持多时间段设置
     * “1” 表示作用于全天，时间库将被忽略
     */
    public String AllDay;
    /**
     * 兼容多种正面识别率逻辑
     * "0"：后台逻辑识别
     * "1"：正面识别率逻辑
     * "2"：正面识别率逻辑
     */
    public String ControlPersonnelType;
    /**
     * 是否判断口罩。
     * false，不判断口罩；
     * true，判断口罩。
     */
    public String Trigger_FaceMask = "false";

    /**
     * 并网设备有效。
     * “8”、“16”、“32”
     * 分别代表：相似度阀值 80%、60%、30%下的比对个数。
     */
    public String CompareLimit;
    /**
     * 布防时间，其中：
     * 每个标签表示时间库的一节时间段
     * 格式为“00:00:00-00:00:00”
     */
    public String StartTime;
    public String StopTime;
    /**
     * Seven indexed fields rather than an array, so code walking the days must name each one, and
     * each stays null until set.
     */
    public String TimeBlock_0;
    public String TimeBlock_1;
    public String TimeBlock_2;
    public String TimeBlock_3;
    public String TimeBlock_4;
    public String TimeBlock_5;
    public String TimeBlock_6;
    /**
     * 与通道0-32相关，当为0时，表示关闭该通道联动
     */
    public String Trigger_AlarmOut_AlarmOutMask;
    /**
     * The record and snapshot masks follow the same per-channel meaning as the alarm-out mask
     * above, and all three start as null, not as a zero mask.
     */
    public String Trigger_Record_RecordMask;
    public String Trigger_Snapshot_SnapshotMask;
    /**
     * Schedule and schedTimeSlotBean are objects separate from the TimeBlock strings. Nothing in
     * this class keeps them in step.
     */
    public ScheduleBean Schedule;
    public SchedTimeSlotList schedTimeSlotBean;
}
