package com.velleno.p6slite.activity.detect_time.cross;

import com.velleno.p6slite.activity.detect_time.AlarmVoiceTimeActivity;

import java.util.Locale;

/**
 * Configures the base voice time screen for cross-border detection: the command path and header it
 * sends, and the custom-time screen it opens.
 */
public class CrossVoiceTimeActivity extends AlarmVoiceTimeActivity {

    @Override
    protected String getCmd() {
        // Method type 0 selects the plain path; any other value formats 1 into it, giving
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

    @Override
    protected Class<?> getCustomActivity() {
        return CrossVoiceCustomTimeActivity.class;
    }
}
