/*
 * Holds voice and light alarm state entirely as strings, with the flags starting as the text
 * "false" and the times as empty strings.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class VoiceLight implements Serializable {
    public String IsVoiceOpen = "false";
    public String IsLightOpen = "false";
    public String AlarmTime = "";
    public String State = "false";
    public String RemainTime = "";
}
