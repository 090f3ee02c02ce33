/*
 * Lets the user choose which voice alarm a device plays on face recognition, test a sound, or open
 * the custom-voice screen. initData reads the current AIVoiceAlarm from the intent extra "obj" and
 * builds the option list from the face audio capability flags in mAiCap. It then gives that list
 * to the adapter. Picking an option writes the new VoiceType to the device, and the play button
 * asks the device to play that sound. Both requests go through NVRTransfer.put when isTransfer is
 * set and through a direct command object otherwise. Both report back through saveSuccess or
 * saveFailed.
 */
package com.velleno.p6slite.cctv.alarm.activity.voice;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdFaceReco;
import com.velleno.p6slite.cmd.system.CmdTryListen;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;
import java.util.List;

public class FaceCCTVVoiceTypeActivity extends BaseCCTVVoiceTypeActivity {
    /**
     * Current voice alarm settings taken from the intent. initVoiceTypeList reads its VoiceType to
     * mark the selected entry, and updateData overwrites VoiceType before serializing the whole
     * object.
     */
    protected AIVoiceAlarm mAIVoiceAlarm;
    /**
     * Options shown by the adapter, filled once by initVoiceTypeList. Each SelectBean holds a
     * display label, the param value sent to the device, and a selected flag.
     */
    private List<SelectBean> mAudioList = new ArrayList<>();

    @Override
    protected void initData() {
        // This must run before initVoiceTypeList, which dereferences mAIVoiceAlarm.VoiceType for
        // every supported option.
        mAIVoiceAlarm = (AIVoiceAlarm) getIntent().getSerializableExtra("obj");
        initVoiceTypeList();
        // Runs after the list is built, so the adapter receives the filled list.
        updateUI();
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
    }

