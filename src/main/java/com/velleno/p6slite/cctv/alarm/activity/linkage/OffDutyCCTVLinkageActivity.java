/*
 * Shows and edits the alarm linkage settings for off-duty detection on a CCTV channel, built from
 * two objects: a trigger configuration received through the launching intent and a voice-alarm
 * configuration fetched from the device. initData stores the trigger object and requests the voice
 * alarm, and updateUi copies whichever of the two is present into the switches, arrows and volume
 * seek bar. Toggles change the shared trigger object and save it with updateData, while count,
 * volume and schedule changes change aiVoiceAlarm and save it with updateVoiceData. Each read or
 * write goes through NVRTransfer when isTransfer is set and through a direct command otherwise;
 * leaving hands the trigger object back to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.off_duty.OffDutyVoiceTimeActivity;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.alarmout.OffDutyCCTVAlarmOutActivity;
import com.velleno.p6slite.cctv.alarm.activity.light.OffDutyCCTVLightActivity;
import com.velleno.p6slite.cctv.alarm.activity.voice.OffDutyCCTVVoiceTypeActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdAudioAlarmConfig;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * Supplies the off-duty behaviour for the hooks it overrides from BaseCCTVLinkageActivity; the
 * widgets, mDid, mChannel, mMethodType, isTransfer, mDevCap and the command objects are not
 * declared here and come from that parent.
 */
