/*
 * Lets the user pick which audio clip a device plays for cross-border detection alarms, preview a
 * clip and save the choice. initData reads the AIVoiceAlarm passed under the intent key "obj",
 * builds the option list from capability flags in three fallback tiers, and then hands that list
 * to the adapter. Picking an entry calls updateData, which writes the new VoiceType into that same
 * AIVoiceAlarm, turns it into XML and sends it through NVRTransfer when isTransfer is set, or
 * directly with CmdAudioAlarmConfig otherwise. The play button sends a try-listen request along
 * the same two routes. The list must be filled before updateUI runs, because updateUI passes
 * mAudioList to the adapter as it stands.
 */
package com.velleno.p6slite.cctv.alarm.activity.voice;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdAudioAlarmConfig;
import com.velleno.p6slite.cmd.system.CmdTryListen;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP_AboutChannel;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 越界侦测 - 声音选择
 */
public class CrossCCTVVoiceTypeActivity extends BaseCCTVVoiceTypeActivity {
    /**
     * Alarm settings received from the launching intent. Its VoiceType decides which list entry
     * starts out selected, and updateData overwrites it on every save attempt. If the "obj" extra
     * is absent, initVoiceTypeList fails at the first VoiceType.equalsIgnoreCase call.
     */
    protected AIVoiceAlarm mAIVoiceAlarm;
    /**
     * Options shown by the adapter, filled once by initVoiceTypeList. Each SelectBean holds a
     * localized label, the audio type string sent to the device as param, and a selected flag.
     * Entries appear in the order they are added.
     */
    private List<SelectBean> mAudioList = new ArrayList<>();

    /**
     * The order matters: mAIVoiceAlarm must be set before initVoiceTypeList reads VoiceType, and
     * the list must be complete before updateUI gives it to the adapter.
     */
    @Override
    protected void initData() {
        mAIVoiceAlarm = (AIVoiceAlarm) getIntent().getSerializableExtra("obj");
        initVoiceTypeList();
        updateUI();
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
    }

