/*
 * Stranger-tracking version of the followers settings page. It overrides the parent's hooks to use
 * the stranger title, switch text and controller. Voice and interval settings are read from and
 * written to the strangerTrackCfg and faceRecoStrangerTrackInterval fields. The interval is stored
 * in seconds and shown in minutes.
 */
package com.velleno.p6slite.mall.activity.face;

import android.content.Intent;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.mall.activity.VoicePromptSoundActivity;
import com.velleno.p6slite.mall.controller.MallFaceIdentificationStrangerSetting;
import com.velleno.p6slite.mall.model.PushEventIntervalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸识别设置-页面
 */
public class FaceIdentificationStrangerSettingActivity extends FaceIdentificationFollowersSettingActivity {


    @Override
    protected void setTitle() {
        setCommonTitle(getResources().getString(R.string.al_face_stanger), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    protected void initController() {
        mController = new MallFaceIdentificationStrangerSetting(mRootView);
        mController.init();
    }

    @Override
    protected void setOnResult(String voiceType) {
        // When the config or its stranger section is null, the selected voice type is dropped
        // without an error.
        if(mController.algoMallFaceRecognitionInfo!=null&&
        mController.algoMallFaceRecognitionInfo.strangerTrackCfg!=null){
            mController.algoMallFaceRecognitionInfo.strangerTrackCfg.selectVoiceType = voiceType;
        }
    }

    @Override
    protected int setVoicePromptCount(int voicePromptCount) {
        // Passing -1 only reads the value: the current count is returned without being changed.
        // For example, 3 stores 3 and returns 3. The method returns -1 when there is no stranger
        // config.
        if(mController.algoMallFaceRecognitionInfo!=null&&
                mController.algoMallFaceRecognitionInfo.strangerTrackCfg!=null){
            if(voicePromptCount!=-1){
                mController.algoMallFaceRecognitionInfo.strangerTrackCfg.voicePromptCount = voicePromptCount;
            }
           return mController.algoMallFaceRecognitionInfo.strangerTrackCfg.voicePromptCount ;
        }
        return -1;
    }

    @Override
    protected void startVoiceActivity() {
        Intent intent = new Intent(this, VoicePromptSoundActivity.class);
        // The "STRANGER" tag and the controller's config are passed so that the voice page edits
        // the stranger settings.
        intent.putExtra("algoType","STRANGER");
        intent.putExtra("did", mDid);
        intent.putExtra("algoMallFaceRecognitionInfo", mController.algoMallFaceRecognitionInfo);
        startActivityForResult(intent, 1000);//需回传页面，1000为随便指定的值

    }

    @Override
    protected void setSwitchText() {
        switchFollowersTracking.setName(getResources().getString(R.string.al_face_stranger_trackDown));
        switchFollowersTracking.setPrompt(getResources().getString(R.string.al_face_used));

    }

    @Override
    protected void setInterval(PushEventIntervalInfo result) {
        // Integer division turns seconds into whole minutes, so 300 is shown as 5 minutes and 90
        // as 1 minute.
        arrowAlarmInterval.setValue(result.faceRecoStrangerTrackInterval / 60 + getResources().getString(R.string.minutes));
    }

    @Override
    protected List<SelectBean> addIntervalList() {
        List<SelectBean> results = new ArrayList<>();
        // Builds options from the first five alarmInterval entries, so that array needs at least
        // five. An option is checked when the stored seconds divided by 60 equals its minute
        // value.
        for (int i = 0; i < 5; i++) {
            results.add(new SelectBean(alarmInterval[i] + getResources().getString(R.string.minutes),
                    mController.pushEventIntervalInfo.faceRecoStrangerTrackInterval / 60 == alarmInterval[i]));
        }
        return results;
    }

    @Override
    protected void setInterval(int which) {
        // Uses which as an index into alarmInterval and converts minutes to seconds, so an entry
        // of 10 stores 600.
        mController.pushEventIntervalInfo.faceRecoStrangerTrackInterval = alarmInterval[which] * 60;
    }


}
