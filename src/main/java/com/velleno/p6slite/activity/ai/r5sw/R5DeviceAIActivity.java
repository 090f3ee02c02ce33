/*
 * The R5 version of the device AI page. It hides the message arrow and the off-duty query arrow,
 * and collapses the people-tracking section when the intelligent UI updates. Voice and light
 * settings open the NVR activity for NVR or HVR devices and the R5 activity for other devices. The
 * jump type, the audio format and the config object for that type are passed as extras. The
 * off-duty area opens the R5 area screen.
 */
package com.velleno.p6slite.activity.ai.r5sw;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.activity.DeviceAIActivity;
import com.velleno.p6slite.activity.ai.AIManagerVoiceLightNVRActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;

public class R5DeviceAIActivity extends DeviceAIActivity {
    @Override
    public void setUpView() {
        super.setUpView();
        mMsgArrow.setVisibility(View.GONE);
    }

    @Override
    protected void startVoiceLightActivity(DeviceInfo dev, String type) {
        Intent intent;
        // The device kind is checked on the info field, not on the dev argument.
        if (DeviceUtils.isNVR(info) || DeviceUtils.isHVR(info)) {
            intent = new Intent(mContext, AIManagerVoiceLightNVRActivity.class);
        } else {
            intent = new Intent(mContext, R5AIManagerVoiceLightActivity.class);
            if ("track".equals(type)) {
                // The track config is attached only for the R5 activity; the type chain below has
                // no track branch, so it is not overwritten.
                intent.putExtra("obj", intelligentTrackInfo);
            }
        }
        intent.putExtra("did", mDid);
        intent.putExtra("channel", mChannel);
        intent.putExtra("jumpType", type);
        intent.putExtra("TimeMode", TimeMode);
        // AMR is chosen only when the AI capability exists and reports AMR support. In every other
        // case, including a null capability, g711u is sent.
        if (mAiCap != null && mAiCap.audioAlarm.audioAlarmAudioFormat.amr) {
            intent.putExtra("audio_format", "amr");
        } else {
            intent.putExtra("audio_format", "g711u");
        }
        if ("elect".equals(type)) {
            intent.putExtra("obj", electronicDenceUIDesignCfgInfo);
        } else if ("cross".equals(type)) {
            intent.putExtra("obj", mCrossBorder);
        } else if ("duty".equals(type)) {
            intent.putExtra("obj", offDutyDetectUIDesignCfg);
        } else if ("passenger".equals(type)) {
            intent.putExtra("obj", mPassengerFlowInfo);
        } else if ("fire".equals(type)) {
            intent.putExtra("obj", mFireDetectInfo);
        }
        startActivityForResult(intent, 25);
    }

    @Override
    protected void toOffDutyAreaPage() {
        // The R5 area screen receives only the device id and the off-duty config, and enforces its
        // own 1 to 600 second leave-time range.
        Intent intent = new Intent(mContext, R5AIManagerOffDutyAreaActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("off_duty_info", offDutyDetectUIDesignCfg);
        startActivityForResult(intent, 23);
    }

    @Override
    protected void updateOffDutyAlarmQueryUI() {
        mOffDutyQueryArrow.setVisibility(View.GONE);
    }

    @Override
    protected void updateIntelligentUI() {
        cslPeopleTrack.collapse(false);
    }
}
