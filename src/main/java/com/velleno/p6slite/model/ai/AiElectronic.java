/*
 * Detection settings with no @SerializedName annotations, so any reflective JSON mapping uses the
 * field names as written, and renaming a field changes its key. Unlike the annotated AI models,
 * this class is not Serializable.
 */
package com.velleno.p6slite.model.ai;

import com.velleno.p6slite.model.PolygonBean;
import com.velleno.p6slite.model.ScheduleBean;
import com.velleno.p6slite.model.TriggerBean;

public class AiElectronic {
    public ScheduleBean Schedule;
    public TriggerBean Trigger;
    public String Sensitivity;
    public boolean Enable;
    public String DetectTarget;
    public boolean IsPushBackgroundPicture;
    public boolean WarningFrame;
    public boolean TargetFrame;
    public int IntrusionDuration;  //入侵时长
    public String DetectDirection;
    public String AlarmMode;
    public PolygonBean Polygon;
}
