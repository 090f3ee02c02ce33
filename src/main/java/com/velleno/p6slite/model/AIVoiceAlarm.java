/*
 * Gson and Serializable model of AI voice-alarm settings: enable flag, voice type, broadcast count
 * and volume, plus a schedule. Two schedule shapes sit side by side. The older VoiceAlarmSchedule
 * has a day mode, an all-day flag and seven time-block strings. The newer list is read from the
 * key EventVoiceAlarmTimeSlotList. Either may be null when its key is absent from the JSON.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * AI语音报警
 */
public class AIVoiceAlarm implements Serializable {

    /**
     * Enable : true
     * VoiceType : WarningBeep
     * BroadcastCount : 1
     * BroadcastVolume : 7
     * VoiceAlarmSchedule : {"DayMode":"NightGave","AllDay":false,"TimeBlockList":{"TimeBlock_0":"02:26:57-23:59:59","TimeBlock_1":"","TimeBlock_2":"","TimeBlock_3":"","TimeBlock_4":"","TimeBlock_5":"","TimeBlock_6":""}}
     */

    @SerializedName("Enable")
    public boolean Enable;
    @SerializedName("VoiceType")
    public String VoiceType;
    /**
     * Count and volume are copied as given (sample count 1, volume 7); nothing here checks a
     * range.
     */
    @SerializedName("BroadcastCount")
    public int BroadcastCount;
    @SerializedName("BroadcastVolume")
    public int BroadcastVolume;
    /**
     * Older schedule shape. The slot-list field after it maps by its annotation, not its Java
     * name, and its type must also be Serializable whenever that field is non-null, or serializing
     * the whole object fails.
     */
    @SerializedName("VoiceAlarmSchedule")
    public VoiceAlarmScheduleBean VoiceAlarmSchedule;
    //新版本报警语音
    @SerializedName("EventVoiceAlarmTimeSlotList")
    public SchedTimeSlotList voiceAlarmScheduleBean;

    public static class VoiceAlarmScheduleBean  implements Serializable {
        /**
         * DayMode : NightGave
         * AllDay : false
         * TimeBlockList : {"TimeBlock_0":"02:26:57-23:59:59","TimeBlock_1":"","TimeBlock_2":"","TimeBlock_3":"","TimeBlock_4":"","TimeBlock_5":"","TimeBlock_6":""}
         */

        @SerializedName("DayMode")
        public String DayMode;
        @SerializedName("AllDay")
        public boolean AllDay;
        @SerializedName("TimeBlockList")
        public TimeBlockListBean TimeBlockList;

        /**
         * In the sample only TimeBlock_0 is filled ("02:26:57-23:59:59"); the other six arrive as
         * empty strings.
         */
        public static class TimeBlockListBean  implements Serializable{
            /**
             * TimeBlock_0 : 02:26:57-23:59:59
             * TimeBlock_1 :
             * TimeBlock_2 :
             * TimeBlock_3 :
             * TimeBlock_4 :
             * TimeBlock_5 :
             * TimeBlock_6 :
             */

            @SerializedName("TimeBlock_0")
            public String TimeBlock0;
            @SerializedName("TimeBlock_1")
            public String TimeBlock1;
            @SerializedName("TimeBlock_2")
            public String TimeBlock2;
            @SerializedName("TimeBlock_3")
            public String TimeBlock3;
            @SerializedName("TimeBlock_4")
            public String TimeBlock4;
            @SerializedName("TimeBlock_5")
            public String TimeBlock5;
            @SerializedName("TimeBlock_6")
            public String TimeBlock6;
        }
    }
}
