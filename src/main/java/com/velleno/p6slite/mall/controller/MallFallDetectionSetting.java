/*
 * Toggles two fall-detection link options on the device: one-button call and voice prompt.
 * initData takes the config object from the launching intent. setFallDetection checks that the
 * device is online, then putAlgoMallFallDetect sets the chosen flag opposite to its switch and
 * sends the whole config. The switch is flipped only after the device accepts, and on failure the
 * flag is rolled back to the switch's state, so switch and config agree after each round.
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
import com.velleno.p6slite.mall.activity.fall.FallDetectionSettingActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

public class MallFallDetectionSetting extends BaseMallController {

    private FallDetectionSettingActivity mActivity;
    private Context mContext;

    private int fallTimes = 1;
    private int petTimes = 1;

    /**
     * Read from the intent and changed in place; each save sends this whole object, so its other
     * fields go out as received.
     */
    public AlgoMallFallDetectInfo algoMallFallDetectInfo;

    public MallFallDetectionSetting(View mRootView) {
        super(mRootView);

        mContext = mRootView.getContext();
        if (mContext instanceof FallDetectionSettingActivity) {
            mActivity = (FallDetectionSettingActivity) mContext;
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
        // Extra key "algoMallFallDetectInfo". If it is missing or has no functionCfg, setView is
        // not called and setFallDetection does nothing.
        algoMallFallDetectInfo = (AlgoMallFallDetectInfo) mActivity.getIntent().getSerializableExtra("algoMallFallDetectInfo");
        if(algoMallFallDetectInfo != null && algoMallFallDetectInfo.functionCfg != null){
            mActivity.setView();
        }
    }

    /**
     * 2->一键呼叫;3->语音提示
     */
    public void setFallDetection(int posion){
        // posion is 2 for one-button call and 3 for voice prompt. Any other value still contacts
        // the device and sends the unchanged config, shows the success toast and changes no
        // switch.
        if(algoMallFallDetectInfo != null && algoMallFallDetectInfo.functionCfg != null){
            mActivity.showCommonDialog();
            CmdConnect cmdConnect = new CmdConnect(mCmdManager);
            cmdConnect.getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler, 15000L) {
                @Override
                protected boolean onComplete(String did, int state, String msg, Intent intent) {
                    if (1 == state) {
                        putAlgoMallFallDetect(posion);
                    } else {
                        mActivity.dismissCommonDialog();
                        mActivity.showToast(mActivity.getResources().getString(R.string.device_offline_config_tips));
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    // A state-check timeout only closes the dialog and shows no message.
                    super.onTimeOut();
                    mActivity.dismissCommonDialog();
                }
            });
        }
    }


    private void putAlgoMallFallDetect(int type){
        switch (type) {
            // 一键呼叫
            case 2:
                // The switch still shows the old state, so the new value is its negation; for
                // example, with switchCall unchecked, true is sent.
                algoMallFallDetectInfo.functionCfg.linkOneBtnCallEnable = !mActivity.switchCall.isChecked();
                break;
            // 语音提示
            case 3:
                algoMallFallDetectInfo.functionCfg.linkVoicePromptEnable = !mActivity.switchVoice.isChecked();
                break;
        }
        String xml = PutXMLString.putAlgoMallFallDetectInfo(algoMallFallDetectInfo);
        new CmdAlgoCustom(mCmdManager).putAlgoMallFallDetect(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                mActivity.dismissCommonDialog();
                mActivity.showToast(R.string.ptz_set_success);
                switch (type) {
                    // 一键呼叫
                    case 2:
                        // The switch is changed only after the device accepts the save, so it
                        // reflects what the device holds.
                        mActivity.switchCall.setChecked(!mActivity.switchCall.isChecked());
                        break;
                    // 语音提示
                    case 3:
                        mActivity.switchVoice.setChecked(!mActivity.switchVoice.isChecked());
                        // The voice options row follows the switch's new state.
                        if(mActivity.switchVoice.isChecked()){
                            mActivity.llVoice.setVisibility(View.VISIBLE);
                        }else {
                            mActivity.llVoice.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                mActivity.dismissCommonDialog();
                // roll back the value changed before saving
                switch (type) {
                    // 一键呼叫
                    case 2:
                        // The switch was not changed before the request, so its current state is
                        // the value in effect before the save.
                        algoMallFallDetectInfo.functionCfg.linkOneBtnCallEnable = mActivity.switchCall.isChecked();
                        break;
                    // 语音提示
                    case 3:
                        algoMallFallDetectInfo.functionCfg.linkVoicePromptEnable = mActivity.switchVoice.isChecked();
                        break;
                }
                // responseStatus is checked for null first; code "1001" opens the enable dialog
                // instead of the failure toast.
                if (responseStatus != null && "1001".equals(responseStatus.statusCode)) {
                    mActivity.showEnableDialog();
                }else{
                    mActivity.showToast(R.string.ptz_set_failed);
                }
            }
        });
    }
}
