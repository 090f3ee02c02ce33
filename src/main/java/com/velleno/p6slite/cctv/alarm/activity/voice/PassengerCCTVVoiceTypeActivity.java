/*
 * Lets the user choose, preview and save the voice prompt a device plays when a passenger enters
 * or, when isEntry is false, leaves. initData reads the passenger-flow config, a V2 format flag
 * and the direction from the launching Intent. It then builds the option list from the AI
 * capabilities and hands it to the adapter. Tapping an item writes the choice into the shared
 * mPassengerFlowInfo and pushes the whole config. Tapping play sends a try-listen request instead.
 * Both requests go through NVRTransfer when isTransfer is set and through a direct command
 * otherwise, and report back through saveSuccess or saveFailed.
 */
package com.velleno.p6slite.cctv.alarm.activity.voice;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.cmd.system.CmdTryListen;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;
import java.util.List;

public class PassengerCCTVVoiceTypeActivity extends BaseCCTVVoiceTypeActivity {

    /**
     * Comes from the "obj" extra. updateData changes it in place and serialises the whole object,
     * so earlier choices are carried into later saves made from this screen.
     */
    protected PassengerFlowInfo mPassengerFlowInfo;
    /**
     * Picks between the enter fields and the leave fields throughout, and defaults to true when
     * the "isEntry" extra is missing.
     */
    protected boolean isEntry = true;      // is entry or leave

    /**
     * When true, saves use the V2 XML builder; otherwise they use the original builder.
     */
    private boolean mPassengerFlowStaticsV2;
    /**
     * Options shown by the adapter; filled once by initVoiceTypeList during initData.
     */
    private List<SelectBean> mAudioList = new ArrayList<>();

    @Override
    protected void initData() {
        mPassengerFlowInfo = (PassengerFlowInfo) getIntent().getSerializableExtra("obj");
        mPassengerFlowStaticsV2 = getIntent().getBooleanExtra("passenger_flow_v2", false);
        isEntry = getIntent().getBooleanExtra("isEntry", true);
        // initVoiceTypeList must run before updateUI, because updateUI passes mAudioList to the
        // adapter. It also reads voiceAlarm from mPassengerFlowInfo, so the "obj" extra must be
        // present.
        initVoiceTypeList();
        updateUI();
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
    }

    @Override
    protected void onVoiceCustomClick() {
        // Forwards device id, transfer mode and channel to the custom voice screen. The "assist"
        // extra depends on direction, and the result comes back under request code 1001.
        Intent intent = new Intent(mContext, CCTVVoiceCustomActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("isTransfer", isTransfer);
        intent.putExtra("channel", mChannel);
        if (isEntry) {
            intent.putExtra("assist", 7);
        } else {
            intent.putExtra("assist", 8);
        }
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onVoiceTypeItemClick(SelectBean selectBean) {
        // Picking an item saves it at once; a null item is ignored.
        if (selectBean != null) {
            updateData(selectBean.param);
        }
    }

    @Override
    protected void onVoiceTypeItemPlayClick(SelectBean selectBean) {
        // The preview config carries only TryListenType and the audio field for the current
        // direction, filled with the tapped item's param.
        AudioAlarmConfig audioAlarmConfig = new AudioAlarmConfig();
        if (isEntry) {
            // 进入语音提示
            audioAlarmConfig.TryListenType = "PassengerIn";
            audioAlarmConfig.PassengerInAudioType = selectBean.param;
        } else {
            audioAlarmConfig.TryListenType = "PassengerOut";
            audioAlarmConfig.PassengerOutAudioType = selectBean.param;
        }
        String data = PutXMLString.getAudioAlarmConfigXml(audioAlarmConfig);

        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/%s/TryListenSelectedAlarmAudioV1", data, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    // -1001 is shown as a request timeout. Only that branch dismisses the dialog
                    // here; every other failure goes to saveFailed.
                    if (code == -1001) {
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            new CmdTryListen(mCmdManager).putTryListen(mDid, 1, data, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent data) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent data) {
                    saveFailed();
                }
            });
        }
    }

    private void updateUI() {
        // When mDevCap is null the whole block is skipped, so the list is never set on the
        // adapter. The custom arrow follows the custom flag for the current direction.
        if (mDevCap != null) {
            if (isEntry) {
                if (mAiCap.audioAlarm.audioAlarmType.passengerEnter.audioType.custom) {
                    arrowCustom.setVisibility(View.VISIBLE);
                } else {
                    arrowCustom.setVisibility(View.GONE);
                }
            } else {
                if (mAiCap.audioAlarm.audioAlarmType.passengerLeave.audioType.custom) {
                    arrowCustom.setVisibility(View.VISIBLE);
                } else {
                    arrowCustom.setVisibility(View.GONE);
                }
            }
            adapter.setList(mAudioList);
        }
    }


    @Override
    protected void updateData(String param) {
        // The dialog is shown before sending, and each callback below dismisses it before
        // reporting the outcome.
        showCommonDialog();
        if (isEntry) {
            mPassengerFlowInfo.voiceAlarm.enterVoiceType = param;
        } else {
            mPassengerFlowInfo.voiceAlarm.leaveVoiceType = param;
        }
        // For example, when the extra "passenger_flow_v2" is true, getPassengerFlowXmlV2 builds
        // the body; otherwise getPassengerFlowXml is called with false.
        String data = mPassengerFlowStaticsV2 ? PutXMLString.getPassengerFlowXmlV2(mPassengerFlowInfo) : PutXMLString.getPassengerFlowXml(mPassengerFlowInfo, false);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/PassengerFlowStatisticsUIDesignCfg", data, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    dismissCommonDialog();
                    if (code == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            new CmdPassengerFlowStatistics(mCmdManager).setPassengerFlowStatisticsUIDesignCfg(mDid, data, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent data) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent data) {
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        }
    }

    /**
     * Both directions use the same checks: welcome is offered when the passengerEnter welcome flag
     * is set, and ThankYou when the passengerLeave thankYou flag is set. Only the stored value
     * compared against differs. The comparison ignores case, so an enterVoiceType of "WELCOME"
     * marks the welcome item as selected.
     */
    private void initVoiceTypeList() {
        if (isEntry) {
            if (mAiCap.audioAlarm.audioAlarmType.passengerEnter.audioType.welcome) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome", mPassengerFlowInfo.voiceAlarm.enterVoiceType.equalsIgnoreCase("welcome")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.passengerLeave.audioType.thankYou) {
                mAudioList.add(new SelectBean(getString(R.string.ai_thanks), "ThankYou", mPassengerFlowInfo.voiceAlarm.enterVoiceType.equalsIgnoreCase("ThankYou")));
            }
        } else {
            if (mAiCap.audioAlarm.audioAlarmType.passengerEnter.audioType.welcome) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome", mPassengerFlowInfo.voiceAlarm.leaveVoiceType.equalsIgnoreCase("welcome")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.passengerLeave.audioType.thankYou) {
                mAudioList.add(new SelectBean(getString(R.string.ai_thanks), "ThankYou", mPassengerFlowInfo.voiceAlarm.leaveVoiceType.equalsIgnoreCase("ThankYou")));
            }
        }
    }


}
