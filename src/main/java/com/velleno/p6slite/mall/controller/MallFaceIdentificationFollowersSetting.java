/*
 * Edits the follower face-tracking settings of a device. It reads the settings from the launching
 * intent and the push-event interval from the device. It writes changes back only after confirming
 * the device is online. Each toggle follows a confirm-then-commit order: the requested value is
 * written into the shared config object, and the whole object is sent. The on-screen switch is
 * flipped only after the device accepts; on failure the field is restored from the switch. The
 * config field chosen per toggle type is isolated in an overridable method, so a subclass can
 * point the same flow at a different section of the config.
 */
package com.velleno.p6slite.mall.controller;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdGetStatusCallback;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.cmd.system.CmdPushEventInterval;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.activity.face.FaceIdentificationFollowersSettingActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AlgoMallFaceRecognitionInfo;
import com.velleno.p6slite.mall.model.PushEventIntervalInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class MallFaceIdentificationFollowersSetting extends BaseMallController{
    protected FaceIdentificationFollowersSettingActivity mActivity;
    protected Context mContext;
    /**
     * Comes from the launching intent. The set methods do nothing while it or its follower section
     * is null.
     */
    public AlgoMallFaceRecognitionInfo algoMallFaceRecognitionInfo;

    private int fallTimes = 1;

    private int petTimes = 1;

    /**
     * Holds the last interval read from the device. It is null until that read succeeds, and
     * setPushEventInterval does nothing while it is null.
     */
    public PushEventIntervalInfo pushEventIntervalInfo;
    public MallFaceIdentificationFollowersSetting(View view) {
        super(view);
        mContext = mRootView.getContext();
        if(mContext instanceof FaceIdentificationFollowersSettingActivity) {
            mActivity = (FaceIdentificationFollowersSettingActivity) mContext;
            mCmdManager = mActivity.mCmdManager;
            mCmdHandler = mActivity.mCmdHandler;
            mDid = mActivity.mDid;
            mChannel = mActivity.mChannel;
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        }
    }


    @Override
    protected void initView() {

    }

    @Override
    public void initData() {
        // If the extra or its follower section is missing, the method returns before showing the
        // dialog or requesting the interval.
        algoMallFaceRecognitionInfo = (AlgoMallFaceRecognitionInfo) mActivity.getIntent().getSerializableExtra("algoMallFaceRecognitionInfo");
        if(algoMallFaceRecognitionInfo == null || algoMallFaceRecognitionInfo.fellowTrackCfg == null) return;
        mActivity.setView(algoMallFaceRecognitionInfo.fellowTrackCfg.enable,algoMallFaceRecognitionInfo.fellowTrackCfg.linkVoicePromptEnable,
                algoMallFaceRecognitionInfo.fellowTrackCfg.voicePromptCount, algoMallFaceRecognitionInfo.fellowTrackCfg.selectVoiceType, algoMallFaceRecognitionInfo.fellowTrackCfg.enableEventPush);
        // This dialog is closed by whichever interval callback fires: result, timeout or response
        // status.
        mActivity.showCommonDialog();
        getPushEventInterval();
    }

    public void getPushEventInterval() {
        CmdPushEventInterval pushEventInterval = new CmdPushEventInterval(mCmdManager);
        pushEventInterval.getPushEventInterval(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mActivity.dismissCommonDialog();
                // A failed conversion stores null here, which later disables setPushEventInterval.
                pushEventIntervalInfo = ModelConverter.convertXml(xml, PushEventIntervalInfo.class);
                if(pushEventIntervalInfo != null) {
                    mActivity.setIntervalView(pushEventIntervalInfo);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                mActivity.dismissCommonDialog();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                mActivity.dismissCommonDialog();
                return super.onResponseStatus(responsestatus, intent);
            }
        });
    }
    /**
     * Checks that the device is online with a 15 000 ms status query before any write. The type
     * values follow setData.
     */
    public void setFaceRecognition(final int type) {
        if(algoMallFaceRecognitionInfo == null || algoMallFaceRecognitionInfo.fellowTrackCfg == null) return;
        mActivity.showCommonDialog();
        CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        cmdConnect.getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler,15 * 1000) {

            @Override
            protected boolean onComplete(String did, int status, String xml, Intent intent) {
                // Only status 1 leads to the write; any other status shows the offline tip
                // instead.
                if (1 == status) {
                    putAlgoMallFaceRecognitionInfo(type);
                } else {
                    mActivity.showToast(mActivity.getResources().getString(R.string.device_offline_config_tips));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                mActivity.dismissCommonDialog();
            }
        });
    }

    private void putAlgoMallFaceRecognitionInfo(final int type) {
        // Each switch's negated state is the value the user is asking for. It goes into the config
        // now, while the switch itself keeps its old state until the device confirms.
        setData(type,!mActivity.switchFollowersTracking.isChecked(),!mActivity.switchVoice.isChecked(),!mActivity.switchAlarmPush.isChecked());
        // The whole config object is serialized, not just the changed field.
        String data = PutXMLString.putAlgoMallFaceRecognitionInfo(algoMallFaceRecognitionInfo);
        CmdAlgoCustom mallFaceRecognition = new CmdAlgoCustom(mCmdManager);
        mallFaceRecognition.putAlgoMallFaceRecognitionInfo(mDid, data, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                mActivity.dismissCommonDialog();
                mActivity.showToast(R.string.ptz_set_success);
                // Flipping the switch makes it match the value just saved. Voice and push also
                // show or hide their detail rows to match.
                switch (type) {
                    case 2:
                        mActivity.switchFollowersTracking.setChecked(!mActivity.switchFollowersTracking.isChecked());
                        break;
                    case 3:
                        mActivity.switchVoice.setChecked(!mActivity.switchVoice.isChecked());
                        if (mActivity.switchVoice.isChecked()) {
                            mActivity.llVoice.setVisibility(View.VISIBLE);
                        } else {
                            mActivity.llVoice.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        mActivity.switchAlarmPush.setChecked(!mActivity.switchAlarmPush.isChecked());
                        if (mActivity.switchAlarmPush.isChecked()) {
                            mActivity.llAlarmPush.setVisibility(View.VISIBLE);
                        } else {
                            mActivity.llAlarmPush.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                mActivity.dismissCommonDialog();
                // Passing the current, unflipped switch states restores the field. For example,
                // voice checked sent false, and this call writes true back.
                setData(type,mActivity.switchFollowersTracking.isChecked(),mActivity.switchVoice.isChecked(),mActivity.switchAlarmPush.isChecked());
                // Status code "1001" opens the enable dialog rather than the generic failure
                // toast.
                if (responsestatus != null && "1001".equals(responsestatus.statusCode)) {
                    mActivity.showEnableDialog();
                } else {
                    mActivity.showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    // type: 2 = tracking switch, 3 = voice prompt, 4 = event push
    protected void setData(int type,boolean enable,boolean linkVoicePromptEnable,boolean enableEventPush) {
        // Writes only the one field chosen by type; any other type leaves the config unchanged.
        // The other two flags are ignored for that call.
        switch (type) {
            case 2:
                algoMallFaceRecognitionInfo.fellowTrackCfg.enable = enable;
                break;
            case 3:
                algoMallFaceRecognitionInfo.fellowTrackCfg.linkVoicePromptEnable = linkVoicePromptEnable;
                break;
            case 4:
                algoMallFaceRecognitionInfo.fellowTrackCfg.enableEventPush = enableEventPush;
                break;
        }
    }

    /**
     * Uses the same online check as the toggles, with a 15 000 ms limit, before writing the
     * interval.
     */
    public void setPushEventInterval() {
        if(pushEventIntervalInfo == null) return;
        mActivity.showCommonDialog();
        CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        cmdConnect.getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler,15 * 1000) {

            @Override
            protected boolean onComplete(String did, int status, String xml, Intent intent) {
                if (1 == status) {
                    putPushEventInterval();
                } else {
                    mActivity.showToast(mActivity.getResources().getString(R.string.device_offline_config_tips));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                mActivity.dismissCommonDialog();
            }
        });
    }

    private void putPushEventInterval() {
        // Sends the interval object this controller holds.
        String data = PutXMLString.getAlgoPushEventIntervalXml(pushEventIntervalInfo);
        CmdPushEventInterval pushEventInterval = new CmdPushEventInterval(mCmdManager);
        pushEventInterval.putPushEventInterval(mDid, 1, data, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                mActivity.dismissCommonDialog();
                mActivity.showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                mActivity.dismissCommonDialog();
                mActivity.showToast(R.string.ptz_set_failed);
            }
        });
    }


}