public class OffDutyCCTVLinkageActivity extends BaseCCTVLinkageActivity{
    @Override
    protected void initData() {
        // The trigger object may be null if the caller left out the "obj" extra, which is why
        // updateUi and the switch listeners check it before use.
        mOffDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) getIntent().getSerializableExtra("obj");
        // The trigger section is rendered when updateUi runs from the fetch's success callback, so
        // it appears together with the voice settings.
        getAiVoiceAlarm();
    }

    /**
     * Shared by updateUi, the switch listeners and updateData, and returned to the caller in
     * clickLeft.
     */
    protected OffDutyDetectUIDesignCfg mOffDutyDetectUIDesignCfg;
    /**
     * Null until the fetch succeeds; the seek bar, count and voice-type handlers skip their work
     * while it is null.
     */
    protected AIVoiceAlarm aiVoiceAlarm;

    /**
     * Both routes read the same path and parse the XML into AIVoiceAlarm with ModelConverter; on a
     * failed transfer or a timeout only the dialog is dismissed and aiVoiceAlarm stays null.
     */
    private void getAiVoiceAlarm() {
        if (isTransfer) {
            NVRTransfer.get(mCmdManager, mDid, mChannel, "/System/OffDutyDetectCfgEx", new TransferGetCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(String xmlStr, Intent intent) {
                    aiVoiceAlarm = ModelConverter.convertXml(xmlStr, AIVoiceAlarm.class);
                    updateUi();
                }

                @Override
                public void onTransferFailed(int status) {
                    dismissCommonDialog();
                }
            });
            // Returning here keeps the direct command from also being sent; updateData and
            // updateVoiceData use the same split.
            return;
        }
        new CmdAudioAlarmConfig(mCmdManager).getAIOTAudioAlarm(mDid, "/System/OffDutyDetectCfgEx", new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlStr, Intent intent) {
                aiVoiceAlarm = ModelConverter.convertXml(xmlStr, AIVoiceAlarm.class);
                updateUi();
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                return super.onResponseStatus(responseStatus, intent);
            }
        });
    }

    @Override
    protected void updateUi() {
        // The two objects are rendered independently, so the trigger section can be filled in
        // while the voice section keeps its earlier values.
        if(mOffDutyDetectUIDesignCfg != null){
            // Both the collapsed state and the switch of the beep section follow the same
            // beepAlert flag.
            collapsibleSwitchLayout.collapse(mOffDutyDetectUIDesignCfg.trigger.beepAlert.enable);
            collapsibleSwitchLayout.setChecked(mOffDutyDetectUIDesignCfg.trigger.beepAlert.enable);
            switchRecord.setChecked(mOffDutyDetectUIDesignCfg.trigger.record.enable);
            switchFtp.setChecked(mOffDutyDetectUIDesignCfg.trigger.ftp.enable);
            switchPush.setChecked(mOffDutyDetectUIDesignCfg.trigger.push.enable);
            switchPicture.setChecked(mOffDutyDetectUIDesignCfg.trigger.snapshot.enable);
            // Light and alarm-out are shown as open or close text because they are edited on their
            // own screens rather than toggled here.
            arrowLight.setValue(mOffDutyDetectUIDesignCfg.trigger.lightAlarm.enable ?
                    mContext.getString(R.string.open):mContext.getString(R.string.close));
            arrowAlarmOut.setValue(mOffDutyDetectUIDesignCfg.trigger.alarmOut.enable?
                    mContext.getString(R.string.open):mContext.getString(R.string.close));
        }
        if(aiVoiceAlarm != null){
            arrowAudioType.setValue(DeviceUtils.getAudioAlarmVoiceType(this,aiVoiceAlarm.VoiceType));
            // The count is shown with the ai_rate string appended, so a BroadcastCount of 3 shows
            // "3" followed by that text.
            arrowAudioCount.setValue(getVoiceCount() +
                    mContext.getString(R.string.ai_rate));
            // The schedule list is built and passed in, but the override below decides the label
            // from DayMode and AllDay alone.
            arrowVoiceTime.setValue(parseVoiceTimeString(
                    getVoiceTimeList(aiVoiceAlarm.VoiceAlarmSchedule)));
            seekBarVoice.setProgress(aiVoiceAlarm.BroadcastVolume);
        }
    }

    @Override
    public void setUpListeners() {
        // Each switch listener sets its flag to the opposite of what the switch currently shows
        // and saves; the switch is re-rendered by updateUi after a successful save.
        collapsibleSwitchLayout.setOnSwitchClickListener(v -> {
            if(mOffDutyDetectUIDesignCfg != null){
                mOffDutyDetectUIDesignCfg.trigger.beepAlert.
                        enable = !collapsibleSwitchLayout.isChecked();
                updateData();
            }
        });
        arrowAudioType.setOnClickListener(v -> {
            Intent intent = new Intent(mContext,OffDutyCCTVVoiceTypeActivity.class);
            intent.putExtra("obj",aiVoiceAlarm);
            intent.putExtra("did",mDid);
            intent.putExtra("channel",mChannel);
            intent.putExtra("methodType",mMethodType);
            intent.putExtra("isTransfer",isTransfer);
            // Request code 161 tags the result of the voice type screen.
            startActivityForResult(intent, 161);
        });
        arrowAudioCount.setOnClickListener(v -> {
            showVoiceCountDialog();
        });
        arrowVoiceTime.setOnClickListener(v -> {
            // With TimeMode 1 the generic time screen gets the schedule as a string list, type 5
            // and the day-mode code from getVoiceTimeType; otherwise, including when mDevCap is
            // null, the whole aiVoiceAlarm goes to OffDutyVoiceTimeActivity. Both use request code
            // 163, so either screen's result comes back under the same code.
            if(mDevCap != null && mDevCap.TimeMode == 1){
                Intent intent = new Intent(this, CCTVRecordTimeActivity.class);
                intent.putStringArrayListExtra("record_time", getVoiceTimeList(aiVoiceAlarm.VoiceAlarmSchedule));
                intent.putExtra("type",5);
                intent.putExtra("recordType",getVoiceTimeType());
                startActivityForResult(intent,163);
            }else{
                Intent intent = new Intent(this, OffDutyVoiceTimeActivity.class);
                intent.putExtra("info",aiVoiceAlarm);
                intent.putExtra("did",mDid);
                intent.putExtra("WhiteToolbar",true);
                intent.putExtra("channel",mChannel);
                intent.putExtra("methodType",mMethodType);
                intent.putExtra("isTransfer",isTransfer);
                startActivityForResult(intent,163);
            }
        });
        switchRecord.setOnSwitchClickListener(v -> {
            if(mOffDutyDetectUIDesignCfg != null){
                mOffDutyDetectUIDesignCfg.trigger.record.enable = !switchRecord.isChecked();
                updateData();
            }
        });
        switchPicture.setOnSwitchClickListener(v -> {
            if(mOffDutyDetectUIDesignCfg != null){
                mOffDutyDetectUIDesignCfg.trigger.snapshot.enable = !switchPicture.isChecked();
                updateData();
            }
        });
        switchPush.setOnSwitchClickListener(v -> {
            if(mOffDutyDetectUIDesignCfg != null){
                mOffDutyDetectUIDesignCfg.trigger.push.enable = !switchPush.isChecked();
                updateData();
            }
        });
        switchFtp.setOnSwitchClickListener(v -> {
            if(mOffDutyDetectUIDesignCfg != null){
                mOffDutyDetectUIDesignCfg.trigger.ftp.enable = !switchFtp.isChecked();
                updateData();
            }
        });
        // The alarm-out (162) and light (164) screens receive the whole trigger object rather than
        // a single flag.
        arrowAlarmOut.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, OffDutyCCTVAlarmOutActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mOffDutyDetectUIDesignCfg);
            intent.putExtra("channel",mChannel);
            intent.putExtra("methodType",mMethodType);
            intent.putExtra("isTransfer",isTransfer);
            startActivityForResult(intent, 162);
        });

        arrowLight.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, OffDutyCCTVLightActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mOffDutyDetectUIDesignCfg);
            intent.putExtra("channel",mChannel);
            intent.putExtra("methodType",mMethodType);
            intent.putExtra("isTransfer",isTransfer);
            startActivityForResult(intent, 164);
        });

        // Every seek callback writes the volume and starts a save round trip at once.
        seekBarVoice.setOnSeekListener(progress -> {
            if(aiVoiceAlarm != null){
                aiVoiceAlarm.BroadcastVolume = progress;
                updateVoiceData();
            }
        });
    }


    @Override
    protected String parseVoiceTimeString(ArrayList<String> timeList){
        if(aiVoiceAlarm != null && aiVoiceAlarm.VoiceAlarmSchedule != null &&
                !TextUtils.isEmpty(aiVoiceAlarm.VoiceAlarmSchedule.DayMode)){
            switch (aiVoiceAlarm.VoiceAlarmSchedule.DayMode){
                case "day":
                    return mContext.getString(R.string.alarm_only_day);
                case "evening":
                    return mContext.getString(R.string.alarm_only_night);
                case "disable":
                    if(aiVoiceAlarm.VoiceAlarmSchedule.AllDay){
                        return mContext.getString(R.string.alarm_all_day);
                    }else {
                        return mContext.getString(R.string.alarm_custom);
                    }
            }
        }
        return mContext.getString(R.string.alarm_custom);
    }
    /**
     * Encodes the schedule the same way as parseVoiceTimeString: 0 all day, 1 day, 2 evening, 3
     * custom. For example DayMode "disable" with AllDay false gives 3. setVoiceTimeList maps these
     * codes back, so the two tables must stay aligned.
     */
    protected int getVoiceTimeType(){
        if(aiVoiceAlarm != null && aiVoiceAlarm.VoiceAlarmSchedule != null &&
                !TextUtils.isEmpty(aiVoiceAlarm.VoiceAlarmSchedule.DayMode)){
            switch (aiVoiceAlarm.VoiceAlarmSchedule.DayMode){
                case "day":
                    return 1;
                case "evening":
                    return 2;
                case "disable":
                    if(aiVoiceAlarm.VoiceAlarmSchedule.AllDay){
                        return 0;
                    }else {
                        return 3;
                    }
            }
        }
        return 3;
    }
    @Override
    protected void updateData() {
        // The dialog is dismissed on either outcome; a transfer failure code of -1001 shows the
        // request-timeout toast instead of calling saveFailed.
        showCommonDialog();
        // The whole trigger object is serialized, so each save writes every switch, not only the
        // one just toggled.
        String cmd = PutXMLString.putOffDutyDetectUIDesignCfg(mOffDutyDetectUIDesignCfg);

        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/OffDutyDetectUIDesignCfg", cmd, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    dismissCommonDialog();
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {

                    dismissCommonDialog();
                    if (code == -1001) {
                        showToast(R.string.request_timeout);
                    }else{
                        saveFailed();
                    }
                }
            });
            return;
        }
        new CmdOffDutyDetectUIDesignCfg(mCmdManager).putOffDutyDetectUIDesignCfg(mDid, mChannel, cmd, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                updateUi();
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                // The parent's failure handling runs before the dialog is closed and saveFailed is
                // reported.
                super.onSaveFailure(status, intent);
                dismissCommonDialog();
                saveFailed();
            }
        });
    }

    /**
     * Writes aiVoiceAlarm as XML under the element name "OffDutyDetectCfgEx" to the same path it
     * was read from, by transfer or by direct command.
     */
    protected void updateVoiceData() {
        if(aiVoiceAlarm == null) return;
        showCommonDialog();
        String cmd = PutXMLString.getAIOTVoiceAlarmXml(aiVoiceAlarm,"OffDutyDetectCfgEx");

        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/OffDutyDetectCfgEx", cmd, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    if (code == -1001) {
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    }else {
                        saveFailed();
                    }
                }
            });
            return;
        }

        new CmdAudioAlarmConfig(mCmdManager).putAIOTAudioAlarm(mDid, "/System/OffDutyDetectCfgEx", cmd, new CmdSaveCallback() {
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

    @Override
    protected int getVoiceCount() {
        if(aiVoiceAlarm != null){
            return aiVoiceAlarm.BroadcastCount;
        }
        return 0;
    }

    @Override
    protected void putVoiceCount(int count) {
        if(aiVoiceAlarm != null){
            aiVoiceAlarm.BroadcastCount = count;
            updateVoiceData();
        }
    }

    @Override
    protected void onVoiceTypeActivityResult(String voiceType) {
        if(aiVoiceAlarm != null){
            aiVoiceAlarm.VoiceType = voiceType;
            updateUi();
        }
    }

    @Override
    protected void onAlarmOutActivityResult(boolean isAlarmOut) {
        mOffDutyDetectUIDesignCfg.trigger.alarmOut.enable = isAlarmOut;
        updateUi();
    }

    @Override
    protected void onLightActivityResult(boolean isLight) {
        mOffDutyDetectUIDesignCfg.trigger.lightAlarm.enable = isLight;
        updateUi();
    }

    @Override
    protected void receiveTimeChange(int dayModel, ArrayList<String> timeList, Object info) {
        setVoiceTimeList(dayModel,timeList,info);
        updateUi();
        updateVoiceData();
    }

    /**
     * When DayMode exists, the code is mapped back to a mode string: 2 sets "evening" and leaves
     * AllDay as it was, 0 and 3 both set "disable" with AllDay true or false. Codes outside 0 to 3
     * change nothing. When DayMode is null, only AllDay is set, true for code 0.
     */
    private void setVoiceTimeList(int dayMode,ArrayList<String> voiceTimeList,Object info) {
        if(aiVoiceAlarm != null && aiVoiceAlarm.VoiceAlarmSchedule != null){
            if (aiVoiceAlarm.VoiceAlarmSchedule.DayMode != null){
                switch (dayMode){
                    case 0:
                        aiVoiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                        aiVoiceAlarm.VoiceAlarmSchedule.AllDay = true;
                        break;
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
                    default:
                        break;
                }
            }else {
                aiVoiceAlarm.VoiceAlarmSchedule.AllDay = dayMode == 0;
            }

            // The list is read at indices 0 through 6 into TimeBlock0 to TimeBlock6, so a
            // non-empty list is expected to hold seven entries.
            if(voiceTimeList != null && voiceTimeList.size() > 0){
                aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock0 = voiceTimeList.get(0);
                aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock1 = voiceTimeList.get(1);
                aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock2 = voiceTimeList.get(2);
                aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock3 = voiceTimeList.get(3);
                aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock4 = voiceTimeList.get(4);
                aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock5 = voiceTimeList.get(5);
                aiVoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock6 = voiceTimeList.get(6);
            }else {
                // No time blocks returned: take over the whole object from the time screen
                aiVoiceAlarm = (AIVoiceAlarm) info;
            }
        }
    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        intent.putExtra("obj",mOffDutyDetectUIDesignCfg);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }
}
