/*
 * Supplies the command path and header name that the base voice custom-time screen uses for
 * cross-border detection.
 */
package com.velleno.p6slite.activity.detect_time.cross;

import com.velleno.p6slite.activity.detect_time.AlarmVoiceCustomTimeActivity;

import java.util.Locale;

public class CrossVoiceCustomTimeActivity extends AlarmVoiceCustomTimeActivity {

    @Override
    protected String getCmd() {
        // Method type 0 gives /System/CrossBorderDetectCfgEx; any other value gives
        // /System/1/CrossBorderDetectCfgEx.
        if (mMethodType == 0) {
            return "/System/CrossBorderDetectCfgEx";
        } else {
            return String.format(Locale.ENGLISH,"/System/%s/CrossBorderDetectCfgEx", 1);
        }
    }

    @Override
    protected String getHead() {
        return "CrossBorderDetectCfgEx";
    }
}
