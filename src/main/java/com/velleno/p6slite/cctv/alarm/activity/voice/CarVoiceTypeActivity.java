/*
 * Lets the user choose the alarm voice for one license-plate surveillance rule, picked by the
 * suveillanceType extra. initData finds that rule's VoiceAlarm inside the received config, or
 * creates an empty one, then builds the options from the forLPSurveillance capability flags.
 * Choosing an option writes voiceType into that VoiceAlarm and saves the whole config as XML
 * through NVRTransfer or CmdCarDetection, depending on isTransfer. The play button sends a
 * try-listen request whose type depends on the rule, and the custom row opens
 * CCTVVoiceCustomActivity with an assist value per rule.
 */
package com.velleno.p6slite.cctv.alarm.activity.voice;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarDetection;
import com.velleno.p6slite.cmd.system.CmdTryListen;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 车牌识别-声音类型
 */
public class CarVoiceTypeActivity extends BaseCCTVVoiceTypeActivity {

    /**
     * Whole plate-surveillance config from the caller; updateData serialises all of it, so every
     * rule it holds is resent on each save.
     */
    private LicensePlateSurveillanceConfig config;
    /**
     * Rule key from the caller, compared exactly with ruleCfg.suveillanceType and with the literal
     * names used in onVoiceCustomClick and onVoiceTypeItemPlayClick, where any unmatched value
     * takes the attention-plate branch.
     */
    private String suveillanceType;

    /**
     * VoiceAlarm of the matching rule; when found it is the same object held in config, so writing
     * voiceType here changes what updateData sends.
     */
    protected LicensePlateSurveillanceConfig.VoiceAlarm mAIVoiceAlarm;

    private List<SelectBean> mAudioList = new ArrayList<>();