    /**
     * Opens the custom-voice screen for the same device and channel over the same connection
     * route, with assist set to 5. Its result comes back under request code 1001.
     */
    @Override
    protected void onVoiceCustomClick() {
        Intent intent = new Intent(mContext, CCTVVoiceCustomActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("assist", 5);
        intent.putExtra("isTransfer", isTransfer);
        intent.putExtra("channel", mChannel);
        startActivityForResult(intent, 1001);
    }

    /**
     * Choosing an entry saves it right away; there is no separate confirm step. A null item is
     * ignored.
     */
    @Override
    protected void onVoiceTypeItemClick(SelectBean item) {
        if (item != null) {
            updateData(item.param);
        }
    }

    /**
     * Builds a preview request rather than a saved setting: TryListenType "CrossBorderDetect"
     * together with the clicked entry's param as CrossBorderDetectAudioType, serialized by
     * PutXMLString. Unlike onVoiceTypeItemClick, item is not null-checked here.
     */
    @Override
    protected void onVoiceTypeItemPlayClick(SelectBean item) {
        AudioAlarmConfig audioAlarmConfig = new AudioAlarmConfig();
        audioAlarmConfig.TryListenType = "CrossBorderDetect";
        audioAlarmConfig.CrossBorderDetectAudioType = item.param;
        String queryXml = PutXMLString.getAudioAlarmConfigXml(audioAlarmConfig);
        String path;
        if (isTransfer) {
            path = "/System/%s/TryListenSelectedAlarmAudioV1";
            // Transfer route: the request goes out through NVRTransfer with the device id and
            // channel, and its callback is delivered through mCmdHandler.
            NVRTransfer.put(mCmdManager, mDid, mChannel, path, queryXml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent response) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errcode) {
                    // -1001: 请求超时
                    if (errcode == -1001) {
                        // On a timeout the dialog is closed here and a timeout toast is shown
                        // instead of saveFailed. Every other error code goes to saveFailed.
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            // Direct route: CmdTryListen sends the same XML for mDid and mChannel, and success or
            // failure is reported as a save result.
            CmdTryListen cmdTryListen = new CmdTryListen(mCmdManager);
            cmdTryListen.putTryListen(mDid, mChannel, queryXml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent response) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent response) {
                    saveFailed();
                }
            });
        }
    }

    /**
     * Shows the arrow for custom voices only when the AI capability marks custom audio as
     * supported for traverse-plane detection. The adapter receives the list only while mDevCap is
     * non-null; otherwise the list stays unbound.
     */
    private void updateUI() {
        if (null != mDevCap) {
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.custom) {
                arrowCustom.setVisibility(View.VISIBLE);
            } else {
                arrowCustom.setVisibility(View.GONE);
            }
            adapter.setList(mAudioList);
        }
    }

    /**
     * Shows the progress dialog, then sets VoiceType before building the XML so the request
     * carries the new value. The XML root is "CrossBorderDetectCfgEx". mAIVoiceAlarm keeps the new
     * value even when the save fails. Every callback closes the dialog before it reports the
     * result.
     */
    @Override
    protected void updateData(String audioType) {
        showCommonDialog();
        mAIVoiceAlarm.VoiceType = audioType;
        String queryXml = PutXMLString.getAIOTVoiceAlarmXml(mAIVoiceAlarm, "CrossBorderDetectCfgEx");
        String path;
        // mMethodType 0 selects the device-wide path with no channel segment. Any other value
        // builds a numbered path; the formatted value here is the literal 1, so the result is
        // "/System/1/CrossBorderDetectCfgEx". Locale.ENGLISH keeps the digits ASCII.
        if (mMethodType == 0) {
            path = "/System/CrossBorderDetectCfgEx";
        } else {
            path = String.format(Locale.ENGLISH, "/System/%s/CrossBorderDetectCfgEx", 1);
        }
        // Only this transfer branch uses path; the direct branch below builds its own path
        // strings.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, path, queryXml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent response) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errcode) {
                    // The dialog is closed before the branch, so it goes away on a timeout as well
                    // as on any other failure.
                    dismissCommonDialog();
                    // -1001: 请求超时
                    if (errcode == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            // Direct route, split on mMethodType again: 0 writes the device-wide path, and any
            // other value puts mChannel in the path, so channel 3 gives
            // "/System/3/CrossBorderDetectCfgEx".
            if (mMethodType == 0) {
                CmdAudioAlarmConfig cmdAudioAlarmConfig = new CmdAudioAlarmConfig(mCmdManager);
                cmdAudioAlarmConfig.putAIOTAudioAlarm(mDid, "/System/CrossBorderDetectCfgEx", queryXml,
                        new CmdSaveCallback() {
                            @Override
                            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent response) {
                                dismissCommonDialog();
                                saveSuccess();
                            }

                            @Override
                            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent response) {
                                dismissCommonDialog();
                                saveFailed();
                            }
                        }
                );
            } else {
                CmdAudioAlarmConfig cmdAudioAlarmConfig = new CmdAudioAlarmConfig(mCmdManager);
                cmdAudioAlarmConfig.putAIOTAudioAlarm(mDid,
                        String.format(Locale.ENGLISH, "/System/%s/CrossBorderDetectCfgEx", mChannel), queryXml,
                        new CmdSaveCallback() {
                            @Override
                            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent response) {
                                dismissCommonDialog();
                                saveSuccess();
                            }

                            @Override
                            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent response) {
                                dismissCommonDialog();
                                saveFailed();
                            }
                        }
                );
            }
        }
    }

    /**
     * Fills mAudioList in three tiers. First come the AI capability flags for traverse-plane
     * detection. If those add nothing, device capabilities are used: the per-channel entry on
     * multi-channel devices, or string flags on single-channel ones. If the list is still empty,
     * alarm and dog are added as defaults. Each entry is marked selected when its param equals
     * VoiceType ignoring case, so a stored "ALARM" selects the alarm entry.
     */
    private void initVoiceTypeList() {
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.alarm) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm),
                    "alarm", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.dog) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog),
                    "dog", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("dog")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.warning) {
            // The param strings are the values sent to the device and can differ from the flag
            // names, for example "warning area" for the warning flag or "Deep Water Warning" for
            // deepWater. A stored VoiceType must match one of them, case aside, or no entry starts
            // selected.
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning),
                    "warning area", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("warning area")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.monitoring) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring),
                    "monitoring area", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("monitoring area")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.welcome) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome),
                    "welcome", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("welcome")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.deepWater) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater),
                    "Deep Water Warning", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Deep Water Warning")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.privateTerritory) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory),
                    "Private territory", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private territory")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.dangerZone) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone),
                    "danger zone", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("danger zone")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.valuableObjects) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects),
                    "Valuable objects", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Valuable objects")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.highWarning) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning),
                    "High Warning", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("High Warning")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.privateParking) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking),
                    "Private Parking", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private Parking")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.mindPersonalBelongings) {
            mAudioList.add(new SelectBean(getString(R.string.MindPersonalBelongings),
                    "MindPersonalBelongings", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("MindPersonalBelongings")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.catchThief) {
            mAudioList.add(new SelectBean(getString(R.string.CatchThief),
                    "CatchThief", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("CatchThief")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.help) {
            mAudioList.add(new SelectBean(getString(R.string.Help),
                    "Help", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Help")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.hazardousWaste) {
            mAudioList.add(new SelectBean(getString(R.string.HazardousWaste),
                    "hazardous waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("hazardous waste")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.residualWaste) {
            mAudioList.add(new SelectBean(getString(R.string.ResidualWaste),
                    "residual waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("residual waste")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.householdFoodWaste) {
            mAudioList.add(new SelectBean(getString(R.string.HouseholdFoodWaste),
                    "household food waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("household food waste")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.recyclableWaste) {
            mAudioList.add(new SelectBean(getString(R.string.RecyclableWaste),
                    "recyclable waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("recyclable waste")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.classificationAll) {
            mAudioList.add(new SelectBean(getString(R.string.ClassificationAll),
                    "ClassificationAll", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("ClassificationAll")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.classification) {
            mAudioList.add(new SelectBean(getString(R.string.Classification),
                    "classification", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("classification")));
        }

        //AI能力列表为空时，按设备能力填充
        if (mDevCap.MultiChannelCap) {
            // This runs only when the AI capability tier added nothing, so the two sources are
            // never merged.
            if (mAudioList.size() == 0) {
                // chList is indexed with mChannel - 1, so channel numbers count from 1: channel 1
                // reads index 0. If the index is out of range or any link in the chain is null,
                // the exception is swallowed. The list may then be partly filled, or still empty
                // and filled by the defaults below.
                try {
                    DEV_CAP_AboutChannel.FunctionListAboutChannel.ChannelList.Channel channel =
                            mDevCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.get(mChannel - 1);
                    if (channel.audioAlarmType.Alarm) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm),
                                "alarm", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
                    }
                    if (channel.audioAlarmType.dog) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog),
                                "dog", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("dog")));
                    }
                    if (channel.audioAlarmType.warning) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning),
                                "warning area", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("warning area")));
                    }
                    if (channel.audioAlarmType.monitoring) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring),
                                "monitoring area", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("monitoring area")));
                    }
                    if (channel.audioAlarmType.welcome) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome),
                                "welcome", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("welcome")));
                    }
                    if (channel.audioAlarmType.DeepWater) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater),
                                "Deep Water Warning", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Deep Water Warning")));
                    }
                    // From here on the flags come from mAiCap's electronic-fence audio types
                    // rather than from the channel entry, even though this block sits in the
                    // device-capability tier.
                    if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.privateTerritory) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory),
                                "Private territory", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private territory")));
                    }
                    if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.dangerZone) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone),
                                "danger zone", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("danger zone")));
                    }
                    if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.valuableObjects) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects),
                                "Valuable objects", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Valuable objects")));
                    }
                    if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.highWarning) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning),
                                "High Warning", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("High Warning")));
                    }
                    if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.privateParking) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking),
                                "Private Parking", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private Parking")));
                    }
                } catch (Exception ignore) {
                }
            }
        } else {
            // Single-channel devices report these capabilities as strings. Writing
            // "true".equalsIgnoreCase(value) accepts "TRUE" or "true" and treats null, "false" or
            // any other text as unsupported without throwing.
            if (mAudioList.size() == 0) {
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_Alarm)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm),
                            "alarm", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_dog)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog),
                            "dog", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("dog")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_warning)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning),
                            "warning area", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("warning area")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_monitoring)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring),
                            "monitoring area", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("monitoring area")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_welcome)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome),
                            "welcome", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("welcome")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_DeepWater)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater),
                            "Deep Water Warning", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Deep Water Warning")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_PrivateTerritory)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory),
                            "Private territory", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private territory")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_DangerZone)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone),
                            "danger zone", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("danger zone")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_ValuableObjects)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects),
                            "Valuable objects", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Valuable objects")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_HighWarning)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning),
                            "High Warning", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("High Warning")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_PrivateParking)) {
                    mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking),
                            "Private Parking", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private Parking")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_MindPersonalBelongings)) {
                    mAudioList.add(new SelectBean(getString(R.string.MindPersonalBelongings),
                            "MindPersonalBelongings", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("MindPersonalBelongings")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_CatchThief)) {
                    mAudioList.add(new SelectBean(getString(R.string.CatchThief),
                            "CatchThief", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("CatchThief")));
                }
                if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_Help)) {
                    mAudioList.add(new SelectBean(getString(R.string.Help),
                            "Help", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Help")));
                }
                // The waste-sorting flags lack the AudioAlarmType_ prefix, but they use the same
                // string test and feed the same params as the AI tier.
                if ("true".equalsIgnoreCase(mDevCap.HazardousWaste)) {
                    mAudioList.add(new SelectBean(getString(R.string.HazardousWaste),
                            "hazardous waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("hazardous waste")));
                }
                if ("true".equalsIgnoreCase(mDevCap.ResidualWaste)) {
                    mAudioList.add(new SelectBean(getString(R.string.ResidualWaste),
                            "residual waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("residual waste")));
                }
                if ("true".equalsIgnoreCase(mDevCap.HouseholdFoodWaste)) {
                    mAudioList.add(new SelectBean(getString(R.string.HouseholdFoodWaste),
                            "household food waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("household food waste")));
                }
                if ("true".equalsIgnoreCase(mDevCap.RecyclableWaste)) {
                    mAudioList.add(new SelectBean(getString(R.string.RecyclableWaste),
                            "recyclable waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("recyclable waste")));
                }
                if ("true".equalsIgnoreCase(mDevCap.ClassificationAll)) {
                    mAudioList.add(new SelectBean(getString(R.string.ClassificationAll),
                            "ClassificationAll", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("ClassificationAll")));
                }
                if ("true".equalsIgnoreCase(mDevCap.Classification)) {
                    mAudioList.add(new SelectBean(getString(R.string.Classification),
                            "classification", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("classification")));
                }
            }
        }

        //列表仍为空时，使用默认的alarm和dog
        if (mAudioList.size() == 0) {
            // Last-resort defaults, so the screen never shows an empty list. If VoiceType matches
            // neither "alarm" nor "dog", both entries start unselected.
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm),
                    "alarm", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog),
                    "dog", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("dog")));
        }
    }

}
