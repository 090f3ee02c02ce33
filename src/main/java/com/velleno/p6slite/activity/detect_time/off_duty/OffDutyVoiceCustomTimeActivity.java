/*
 * Points the shared voice custom-time screen at the off-duty detection settings by supplying the
 * command path and header name it uses.
 */
package com.velleno.p6slite.activity.detect_time.off_duty;

import com.velleno.p6slite.activity.detect_time.AlarmVoiceCustomTimeActivity;

public class OffDutyVoiceCustomTimeActivity extends AlarmVoiceCustomTimeActivity {
    @Override
    protected String getCmd() {
        return "/System/OffDutyDetectCfgEx";
    }

    @Override
    protected String getHead() {
        return "OffDutyDetectCfgEx";
    }
}
