/*
 * Reuses the follower face-tracking settings flow for stranger tracking. It reads the stranger
 * section of the same config object instead of the follower section. The device-online check, the
 * push-interval read and write, and the confirm-then-commit toggle logic are all inherited. Only
 * init and the field mapping in setData are replaced, so the inherited write sends the stranger
 * changes inside the full config.
 */
package com.velleno.p6slite.mall.controller;

import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.mall.activity.face.FaceIdentificationFollowersSettingActivity;
import com.velleno.p6slite.mall.activity.face.FaceIdentificationStrangerSettingActivity;
import com.velleno.p6slite.mall.model.AlgoMallFaceRecognitionInfo;

public class MallFaceIdentificationStrangerSetting extends  MallFaceIdentificationFollowersSetting{
    public MallFaceIdentificationStrangerSetting(View view) {
        super(view);
        // The cast assignment compiles only if the stranger activity is a subtype of the follower
        // activity. So the superclass constructor has already filled these fields from the same
        // context, and this block sets them to the same values again.
        mContext = mRootView.getContext();
        if(mContext instanceof FaceIdentificationStrangerSettingActivity) {
            mActivity = (FaceIdentificationStrangerSettingActivity)mContext;
            mCmdManager = ((FaceIdentificationFollowersSettingActivity) mActivity).mCmdManager;
            mCmdHandler = ((FaceIdentificationFollowersSettingActivity) mActivity).mCmdHandler;
            mDid = mActivity.mDid;
            mChannel = mActivity.mChannel;
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        }
    }

    @Override
    public void initData() {
        algoMallFaceRecognitionInfo = (AlgoMallFaceRecognitionInfo) mActivity.getIntent().getSerializableExtra("algoMallFaceRecognitionInfo");
        // Returns early, with no dialog or interval request, when the stranger section is missing.
        if(algoMallFaceRecognitionInfo == null || algoMallFaceRecognitionInfo.strangerTrackCfg == null) return;
        mActivity.setView(algoMallFaceRecognitionInfo.strangerTrackCfg.enable,algoMallFaceRecognitionInfo.strangerTrackCfg.linkVoicePromptEnable,
                algoMallFaceRecognitionInfo.strangerTrackCfg.voicePromptCount, algoMallFaceRecognitionInfo.strangerTrackCfg.selectVoiceType, algoMallFaceRecognitionInfo.strangerTrackCfg.enableEventPush);
        mActivity.showCommonDialog();
        getPushEventInterval();
    }

    @Override
    protected void setData(int type,boolean enable,boolean linkVoicePromptEnable,boolean enableEventPush) {
        // Overrides the field mapping so that the inherited putAlgoMallFaceRecognitionInfo,
        // including its failure rollback, edits the stranger section.
        switch (type) {
            case 2:
                algoMallFaceRecognitionInfo.strangerTrackCfg.enable = enable;
                break;
            case 3:
                algoMallFaceRecognitionInfo.strangerTrackCfg.linkVoicePromptEnable = linkVoicePromptEnable;
                break;
            case 4:
                algoMallFaceRecognitionInfo.strangerTrackCfg.enableEventPush = enableEventPush;
                break;
        }
    }
}
