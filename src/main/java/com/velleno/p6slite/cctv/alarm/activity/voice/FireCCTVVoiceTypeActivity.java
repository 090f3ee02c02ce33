/*
 * Lets the user pick the voice prompt a device channel plays when fire detection fires. initData
 * reads the fire voice settings from the launching intent's "obj" extra. It then builds the list
 * of prompt types the device advertises and hands that list to the inherited adapter. Tapping an
 * item saves the new type to the device, and tapping its play control sends a try-listen request
 * for that prompt. The custom entry opens a separate screen. Each request goes through NVRTransfer
 * when isTransfer is set and through a direct command object otherwise, with the result routed to
 * saveSuccess, saveFailed or a timeout toast.
 */
package com.velleno.p6slite.cctv.alarm.activity.voice;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.cmd.system.CmdTryListen;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.FireVoiceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP_AboutChannel;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the base class for mDid, mChannel, mMethodType, isTransfer, the capability objects,
 * the adapter and the command manager and handler used by every request below.
 */
public class FireCCTVVoiceTypeActivity extends BaseCCTVVoiceTypeActivity {

    /**
     * Set in initData. Its voiceType decides which list entry starts selected, and updateData
     * overwrites it before each save.
     */
    protected FireVoiceInfo mAIVoiceAlarm;//提示声对象
    /**
     * Filled once by initVoiceTypeList, which only appends and never clears, so calling it a
     * second time would duplicate every entry. updateUI hands this same list instance to the
     * adapter.
     */
    private List<SelectBean> mAudioList = new ArrayList<>();

    @Override
    protected void initData() {
        // Must run first, because initVoiceTypeList reads voiceType from this object. updateUI
        // must run last, because it passes the finished list to the adapter. The three calls
        // cannot be reordered.
        mAIVoiceAlarm = (FireVoiceInfo) getIntent().getSerializableExtra("obj");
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
        intent.putExtra("assist", 3);
        intent.putExtra("channel", mChannel);
        intent.putExtra("methodType", mMethodType);
        intent.putExtra("isTransfer", isTransfer);
        // The result comes back under request code 1001. The extras carry the device id, channel,
        // method type and transfer flag, so the custom screen reaches the same device over the
        // same route.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onVoiceTypeItemClick(SelectBean bean) {
        // A null bean is ignored. Otherwise its param string, for example "warning area", becomes
        // the new voice type and is saved immediately, with no confirm step.
        if (bean != null) {
            String voiceType = bean.param;
            updateData(voiceType);
        }
    }

