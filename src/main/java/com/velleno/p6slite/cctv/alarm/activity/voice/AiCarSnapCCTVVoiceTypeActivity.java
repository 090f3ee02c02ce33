/*
 * Lets the user choose the alarm sound played for car plate snapshot events. initData takes the
 * AiCarSnap from the "obj" extra and builds mAudioList from capability flags in mAiCap and
 * mDevCap. updateUI then hands that list to the adapter. Picking an item writes the sound name
 * into mAiCarSnap.VoiceAlarm.VoiceType and sends the whole configuration. The play button sends a
 * try-listen request for that sound instead. Both requests go through NVRTransfer when isTransfer
 * is set and through a direct command otherwise.
 */
package com.velleno.p6slite.cctv.alarm.activity.voice;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdTryListen;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.ai.AiCarSnap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;
import java.util.List;

public class AiCarSnapCCTVVoiceTypeActivity extends BaseCCTVVoiceTypeActivity {

    /**
     * updateData changes this object before the save is sent, so after a failed save the new
     * VoiceType stays in memory.
     */
    protected AiCarSnap mAiCarSnap;
    /**
     * Each entry holds a display label, the sound name sent to the device as param, and a selected
     * flag.
     */
    private List<SelectBean> mAudioList = new ArrayList<>();

    @Override
    protected void initData() {
        // The order matters here: initVoiceTypeList reads VoiceType from mAiCarSnap, and updateUI
        // shows the list that initVoiceTypeList built.
        mAiCarSnap = (AiCarSnap) getIntent().getSerializableExtra("obj");
        initVoiceTypeList();
        updateUI();
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
    }

    @Override
    protected void onVoiceCustomClick() {
        // This passes on the device id, the transfer mode and the channel, and waits for a result
        // under request code 1001.
        Intent intent = new Intent(mContext, CCTVVoiceCustomActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("isTransfer", isTransfer);
        intent.putExtra("channel", mChannel);
        intent.putExtra("assist", 14);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onVoiceTypeItemClick(SelectBean bean) {
        // A null bean is ignored. Otherwise the bean's param becomes the new VoiceType.
        if (bean != null) {
            updateData(bean.param);
        }
    }

    @Override
    protected void onVoiceTypeItemPlayClick(SelectBean bean) {
        // The request names the snapshot alarm type and the chosen sound. Unlike the item click,
        // this method does not check bean for null.
        AudioAlarmConfig config = new AudioAlarmConfig();
        config.TryListenType = "CarPlateSnap";
        config.CarPlateSnapAudioType = bean.param;
        String str = PutXMLString.getAudioAlarmConfigXml(config);
        if (isTransfer) {
            String path = "/System/%s/TryListenSelectedAlarmAudioV1";
            NVRTransfer.put(mCmdManager, mDid, mChannel, path, str, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    // Code -1001 is treated as a timeout and closes the dialog with a toast. Any
                    // other code goes to saveFailed.
                    if (code == -1001) {
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            new CmdTryListen(mCmdManager).putTryListen(mDid, 1, str, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                    saveFailed();
                }
            });
        }
    }

    private void updateUI() {
        if (mDevCap != null) {
            // The custom-sound arrow is shown only when the LPR capability reports custom audio.
            // The list is given to the adapter only when mDevCap is non-null.
            if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.custom) {
                arrowCustom.setVisibility(View.VISIBLE);
            } else {
                arrowCustom.setVisibility(View.GONE);
            }

            adapter.setList(mAudioList);
        }
    }

    @Override
    protected void updateData(String type) {
        // The dialog opened here is closed in every success and failure branch below.
        showCommonDialog();
        // VoiceType is set first because the XML is built from the whole AiCarSnap object.
        mAiCarSnap.VoiceAlarm.VoiceType = type;

        String xml = PutXMLString.getAiCarDetectXml(mAiCarSnap);
        if (isTransfer) {
            String path = "/AI/CarPlateSnap";
            NVRTransfer.put(mCmdManager, mDid, mChannel, path, xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    dismissCommonDialog();
                    // Here the dialog is closed before the branch, so a timeout only needs to add
                    // the toast.
                    if (code == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            new CmdAi(mCmdManager).putAiCarSnapDetectCfg(mDid, xml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        }
    }

    /**
     * The order of these checks sets the order of the list. Each entry's selected flag is a
     * case-insensitive match against VoiceType, which must be non-null. A param such as "warning
     * area" must match the device's name apart from case.
     */
    private void initVoiceTypeList() {
        if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.alarm) {
            // This entry uses the audio_alarm label, while the fallback entry below uses
            // dev_audio_alarm for the same "alarm" param.
            mAudioList.add(new SelectBean(getString(R.string.audio_alarm), "alarm", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.dog) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("dog")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.warning) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning), "warning area", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("warning area")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.monitoring) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring), "monitoring area", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("monitoring area")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.welcome) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("welcome")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.deepWater) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater), "Deep Water Warning", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("Deep Water Warning")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.privateTerritory) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory), "Private territory", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("Private territory")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.dangerZone) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone), "danger zone", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("danger zone")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.valuableObjects) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects), "Valuable objects", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("Valuable objects")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.highWarning) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning), "High Warning", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("High Warning")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.privateParking) {
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking), "Private Parking", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("Private Parking")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.mindPersonalBelongings) {
            mAudioList.add(new SelectBean(getString(R.string.MindPersonalBelongings), "MindPersonalBelongings", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("MindPersonalBelongings")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.catchThief) {
            mAudioList.add(new SelectBean(getString(R.string.CatchThief), "CatchThief", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("CatchThief")));
        }
        if (mAiCap.audioAlarm.audioAlarmType.forLPR.audioType.help) {
            mAudioList.add(new SelectBean(getString(R.string.Help), "Help", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("Help")));
        }
        // The waste-sorting sounds depend on mDevCap string flags rather than the LPR audio flags.
        // Writing "true" first makes a null flag count as false.
        if ("true".equalsIgnoreCase(mDevCap.HazardousWaste)) {
            mAudioList.add(new SelectBean(getString(R.string.HazardousWaste), "hazardous waste", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("hazardous waste")));
        }
        if ("true".equalsIgnoreCase(mDevCap.ResidualWaste)) {
            mAudioList.add(new SelectBean(getString(R.string.ResidualWaste), "residual waste", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("residual waste")));
        }
        if ("true".equalsIgnoreCase(mDevCap.HouseholdFoodWaste)) {
            mAudioList.add(new SelectBean(getString(R.string.HouseholdFoodWaste), "household food waste", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("household food waste")));
        }
        if ("true".equalsIgnoreCase(mDevCap.RecyclableWaste)) {
            mAudioList.add(new SelectBean(getString(R.string.RecyclableWaste), "recyclable waste", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("recyclable waste")));
        }
        if ("true".equalsIgnoreCase(mDevCap.ClassificationAll)) {
            mAudioList.add(new SelectBean(getString(R.string.ClassificationAll), "ClassificationAll", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("ClassificationAll")));
        }
        if ("true".equalsIgnoreCase(mDevCap.Classification)) {
            mAudioList.add(new SelectBean(getString(R.string.Classification), "classification", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("classification")));
        }

        // Fall back to the basic sounds when the device reports none
        if (mAudioList.size() == 0) {
            // Neither fallback entry is marked selected if VoiceType names some other sound.
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_alarm), "alarm", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
            mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog", mAiCarSnap.VoiceAlarm.VoiceType.equalsIgnoreCase("dog")));
        }
    }
}
