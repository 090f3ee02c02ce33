/*
 * Settings screen that controls what a face-recognition alarm triggers. It reads the FACE rule
 * from the intent and fetches the voice-alarm settings from the device, either through NVRTransfer
 * or through a direct CmdFaceReco command. updateUi then binds both objects to the switches and
 * arrow rows. Rule toggles change a string flag on face and send the whole rule with updateData.
 * Voice edits change aiVoiceAlarm and go to a separate endpoint through updateVoiceData.
 * Sub-screens are opened for a result and write back into these shared fields; the back action
 * returns face to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.content.Intent;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.face.FaceDetectionVoiceTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.alarmout.FaceCCTVAlarmOutActivity;
import com.velleno.p6slite.cctv.alarm.activity.light.FaceCCTVLightActivity;
import com.velleno.p6slite.cctv.alarm.activity.voice.FaceCCTVVoiceTypeActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdFaceReco;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.FACE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.ArrayList;

public class FaceCCTVLinkageActivity extends BaseCCTVLinkageActivity {

    /**
     * Rule object passed in the "obj" extra and handed back in clickLeft; it may be null, so every
     * handler that uses it checks first.
     */
    private FACE face;
    /**
     * Stays null until the voice-alarm fetch succeeds; voice handlers return early until then.
     */
    private AIVoiceAlarm aiVoiceAlarm;
    /**
     * Chooses which schedule editor opens and which label getTime produces.
     */
    private boolean TimeMode;

    @Override
    protected void initData() {
        // The cast gives null when the extra is missing, and the UI code tolerates that.
        face = (FACE) getIntent().getSerializableExtra("obj");
        TimeMode = getIntent().getBooleanExtra("TimeMode", false);
        seekBarVoice.setName(getResources().getString(R.string.cctv_play_volume));
        // The voice rows are filled in only when this asynchronous request answers.
        getVoiceAlarm();
    }

    private void getVoiceAlarm(){
        int channel = 1;
        // The channel in the path is fixed at 1, giving "/FaceReco/1/RecoRuleListVoiceAlarm";
        // mChannel is passed separately to the transfer.
        final String URL = String.format("/FaceReco/%s/RecoRuleListVoiceAlarm", channel);
        if (isTransfer) {
            NVRTransfer.get(mCmdManager, mDid, mChannel, URL, new TransferGetCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(String xml, Intent intent) {
                    aiVoiceAlarm = ModelConverter.convertXml(xml, AIVoiceAlarm.class);
                    updateUi();
                }

                @Override
                public void onTransferFailed(int statusCode) {
                    // On failure only the dialog is dismissed; aiVoiceAlarm stays null, so the
                    // voice rows stay unbound and their handlers do nothing.
                    dismissCommonDialog();
                }
            });
        } else {
            CmdFaceReco faceReco = new CmdFaceReco(mCmdManager);
            // Direct path: CmdFaceReco builds the request itself, so URL is not used here.
            faceReco.getVoiceAlarm(mDid,  mChannel, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String xml, Intent intent) {
                    aiVoiceAlarm = ModelConverter.convertXml(xml, AIVoiceAlarm.class);
                    updateUi();
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                }
            });
        }
    }

    @Override
    protected void updateUi() {
        // Flags are strings compared case-insensitively, so null or anything but "true" shows as
        // off.
        if (face != null) {
            switchFtp.setChecked("true".equalsIgnoreCase(face.Trigger_Ftp));
            switchPush.setChecked("true".equalsIgnoreCase(face.Trigger_Push));
            switchRecord.setChecked("true".equalsIgnoreCase(face.Trigger_Record_Enable));
            switchPicture.setChecked("true".equalsIgnoreCase(face.Trigger_Snapshot_Enable));
            // The same BeepAlert flag drives both the collapse state and the check state, so the
            // voice options follow the switch.
            collapsibleSwitchLayout.collapse("true".equalsIgnoreCase(face.Trigger_BeepAlert));
            collapsibleSwitchLayout.setChecked("true".equalsIgnoreCase(face.Trigger_BeepAlert));
            arrowLight.setValue("true".equalsIgnoreCase(face.Trigger_Light)?
                    mContext.getString(R.string.open) : mContext.getString(R.string.close));
            arrowAlarmOut.setValue("true".equalsIgnoreCase(face.Trigger_AlarmOut_Enable)?
                    mContext.getString(R.string.open) : mContext.getString(R.string.close));
        }
        // These rows need the fetched voice settings, so they are skipped until aiVoiceAlarm
        // exists.
        if (aiVoiceAlarm != null) {
            arrowAudioType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, aiVoiceAlarm.VoiceType));
            // The count is shown with a rate suffix appended, for example 3 followed by that
            // suffix string.
            arrowAudioCount.setValue(getVoiceCount()+mContext.getString(R.string.ai_rate));
            seekBarVoice.setProgress(aiVoiceAlarm.BroadcastVolume);
            arrowVoiceTime.setValue(getTime());
        }
    }

    @Override
    public void setUpListeners() {
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if (aiVoiceAlarm == null) return;
            // isChecked still holds the state before the click, so negating it stores the new
            // state: checked true gives "false". updateUi after the save then syncs the switch.
            face.Trigger_BeepAlert = !collapsibleSwitchLayout.isChecked() + "";
            updateData();
        });

        arrowAudioType.setOnClickListener(view -> {
            if(aiVoiceAlarm == null) return;
            Intent intent = new Intent(mContext, FaceCCTVVoiceTypeActivity.class);
            intent.putExtra("obj", aiVoiceAlarm);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer",isTransfer);
            // The request code tells this screen which sub-screen a returning result comes from.
            startActivityForResult(intent, 0x00A1);
        });

        arrowAudioCount.setOnClickListener(view -> {
            showVoiceCountDialog();
        });

        arrowVoiceTime.setOnClickListener(view -> {
            if(aiVoiceAlarm == null) return;
            Intent intent;
            // In TimeMode the editor gets the whole voice object; otherwise it gets the schedule's
            // time strings plus a mode code from getVoiceTimeType.
            if(TimeMode) {
                intent = new Intent(this, FaceDetectionVoiceTimeActivity.class);
                intent.putExtra("info", aiVoiceAlarm);
                intent.putExtra("did", mDid);
                intent.putExtra("WhiteToolbar", true);
                intent.putExtra("channel", mChannel);
                intent.putExtra("methodType", mMethodType);
                intent.putExtra("isTransfer", isTransfer);
            }else{
                intent = new Intent(this, CCTVRecordTimeActivity.class);
                intent.putStringArrayListExtra("record_time", getVoiceTimeList(aiVoiceAlarm.VoiceAlarmSchedule));
                // The value 5 is passed as the "type" extra for the record-time screen.
                intent.putExtra("type", 5);
                intent.putExtra("recordType", getVoiceTimeType());
                intent.putExtra("channel", mChannel);
                intent.putExtra("methodType", mMethodType);
                intent.putExtra("isTransfer", isTransfer);
            }
            startActivityForResult(intent, 0x00A3);
        });

        switchRecord.setOnSwitchClickListener(view -> {
            if (face != null) {
                // Same inversion as the BeepAlert switch: a currently checked switch writes
                // "false". The same pattern repeats for the next three switches.
                face.Trigger_Record_Enable = switchRecord.isChecked() ? "false" : "true";
                updateData();
            }
        });

        switchPicture.setOnSwitchClickListener(view -> {
            if (face != null) {
                face.Trigger_Snapshot_Enable = switchPicture.isChecked() ? "false" : "true";
                updateData();
            }
        });

        switchPush.setOnSwitchClickListener(view -> {
            if (face != null) {
                face.Trigger_Push = switchPush.isChecked() ? "false" : "true";
                updateData();
            }
        });

        switchFtp.setOnSwitchClickListener(view -> {
            if (face != null) {
                face.Trigger_Ftp = switchFtp.isChecked() ? "false" : "true";
                updateData();
            }
        });

        arrowAlarmOut.setOnClickListener(view -> {
            if (face == null) return;
            Intent intent = new Intent(mContext, FaceCCTVAlarmOutActivity.class);
            intent.putExtra("did", mDid);
            // The alarm-out screen gets the rule itself; its boolean result comes back through
            // onAlarmOutActivityResult.
            intent.putExtra("obj", face);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer",isTransfer);
            startActivityForResult(intent, 0x00A2);
        });

        arrowLight.setOnClickListener(view -> {
            if (face == null) return;
            Intent intent = new Intent(mContext, FaceCCTVLightActivity.class);
            intent.putExtra("did", mDid);
            // The light screen gets the rule itself; its boolean result comes back through
            // onLightActivityResult.
            intent.putExtra("obj", face);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer",isTransfer);
            startActivityForResult(intent, 0x00A4);
        });

        seekBarVoice.setOnSeekListener(volume -> {
            if (aiVoiceAlarm == null) return;
            // Each seek result is written and saved at once with updateVoiceData.
            aiVoiceAlarm.BroadcastVolume = volume;
            updateVoiceData();
        });
    }

    @Override
    protected String parseVoiceTimeString( ArrayList<String> voiceTimeList) {
        if(aiVoiceAlarm != null && aiVoiceAlarm.VoiceAlarmSchedule != null
                && !TextUtils.isEmpty(aiVoiceAlarm.VoiceAlarmSchedule.DayMode)) {
            switch (aiVoiceAlarm.VoiceAlarmSchedule.DayMode) {
                case "day":
                    return mContext.getString(R.string.alarm_only_day);
                case "evening":
                    return mContext.getString(R.string.alarm_only_night);
                case "disable":
                    if(aiVoiceAlarm.VoiceAlarmSchedule.AllDay){
                        return mContext.getString(R.string.alarm_all_day);
                    }else{
                        return mContext.getString(R.string.alarm_custom);
                    }
            }
        }
        return mContext.getString(R.string.alarm_custom);
    }

    /**
     * Codes are 1 for day, 2 for evening, 0 for disabled with AllDay, and 3 for custom or unknown.
     * setVoiceTimeList uses the same codes to map back.
     */
    protected int getVoiceTimeType() {
        if(aiVoiceAlarm!= null && aiVoiceAlarm.VoiceAlarmSchedule != null
                && !TextUtils.isEmpty(aiVoiceAlarm.VoiceAlarmSchedule.DayMode)) {
            switch (aiVoiceAlarm.VoiceAlarmSchedule.DayMode) {
                case "day":
                    return 1;//only day
                case "evening":
                    return 2;//only night
                case "disable":
                    if(aiVoiceAlarm.VoiceAlarmSchedule.AllDay){
                        return 0;//full time
                    }else{
                        return 3;//custom
                    }
            }
        }
        return 3;//custom
    }

    protected void updateVoiceData() {
        showCommonDialog();
        int channel = 1;
        // The whole voice object is serialised under the root name "RecoRuleListVoiceAlarm", so
        // every field is rewritten, not only the one that changed.
        String xml = PutXMLString.getAIOTVoiceAlarmXml(aiVoiceAlarm, "RecoRuleListVoiceAlarm");
        final String URL = String.format("/FaceReco/%s/RecoRuleListVoiceAlarm", channel);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, URL, xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int statusCode) {
                    // -1001 is treated as a timeout: the dialog is dismissed and a toast shown,
                    // and saveFailed is skipped.
                    if (statusCode == -1001) {
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                        return;
                    }
                    saveFailed();
                }
            });
        } else {
            CmdFaceReco faceReco = new CmdFaceReco(mCmdManager);
            faceReco.putVoiceAlarm(mDid, mChannel, xml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    saveFailed();
                }
            });
        }
    }



    @Override
    protected void updateData() {
        showCommonDialog();
        // The whole FACE rule is serialised and sent to the RecoRuleList path of channel 1 for
        // every single toggle.
        String xml = PutXMLString.getFaceRecoListXmlNew(face);
        final String URL = String.format("/FaceReco/%s/RecoRuleList", 1);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, URL, xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    // The dialog is dismissed before the success or failure hook runs, on both the
                    // transfer and the direct path.
                    dismissCommonDialog();
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int statusCode) {
                    dismissCommonDialog();
                    if (statusCode == -1001) {
                        // A status of -1001 only shows the timeout toast and does not call
                        // saveFailed.
                        showToast(R.string.request_timeout);
                        return;
                    }
                    saveFailed();
                }
            });
        } else {
            CmdFaceReco faceReco = new CmdFaceReco(mCmdManager);
            faceReco.putRecoRuleList(mDid, mChannel, xml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    dismissCommonDialog();
                    updateUi();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    // The parent failure handling runs first, then the dialog is hidden and
                    // saveFailed is called.
                    super.onSaveFailure(status, intent);
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        }
    }

    @Override
    protected int getVoiceCount() {
        // Gives 0 while the voice settings have not loaded.
        if(aiVoiceAlarm == null) return 0;
        return aiVoiceAlarm.BroadcastCount;
    }

    @Override
    protected void putVoiceCount(int count) {
        if (aiVoiceAlarm == null) return;
        // The new count is saved to the device straight away; it is ignored if nothing has loaded
        // yet.
        aiVoiceAlarm.BroadcastCount = count;
        updateVoiceData();
    }

    @Override
    protected void onVoiceTypeActivityResult(String voiceType) {
        if (aiVoiceAlarm == null) return;
        // Only the local copy and the display change; no request is sent from here.
        aiVoiceAlarm.VoiceType = voiceType;
        updateUi();
    }

    @Override
    protected void onAlarmOutActivityResult(boolean Trigger_AlarmOut_Enable) {
        if (face == null) return;
        // Concatenating the boolean gives "true" or "false", the same string form that updateUi
        // expects.
        face.Trigger_AlarmOut_Enable = Trigger_AlarmOut_Enable + "";
        updateUi();
    }

    @Override
    protected void onLightActivityResult(boolean Trigger_Light) {
        if (face == null) return;
        // Changed only locally; it reaches the caller later through clickLeft.
        face.Trigger_Light = Trigger_Light ? "true" : "false";
        updateUi();
    }

    @Override
    protected void receiveTimeChange(int type, ArrayList<String> voiceTimeList, Object obj) {
        // The schedule change is always applied locally, but it is sent to the device only when
        // the capability TimeMode equals 1.
        setVoiceTimeList(type, voiceTimeList, obj);
        updateUi();
        if(mDevCap.TimeMode == 1) updateVoiceData();
    }

    /**
     * Reverses getVoiceTimeType. When DayMode exists, types 1, 2, 3 and 0 set the mode and AllDay;
     * any other type leaves them as they are. Without a DayMode, only AllDay is set, and it is
     * true for type 0.
     */
    private void setVoiceTimeList(int type, ArrayList<String> record, Object obj) {
        if (aiVoiceAlarm == null || aiVoiceAlarm.VoiceAlarmSchedule == null) return;
        if (aiVoiceAlarm.VoiceAlarmSchedule.DayMode != null) {
            switch (type) {
                case 1:
                    aiVoiceAlarm.VoiceAlarmSchedule.DayMode = "day";
                    break;
                case 2:
                    aiVoiceAlarm.VoiceAlarmSchedule.DayMode = "evening";
                    break;
                case 3:
                    aiVoiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                    aiVoiceAlarm.VoiceAlarmSchedule.AllDay = false;
                    break;
                case 0:
                    aiVoiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                    aiVoiceAlarm.VoiceAlarmSchedule.AllDay = true;
                    break;
            }
        } else {
            aiVoiceAlarm.VoiceAlarmSchedule.AllDay = type == 0;
        }
        // A non-empty list must hold at least seven entries, because indices 0 to 6 are read; a
        // shorter list throws IndexOutOfBoundsException.
        if (record != null && record.size() > 0) {
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock0 = record.get(0);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock1 = record.get(1);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock2 = record.get(2);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock3 = record.get(3);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock4 = record.get(4);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock5 = record.get(5);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock6 = record.get(6);
        } else {
            // With no time list, the whole voice object is replaced by obj, so a null obj makes
            // aiVoiceAlarm null.
            aiVoiceAlarm = (AIVoiceAlarm) obj;
        }
    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        // face carries any local-only light and alarm-out changes back to the caller.
        intent.putExtra("obj", face);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Formats the schedule label according to TimeMode.
     */
    protected String getTime() {
        if(TimeMode) {
            return getTimeMode2();
        } else {
            return getTimeMode1();
        }
    }

    protected String getTimeMode2(){
        if (aiVoiceAlarm != null && aiVoiceAlarm.voiceAlarmScheduleBean != null
                && aiVoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList != null) {
            // getTimeType returns a string resource id; 0 means no label, which gives an empty
            // string.
            int strRes = AlarmTimeViewModel.getTimeType(aiVoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList);
            if(strRes == 0){
                return "" ;
            }else{
                return mContext.getString(strRes);
            }
        }
        // Falls back to the block-list format when the slot-list schedule is missing.
        return getTimeMode1();
    }

    protected String getTimeMode1(){
        if (aiVoiceAlarm != null && aiVoiceAlarm.VoiceAlarmSchedule != null) {
            ArrayList<String> timeList = getVoiceTimeList(aiVoiceAlarm.VoiceAlarmSchedule);
            // The checks run in order: all day, then day only, then night only, and custom when
            // none match. The first match wins, and an empty string is returned when there is no
            // schedule.
            if (checkDayAllMode(timeList)) {
                return mContext.getString(R.string.alarm_all_day);
            }
            if (checkDaylightMode(timeList)) {
                return mContext.getString(R.string.alarm_only_day);
            }
            if (checkNightMode(timeList)) {
                return mContext.getString(R.string.alarm_only_night);
            }
            return mContext.getString(R.string.alarm_custom);
        }
        return "";
    }
}