    @Override
    protected void onVoiceCustomClick() {
        // The custom screen gets the same device, channel, method type and transfer mode as this
        // screen, plus a fixed "assist" value of 15. Its result comes back under request code
        // 1001.
        Intent intent = new Intent(mContext, CCTVVoiceCustomActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("assist", 15);
        intent.putExtra("channel", mChannel);
        intent.putExtra("methodType",mMethodType);
        intent.putExtra("isTransfer",isTransfer);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onVoiceTypeItemClick(SelectBean item) {
        if (item != null) {
            // item.param is the device-side value, such as "warning area", not the translated
            // label, so that is what gets saved.
            updateData(item.param);
        }
    }

    @Override
    protected void onVoiceTypeItemPlayClick(SelectBean item){
        // Try-listen request: type "FaceReco", the chosen param as the audio type, and channel ID
        // fixed at 1 whatever mChannel holds.
        AudioAlarmConfig audioAlarmConfig = new AudioAlarmConfig();
        audioAlarmConfig.TryListenType = "FaceReco";
        audioAlarmConfig.FaceRecoAudioType = item.param;
        audioAlarmConfig.ChannelID = 1;
        String xml = PutXMLString.getAudioAlarmConfigXml(audioAlarmConfig);

        if(isTransfer){
            // The path is passed with its "%s" placeholder as written, unlike updateData, which
            // formats its URL before the call.
            NVRTransfer.put(mCmdManager, mDid, mChannel,"/System/%s/TryListenSelectedAlarmAudioV1",xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    // -1001: request timed out
                    if (code == -1001) {
                        showToast(R.string.request_timeout);
                        return;
                    }
                    // Any failure code other than -1001 is reported through saveFailed. No dialog
                    // was shown for try-listen, so none is dismissed here.
                    saveFailed();
                }
            });
        }else {
            // The direct path always targets channel 1 and uses the same XML as the transfer path.
            new CmdTryListen(mCmdManager)
                    .putTryListen(
                            mDid,1, xml, new CmdSaveCallback() {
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
        // When mDevCap is null, the custom arrow and the adapter list are left as they are.
        if (mDevCap != null) {
            // The custom entry's arrow shows only if the face audio capability allows custom
            // audio.
            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.custom) {
                arrowCustom.setVisibility(View.VISIBLE);
            } else {
                arrowCustom.setVisibility(View.GONE);
            }

            adapter.setList(mAudioList);
        }
    }

    @Override
    protected void updateData(String sound) {
        // The dialog opens before the request, and every callback branch below dismisses it, the
        // timeout branch included, before it reports the result.
        showCommonDialog();
        // VoiceType is changed on the shared object before the request goes out. It keeps the new
        // value even if the save fails.
        mAIVoiceAlarm.VoiceType = sound;
        String xml = PutXMLString.getAIOTVoiceAlarmXml(mAIVoiceAlarm, "RecoRuleListVoiceAlarm");
        // With the fixed index 1 this gives "/FaceReco/1/RecoRuleListVoiceAlarm".
        String url = String.format("/FaceReco/%s/RecoRuleListVoiceAlarm", Integer.valueOf(1));

        if(isTransfer){
            // The preformatted URL and the XML go to the selected channel through the transfer
            // helper.
            NVRTransfer.put(mCmdManager, mDid, mChannel,url,xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    // The dialog is dismissed before the timeout check, so a timeout still closes
                    // it and then shows only the timeout toast.
                    dismissCommonDialog();
                    // -1001: request timed out
                    if (code == -1001) {
                        showToast(R.string.request_timeout);
                        return;
                    }
                    saveFailed();
                }
            });
        }else {
            // The direct path writes the rule to index 1, matching the index in the URL built
            // above.
            new CmdFaceReco(mCmdManager)
                    .putVoiceAlarm(
                            mDid, 1, xml, new CmdSaveCallback() {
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

    private void initVoiceTypeList() {
        // If face audio alarms are unsupported, no options are added and the list stays empty.
        if (mAiCap.audioAlarm.audioAlarmType.forFace.support) {
            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.alarm) {
                // Every entry follows this pattern: a label from resources, a device param string,
                // and selected when VoiceType equals the param ignoring case. For example,
                // VoiceType "ALARM" selects this entry. The params are all distinct, so at most
                // one entry is selected. If VoiceType matches none, none is selected.
                mAudioList.add(new SelectBean(getString(R.string.audio_alarm), "alarm", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.dog) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("dog")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.warning) {
                // Some params contain spaces or mixed case, such as "warning area" and "Deep Water
                // Warning". They are sent exactly as written here.
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning), "warning area", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("warning area")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.monitoring) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring), "monitoring area", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("monitoring area")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.welcome) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("welcome")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.deepWater) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater), "Deep Water Warning", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Deep Water Warning")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.privateTerritory) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory), "Private territory", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private territory")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.dangerZone) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone), "danger zone", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("danger zone")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.valuableObjects) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects), "Valuable objects", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Valuable objects")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.highWarning) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning), "High Warning", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("High Warning")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.privateParking) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking), "Private Parking", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private Parking")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.hasFaceMask) {
                // The two mask options have separate flags and separate params, "HasFaceMask" and
                // "NoFaceMask", so either can appear alone.
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_mask), "HasFaceMask", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("HasFaceMask")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.noFaceMask) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_no_mask), "NoFaceMask", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("NoFaceMask")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.mindPersonalBelongings) {
                mAudioList.add(new SelectBean(getString(R.string.MindPersonalBelongings), "MindPersonalBelongings", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("MindPersonalBelongings")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.catchThief) {
                mAudioList.add(new SelectBean(getString(R.string.CatchThief), "CatchThief", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("CatchThief")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.help) {
                mAudioList.add(new SelectBean(getString(R.string.Help), "Help", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Help")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.hazardousWaste) {
                // The four waste options and the two classification options below each depend on
                // their own flag. The order of these checks sets the display order.
                mAudioList.add(new SelectBean(getString(R.string.HazardousWaste), "hazardous waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("hazardous waste")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.residualWaste) {
                mAudioList.add(new SelectBean(getString(R.string.ResidualWaste), "residual waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("residual waste")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.householdFoodWaste) {
                mAudioList.add(new SelectBean(getString(R.string.HouseholdFoodWaste), "household food waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("household food waste")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.recyclableWaste) {
                mAudioList.add(new SelectBean(getString(R.string.RecyclableWaste), "recyclable waste", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("recyclable waste")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.classificationAll) {
                mAudioList.add(new SelectBean(getString(R.string.ClassificationAll), "ClassificationAll", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("ClassificationAll")));
            }

            if (mAiCap.audioAlarm.audioAlarmType.forFace.audioType.classification) {
                mAudioList.add(new SelectBean(getString(R.string.Classification), "classification", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("classification")));
            }

            // Either the YouHaveOffDuty flag or the OffDuty flag adds one entry, always with the
            // param "YouHaveOffDuty". With both flags set, still only one entry is added.
            if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.YouHaveOffDuty ||
            mAiCap.audioAlarm.audioAlarmType.forFace.audioType.OffDuty){
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_you_have_off_duty), "YouHaveOffDuty", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("YouHaveOffDuty")));
            }

            if(mAiCap.audioAlarm.audioAlarmType.forFace.audioType.noParking){
                // The flag is named noParking, but the param sent to the device is "NotAllowPark".
                // Selection compares against that param.
                mAudioList.add(new SelectBean(getString(R.string.not_allow_park), "NotAllowPark", mAIVoiceAlarm.VoiceType.equalsIgnoreCase("NotAllowPark")));
            }
        }
    }
}
