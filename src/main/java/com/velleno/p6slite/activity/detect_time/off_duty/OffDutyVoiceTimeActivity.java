/*
 * Sets up the shared voice schedule screen for off-duty detection: it supplies the same command
 * path and header as OffDutyVoiceCustomTimeActivity and opens that class for custom times.
 */
package com.velleno.p6slite.activity.detect_time.off_duty;

import com.velleno.p6slite.activity.detect_time.AlarmVoiceTimeActivity;

public class OffDutyVoiceTimeActivity extends AlarmVoiceTimeActivity {
    @Override
    protected String getCmd() {
        return "/System/OffDutyDetectCfgEx";
    }

    @Override
    protected String getHead() {
        return "OffDutyDetectCfgEx";
    }

    @Override
    protected Class<?> getCustomActivity() {
        return OffDutyVoiceCustomTimeActivity.class;
    }
}
