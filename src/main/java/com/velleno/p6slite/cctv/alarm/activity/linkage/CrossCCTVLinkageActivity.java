/*
 * Edits the actions triggered by a cross-border detection (beep, record, FTP, push, snapshot,
 * light, alarm outputs and a spoken voice alarm) on one device channel. The trigger model arrives
 * through the launching intent, while the voice alarm model is fetched from the device when the
 * screen loads. Both models feed updateUi. Switch and seek listeners change the models and save
 * them through updateData or updateVoiceData. Arrow rows open sub-screens whose results come back
 * through the overridden result hooks. Every read or write goes through NVRTransfer when
 * isTransfer is set, and through the direct command classes otherwise.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jimmy.common.util.StringUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.cross.CrossVoiceTimeActivity;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.alarmout.CrossCCTVAlarmOutActivity;
import com.velleno.p6slite.cctv.alarm.activity.light.CrossCCTVLightActivity;
import com.velleno.p6slite.cctv.alarm.activity.voice.CrossCCTVVoiceTypeActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.info.CmdInfo;
import com.velleno.p6slite.cmd.system.CmdAudioAlarmConfig;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Locale;

public class CrossCCTVLinkageActivity extends BaseCCTVLinkageActivity {
    /**
     * Trigger settings passed in under the "obj" extra; null when the extra is missing, which is
     * why the switch listeners check it before changing anything.
     */
    protected CrossBounderInfo mCrossBounderInfo;
    /**
     * Voice alarm settings parsed from the device reply; stays null until getAiVoiceAlarm
     * succeeds, and the voice rows and their listeners do nothing while it is null.
     */
    protected AIVoiceAlarm aiVoiceAlarm;
    /**
     * Which alarm output, 0 or 1, the most recently opened alarm-out screen edits; it is set just
     * before that screen starts and read in onAlarmOutActivityResult to pick the character of
     * AlarmOutMask to change.
     */
    private int alarmOutIndex;
    @Override
    protected void initData() {
        // The trigger model is read synchronously from the intent, while the voice model below
        // arrives later through a callback that calls updateUi itself.
        mCrossBounderInfo = (CrossBounderInfo) getIntent().getSerializableExtra("obj");
        getAiVoiceAlarm();
    }

    @Override
    protected void onCapGet(DEV_CAP dev_cap) {
        super.onCapGet(dev_cap);
        // Asks for the device's alarm output channel count, which only matters once mAiCap is
        // known, so it runs here rather than in initData.
        getDeviceInfo();
        // Refreshes the rows now that the capability fields used by updateUi are available.
        updateUi();
    }

    private void getAiVoiceAlarm(){
        String url;
        // mMethodType 0 uses the flat path; any other value gets a fixed segment 1, giving
        // "/System/1/CrossBorderDetectCfgEx", and mChannel does not appear in the path.
        if(mMethodType==0){
            url = "/System/CrossBorderDetectCfgEx";
        }else{
            url = String.format(Locale.ENGLISH,"/System/%s/CrossBorderDetectCfgEx",1);
        }
        // In transfer mode the request goes through NVRTransfer with the channel; otherwise
        // CmdAudioAlarmConfig sends it with only the device id and the path.
        if(isTransfer){
            NVRTransfer.get(mCmdManager, mDid, mChannel, url, new TransferGetCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(String response, Intent intent) {
                    aiVoiceAlarm = ModelConverter.convertXml(response, AIVoiceAlarm.class);
                    updateUi();
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    // On failure only the dialog is dismissed; aiVoiceAlarm stays null, so the
                    // voice rows keep their current values.
                    dismissCommonDialog();
                }
            });
        }else{
            CmdAudioAlarmConfig cmd = new CmdAudioAlarmConfig(mCmdManager);
            cmd.getAIOTAudioAlarm(mDid, url , new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String xml, Intent intent) {
                    aiVoiceAlarm = ModelConverter.convertXml(xml, AIVoiceAlarm.class);
                    updateUi();
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    dismissCommonDialog();
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                    // Keeps the base response-status handling unchanged.
                    return super.onResponseStatus(responsestatus, intent);
                }
            });
        }

    }

    protected void getDeviceInfo() {
        // Only devices whose AI capability reports electronic fence version 2 have the two-output
        // mask, so no other device needs the device info request.
        if (mAiCap == null || mAiCap.smartDetect == null || mAiCap.smartDetect.electronicFence == null || mAiCap.smartDetect.electronicFence.version != 2) {
            return;
        }
        CmdInfo cmdInfo = new CmdInfo(mCmdManager);
        cmdInfo.getDeviceInfoXml(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                DeviceInfoCGI deviceInfo = EasyGson.fromXml(xml, DeviceInfoCGI.class);
                if (deviceInfo != null) {
                    // The second alarm-out row is made visible only when the device reports
                    // exactly "2" output channels; any other value leaves its visibility as it
                    // was.
                    if ("2".equals(deviceInfo.alarmOutputChannels)) {
                        arrowAlarmOut1.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void updateUi() {
        if(mCrossBounderInfo!=null){
            // The beep flag drives both the collapsed state of the section and its switch, so the
            // two always match the model.
            collapsibleSwitchLayout.collapse(mCrossBounderInfo.getTrigger().BeepAlert.Enable);
            collapsibleSwitchLayout.setChecked(mCrossBounderInfo.getTrigger().BeepAlert.Enable);
            switchRecord.setChecked(mCrossBounderInfo.getTrigger().Record.Enable);
            switchFtp.setChecked(mCrossBounderInfo.getTrigger().Ftp.Enable);
            switchPush.setChecked(mCrossBounderInfo.getTrigger().Push.Enable);
            switchPicture.setChecked(mCrossBounderInfo.getTrigger().Snapshot.Enable);
            arrowLight.setValue(mCrossBounderInfo.getTrigger().LightAlarm.Enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
            // Version 2 fences store alarm outputs as a per-output mask string; other versions use
            // the single Enable flag in the else branch.
            if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
                //如果是11 就都是开，如果是00，就都是关
                String mask = mCrossBounderInfo.getTrigger().AlarmOut.AlarmOutMask;
                // Only a two-character mask is shown: for "10", the first row reads open and the
                // second closed. Any other length leaves both rows unchanged.
                if (mask != null && mask.length() == 2) {
                    String maskA = mask.substring(0, 1);
                    String maskB = mask.substring(1);

                    arrowAlarmOut.setValue("1".equals(maskA) ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
                    arrowAlarmOut1.setValue("1".equals(maskB) ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
                }
            } else {
                arrowAlarmOut.setValue(mCrossBounderInfo.getTrigger().AlarmOut.Enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
            }
        }
        if(aiVoiceAlarm!=null) {
            arrowAudioType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, aiVoiceAlarm.VoiceType));
            // The count is shown followed by the localized rate suffix.
            arrowAudioCount.setValue(getVoiceCount() +mContext.getString(R.string.ai_rate));
            // parseVoiceTimeString builds the label from DayMode and AllDay; the list argument is
            // not used for that label.
            arrowVoiceTime.setValue(parseVoiceTimeString(getVoiceTimeList(aiVoiceAlarm.VoiceAlarmSchedule)));
            seekBarVoice.setProgress(aiVoiceAlarm.BroadcastVolume);
        }
    }

    @Override
    public void setUpListeners() {
        // The beep listener flips the model flag rather than reading the switch, then saves the
        // whole trigger config.
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if(mCrossBounderInfo!=null){
                mCrossBounderInfo.getTrigger().BeepAlert.Enable = !mCrossBounderInfo.getTrigger().BeepAlert.Enable;
                updateData();
            }
        });
        arrowAudioType.setOnClickListener(view -> {
            if(aiVoiceAlarm==null)return;

            Intent audioType = new Intent(mContext, CrossCCTVVoiceTypeActivity.class);
            audioType.putExtra("obj", aiVoiceAlarm);
            audioType.putExtra("did", mDid);
            audioType.putExtra("channel", mChannel);
            audioType.putExtra("methodType", mMethodType);
            audioType.putExtra("isTransfer", isTransfer);
            // The request codes identify the sub-screen: 161 voice type, 162 alarm out, 163 voice
            // time, 164 light.
            startActivityForResult(audioType, 161);
        });

        // The count dialog comes from the base class and reports back through putVoiceCount.
        arrowAudioCount.setOnClickListener(view -> showVoiceCountDialog());
        arrowVoiceTime.setOnClickListener(view -> {
            if(aiVoiceAlarm==null)return;
            // A device with TimeMode 1 uses the generic schedule screen, which gets the time list
            // plus a type code from getVoiceTimeType. Other devices use the voice schedule screen,
            // which gets the whole alarm object. Both return with code 163.
            if (mDevCap != null && mDevCap.TimeMode == 1) {
                Intent intent = new Intent(this, CCTVRecordTimeActivity.class);
                intent.putStringArrayListExtra("record_time", getVoiceTimeList(aiVoiceAlarm.VoiceAlarmSchedule));
                intent.putExtra("type", 5);
                intent.putExtra("recordType", getVoiceTimeType());
                startActivityForResult(intent, 163);
            } else {
                Intent intent = new Intent(this, CrossVoiceTimeActivity.class);
                intent.putExtra("info", aiVoiceAlarm);
                intent.putExtra("did", mDid);
                intent.putExtra("WhiteToolbar", true);
                intent.putExtra("channel", mChannel);
                intent.putExtra("methodType", mMethodType);
                intent.putExtra("isTransfer", isTransfer);
                startActivityForResult(intent, 163);
            }
        });
        switchRecord.setOnSwitchClickListener(view -> {
            if(mCrossBounderInfo!=null){
                // Stores the opposite of the switch's current checked state; after a successful
                // save, updateUi sets the switch from the model again.
                mCrossBounderInfo.getTrigger().Record.Enable = !switchRecord.isChecked();
                updateData();
            }
        });
        switchPicture.setOnSwitchClickListener(view -> {
            if(mCrossBounderInfo!=null){
                mCrossBounderInfo.getTrigger().Snapshot.Enable = !switchPicture.isChecked();
                updateData();
            }
        });
        switchPush.setOnSwitchClickListener(view -> {
            if(mCrossBounderInfo!=null){
                mCrossBounderInfo.getTrigger().Push.Enable = !switchPush.isChecked();
                updateData();
            }
        });
        switchFtp.setOnSwitchClickListener(view -> {
            if(mCrossBounderInfo!=null){
                mCrossBounderInfo.getTrigger().Ftp.Enable = !switchFtp.isChecked();
                updateData();
            }
        });
        arrowAlarmOut.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, CrossCCTVAlarmOutActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mCrossBounderInfo);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            // The two alarm-out rows open the same screen and differ only in this index, which
            // selects the mask character later.
            alarmOutIndex = 0;
            intent.putExtra("alarmOutIndex", alarmOutIndex);
            startActivityForResult(intent, 162);
        });
        arrowAlarmOut1.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, CrossCCTVAlarmOutActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mCrossBounderInfo);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            alarmOutIndex = 1;
            intent.putExtra("alarmOutIndex", alarmOutIndex);
            startActivityForResult(intent, 162);
        });
        arrowLight.setOnClickListener(view -> {
            Intent light = new Intent(mContext, CrossCCTVLightActivity.class);
            light.putExtra("did", mDid);
            light.putExtra("obj", mCrossBounderInfo);
            light.putExtra("channel", mChannel);
            light.putExtra("methodType", mMethodType);
            light.putExtra("isTransfer", isTransfer);
            startActivityForResult(light, 164);
        });
        // Every seek change is sent to the device at once through updateVoiceData.
        seekBarVoice.setOnSeekListener(value -> {
            if(aiVoiceAlarm==null)return;
            aiVoiceAlarm.BroadcastVolume = value;
            updateVoiceData();
        });
    }

    @Override
    protected void updateData() {
        // The progress dialog is dismissed in every success and failure branch of this method.
        showCommonDialog();
        // The whole trigger model is serialized, so any change made only in memory by a result
        // hook is sent with this save.
        String content = PutXMLString.putCrossBorderNvrXML(mCrossBounderInfo);
        String url ;
        if(mMethodType==0){
            url = "/System/CrossBorderDetectUIDesignInfo";
        }else{
            // Produces "/System/1/CrossBorderDetectUIDesignInfo" for any nonzero method type.
            url = String.format(String.format(Locale.ENGLISH,"/System/%s/CrossBorderDetectUIDesignInfo",1));
        }
        if(isTransfer){
            NVRTransfer.put(mCmdManager, mDid, mChannel, url, content, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    dismissCommonDialog();
                    // Re-reads the model into the rows so the switches reflect the saved state.
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    dismissCommonDialog();
                    // -1001: request timed out
                    if(errorCode == -1001){
                        showToast(R.string.request_timeout);
                    }else {
                        saveFailed();
                    }
                }
            });
        }else{
            // In direct mode the method type also selects the command: setCrossBorder for 0 and
            // setCrossBorderV1 for any other value.
            if(mMethodType==0){
                new CmdCrossBorderDetect(mCmdManager).setCrossBorder(mDid, mChannel, content, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                        super.onSaveFailure(responsestatus, intent);
                        dismissCommonDialog();
                        saveFailed();
                    }
                });
            }else{
                new CmdCrossBorderDetect(mCmdManager).setCrossBorderV1(mDid, mChannel, content, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                        super.onSaveFailure(responsestatus, intent);
                        dismissCommonDialog();
                        saveFailed();
                    }
                });
            }
        }
    }
    /**
     * Saves only the voice alarm config. The dialog is dismissed here directly only on a transfer
     * timeout; other outcomes are handed to saveSuccess or saveFailed.
     */
    protected void updateVoiceData() {
        if(aiVoiceAlarm==null)return;
        showCommonDialog();
        // The resource name is passed as the XML element name so the body matches the
        // CrossBorderDetectCfgEx path below.
        String content = PutXMLString.getAIOTVoiceAlarmXml(aiVoiceAlarm,"CrossBorderDetectCfgEx");
        String url ;
        if(mMethodType==0){
            url = "/System/CrossBorderDetectCfgEx";
        }else{
            url = String.format(Locale.ENGLISH,"/System/%s/CrossBorderDetectCfgEx", 1);
        }
        if(isTransfer){
            NVRTransfer.put(mCmdManager, mDid, mChannel, url, content, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    // -1001: request timed out
                    if(errorCode == -1001){
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                        return;
                    }
                    saveFailed();
                }
            });
        }else{
            CmdAudioAlarmConfig cmd = new CmdAudioAlarmConfig(mCmdManager);
            cmd.putAIOTAudioAlarm(mDid, url, content, new CmdSaveCallback() {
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
    }

    @Override
    protected int getVoiceCount() {
        // Returns 0 while the voice config has not been loaded.
        if(aiVoiceAlarm==null)return 0;
        return aiVoiceAlarm.BroadcastCount;
    }

    @Override
    protected void putVoiceCount(int value) {
        if(aiVoiceAlarm==null)return;
        // A new count is stored and saved immediately; nothing is sent if the voice config was
        // never loaded.
        aiVoiceAlarm.BroadcastCount = value;
        updateVoiceData();
    }

    @Override
    protected void onVoiceTypeActivityResult(String voiceType) {
        if(aiVoiceAlarm==null)return;
        // Only the model and the rows change here; no save request is sent from this hook.
        aiVoiceAlarm.VoiceType = voiceType;
        updateUi();
    }

    @Override
    protected void onAlarmOutActivityResult(boolean alarmOut) {
        if (mAiCap != null && mAiCap.smartDetect != null
                && mAiCap.smartDetect.electronicFence != null
                && mAiCap.smartDetect.electronicFence.version == 2
        ) {
            // Replaces the character at alarmOutIndex. For mask "00", index 1 and alarmOut true,
            // the new mask is "01" and Enable becomes true, because Enable is false only for "00".
            // A null mask, or one too short for the index, is left as it was.
            String alarmOutMask = mCrossBounderInfo.getTrigger().AlarmOut.AlarmOutMask;
            if (alarmOutMask != null && alarmOutMask.length() > alarmOutIndex) {
                alarmOutMask = StringUtils.replaceChar(alarmOutMask, alarmOutIndex, alarmOut ? "1" : "0");
                mCrossBounderInfo.getTrigger().AlarmOut.AlarmOutMask = alarmOutMask;
                mCrossBounderInfo.getTrigger().AlarmOut.Enable = !"00".equals(mCrossBounderInfo.getTrigger().AlarmOut.AlarmOutMask);
            }
        } else {
            // Fences other than version 2 keep a single on/off flag for the alarm output.
            mCrossBounderInfo.getTrigger().AlarmOut.Enable = alarmOut;
        }
        // Only the in-memory model and the rows change here; the device sees the change on the
        // next updateData call.
        updateUi();
    }

    @Override
    protected void onLightActivityResult(boolean light) {
        // As with the alarm output, only the model and the rows change; nothing is sent from here.
        mCrossBounderInfo.getTrigger().LightAlarm.Enable = light;
        updateUi();
    }

    @Override
    protected void receiveTimeChange(int mode, ArrayList<String> date, Object mObject) {
        // The schedule is applied first so that both the refreshed label and the saved XML use the
        // new values.
        setVoiceTimeList(mode, date, mObject);
        updateUi();
        updateVoiceData();
    }

    @Override
    protected String parseVoiceTimeString(ArrayList<String> list) {
        // "day" and "evening" map to their own labels, and "disable" maps to all-day only when
        // AllDay is set. Disable without AllDay, any other value or a missing schedule all fall
        // through to the custom label.
        if(aiVoiceAlarm!=null&&aiVoiceAlarm.VoiceAlarmSchedule!=null&&!TextUtils.isEmpty(aiVoiceAlarm.VoiceAlarmSchedule.DayMode)){
            String DayMode=aiVoiceAlarm.VoiceAlarmSchedule.DayMode;
            switch (DayMode) {
                case "day":
                    return mContext.getString(R.string.alarm_only_day);
                case "evening":
                    return mContext.getString(R.string.alarm_only_night);
                case "disable":
                    if(aiVoiceAlarm.VoiceAlarmSchedule.AllDay)
                        return mContext.getString(R.string.alarm_all_day);
            }
        }
        return mContext.getString(R.string.alarm_custom);
    }

    protected int getVoiceTimeType() {
        // The codes 0 all-day, 1 day, 2 evening and 3 custom are the same mode values that
        // setVoiceTimeList accepts, so the schedule screen's result maps back onto DayMode.
        if(aiVoiceAlarm!=null&&aiVoiceAlarm.VoiceAlarmSchedule!=null&&!TextUtils.isEmpty(aiVoiceAlarm.VoiceAlarmSchedule.DayMode)) {
            String DayMode=aiVoiceAlarm.VoiceAlarmSchedule.DayMode;
            switch (DayMode) {
                case "day":
                    return 1;
                case "evening":
                    return 2;
                case "disable":
                    if(aiVoiceAlarm.VoiceAlarmSchedule.AllDay)
                        return 0;
            }
        }
        return 3;
    }
    private void setVoiceTimeList(int mode, ArrayList<String> list, Object mObject) {
        // Without a loaded schedule the result is dropped, and the caller still refreshes the rows
        // and calls updateVoiceData.
        if(aiVoiceAlarm==null || aiVoiceAlarm.VoiceAlarmSchedule == null) {
            return;
        }
        // With no DayMode, only AllDay is set: mode 0 means all day, and every other mode, day and
        // evening included, leaves AllDay false.
        if(aiVoiceAlarm.VoiceAlarmSchedule.DayMode==null) {
            aiVoiceAlarm.VoiceAlarmSchedule.AllDay= (mode == 0);
        }else {
            // A mode outside 0 to 3 leaves DayMode and AllDay unchanged.
            switch (mode) {
                case 0:
                    aiVoiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                    aiVoiceAlarm.VoiceAlarmSchedule.AllDay=true;
                    break;
                case 1:
                    aiVoiceAlarm.VoiceAlarmSchedule.DayMode = "day";
                    break;
                case 2:
                    aiVoiceAlarm.VoiceAlarmSchedule.DayMode = "evening";
                    break;
                case 3:
                    aiVoiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                    aiVoiceAlarm.VoiceAlarmSchedule.AllDay=false;
                    break;
            }
        }
        // A non-empty list must hold at least seven entries, one for each of TimeBlock0 to
        // TimeBlock6, in order.
        if(list!=null&&list.size()>0){
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock0 = list.get(0);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock1 = list.get(1);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock2 = list.get(2);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock3 = list.get(3);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock4 = list.get(4);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock5 = list.get(5);
            aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock6 = list.get(6);
        }else {
            // An empty or null list replaces the whole voice model with the object returned by the
            // schedule screen, which discards the DayMode changes made just above.
            aiVoiceAlarm = (AIVoiceAlarm) mObject;
        }
    }

    @Override
    protected void clickLeft() {
        // Returns the trigger model, including changes that were only made in memory, to the
        // caller under the same "obj" key it was received with.
        Intent intent = new Intent();
        intent.putExtra("obj", mCrossBounderInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


}
