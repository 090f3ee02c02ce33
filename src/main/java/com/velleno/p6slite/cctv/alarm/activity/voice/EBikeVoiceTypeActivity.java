/*
 * Lets the user choose the voice a device plays when it detects an electric bike, save that
 * choice, and preview a voice before choosing it. initData reads the EBikeDetectCfg passed in the
 * launching intent, builds the option list, then shows it. Choosing an item writes its voice type
 * into that config and sends the whole config as XML. Playing an item sends a try-listen request
 * instead. Both requests go through NVR pass-through via NVRTransfer when isTransfer is set, or
 * straight to the device otherwise, and both report back through saveSuccess or saveFailed.
 */
package com.velleno.p6slite.cctv.alarm.activity.voice;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdEBikeDetectCfg;
import com.velleno.p6slite.cmd.system.CmdTryListen;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.EBikeDetectCfg;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 智能语音播报设置
 */
public class EBikeVoiceTypeActivity extends BaseCCTVVoiceTypeActivity {
    /**
     * Config received from the intent under "obj". It may be null, in which case updateData does
     * nothing. updateData changes its voice type in place.
     */
    protected EBikeDetectCfg mEBikeDetectCfg;
    /**
     * Starts empty so that initVoiceTypeList can use its size to decide whether to fall back to
     * the next source of options.
     */
    private List<SelectBean> mAudioList = new ArrayList<>();

    @Override
    protected void initData() {
        // Order matters here. The list needs the config's current voice type to mark the selected
        // item, and updateUI hands the finished list to the adapter.
        mEBikeDetectCfg = (EBikeDetectCfg) getIntent().getSerializableExtra("obj");
        initVoiceTypeList();
        updateUI();
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
    }

    @Override
    protected void onVoiceCustomClick() {
        Intent intent = new Intent(mContext, CCTVVoiceCustomActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("assist", 23);
        intent.putExtra("channel", mChannel);
        intent.putExtra("methodType", mMethodType);
        intent.putExtra("isTransfer", isTransfer);// 是否使用NVR透传
        // Opens the custom-voice screen with the same device, channel and transfer mode, and waits
        // for a result under request code 1001.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onVoiceTypeItemClick(SelectBean selected) {
        if (selected != null) {
            // A selection saves at once; a null selection is ignored.
            updateData(selected.param);
        }
    }

    @Override
    protected void onVoiceTypeItemPlayClick(SelectBean selected) {
        AudioAlarmConfig audioAlarmConfig = new AudioAlarmConfig();
        // TryListenType names the field that holds the voice to preview, here
        // EBikeDetectAudioType, which is set from the item's param.
        audioAlarmConfig.TryListenType = "EBikeDetectAudioType";
        audioAlarmConfig.EBikeDetectAudioType = selected.param;
        String audioAlarmConfigXml = PutXMLString.getAudioAlarmConfigXml(audioAlarmConfig);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/%s/TryListenSelectedAlarmAudioV1"
                    , audioAlarmConfigXml, new TransferPutCallback(mCmdHandler) {
                        @Override
                        public void onTransferSuccess(Intent intent) {
                            saveSuccess();
                        }

                        @Override
                        public void onTransferFailed(int errCode) {
                            // Error code -1001 gets a timeout toast instead of the generic failure
                            // message.
                            if (errCode == -1001) {
                                showToast(R.string.request_timeout);
                            } else {
                                saveFailed();
                            }
                        }
                    });
        } else {
            new CmdTryListen(mCmdManager).putTryListen(mDid, 1, audioAlarmConfigXml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                    saveFailed();
                }
            });
        }

    }

    private void updateUI() {
        // Without device capability, neither the arrow nor the list is updated, even if a list was
        // built.
        if (mDevCap != null) {
            // The custom-voice arrow is shown only when every level of this capability chain
            // exists and custom is true. If any level is missing, the arrow is hidden.
            if (mAiCap != null &&
                    mAiCap.audioAlarm != null &&
                    mAiCap.audioAlarm.audioAlarmType != null &&
                    mAiCap.audioAlarm.audioAlarmType.forElectricBike != null &&
                    mAiCap.audioAlarm.audioAlarmType.forElectricBike.audioType != null &&
                    mAiCap.audioAlarm.audioAlarmType.forElectricBike.audioType.custom) {
                arrowCustom.setVisibility(View.VISIBLE);
            } else {
                arrowCustom.setVisibility(View.GONE);
            }
            adapter.setList(mAudioList);
        }
    }

    @Override
    protected void updateData(String voiceType) {
        // Returns with no dialog and no request when there is no config to save.
        if (mEBikeDetectCfg == null) return;
        showCommonDialog();
        // The config is changed before it is turned into XML, so the whole config is sent. The
        // in-memory value stays changed whatever the outcome.
        mEBikeDetectCfg.voiceAlarm.voiceType = voiceType;
        String eBikeDetectCfgXmlString = PutXMLString.getEBikeDetectCfgXmlString(mEBikeDetectCfg);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/EBikeDetectCfg"
                    , eBikeDetectCfgXmlString, new TransferPutCallback(mCmdHandler) {
                        @Override
                        public void onTransferSuccess(Intent intent) {
                            // The progress dialog is closed on every outcome before feedback is
                            // shown.
                            dismissCommonDialog();
                            saveSuccess();
                        }

                        @Override
                        public void onTransferFailed(int errCode) {
                            dismissCommonDialog();
                            if (errCode == -1001) {
                                showToast(R.string.request_timeout);
                            } else {
                                saveFailed();
                            }
                        }
                    });
        } else {
            new CmdEBikeDetectCfg(mCmdManager).setEBikeDetectCfg(mDid, eBikeDetectCfgXmlString, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        }
    }

    // 初始化语音列表
    private void initVoiceTypeList() {
        // An empty default means no generated item matches as selected when the config has no
        // voice type.
        String voiceType = "";
        if (mEBikeDetectCfg != null && mEBikeDetectCfg.voiceAlarm != null && mEBikeDetectCfg.voiceAlarm.voiceType != null) {
            voiceType = mEBikeDetectCfg.voiceAlarm.voiceType;
        }
        // First source of options is the AI capability's electric-bike audio types.
        if (mAiCap != null
                && mAiCap.audioAlarm != null
                && mAiCap.audioAlarm.audioAlarmType != null
                && mAiCap.audioAlarm.audioAlarmType.forElectricBike != null
                && mAiCap.audioAlarm.audioAlarmType.forElectricBike.audioType != null) {
            mAudioList = generateAudioTypeList(mAiCap.audioAlarm.audioAlarmType.forElectricBike.audioType, voiceType);
        }
        // Falls back to device capability only when the AI capability produced no options.
        if (mAudioList.size() == 0 && mDevCap != null) {
            mAudioList = generateAudioTypeListByDevCap(voiceType);
        }
        // Last fallback is two fixed entries. For example, a voiceType of "Dog" selects the dog
        // entry because the comparison ignores case, while an empty voiceType selects neither.
        if (mAudioList.size() == 0) {
            boolean isSelect = voiceType.equalsIgnoreCase("alarm");
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm), "alarm", isSelect));
            isSelect = voiceType.equalsIgnoreCase("dog");
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog", isSelect));
        }
    }
}
