/*
 * Voice-alarm schedule screen for license-plate detection that sets its title after the base load
 * and uses CarAlarmVoiceCustomTimeActivity as its editor.
 */
package com.velleno.p6slite.activity.detect_time.car;

import com.velleno.p6slite.R;

public class CarDetectionVoiceTimeActivity extends CarAlarmVoiceTimeActivity {

    @Override
    protected void loadData() {
        super.loadData();
        setCommonTitle(getString(R.string.cctv_voice_alarm_move_time));
    }
    @Override
    protected Class<?> getCustomActivity() {
        return CarAlarmVoiceCustomTimeActivity.class;
    }
}
