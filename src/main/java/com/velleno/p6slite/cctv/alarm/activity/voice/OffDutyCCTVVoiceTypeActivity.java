/*
 * Lets the user pick the voice played for off-duty detection, using the AI capability tree in
 * mAiCap and the AIVoiceAlarm passed in the "obj" extra. initData fills mAudioList from mAiCap
 * before updateUI hands it to the adapter. Each request goes one of two ways chosen by isTransfer.
 * One is an NVRTransfer put addressed by device id, channel and path. The other is a direct
 * command object. A choice rewrites mAIVoiceAlarm.VoiceType and sends the whole config, while the
 * play action only sends a try-listen request. In the transfer callbacks, status -1001 is reported
 * as a timeout toast rather than a failure.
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
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.ArrayList;
import java.util.List;

public class OffDutyCCTVVoiceTypeActivity extends BaseCCTVVoiceTypeActivity {
    /**
     * Config from the caller; VoiceType sets the initial selection and is overwritten by
     * updateData.
     */
    protected AIVoiceAlarm mAIVoiceAlarm;
    /**
     * Filled once in initData; the selected flags are not recomputed after a save.
     */
    private List<SelectBean> mAudioList = new ArrayList<>();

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

    @Override
    protected void onVoiceCustomClick() {
        // Along with assist 6, the custom screen gets isTransfer and mChannel, so it can route its
        // own requests the same way this screen does.
        Intent intent = new Intent(mContext, CCTVVoiceCustomActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("assist", 6);
        intent.putExtra("isTransfer", isTransfer);
        intent.putExtra("channel", mChannel);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onVoiceTypeItemClick(SelectBean bean) {
        if (bean != null) {
            updateData(bean.param);
        }
    }

    @Override
    protected void onVoiceTypeItemPlayClick(SelectBean bean) {
        // The preview uses TryListenType "OffDutyDetect" with the chosen param as
        // OffDutyDetectAudioType. The same XML goes over whichever route isTransfer selects.
        AudioAlarmConfig audio = new AudioAlarmConfig();
        audio.TryListenType = "OffDutyDetect";
        audio.OffDutyDetectAudioType = bean.param;
        String xmlString = PutXMLString.getAudioAlarmConfigXml(audio);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/%s/TryListenSelectedAlarmAudioV1", xmlString, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int status) {
                    // -1001: transfer request timed out
                    if (status == -1001) {
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                        return;
                    }
                    saveFailed();
                }
            });
        } else {
            // The direct preview passes mChannel as the channel.
            new CmdTryListen(mCmdManager).putTryListen(mDid, mChannel, xmlString, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    saveFailed();
                }
            });
        }
    }

    private void updateUI() {
        if (mDevCap != null) {
            // The arrow's visibility comes from the custom flag in mAiCap, not from mDevCap, even
            // though the check above only tests mDevCap.
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.custom) {
                arrowCustom.setVisibility(View.VISIBLE);
            } else {
                arrowCustom.setVisibility(View.GONE);
            }
            adapter.setList(mAudioList);
        }
    }

    @Override
    protected void updateData(String voiceType) {
        // VoiceType is set on the shared object before sending, so it keeps the new value even if
        // the save fails. The XML is built with "OffDutyDetectCfgEx", and both routes use the path
        // "/System/OffDutyDetectCfgEx".
        showCommonDialog();
        mAIVoiceAlarm.VoiceType = voiceType;
        String xmlString = PutXMLString.getAIOTVoiceAlarmXml(mAIVoiceAlarm, "OffDutyDetectCfgEx");
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/OffDutyDetectCfgEx", xmlString, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int status) {
                    // The dialog closes first, whatever the status. -1001 then shows the timeout
                    // toast and returns, and every other status calls saveFailed.
                    dismissCommonDialog();
                    if (status == -1001) {
                        showToast(R.string.request_timeout);
                        return;
                    }
                    saveFailed();
                }
            });
        } else {
            // The direct save passes the device id and path but no channel.
            new CmdAudioAlarmConfig(mCmdManager).putAIOTAudioAlarm(mDid, "/System/OffDutyDetectCfgEx", xmlString, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    dismissCommonDialog();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        }
    }

    private void initVoiceTypeList() {
        // The whole list depends on forOffDutyDetect.support. When it is false the list stays
        // empty, and unlike the motion screen there are no fallback rows. Each audioType boolean
        // that is true adds a bean whose param is the exact string sent to the device. The bean is
        // selected when mAIVoiceAlarm.VoiceType matches that string ignoring case, so VoiceType
        // must be non-null. For example, if only dog and help are true and VoiceType is "help",
        // two rows appear and "Help" is selected.
        if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.support) {
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.alarm) {
                mAudioList.add(new SelectBean(getString(R.string.audio_alarm), "alarm",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("alarm")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.dog) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_dog), "dog",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("dog")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.warning) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_warning), "warning area",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("warning area")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.monitoring) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_monitoring), "monitoring area",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("monitoring area")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.welcome) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("welcome")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.deepWater) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_DeepWater), "Deep Water Warning",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Deep Water Warning")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.privateTerritory) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory), "Private territory",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private territory")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.dangerZone) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_DangerZone), "danger zone",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("danger zone")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.valuableObjects) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects), "Valuable objects",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Valuable objects")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.highWarning) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_HighWarning), "High Warning",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("High Warning")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.privateParking) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_PrivateParking), "Private Parking",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Private Parking")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.hasFaceMask) {
                // The two mask flags map to the params "HasFaceMask" and "NoFaceMask".
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_mask), "HasFaceMask",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("HasFaceMask")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.noFaceMask) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_no_mask), "NoFaceMask",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("NoFaceMask")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.mindPersonalBelongings) {
                mAudioList.add(new SelectBean(getString(R.string.MindPersonalBelongings), "MindPersonalBelongings",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("MindPersonalBelongings")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.catchThief) {
                mAudioList.add(new SelectBean(getString(R.string.CatchThief), "CatchThief",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("CatchThief")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.help) {
                mAudioList.add(new SelectBean(getString(R.string.Help), "Help",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("Help")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.hazardousWaste) {
                mAudioList.add(new SelectBean(getString(R.string.HazardousWaste), "hazardous waste",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("hazardous waste")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.residualWaste) {
                mAudioList.add(new SelectBean(getString(R.string.ResidualWaste), "residual waste",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("residual waste")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.householdFoodWaste) {
                mAudioList.add(new SelectBean(getString(R.string.HouseholdFoodWaste), "household food waste",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("household food waste")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.recyclableWaste) {
                mAudioList.add(new SelectBean(getString(R.string.RecyclableWaste), "recyclable waste",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("recyclable waste")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.classificationAll) {
                mAudioList.add(new SelectBean(getString(R.string.ClassificationAll), "ClassificationAll",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("ClassificationAll")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.classification) {
                mAudioList.add(new SelectBean(getString(R.string.Classification), "classification",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("classification")));
            }
            // Either flag adds the same single "YouHaveOffDuty" row, so when both are true the
            // list still holds one entry.
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.YouHaveOffDuty || mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.OffDuty) {
                mAudioList.add(new SelectBean(getString(R.string.dev_audio_you_have_off_duty), "YouHaveOffDuty",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("YouHaveOffDuty")));
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.noParking) {
                // The noParking flag is sent to the device as "NotAllowPark"; the flag name and
                // the param differ.
                mAudioList.add(new SelectBean(getString(R.string.not_allow_park), "NotAllowPark",
                        mAIVoiceAlarm.VoiceType.equalsIgnoreCase("NotAllowPark")));
            }
        }
    }
}