    @Override
    protected void initData() {
        config = (LicensePlateSurveillanceConfig) getIntent().getSerializableExtra("config");
        suveillanceType = getIntent().getStringExtra("suveillanceType");
        // 找到对应的 VoiceAlarm
        if (config != null && config.ruleCfgList != null && config.ruleCfgList.ruleCfgList != null) {
            // The first rule whose type matches wins; null rules are skipped, and a null
            // suveillanceType matches nothing.
            for (LicensePlateSurveillanceConfig.RuleCfg ruleCfg : config.ruleCfgList.ruleCfgList) {
                if (ruleCfg != null && suveillanceType != null && suveillanceType.equals(ruleCfg.suveillanceType)) {
                    mAIVoiceAlarm = ruleCfg.voiceAlarm;
                    break;
                }
            }
        }
        
        // 如果未找到对应的 VoiceAlarm，创建一个默认的
        if (mAIVoiceAlarm == null) {
            // The fallback is not added to config; it only gives initVoiceTypeList an empty
            // voiceType, so no item starts selected.
            mAIVoiceAlarm = new LicensePlateSurveillanceConfig.VoiceAlarm();
            mAIVoiceAlarm.voiceType = "";
            LogUtils.e("CarVoiceType", "未找到对应的 VoiceAlarm 配置，suveillanceType: " + suveillanceType);
        }
        
        // mAIVoiceAlarm must be settled before initVoiceTypeList reads its voiceType.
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
        // Each rule type maps to its own assist value: strange plate 19, non-green 20, yellow 21,
        // no plate 22, and any other value 18; methodType is passed along as well.
        if ("strangeLicensePlate".equals(suveillanceType)) {
            intent.putExtra("assist", 19);
        } else if ("nonGreenLicensePlate".equals(suveillanceType)) {
            intent.putExtra("assist", 20);
        } else if ("yellowLicensePlate".equals(suveillanceType)) {
            intent.putExtra("assist", 21);
        } else if ("NoLicensePlate".equals(suveillanceType)) {
            intent.putExtra("assist", 22);
        } else {
            intent.putExtra("assist", 18);
        }
        intent.putExtra("channel", mChannel);
        intent.putExtra("methodType", mMethodType);
        intent.putExtra("isTransfer", isTransfer);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onVoiceTypeItemClick(SelectBean bean) {
        if (bean != null && mAIVoiceAlarm != null) {
            // voiceType is set before updateData so the serialised config carries the new choice.
            mAIVoiceAlarm.voiceType = bean.param;
            updateData(bean.param);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the custom screen returns OK with request code 1001, only the in-memory voiceType
        // becomes "custom" and nothing is saved here; the base class still receives the result
        // afterwards.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                // 自定义声音返回
                if (mAIVoiceAlarm != null) {
                    mAIVoiceAlarm.voiceType = "custom";
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onVoiceTypeItemPlayClick(SelectBean bean) {
        // A null bean or param only logs and returns, before any request is built.
        if (bean == null || bean.param == null) {
            LogUtils.e("CarVoiceType", "onVoiceTypeItemPlayClick: bean 或 param 为空");
            return;
        }
        // 语音试听
        AudioAlarmConfig audioAlarmConfig = new AudioAlarmConfig();
        // The rule type picks both TryListenType and the matching field, e.g. "yellowLicensePlate"
        // with "dog" sets TryListenType "YellowLicensePlateAudioType" and
        // YellowLicensePlateAudioType "dog"; unknown types use the attention-plate fields.
        if ("strangeLicensePlate".equals(suveillanceType)) {
            // 陌生车牌
            audioAlarmConfig.TryListenType = "StrangeLicensePlateAudioType";
            audioAlarmConfig.StrangeLicensePlateAudioType = bean.param;
        } else if ("nonGreenLicensePlate".equals(suveillanceType)) {
            // 非绿车牌
            audioAlarmConfig.TryListenType = "NonGreenLicensePlateAudioType";
            audioAlarmConfig.NonGreenLicensePlateAudioType = bean.param;
        } else if ("yellowLicensePlate".equals(suveillanceType)) {
            // 黄车牌
            audioAlarmConfig.TryListenType = "YellowLicensePlateAudioType";
            audioAlarmConfig.YellowLicensePlateAudioType = bean.param;
        }else if ("NoLicensePlate".equals(suveillanceType)) {
            // 无车牌
            audioAlarmConfig.TryListenType = "NoLicensePlateAudioType";
            audioAlarmConfig.NoLicensePlateAudioType = bean.param;
        } else {
            // 关注车牌
            audioAlarmConfig.TryListenType = "AttentionLicensePlateAudioType";
            audioAlarmConfig.AttentionLicensePlateAudioType = bean.param;
        }
        // ChannelID is fixed at 1, as is the channel argument passed to putTryListen below.
        audioAlarmConfig.ChannelID = 1;
        String xml = PutXMLString.getAudioAlarmConfigXml(audioAlarmConfig);

        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/%s/TryListenSelectedAlarmAudioV1", xml, new TransferPutCallback(mCmdHandler) {

                @Override
                public void onTransferSuccess(Intent intent) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    // A failure code of -1001 shows the request-timeout toast instead of the
                    // generic failure message.
                    if (code == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            new CmdTryListen(mCmdManager).putTryListen(mDid, 1, xml, new CmdSaveCallback() {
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

    /**
     * The arrow is changed only when the full capability chain exists, otherwise it keeps its
     * layout state; the list is bound either way, even when empty.
     */
    private void updateUI() {
        if (mDevCap != null && mAiCap != null && 
            mAiCap.audioAlarm != null && mAiCap.audioAlarm.audioAlarmType != null &&
            mAiCap.audioAlarm.audioAlarmType.forLPSurveillance != null &&
            mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType != null) {
            
            if (mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType.custom) {
                arrowCustom.setVisibility(View.VISIBLE);
            } else {
                arrowCustom.setVisibility(View.GONE);
            }
        }
        if (adapter != null && mAudioList != null) {
            adapter.setList(mAudioList);
        }
    }

    @Override
    protected void updateData(String param) {
        // Without config there is nothing to serialise, so it toasts a failure and returns before
        // the dialog opens; the voiceType already set in memory stays.
        if (config == null) {
            LogUtils.e("CarLinkage", "updateData: config 为空");
            showToast(R.string.ptz_set_failed);
            return;
        }

        showCommonDialog();
        // param itself is not written; the choice reaches the XML only through mAIVoiceAlarm
        // inside config.
        String xml = PutXMLString.getLicensePlateConfigXmlString(config);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/LicensePlateSurveillanceUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    LogUtils.d("PlateControl", "更新车牌配置成功");
                    // Each callback here posts its dialog and message work with runOnUiThread, so
                    // it runs on the UI thread whatever thread delivers the callback.
                    runOnUiThread(() -> {
                        dismissCommonDialog();
                        saveSuccess();
                    });
                }

                @Override
                public void onTransferFailed(int code) {
                    LogUtils.e("PlateControl", "更新车牌配置失败");
                    runOnUiThread(() -> {
                        dismissCommonDialog();
                        // The dialog is closed first; then -1001 gets the timeout toast and any
                        // other code the generic failure.
                        if (code == -1001) {
                            showToast(R.string.request_timeout);
                        } else {
                            saveFailed();
                        }
                    });
                }
            });
        } else {
            CmdCarDetection cmdCarDetection = new CmdCarDetection(mCmdManager);
            cmdCarDetection.putLicensePlateCfg(mDid, xml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent data) {
                    LogUtils.d("PlateControl", "更新车牌配置成功");
                    runOnUiThread(() -> {
                        dismissCommonDialog();
                        saveSuccess();
                    });
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent data) {
                    LogUtils.e("PlateControl", "更新车牌配置失败");
                    runOnUiThread(() -> {
                        dismissCommonDialog();
                        saveFailed();
                    });
                }

                @Override
                protected void onTimeOut() {
                    // After the base timeout handling runs, a timeout on the direct route is
                    // reported as a failure and also closes the dialog.
                    super.onTimeOut();
                    LogUtils.e("PlateControl", "更新车牌配置超时");
                    runOnUiThread(() -> {
                        dismissCommonDialog();
                        saveFailed();
                    });
                }
            });
        }
    }

    /**
     * Returns with a log, leaving the list empty, when the capability chain or mAIVoiceAlarm is
     * missing. A null voiceType becomes "" so equalsIgnoreCase cannot throw and no item starts
     * selected.
     */
    private void initVoiceTypeList() {
        if (mAiCap == null || mAiCap.audioAlarm == null || mAiCap.audioAlarm.audioAlarmType == null ||
            mAiCap.audioAlarm.audioAlarmType.forLPSurveillance == null) {
            LogUtils.e("CarVoiceType", "initVoiceTypeList: 必要的配置数据为空");
            return;
        }

        // 添加空值检查
        if (mAIVoiceAlarm == null) {
            LogUtils.e("CarVoiceType", "initVoiceTypeList: 必要的配置数据为空");
            return;
        }

        String voiceType = "";
        if (mAIVoiceAlarm.voiceType != null) {
            voiceType = mAIVoiceAlarm.voiceType;
        }

        // Nothing is added unless support is true; each audioType flag then adds one option in
        // this fixed order, up to eleven items.
        if (mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.support) {
            if (mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType != null && 
                mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType.alarm) {
                mAudioList.add(new SelectBean(getString(R.string.audio_alarm), "alarm",
                        voiceType.equalsIgnoreCase("alarm")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType != null && 
                mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType.dog) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog",
                        voiceType.equalsIgnoreCase("dog")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType != null && 
                mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType.warning) {
                // The value sent to the device can differ from the flag name, e.g. the warning
                // flag stores "warning area"; matching against the current voiceType ignores case.
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning), "warning area",
                        voiceType.equalsIgnoreCase("warning area")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType != null && 
                mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType.monitoring) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring), "monitoring area",
                        voiceType.equalsIgnoreCase("monitoring area")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType != null && 
                mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType.welcome) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome",
                        voiceType.equalsIgnoreCase("welcome")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType != null && 
                mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType.deepWater) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater), "Deep Water Warning",
                        voiceType.equalsIgnoreCase("Deep Water Warning")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType != null && 
                mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType.privateTerritory) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory), "Private territory",
                        voiceType.equalsIgnoreCase("Private territory")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType != null && 
                mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType.dangerZone) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone), "danger zone",
                        voiceType.equalsIgnoreCase("danger zone")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType != null && 
                mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType.valuableObjects) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects), "Valuable objects",
                        voiceType.equalsIgnoreCase("Valuable objects")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType != null && 
                mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType.highWarning) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning), "High Warning",
                        voiceType.equalsIgnoreCase("High Warning")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType != null && 
                mAiCap.audioAlarm.audioAlarmType.forLPSurveillance.audioType.privateParking) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking), "Private Parking",
                        voiceType.equalsIgnoreCase("Private Parking")));
            }            
        }
    }
}