    @Override
    protected void onVoiceTypeItemPlayClick(SelectBean bean) {
        // Unlike onVoiceTypeItemClick, bean is not null-checked here, so callers must pass a real
        // item. Only the try-listen fields are filled: TryListenType "Fire" and the chosen param,
        // such as "dog".
        AudioAlarmConfig audioAlarmConfig = new AudioAlarmConfig();
        audioAlarmConfig.TryListenType = "Fire";
        audioAlarmConfig.FireAudioType = bean.param;
        String msg = PutXMLString.getAudioAlarmConfigXml(audioAlarmConfig);
        if (isTransfer) {
            // The path keeps its %s placeholder and is passed as is to NVRTransfer together with
            // the device id and channel.
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/%s/TryListenSelectedAlarmAudioV1", msg, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent obj) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    // -1001: request timed out
                    if (code == -1001) {
                        // A timeout only shows this toast and does not call saveFailed, so the
                        // failure handling is skipped in that case.
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            // Direct route: the same XML goes to CmdTryListen with the device id and channel.
            // Unlike updateData, no dialog is opened before sending.
            CmdTryListen cmdVoiceCustom = new CmdTryListen(mCmdManager);
            cmdVoiceCustom.putTryListen(mDid, mChannel, msg, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent obj) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent obj) {
                    saveFailed();
                }
            });
        }
    }

    private void updateUI() {
        // The custom arrow and the list are set up only when mDevCap exists. If mDevCap is null,
        // the adapter never receives mAudioList.
        if (mDevCap != null) {
            // mAiCap is read without its own null check, so mAiCap and its nested fire audio type
            // object must exist whenever mDevCap does.
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.custom) {
                arrowCustom.setVisibility(View.VISIBLE);
            } else {
                arrowCustom.setVisibility(View.GONE);
            }
            adapter.setList(mAudioList);
        }
    }

    @Override
    protected void updateData(String type) {
        // The dialog is opened before either route starts, so both the transfer and direct paths
        // begin with it showing.
        showCommonDialog();
        // The type is written into the shared object before sending. The object therefore keeps
        // the new value even if the save fails or times out.
        mAIVoiceAlarm.voiceType = type;
        String msg = PutXMLString.getFireVoiceXml(mAIVoiceAlarm);
        if (isTransfer) {
            // Transfer route: the whole fire voice XML, not just the type, goes to this path with
            // the device id and channel.
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/FireDetectExCfg", msg, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent obj) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    // -1001: request timed out
                    if (code == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }

                }
            });
        } else {
            // The direct route passes only the device id to CmdFireDetectCfgInfo, not mChannel.
            CmdFireDetectCfgInfo cmdFireDetectCfgInfo = new CmdFireDetectCfgInfo(mCmdManager);
            cmdFireDetectCfgInfo.setFireDetectExInfo(mDid, msg, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent obj) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent obj) {
                    saveFailed();
                }
            });
        }
    }

    /**
     * Builds mAudioList in up to three tiers. First come the fire-specific AI capability flags. If
     * those add nothing, the device capability flags are used next. If the list is still empty, a
     * fixed alarm-and-dog pair is added, so the method never leaves the list empty. Entry order
     * follows the order of the checks. Each entry carries a label, the param string later sent to
     * the device, and a flag that is true when the current voiceType equals that param ignoring
     * case. For example, a stored "DOG" marks the "dog" row.
     */
    private void initVoiceTypeList() {
        // mAiCap and the full audioAlarm.audioAlarmType.forFire.audioType chain are dereferenced
        // without null checks. mAIVoiceAlarm.voiceType must also be non-null for every
        // equalsIgnoreCase call below.
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.alarm) {
            mAudioList.add(new SelectBean(getString(R.string.audio_alarm), "alarm",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("alarm")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.dog) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("dog")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.warning) {
            // The param does not match the flag name: warning maps to "warning area". Selection
            // matching and saving both depend on these exact strings.
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning), "warning area",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("warning area")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.monitoring) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring), "monitoring area",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("monitoring area")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.welcome) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("welcome")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.deepWater) {
            // deepWater maps to the longer param "Deep Water Warning", and the comparison uses
            // that full string.
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater), "Deep Water Warning",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("Deep Water Warning")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.privateTerritory) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory), "Private territory",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("Private territory")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.dangerZone) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone), "danger zone",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("danger zone")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.valuableObjects) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects), "Valuable objects",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("Valuable objects")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.highWarning) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning), "High Warning",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("High Warning")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.privateParking) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking), "Private Parking",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("Private Parking")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.mindPersonalBelongings) {
            // From here on, labels come from string resources without the dev_audio_ prefix, while
            // params keep their own spelling, such as "MindPersonalBelongings".
            mAudioList.add(new SelectBean(getString(R.string.MindPersonalBelongings), "MindPersonalBelongings",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("MindPersonalBelongings")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.catchThief) {
            mAudioList.add(new SelectBean(getString(R.string.CatchThief), "CatchThief",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("CatchThief")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.help) {
            mAudioList.add(new SelectBean(getString(R.string.Help), "Help",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("Help")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.hazardousWaste) {
            mAudioList.add(new SelectBean(getString(R.string.HazardousWaste), "hazardous waste",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("hazardous waste")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.residualWaste) {
            mAudioList.add(new SelectBean(getString(R.string.ResidualWaste), "residual waste",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("residual waste")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.householdFoodWaste) {
            mAudioList.add(new SelectBean(getString(R.string.HouseholdFoodWaste), "household food waste",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("household food waste")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.recyclableWaste) {
            mAudioList.add(new SelectBean(getString(R.string.RecyclableWaste), "recyclable waste",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("recyclable waste")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.classificationAll) {
            // "ClassificationAll" and "classification" are separate entries; each is compared
            // ignoring case against its own param.
            mAudioList.add(new SelectBean(getString(R.string.ClassificationAll), "ClassificationAll",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("ClassificationAll")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.classification) {
            mAudioList.add(new SelectBean(getString(R.string.Classification), "classification",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("classification")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.fireAlarm) {
            // fireAlarm is offered only through this AI tier. Neither fallback tier below checks a
            // fire alarm type.
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_FireAlarm), "FireAlarm",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("FireAlarm")));
        }
        // fall back to the device capabilities when the AI capability lists no voice types
        if (mDevCap.MultiChannelCap) {
            // Reached only when none of the AI flags above added an entry.
            if (mAudioList.size() == 0) {
                try {
                    // Channels are numbered from 1, while the list is indexed from 0, so channel 3
                    // reads chList.get(2). A channel outside the list, or any missing object on
                    // this path, throws. The empty catch swallows it and keeps whatever entries
                    // were already added.
                    DEV_CAP_AboutChannel.FunctionListAboutChannel.ChannelList.Channel ch = mDevCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.get(mChannel - 1);
                    // On this per-channel object, the alarm flag is named Alarm and deep water is
                    // DeepWater, unlike the camelCase names in the AI capability.
                    if (ch.audioAlarmType.Alarm) {
                        mAudioList.add(new SelectBean(getString(R.string.audio_alarm), "alarm",
                                mAIVoiceAlarm.voiceType.equalsIgnoreCase("alarm")));
                    }
                    if (ch.audioAlarmType.dog) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog",
                                mAIVoiceAlarm.voiceType.equalsIgnoreCase("dog")));
                    }
                    if (ch.audioAlarmType.warning) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning), "warning area",
                                mAIVoiceAlarm.voiceType.equalsIgnoreCase("warning area")));
                    }
                    if (ch.audioAlarmType.monitoring) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring), "monitoring area",
                                mAIVoiceAlarm.voiceType.equalsIgnoreCase("monitoring area")));
                    }
                    if (ch.audioAlarmType.welcome) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome",
                                mAIVoiceAlarm.voiceType.equalsIgnoreCase("welcome")));
                    }
                    if (ch.audioAlarmType.DeepWater) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater), "Deep Water Warning",
                                mAIVoiceAlarm.voiceType.equalsIgnoreCase("Deep Water Warning")));
                    }
                    if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.privateTerritory) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory), "Private territory",
                                mAIVoiceAlarm.voiceType.equalsIgnoreCase("Private territory")));
                    }
                    if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.dangerZone) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone), "danger zone",
                                mAIVoiceAlarm.voiceType.equalsIgnoreCase("danger zone")));
                    }
                    if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.valuableObjects) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects), "Valuable objects",
                                mAIVoiceAlarm.voiceType.equalsIgnoreCase("Valuable objects")));
                    }
                    if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.highWarning) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning), "High Warning",
                                mAIVoiceAlarm.voiceType.equalsIgnoreCase("High Warning")));
                    }
                    if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.privateParking) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking), "Private Parking",
                                mAIVoiceAlarm.voiceType.equalsIgnoreCase("Private Parking")));
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // Reached only when the AI tier added nothing and the device is not multi-channel.
            if (mAudioList.size() == 0) {
                // Single-channel capabilities are strings. "true".equalsIgnoreCase accepts "TRUE"
                // or "True" and treats null or any other text as unsupported without throwing.
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_Alarm)) {
                    mAudioList.add(new SelectBean(getString(R.string.audio_alarm), "alarm",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("alarm")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_dog)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("dog")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_warning)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning), "warning area",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("warning area")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_monitoring)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring), "monitoring area",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("monitoring area")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_welcome)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("welcome")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_DeepWater)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater), "Deep Water Warning",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("Deep Water Warning")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_PrivateTerritory)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory), "Private territory",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("Private territory")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_DangerZone)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone), "danger zone",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("danger zone")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_ValuableObjects)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects), "Valuable objects",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("Valuable objects")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_HighWarning)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning), "High Warning",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("High Warning")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_PrivateParking)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking), "Private Parking",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("Private Parking")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_MindPersonalBelongings)) {
                    mAudioList.add(new SelectBean(getString(R.string.MindPersonalBelongings), "MindPersonalBelongings",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("MindPersonalBelongings")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_CatchThief)) {
                    mAudioList.add(new SelectBean(getString(R.string.CatchThief), "CatchThief",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("CatchThief")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_Help)) {
                    mAudioList.add(new SelectBean(getString(R.string.Help), "Help",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("Help")));
                }
                // The waste and classification flags are read from fields without the
                // AudioAlarmType_ prefix, but they use the same string test.
                if ("true".equalsIgnoreCase(mDevCap.HazardousWaste)) {
                    mAudioList.add(new SelectBean(getString(R.string.HazardousWaste), "hazardous waste",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("hazardous waste")));
                }
                if ("true".equalsIgnoreCase(mDevCap.ResidualWaste)) {
                    mAudioList.add(new SelectBean(getString(R.string.ResidualWaste), "residual waste",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("residual waste")));
                }
                if ("true".equalsIgnoreCase(mDevCap.HouseholdFoodWaste)) {
                    mAudioList.add(new SelectBean(getString(R.string.HouseholdFoodWaste), "household food waste",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("household food waste")));
                }
                if ("true".equalsIgnoreCase(mDevCap.RecyclableWaste)) {
                    mAudioList.add(new SelectBean(getString(R.string.RecyclableWaste), "recyclable waste",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("recyclable waste")));
                }
                if ("true".equalsIgnoreCase(mDevCap.ClassificationAll)) {
                    mAudioList.add(new SelectBean(getString(R.string.ClassificationAll), "ClassificationAll",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("ClassificationAll")));
                }
                if ("true".equalsIgnoreCase(mDevCap.Classification)) {
                    mAudioList.add(new SelectBean(getString(R.string.Classification), "classification",
                            mAIVoiceAlarm.voiceType.equalsIgnoreCase("classification")));
                }
            }
        }
        // Last resort: if neither capability source lists a type, or the channel lookup threw
        // before adding any, the screen still offers alarm and dog.
        if (mAudioList.size() == 0) {
            mAudioList.add(new SelectBean(getString(R.string.audio_alarm), "alarm",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("alarm")));
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog",
                    mAIVoiceAlarm.voiceType.equalsIgnoreCase("dog")));
        }
    }

}
