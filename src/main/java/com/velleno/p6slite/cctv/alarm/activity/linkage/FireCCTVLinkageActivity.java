/*
 * Edits the linkage actions of a fire-detection alarm and saves each change to the device as soon
 * as it is made. The trigger settings come from the launching intent's "obj" extra, and the voice
 * alarm settings are fetched in initData. Both are held in fields that updateUi draws, and each
 * section is skipped while its object is null. Each switch, seek or count change updates the held
 * object and then sends it as XML, through updateData for trigger settings or updateVoiceData for
 * voice settings. With isTransfer set the request goes through NVRTransfer, otherwise through
 * CmdFireDetectCfgInfo. The voice type, alarm output, light and schedule screens are opened for a
 * result, and their answers return through the overridden result hooks and receiveTimeChange.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.alarmout.FireCCTVAlarmOutActivity;
import com.velleno.p6slite.cctv.alarm.activity.light.FireCCTVLightActivity;
import com.velleno.p6slite.cctv.alarm.activity.voice.FireCCTVVoiceTypeActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.FireVoiceInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.ArrayList;

public class FireCCTVLinkageActivity extends BaseCCTVLinkageActivity {

    /**
     * Fire-detection trigger settings (beep, record, FTP, push, snapshot, light, alarm output)
     * taken from the intent. It may be null, which the switch listeners and updateUi check before
     * using it, and clickLeft hands it back to the caller.
     */
    protected FireDetectInfo mElectronicDenceUIDesignCfgInfo;
    /**
     * Voice alarm settings read from the "/System/FireDetectExCfg" path. It stays null until the
     * fetch in getAiVoiceAlarm succeeds, so until then the voice controls ignore input and show
     * nothing.
     */
    protected FireVoiceInfo aiVoiceAlarm;

    @Override
    protected void initData() {
        // A missing extra leaves the field null rather than failing here.
        mElectronicDenceUIDesignCfgInfo = (FireDetectInfo) getIntent().getSerializableExtra("obj");
        getAiVoiceAlarm();
    }

    private void getAiVoiceAlarm() {

        // With isTransfer set, the read is relayed through NVRTransfer to the given channel and
        // the method returns before the direct path.
        if (isTransfer) {
            NVRTransfer.get(mCmdManager, mDid, mChannel, "/System/FireDetectExCfg", new TransferGetCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(String xml, Intent intent) {
                    // Both branches parse the XML into the same FireVoiceInfo model and then
                    // redraw, so the trigger section drawn from the intent is refreshed as well.
                    aiVoiceAlarm = ModelConverter.convertXml(xml, FireVoiceInfo.class);
                    updateUi();
                }

                @Override
                public void onTransferFailed(int status) {
                    // On failure aiVoiceAlarm stays null and the voice rows stay unset.
                    dismissCommonDialog();
                }
            });
            return;
        }

        // The direct path asks the device by its id only, with no channel argument.
        CmdFireDetectCfgInfo cmdVideoTamperInfo = new CmdFireDetectCfgInfo(mCmdManager);
        cmdVideoTamperInfo.getFireDetectExInfo(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                aiVoiceAlarm = ModelConverter.convertXml(result, FireVoiceInfo.class);
                updateUi();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                return super.onResponseStatus(responsestatus, intent);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // After the base timeout handling only the dialog is closed, and the voice model
                // stays null.
                dismissCommonDialog();
            }
        });

    }

    @Override
    protected void updateUi() {
        // Each block draws only the model that is loaded, so the screen can be partly drawn before
        // the voice fetch returns.
        if (mElectronicDenceUIDesignCfgInfo != null) {
            // The beep flag drives both the collapse state and the checked state, so the beep
            // options follow the switch.
            collapsibleSwitchLayout.collapse(mElectronicDenceUIDesignCfgInfo.trigger.beepAlert.enable);
            collapsibleSwitchLayout.setChecked(mElectronicDenceUIDesignCfgInfo.trigger.beepAlert.enable);
            switchRecord.setChecked(mElectronicDenceUIDesignCfgInfo.trigger.record.enable);
            switchFtp.setChecked(mElectronicDenceUIDesignCfgInfo.trigger.ftp.enable);
            switchPush.setChecked(mElectronicDenceUIDesignCfgInfo.trigger.push.enable);
            switchPicture.setChecked(mElectronicDenceUIDesignCfgInfo.trigger.snapshot.enable);
            // The light and alarm-output rows show only an open or close label; their details are
            // edited on their own screens.
            arrowLight.setValue(mElectronicDenceUIDesignCfgInfo.trigger.lightAlarm.enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
            arrowAlarmOut.setValue(mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
        }
        if (aiVoiceAlarm != null) {
            // The stored voice type value is turned into display text by DeviceUtils.
            arrowAudioType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, aiVoiceAlarm.voiceType));
            // The count is shown as the number followed by the ai_rate string, so a broadcastCount
            // of 3 shows "3" and then that text.
            arrowAudioCount.setValue(getVoiceCount() + mContext.getString(R.string.ai_rate));
            // The label is chosen from dayMode inside parseVoiceTimeString, not from the list
            // passed in.
            arrowVoiceTime.setValue(parseVoiceTimeString(getVoiceTimeList(aiVoiceAlarm.voiceAlarmSchedule)));
            seekBarVoice.setProgress(aiVoiceAlarm.broadcastCountVolume);
        }

    }

    @Override
    public void setUpListeners() {
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if (mElectronicDenceUIDesignCfgInfo != null) {
                // The model takes the inverse of the switch's current checked state, then the
                // whole config is saved. The switch is redrawn from the model by updateUi in the
                // success callback. The other switches below follow the same pattern.
                mElectronicDenceUIDesignCfgInfo.trigger.beepAlert.enable = !collapsibleSwitchLayout.isChecked();
                updateData();
            }
        });
        arrowAudioType.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, FireCCTVVoiceTypeActivity.class);
            intent.putExtra("obj", aiVoiceAlarm);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            // Each screen opened for a result has its own request code: 161 voice type, 162 alarm
            // output, 163 schedule, 164 light.
            startActivityForResult(intent, 161);
        });
        arrowAudioCount.setOnClickListener(view -> {
            showVoiceCountDialog();
        });
        arrowVoiceTime.setOnClickListener(view -> {
            // The schedule editor needs the loaded voice config for both the day list and the mode
            // code.
            if (aiVoiceAlarm == null) return;
            Intent intent = new Intent(this, CCTVRecordTimeActivity.class);
            intent.putStringArrayListExtra("record_time", getVoiceTimeList(aiVoiceAlarm.voiceAlarmSchedule));
            // getVoiceTimeType gives the mode as 0 all day, 1 day, 2 evening or 3 custom, the same
            // codes that setVoiceTimeList reads back.
            intent.putExtra("type", 5);
            intent.putExtra("recordType", getVoiceTimeType());
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 163);
        });
        switchRecord.setOnSwitchClickListener(view -> {
            if (mElectronicDenceUIDesignCfgInfo != null) {
                mElectronicDenceUIDesignCfgInfo.trigger.record.enable = !switchRecord.isChecked();
                updateData();
            }
        });
        switchPicture.setOnSwitchClickListener(view -> {
            if (mElectronicDenceUIDesignCfgInfo != null) {
                mElectronicDenceUIDesignCfgInfo.trigger.snapshot.enable = !switchPicture.isChecked();
                updateData();
            }
        });
        switchPush.setOnSwitchClickListener(view -> {
            if (mElectronicDenceUIDesignCfgInfo != null) {
                mElectronicDenceUIDesignCfgInfo.trigger.push.enable = !switchPush.isChecked();
                updateData();
            }
        });

        switchFtp.setOnSwitchClickListener(view -> {
            if (mElectronicDenceUIDesignCfgInfo != null) {
                mElectronicDenceUIDesignCfgInfo.trigger.ftp.enable = !switchFtp.isChecked();
                updateData();
            }
        });

        arrowAlarmOut.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, FireCCTVAlarmOutActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mElectronicDenceUIDesignCfgInfo);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 162);
        });
        arrowLight.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, FireCCTVLightActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mElectronicDenceUIDesignCfgInfo);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 164);
        });

        // Each seek callback saves the new volume at once through updateVoiceData.
        seekBarVoice.setOnSeekListener(progress -> {
            if (aiVoiceAlarm == null) return;
            aiVoiceAlarm.broadcastCountVolume = progress;
            updateVoiceData();
        });
    }


    @Override
    protected String parseVoiceTimeString(ArrayList<String> timeList) {
        // A missing model, schedule or dayMode is treated as custom.
        if (aiVoiceAlarm == null || aiVoiceAlarm.voiceAlarmSchedule == null || TextUtils.isEmpty(aiVoiceAlarm.voiceAlarmSchedule.dayMode)) {
            //兼容下协议
            //自定义
            return mContext.getString(R.string.alarm_custom);
        }

        switch (aiVoiceAlarm.voiceAlarmSchedule.dayMode) {
            case "day":
                return mContext.getString(R.string.alarm_only_day);
            case "evening":
                return mContext.getString(R.string.alarm_only_night);
            // When allDay is false this case has no return and falls through to default. For
            // example, dayMode "disable" with allDay false shows alarm_custom.
            case "disable":
                if (aiVoiceAlarm.voiceAlarmSchedule.allDay) {
                    return mContext.getString(R.string.alarm_all_day);
                }
            default:

                return mContext.getString(R.string.alarm_custom);
        }
    }


    /**
     * Maps the schedule to the mode code sent to the schedule editor. It follows
     * parseVoiceTimeString case by case, so the two must be changed together.
     */
    protected int getVoiceTimeType() {
        if (aiVoiceAlarm == null || aiVoiceAlarm.voiceAlarmSchedule == null || TextUtils.isEmpty(aiVoiceAlarm.voiceAlarmSchedule.dayMode)) {
            //兼容下协议
            //自定义
            return 3;
        }

        switch (aiVoiceAlarm.voiceAlarmSchedule.dayMode) {
            case "day":
                return 1;
            case "evening":
                return 2;
            // The same fall-through applies here: "disable" with allDay false yields 3.
            case "disable":
                if (aiVoiceAlarm.voiceAlarmSchedule.allDay) {
                    return 0;
                }
            default:

                return 3;
        }
    }


    /**
     * Builds the per-day list for the schedule editor. Preset modes copy one fixed 48-character
     * string to all seven days, while an empty dayMode or a non-all-day "disable" uses the stored
     * time blocks instead.
     */
    protected ArrayList<String> getVoiceTimeList(FireVoiceInfo.VoiceAlarmScheduleBean schedule) {
        ArrayList<String> timeList = new ArrayList<>();
        // A null schedule yields an empty list.
        if (schedule != null) {
            if (TextUtils.isEmpty(schedule.dayMode)) {
                return getVoiceTimeListCustom(schedule);
            }
            // This starting value is kept when dayMode matches no case, so an unknown mode gives
            // seven copies of it.
            String customTime = "111111111111111111111111111111111111111111111111";
            switch (schedule.dayMode) {
                case "day"://仅白天
                    customTime = "000000000000000011111111111111111111111100000000";
                    break;
                case "evening"://仅黑夜
                    customTime = "111111111111111100000000000000000000000011111111";
                    break;
                case "disable":
                    if (schedule.allDay) {
                        customTime = "111111111111111111111111111111111111111111111111";
                    } else {
                        // Returns directly so that the preset loop below is skipped.
                        return getVoiceTimeListCustom(schedule);
                    }
                    break;
            }
            for (int i = 0; i < 7; i++) {
                timeList.add(customTime);
            }
        }
        return timeList;
    }

    protected ArrayList<String> getVoiceTimeListCustom(FireVoiceInfo.VoiceAlarmScheduleBean schedule) {
        ArrayList<String> timeList = new ArrayList<>();
        // The stored blocks are used only when timeBlock0 is non-empty; otherwise the list stays
        // empty. The other six blocks are added as stored, even if they are null.
        if (schedule != null && schedule.timeBlockList != null && !TextUtils.isEmpty(schedule.timeBlockList.timeBlock0)) {
            timeList.add(schedule.timeBlockList.timeBlock0);
            timeList.add(schedule.timeBlockList.timeBlock1);
            timeList.add(schedule.timeBlockList.timeBlock2);
            timeList.add(schedule.timeBlockList.timeBlock3);
            timeList.add(schedule.timeBlockList.timeBlock4);
            timeList.add(schedule.timeBlockList.timeBlock5);
            timeList.add(schedule.timeBlockList.timeBlock6);
        }
        return timeList;
    }

    @Override
    protected void updateData() {
        // The XML is built from the whole trigger object, so every flag is sent, not only the one
        // that changed.
        showCommonDialog();
        String xml = PutXMLString.getFireDetectXml(mElectronicDenceUIDesignCfgInfo);
        if (isTransfer) {
            // Trigger settings go to "/System/FireDetectCfgInfo", a path separate from the voice
            // settings.
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/FireDetectCfgInfo", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int status) {
                    // Status -1001 shows the request_timeout toast instead of calling saveFailed.
                    if (status == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
            return;
        }
        CmdFireDetectCfgInfo fireDetectCfgInfo = new CmdFireDetectCfgInfo(mCmdManager);
        fireDetectCfgInfo.setFireDetectCfgInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                updateUi();
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                saveFailed();
            }
        });
    }

    /**
     * Follows the same flow as updateData, but for the voice model and the
     * "/System/FireDetectExCfg" path. With a null model nothing is sent and no dialog is shown.
     */
    protected void updateVoiceData() {
        if (aiVoiceAlarm == null) return;
        showCommonDialog();
        String xml = PutXMLString.getFireVoiceXml(aiVoiceAlarm);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/FireDetectExCfg", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int status) {
                    if (status == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
            return;
        }
        CmdFireDetectCfgInfo fireDetectCfgInfo = new CmdFireDetectCfgInfo(mCmdManager);
        fireDetectCfgInfo.setFireDetectExInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                updateUi();
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                saveFailed();
            }
        });
    }

    @Override
    protected int getVoiceCount() {
        // Returns 0 until the voice config has loaded.
        if (aiVoiceAlarm == null) return 0;
        return aiVoiceAlarm.broadcastCount;
    }

    @Override
    protected void putVoiceCount(int count) {
        if (aiVoiceAlarm == null) return;
        // The count is stored in the model and saved at once.
        aiVoiceAlarm.broadcastCount = count;
        updateVoiceData();
    }

    @Override
    protected void onVoiceTypeActivityResult(String voiceType) {
        if (aiVoiceAlarm == null) return;
        // Only the model and the screen change here; this method sends no save request.
        aiVoiceAlarm.voiceType = voiceType;
        updateUi();
    }

    @Override
    protected void onAlarmOutActivityResult(boolean enable) {
        // Writes the flag returned by the alarm-output screen and redraws; this method saves
        // nothing.
        mElectronicDenceUIDesignCfgInfo.trigger.alarmOut.enable = enable;
        updateUi();
    }

    @Override
    protected void onLightActivityResult(boolean enable) {
        // Writes the flag returned by the light screen and redraws; this method saves nothing.
        mElectronicDenceUIDesignCfgInfo.trigger.lightAlarm.enable = enable;
        updateUi();
    }

    @Override
    protected void receiveTimeChange(int recordType, ArrayList<String> record, Object originalObj) {
        // The model is updated first, so that updateUi shows the new label and updateVoiceData
        // sends the new schedule.
        setVoiceTimeList(recordType, record, originalObj);
        updateUi();
        updateVoiceData();
    }

    private void setVoiceTimeList(int recordType, ArrayList<String> record, Object originalObj) {
        if (aiVoiceAlarm == null || aiVoiceAlarm.voiceAlarmSchedule == null) return;
        // When dayMode is present, the mode code sets it: 0 gives "disable" with allDay true, 1
        // "day", 2 "evening", 3 "disable" with allDay false, and other codes leave it unchanged.
        // When dayMode is absent, only allDay is set, true for code 0.
        if (aiVoiceAlarm.voiceAlarmSchedule.dayMode != null) {
            switch (recordType) {
                case 0:
                    aiVoiceAlarm.voiceAlarmSchedule.dayMode = "disable";
                    aiVoiceAlarm.voiceAlarmSchedule.allDay = true;
                    break;
                case 1:
                    aiVoiceAlarm.voiceAlarmSchedule.dayMode = "day";
                    break;
                case 2:
                    aiVoiceAlarm.voiceAlarmSchedule.dayMode = "evening";
                    break;
                case 3:
                    aiVoiceAlarm.voiceAlarmSchedule.dayMode = "disable";
                    aiVoiceAlarm.voiceAlarmSchedule.allDay = false;
                    break;
            }
        } else {
            aiVoiceAlarm.voiceAlarmSchedule.allDay = recordType == 0;
        }
        // A non-empty list must hold at least seven entries, read into timeBlock0 to timeBlock6,
        // and they are written even for preset modes. An empty or null list instead replaces the
        // whole model with originalObj, which must be a FireVoiceInfo.
        if (record != null && record.size() > 0) {
            aiVoiceAlarm.voiceAlarmSchedule.timeBlockList.timeBlock0 = record.get(0);
            aiVoiceAlarm.voiceAlarmSchedule.timeBlockList.timeBlock1 = record.get(1);
            aiVoiceAlarm.voiceAlarmSchedule.timeBlockList.timeBlock2 = record.get(2);
            aiVoiceAlarm.voiceAlarmSchedule.timeBlockList.timeBlock3 = record.get(3);
            aiVoiceAlarm.voiceAlarmSchedule.timeBlockList.timeBlock4 = record.get(4);
            aiVoiceAlarm.voiceAlarmSchedule.timeBlockList.timeBlock5 = record.get(5);
            aiVoiceAlarm.voiceAlarmSchedule.timeBlockList.timeBlock6 = record.get(6);
        } else {
            aiVoiceAlarm = (FireVoiceInfo) originalObj;
        }
    }


    @Override
    protected void clickLeft() {
        // The trigger object, with any changes made on this screen, is returned under "obj" with
        // RESULT_OK before the screen finishes.
        Intent intent = new Intent();
        intent.putExtra("obj", mElectronicDenceUIDesignCfgInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


}
