/*
 * Gson model of a passenger welcome setting. The top level holds an enable flag and a schedule,
 * and a WelcomeVoiceBean holds the enter and leave voice texts, its own enable flag and schedule,
 * the play time and the play volume. Both schedules are read into ScheduleBean, the type the
 * off-duty detection config also uses.
 */
package com.velleno.p6slite.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PassengerWelcomeInfo implements Serializable {


    /**
     * Schedule : {"TimeBlockList":{"TimeBlock_0":"1,1,1,1,1,1,0","TimeBlock_1":"1,1,1,1,1,1,1","TimeBlock_2":"1,1,1,1,1,1,1","TimeBlock_3":"1,1,1,1,1,1,1","TimeBlock_4":"1,1,1,1,1,1,1","TimeBlock_5":"1,1,1,1,1,1,1","TimeBlock_6":"1,1,1,1,1,1,1"},"AllDay":"1"}
     * Enable : true
     * WelcomeVoice : {"EnterVoice":"欢迎光临","Enable":true,"Schedule":{"TimeBlockList":{"TimeBlock_0":"1,1,1,1,1,1,1","TimeBlock_1":"1,1,1,1,1,1,1","TimeBlock_2":"1,1,1,1,1,1,1","TimeBlock_3":"1,1,1,1,1,1,1","TimeBlock_4":"1,1,1,1,1,1,1","TimeBlock_5":"1,1,1,1,1,1,1","TimeBlock_6":"1,1,1,1,1,1,1"},"AllDay":1},"OutVoice":"欢迎再来","PlayTime":3,"PlayVolume":60}
     */

    @SerializedName("Schedule")
    public ScheduleBean schedule;
    /**
     * Separate from WelcomeVoiceBean.enable; the two flags are stored independently.
     */
    @SerializedName("Enable")
    public boolean enable;
    @SerializedName("WelcomeVoice")
    public WelcomeVoiceBean welcomeVoice;

    /**
     * In the sample this inner AllDay is the bare number 1, while the outer Schedule sends the
     * string "1".
     */
    public static class WelcomeVoiceBean implements Serializable {
        /**
         * EnterVoice : 欢迎光临
         * Enable : true
         * Schedule : {"TimeBlockList":{"TimeBlock_0":"1,1,1,1,1,1,1","TimeBlock_1":"1,1,1,1,1,1,1","TimeBlock_2":"1,1,1,1,1,1,1","TimeBlock_3":"1,1,1,1,1,1,1","TimeBlock_4":"1,1,1,1,1,1,1","TimeBlock_5":"1,1,1,1,1,1,1","TimeBlock_6":"1,1,1,1,1,1,1"},"AllDay":1}
         * OutVoice : 欢迎再来
         * PlayTime : 3
         * PlayVolume : 60
         */

        @SerializedName("EnterVoice")
        public String enterVoice;
        @SerializedName("Enable")
        public boolean enable;
        /**
         * The same ScheduleBean type as the outer schedule, holding its own seven TimeBlock
         * strings.
         */
        @SerializedName("Schedule")
        public ScheduleBean schedule;
        @SerializedName("OutVoice")
        public String outVoice;
        /**
         * An int; the sample sends 3.
         */
        @SerializedName("PlayTime")
        public int playTime;
        /**
         * An int; the sample sends 60.
         */
        @SerializedName("PlayVolume")
        public int playVolume;


    }
}
