/*
 * Lets the user choose which voice clip a device plays for an electronic-fence alarm, preview a
 * clip, and save the choice. initData takes the AIVoiceAlarm from the launching intent, builds the
 * option list from the AI capability, per-channel or device capability, and hands it to the
 * adapter. Tapping a row saves its param through updateData, the play button sends a try-listen
 * request, and the custom row opens another screen. Each request goes through NVRTransfer when
 * isTransfer is set, or else through a direct command object, and its callback reports through
 * saveSuccess, saveFailed or a timeout toast.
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
 * Relies on inherited state such as mAiCap, mDevCap, mChannel, mDid, isTransfer, mMethodType,
 * adapter and arrowCustom, and supplies the electronic-fence option list, save URL and XML section
 * name.
 */
public class ElectronicCCTVVoiceTypeActivity extends BaseCCTVVoiceTypeActivity {
    /**
     * Alarm settings received in the "obj" extra; VoiceType marks which row starts selected and is
     * overwritten with the chosen param before each save, so it also serves as the request
     * payload.
     */
    protected AIVoiceAlarm mAIVoiceAlarm;

    /**
     * Options shown in the list; initVoiceTypeList fills it, or replaces it with a new list in the
     * device-capability branch, before updateUI passes it to the adapter.
     */
    private List<SelectBean> mAudioList = new ArrayList<>();

    /**
     * Order matters: mAIVoiceAlarm must be read before the list is built, because every SelectBean
     * calls VoiceType.equalsIgnoreCase, and the list must be built before updateUI gives it to the
     * adapter.
     */
    @Override
    protected void initData() {
        // A missing extra leaves this null, and the list building below would then throw on
        // VoiceType.
        mAIVoiceAlarm = (AIVoiceAlarm) getIntent().getSerializableExtra("obj");

        // Runs once on the empty field list, so the size checks inside it see only what this call
        // added.
        initVoiceTypeList();
        updateUI();
    }

    /**
     * Adds nothing to the base listeners; the click hooks below are what the base class invokes.
     */
    @Override
    public void setUpListeners() {
        super.setUpListeners();
    }

    /**
     * Opens the custom voice screen for the same device and channel and passes the transfer flag,
     * so that screen can use the same request route as this one.
     */
    @Override
    protected void onVoiceCustomClick() {
        Intent intent = new Intent(mContext, CCTVVoiceCustomActivity.class);
        intent.putExtra("did", mDid);
        // The value 4 in "assist" is passed as is; its meaning lies with the receiving screen.
        intent.putExtra("assist", 4);
        intent.putExtra("isTransfer", isTransfer);
        intent.putExtra("channel", mChannel);
        // Request code 1001 identifies this launch when its result comes back.
        startActivityForResult(intent, 1001);
    }

    /**
     * Selecting a row saves at once instead of waiting for a confirm button.
     */
    @Override
    protected void onVoiceTypeItemClick(SelectBean selectBean) {
        // A null bean is ignored, so no request is sent.
        if (selectBean != null) {
            updateData(selectBean.param);
        }
    }

    /**
     * Sends a preview request that asks the device to play the selected clip without changing the
     * saved alarm setting.
     */
    @Override
    protected void onVoiceTypeItemPlayClick(SelectBean selectBean) {
        AudioAlarmConfig alarmConfig = new AudioAlarmConfig();
        // The try-listen type tells the device which alarm's audio set the
        // ElectronicDenceAudioType value belongs to.
        alarmConfig.TryListenType = "ElectronicDence";
        alarmConfig.ElectronicDenceAudioType = selectBean.param;
        // One XML body serves both routes below; only the transport differs.
        String xmlPut = PutXMLString.getAudioAlarmConfigXml(alarmConfig);
        // In transfer mode the request is relayed through NVRTransfer to the given channel;
        // otherwise CmdTryListen sends it to the device directly.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/%s/TryListenSelectedAlarmAudioV1", xmlPut, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    saveSuccess();

                }

