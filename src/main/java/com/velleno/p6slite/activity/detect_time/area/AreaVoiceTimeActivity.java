/*
 * Gives the electronic fence voice time screen its config path and root element name, and chooses
 * AreaVoiceCustomTimeActivity as the custom editor it opens.
 */
package com.velleno.p6slite.activity.detect_time.area;

import com.velleno.p6slite.activity.detect_time.AlarmVoiceTimeActivity;

import java.util.Locale;

public class AreaVoiceTimeActivity extends AlarmVoiceTimeActivity {

    @Override
    protected String getCmd() {
        // Method type 0 uses the base path. Other types get the 1 segment, which gives
        // /System/1/ElectronicDenceCfgEx.
        return mMethodType == 0 ? "/System/ElectronicDenceCfgEx" : String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceCfgEx", 1);
    }

    @Override
    protected String getHead() {
        return "ElectronicDenceCfgEx";
    }

    @Override
    protected Class<?> getCustomActivity() {
        return AreaVoiceCustomTimeActivity.class;
    }
}
