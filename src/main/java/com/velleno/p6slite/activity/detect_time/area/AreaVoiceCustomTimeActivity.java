/*
 * Gives the electronic fence voice custom-time screen its config path and root element name.
 */
package com.velleno.p6slite.activity.detect_time.area;

import com.velleno.p6slite.activity.detect_time.AlarmVoiceCustomTimeActivity;

import java.util.Locale;

public class AreaVoiceCustomTimeActivity extends AlarmVoiceCustomTimeActivity {
    @Override
    protected String getCmd() {
        // Method type 0 uses the base path. Any other type uses /System/1/ElectronicDenceCfgEx.
        return mMethodType == 0 ? "/System/ElectronicDenceCfgEx" : String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceCfgEx", 1);
    }

    @Override
    protected String getHead() {
        return "ElectronicDenceCfgEx";
    }
}
