/*
 * Describes a custom reminder voice by its audio ID, type and name; the no-argument constructor
 * leaves both ints at 0 and the name null.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class TimeRemindCustomVoice implements Serializable {
    public int audioInfoId;  //自定义音频ID
    public int voiceType; //自定义音频类型
    public String name; //自定义音频名称

    public TimeRemindCustomVoice() {
    }

    public TimeRemindCustomVoice(int audioInfoId, int voiceType, String name) {
        this.audioInfoId = audioInfoId;
        this.voiceType = voiceType;
        this.name = name;
    }
}