                @Override
                public void onTransferFailed(int errId) {
                    // Error -1001 is handled as a timeout and shows the request_timeout message
                    // instead of the generic failure path.
                    if (errId == -1001) {
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            // Direct route: the callback reports success or failure by way of the RESPONSESTATUS
            // result.
            new CmdTryListen(mCmdManager).putTryListen(mDid, mChannel, xmlPut, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent data) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent data) {
                    saveFailed();
                }
            });
        }
    }

    /**
     * Shows the custom arrow and fills the adapter once the device capability and the whole AI
     * electronic-fence audio chain are present.
     */
    private void updateUI() {
        // Every link is checked in turn so that a device reporting only part of the AI capability
        // does not cause a NullPointerException.
        if (mDevCap != null && mAiCap != null
                && mAiCap.audioAlarm != null
                && mAiCap.audioAlarm.audioAlarmType != null
                && mAiCap.audioAlarm.audioAlarmType.forElectronicFence != null
                && mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType != null) {
            // The custom flag decides whether the row leading to the custom voice screen shows its
            // arrow.
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.custom) {
                arrowCustom.setVisibility(View.VISIBLE);
            } else {
                arrowCustom.setVisibility(View.GONE);
            }
            // The adapter receives the list built in initVoiceTypeList, including any alarm and
            // dog fallback entries.
            adapter.setList(mAudioList);
        }
    }


    /**
     * Saves the chosen voice type as the ElectronicDenceCfgEx section and reports the outcome
     * through the shared dialog and save callbacks.
     */
    @Override
    protected void updateData(String param) {
        String url;
        // The progress dialog opened here is closed in every callback branch below, timeout
        // included.
        showCommonDialog();
        // The shared alarm object is updated before the XML is built, so the payload carries the
        // new type, and the object keeps it even if the save fails.
        mAIVoiceAlarm.VoiceType = param;
        String xml = PutXMLString.getAIOTVoiceAlarmXml(mAIVoiceAlarm, "ElectronicDenceCfgEx");
        // With mMethodType 0 the path has no channel; otherwise Locale.ENGLISH keeps the digit in
        // ASCII, giving "/System/1/ElectronicDenceCfgEx". This URL is used by the transfer route
        // below.
        url = mMethodType == 0 ? "/System/ElectronicDenceCfgEx" : String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceCfgEx", 1);
        // The transfer route reuses the URL built above; the direct route works out its own path
        // inside the else branch.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, url, xml, new TransferPutCallback(mCmdHandler) {

                @Override
                public void onTransferSuccess(Intent data) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errId) {
                    dismissCommonDialog();
                    // Error -1001 is again treated as a timeout and gets its own message instead
                    // of saveFailed.
                    if (errId == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            // Method type 0 sends the channel-less path to the device directly.
            if (mMethodType == 0) {
                CmdAudioAlarmConfig cmdAudioAlarmConfig = new CmdAudioAlarmConfig(mCmdManager);
                cmdAudioAlarmConfig.putAIOTAudioAlarm(mDid, "/System/ElectronicDenceCfgEx", xml, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent response) {
                        dismissCommonDialog();
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent response) {
                        dismissCommonDialog();
                        saveFailed();
                    }
                });
            } else {
                CmdAudioAlarmConfig cmdAudioAlarmConfig = new CmdAudioAlarmConfig(mCmdManager);
                // Here the real channel fills the path, so channel 3 gives
                // "/System/3/ElectronicDenceCfgEx".
                url = String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceCfgEx", mChannel);
                cmdAudioAlarmConfig.putAIOTAudioAlarm(mDid, url, xml, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent response) {
                        dismissCommonDialog();
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent response) {
                        dismissCommonDialog();
                        saveFailed();
                    }
                });
            }
        }
    }


    /**
     * Builds the selectable voice types in a fixed order, using the first capability source that
     * gives entries, and falls back to alarm and dog when none do.
     */
    private void initVoiceTypeList() {
        // When the AI capability holds the electronic-fence audio chain, its flags are tried
        // first, followed by the channel or device flags if they add nothing.
        if (mAiCap != null && mAiCap.audioAlarm != null
                && mAiCap.audioAlarm.audioAlarmType != null
                && mAiCap.audioAlarm.audioAlarmType.forElectronicFence != null
                && mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType != null
        ) {
            // Each entry pairs a localized label with the param string sent to the device; the row
            // is selected when VoiceType matches that param ignoring case, so a stored "Warning
            // Area" selects the "warning area" row.
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.alarm) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm), "alarm", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.dog) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("dog")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.warning) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning), "warning area", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("warning area")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.monitoring) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring), "monitoring area", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("monitoring area")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.welcome) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("welcome")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.deepWater) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater), "Deep Water Warning", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Deep Water Warning")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.privateTerritory) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory), "Private territory", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private territory")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.dangerZone) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone), "danger zone", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("danger zone")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.valuableObjects) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects), "Valuable objects", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Valuable objects")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.highWarning) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning), "High Warning", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("High Warning")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.privateParking) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking), "Private Parking", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private Parking")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.mindPersonalBelongings) {
                mAudioList.add(new SelectBean(getString(R.string.MindPersonalBelongings), "MindPersonalBelongings", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("MindPersonalBelongings")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.catchThief) {
                mAudioList.add(new SelectBean(getString(R.string.CatchThief), "CatchThief", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("CatchThief")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.help) {
                mAudioList.add(new SelectBean(getString(R.string.Help), "Help", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Help")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.hazardousWaste) {
                mAudioList.add(new SelectBean(getString(R.string.HazardousWaste), "hazardous waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("hazardous waste")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.residualWaste) {
                mAudioList.add(new SelectBean(getString(R.string.ResidualWaste), "residual waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("residual waste")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.householdFoodWaste) {
                mAudioList.add(new SelectBean(getString(R.string.HouseholdFoodWaste), "household food waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("household food waste")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.recyclableWaste) {
                mAudioList.add(new SelectBean(getString(R.string.RecyclableWaste), "recyclable waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("recyclable waste")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.classificationAll) {
                mAudioList.add(new SelectBean(getString(R.string.ClassificationAll), "ClassificationAll", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("ClassificationAll")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.classification) {
                mAudioList.add(new SelectBean(getString(R.string.Classification), "classification", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("classification")));
            }

            // The per-channel and device-wide capability tables are consulted only when the AI
            // flags added no entries.
            if (mDevCap.MultiChannelCap) {
                if (mAudioList.size() == 0) {
                    try {
                        // Channels are numbered from 1 while the list is zero-based, so channel 1
                        // reads index 0.
                        DEV_CAP_AboutChannel.FunctionListAboutChannel.ChannelList.Channel zwChannel = mDevCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.get(mChannel - 1);
                        // An out-of-range channel or a null link in this chain throws, and the
                        // empty catch below keeps any rows already added while leaving the list
                        // empty otherwise.
                        if (zwChannel.audioAlarmType.Alarm) {
                            mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm), "alarm", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
                        }
                        if (zwChannel.audioAlarmType.dog) {
                            mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("dog")));
                        }
                        if (zwChannel.audioAlarmType.warning) {
                            mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning), "warning area", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("warning area")));
                        }
                        if (zwChannel.audioAlarmType.monitoring) {
                            mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring), "monitoring area", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("monitoring area")));
                        }
                        if (zwChannel.audioAlarmType.welcome) {
                            mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("welcome")));
                        }
                        if (zwChannel.audioAlarmType.DeepWater) {
                            mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater), "Deep Water Warning", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Deep Water Warning")));
                        }
                        if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.privateTerritory) {
                            mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory), "Private territory", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private territory")));
                        }
                        if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.dangerZone) {
                            mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone), "danger zone", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("danger zone")));
                        }
                        if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.valuableObjects) {
                            mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects), "Valuable objects", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Valuable objects")));
                        }
                        if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.highWarning) {
                            mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning), "High Warning", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("High Warning")));
                        }
                        if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.privateParking) {
                            mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking), "Private Parking", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private Parking")));
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else {
                // On single-channel devices the capability values are strings rather than
                // booleans.
                if (mAudioList.size() == 0) {
                    // Putting the literal first makes a null field compare as false instead of
                    // throwing.
                    if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_Alarm)) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm), "alarm", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_dog)) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("dog")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_warning)) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning), "warning area", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("warning area")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_monitoring)) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring), "monitoring area", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("monitoring area")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_welcome)) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("welcome")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_DeepWater)) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater), "Deep Water Warning", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Deep Water Warning")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_PrivateTerritory)) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory), "Private territory", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private territory")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_DangerZone)) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone), "danger zone", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("danger zone")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_ValuableObjects)) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects), "Valuable objects", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Valuable objects")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_HighWarning)) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning), "High Warning", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("High Warning")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_PrivateParking)) {
                        mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking), "Private Parking", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private Parking")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_MindPersonalBelongings)) {
                        mAudioList.add(new SelectBean(getString(R.string.MindPersonalBelongings), "MindPersonalBelongings", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("MindPersonalBelongings")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_CatchThief)) {
                        mAudioList.add(new SelectBean(getString(R.string.CatchThief), "CatchThief", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("CatchThief")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_Help)) {
                        mAudioList.add(new SelectBean(getString(R.string.Help), "Help", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Help")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.HazardousWaste)) {
                        mAudioList.add(new SelectBean(getString(R.string.HazardousWaste), "hazardous waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("hazardous waste")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.ResidualWaste)) {
                        mAudioList.add(new SelectBean(getString(R.string.ResidualWaste), "residual waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("residual waste")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.HouseholdFoodWaste)) {
                        mAudioList.add(new SelectBean(getString(R.string.HouseholdFoodWaste), "household food waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("household food waste")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.RecyclableWaste)) {
                        mAudioList.add(new SelectBean(getString(R.string.RecyclableWaste), "recyclable waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("recyclable waste")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.ClassificationAll)) {
                        mAudioList.add(new SelectBean(getString(R.string.ClassificationAll), "ClassificationAll", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("ClassificationAll")));
                    }
                    if ("true".equalsIgnoreCase(mDevCap.Classification)) {
                        mAudioList.add(new SelectBean(getString(R.string.Classification), "classification", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("classification")));
                    }
                }
            }
            // With no entries from any capability source, alarm and dog are offered so the list is
            // never empty.
            if (mAudioList.size() == 0) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm), "alarm", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("dog")));
            }
        } else {
            // Without the AI capability, the list is built by the inherited
            // generateAudioTypeListByDevCap, given the current VoiceType for the selected row.
            if (mDevCap != null) {
                mAudioList = generateAudioTypeListByDevCap(mAIVoiceAlarm.VoiceType);
            }
            // The same alarm-and-dog fallback applies when the device capability is absent or
            // yields nothing.
            if (mAudioList.size() == 0) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm), "alarm", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("dog")));
            }
        }

    }
}
