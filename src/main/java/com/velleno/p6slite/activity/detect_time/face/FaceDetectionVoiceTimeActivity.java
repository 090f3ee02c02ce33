/*
 * Voice-alarm time screen for face recognition that reuses AlarmVoiceTimeActivity. It supplies
 * only the title, the command path, the reply head and OffDutyVoiceCustomTimeActivity as its
 * custom editor.
 */
package com.velleno.p6slite.activity.detect_time.face;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.AlarmVoiceTimeActivity;
import com.velleno.p6slite.activity.detect_time.off_duty.OffDutyVoiceCustomTimeActivity;

public class FaceDetectionVoiceTimeActivity extends AlarmVoiceTimeActivity {

    @Override
    protected void loadData() {
        super.loadData();
        setCommonTitle(getString(R.string.cctv_voice_alarm_move_time));
    }

    @Override
    protected String getCmd() {
        return "/FaceReco/1/RecoRuleListVoiceAlarm";
    }

    @Override
    protected String getHead() {
        // The head matches the last segment of the path returned by getCmd.
        return "RecoRuleListVoiceAlarm";
    }

    @Override
    protected Class<?> getCustomActivity() {
        return OffDutyVoiceCustomTimeActivity.class;
    }
}
