/*
 * Drives the pet identification settings screen, borrowing the command manager, handler, device id
 * and channel from its hosting activity. initData takes the pet identification configuration from
 * the launching intent. setPetIdentification checks that the device is online before saving a
 * change. The int argument selects what to change: 2 toggles intelligent tracking and 3 toggles
 * voice prompts. Values 1 and 4, and any other value, resend the configuration unchanged. Until a
 * save succeeds, the model field is changed and the activity's switch is not; on success the
 * switch is flipped, and on failure the field is reset from the switch.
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
import com.velleno.p6slite.mall.activity.pet.PetIdentificationSettingActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AlgoMallPetIdentifyInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class MallPetIdentificationSetting extends BaseMallController {
    private Context mContext;
    /**
     * Stays null unless the root view's context is a PetIdentificationSettingActivity. Every other
     * method here depends on it.
     */
    private PetIdentificationSettingActivity mActivity;
    /**
     * Public so the activity can read it when building its views.
     */
    public AlgoMallPetIdentifyInfo algoMallPetIdentifyInfo;

    private int fallTimes = 1;
    private int petTimes = 1;

    public MallPetIdentificationSetting(View parent) {
        super(parent);
        mContext = mRootView.getContext();
        // When the host is some other context, these fields keep whatever the base constructor
        // set.
        if (mContext instanceof PetIdentificationSettingActivity) {
            mActivity = (PetIdentificationSettingActivity) mContext;
            mCmdManager = ((PetIdentificationSettingActivity) mContext).mCmdManager;
            mCmdHandler = ((PetIdentificationSettingActivity) mContext).mCmdHandler;
            mDid = ((PetIdentificationSettingActivity) mContext).mDid;
            mChannel = ((PetIdentificationSettingActivity) mContext).mChannel;
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initData() {
        // The configuration arrives as a serializable extra under "algoMallPetIdentifyInfo", put
        // there by whoever launched the activity.
        algoMallPetIdentifyInfo = (AlgoMallPetIdentifyInfo) mActivity.getIntent().getSerializableExtra("algoMallPetIdentifyInfo");
        if (algoMallPetIdentifyInfo != null && algoMallPetIdentifyInfo.functionCfg != null) {
            // The activity builds its views only when the configuration and its functionCfg are
            // both present.
            mActivity.setView();
        }
    }

    public void setPetIdentification(int i) {
        // Without a loaded configuration nothing is sent and no dialog appears.
        if (algoMallPetIdentifyInfo == null || algoMallPetIdentifyInfo.functionCfg == null) {
            return;
        }
        // The progress dialog is shown before the state query and is dismissed on timeout and in
        // both save callbacks.
        mActivity.showCommonDialog();
        CmdConnect cmdConnect = new CmdConnect(mCmdManager);
        // 15 * 1000L gives a 15000 ms timeout for the state query.
        cmdConnect.getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15 * 1000L) {

            @Override
            protected boolean onComplete(String did, int status, String result, Intent intent) {
                // Status 1 goes on to the save; any other status shows the device-offline tip.
                if (1 == status) {
                    putAlgoMallPetIdentify(i);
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

    private void putAlgoMallPetIdentify(int i) {
        switch (i) {
            case 1:
                break;
            case 2:
                // The value sent is the opposite of the switch's current state. The switch itself
                // is only flipped once the device accepts the change.
                algoMallPetIdentifyInfo.functionCfg.intelligentTrackEnable = !mActivity.switchTrack.isChecked();
                break;
            case 3:
                algoMallPetIdentifyInfo.functionCfg.linkVoicePromptEnable = !mActivity.switchVoice.isChecked();
                break;
            case 4:
                break;
            default:
                break;
        }
        // The whole configuration is serialized and sent, not only the field that changed.
        String cfg = PutXMLString.putAlgoMallPetIdentifyInfo(algoMallPetIdentifyInfo);
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        cmdAlgoCustom.putAlgoMallPetIdentify(mDid, cfg, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent it) {
                mActivity.dismissCommonDialog();
                mActivity.showToast(R.string.ptz_set_success);
                switch (i) {
                    case 1:
                        break;
                    case 2:
                        // Flipping the switch here makes it match the value just saved.
                        mActivity.switchTrack.setChecked(!mActivity.switchTrack.isChecked());
                        break;
                    case 3:
                        mActivity.switchVoice.setChecked(!mActivity.switchVoice.isChecked());
                        // llVoice is visible exactly when voice prompts are on after the flip.
                        if (mActivity.switchVoice.isChecked()) {
                            mActivity.llVoice.setVisibility(View.VISIBLE);
                        } else {
                            mActivity.llVoice.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        break;
                    default:
                        break;
                }

            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent it) {
                mActivity.dismissCommonDialog();
                switch (i) {
                    case 1:
                        break;
                    case 2:
                        // Copying the switch's unchanged state back restores the model to its
                        // value before the attempt, so model and UI agree again.
                        algoMallPetIdentifyInfo.functionCfg.intelligentTrackEnable = mActivity.switchTrack.isChecked();
                        break;
                    case 3:
                        algoMallPetIdentifyInfo.functionCfg.linkVoicePromptEnable = mActivity.switchVoice.isChecked();
                        break;
                    case 4:
                        break;
                    default:
                        break;
                }
                if (responseStatus != null) {
                    // Status code "1001" opens the enable dialog instead of the generic failure
                    // toast.
                    if ("1001".equals(responseStatus.statusCode)) {
                        mActivity.showEnableDialog();
                        return;
                    }
                }
                mActivity.showToast(R.string.ptz_set_failed);
            }
        });
    }
}
