/*
 * Vehicle detection settings for one channel: on/off switches, alarm mode, sensitivity, duration,
 * and trigger and schedule beans.
 */
package com.velleno.p6slite.model.xmlconfig;

import com.velleno.p6slite.model.ScheduleBean;
import com.velleno.p6slite.model.TriggerBean;

public class CAR {
    public boolean Enable = false;  // 能力:机动车
    public boolean EnableCarFrame = false;  // 能力:机动车侦测框
    public int ChannelID = 0;
    public String AlarmMode;
    public boolean EnableRegionMode = false;
    public boolean IsPushImageInEvent = false;
    public boolean EnableTrack = false;
    public boolean EnableTrackZoom = false;
    /**
     * Trigger and Schedule start null, so check them before reading their fields.
     */
    public TriggerBean Trigger;
    public int AlarmDuration;
    public ScheduleBean Schedule;
    public String Senstive;
}
