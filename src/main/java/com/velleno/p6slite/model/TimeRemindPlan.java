/*
 * Holds one timed reminder plan, with Period and RemindTime kept as unparsed strings and the count
 * and volume kept as plain ints.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class TimeRemindPlan implements Serializable {
    public int ID;
    public boolean Enable;
    public String RemindName;
    public String VoiceTypeName;
    public int VoiceType;
    public String Period;
    public String RemindTime;
    public int BroadcastCount;
    public int BroadcastVolume;
}
