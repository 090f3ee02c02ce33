/*
 * Edits the alarm-linkage settings of a car-plate snapshot detection config, which arrives as the
 * serialized "obj" extra. initData reads the config, and updateUi copies its trigger flags and
 * voice-alarm type, count, schedule and volume onto the switches and rows inherited from the base
 * class. Each switch toggle, slider move or count change edits the shared mAiCarSnap, and
 * updateData then sends the whole object as XML, either through NVRTransfer or through CmdAi.
 * Sub-screens for voice type, alarm out, light and voice schedule are started with request codes
 * 161 to 164, and their results come back through the overridden hooks, which write into the same
 * object. Going back returns the edited object to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.face.AiCarSnapVoiceTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.alarmout.AiCarSnapCCTVAlarmOutActivity;
import com.velleno.p6slite.cctv.alarm.activity.light.AiCarSnapCCTVLightActivity;
import com.velleno.p6slite.cctv.alarm.activity.voice.AiCarSnapCCTVVoiceTypeActivity;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ai.AiCarSnap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.ArrayList;

public class AiCarSnapCCTVLinkageActivity extends BaseCCTVLinkageActivity {
    /**
     * The config being edited. It stays null if the intent carries no "obj" extra. Every listener
     * and hook reads or writes this one object, and every save serializes all of it.
     */
    protected AiCarSnap mAiCarSnap;

    @Override
    protected void initData() {
        // If the extra is missing, the null field makes updateUi and the switch listeners skip
        // their work.
        mAiCarSnap = (AiCarSnap) getIntent().getSerializableExtra("obj");
        updateUi();
    }

    @Override
    protected void updateUi() {
        // The light row is hidden in every case, although its value is still filled in below.
        arrowLight.setVisibility(View.GONE);
        if (mAiCarSnap != null) {
            // One flag drives both the collapsed state and the checked state of the beep-alert
            // switch.
            collapsibleSwitchLayout.collapse(mAiCarSnap.Trigger.BeepAlert.Enable);
            collapsibleSwitchLayout.setChecked(mAiCarSnap.Trigger.BeepAlert.Enable);

            switchRecord.setChecked(mAiCarSnap.Trigger.Record.Enable);
            switchFtp.setChecked(mAiCarSnap.Trigger.Ftp.Enable);
            switchPush.setChecked(mAiCarSnap.Trigger.Push.Enable);
            switchPicture.setChecked(mAiCarSnap.Trigger.Snapshot.Enable);


            arrowLight.setValue(mAiCarSnap.Trigger.LightAlarm.Enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
            arrowAlarmOut.setValue(mAiCarSnap.Trigger.AlarmOut.Enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));

            if (mAiCarSnap.VoiceAlarm != null) {
                arrowAudioType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, mAiCarSnap.VoiceAlarm.VoiceType));
                arrowAudioCount.setValue(getVoiceCount() + mContext.getString(R.string.ai_rate));

                // Two schedule formats are supported. When the device reports both TimeMode and
                // CarCapTimeMode as 1, the label comes from the DayMode of VoiceAlarmSchedule.
                // Otherwise, including when mDevCap is null, it comes from the slot list in
                // voiceAlarmScheduleBean.
                if (mDevCap != null && mDevCap.TimeMode == 1 && mDevCap.CarCapTimeMode == 1) {
                    arrowVoiceTime.setValue(parseVoiceTimeString(getVoiceTimeList(mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule)));
                } else {
                    int time = 0;
                    if (mAiCarSnap.VoiceAlarm.voiceAlarmScheduleBean != null) {
                        time = AlarmTimeViewModel.getTimeType(mAiCarSnap.VoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList);
                    }
                    // A time type of 0 means there is no string resource to look up, so the row is
                    // left blank instead of passing 0 to getString.
                    if (time == 0) {
                        arrowVoiceTime.setValue("");
                    } else {
                        arrowVoiceTime.setValue(getString(time));
                    }
                }

                seekBarVoice.setProgress(mAiCarSnap.VoiceAlarm.BroadcastVolume);
            }
        }
    }


    @Override
    public void setUpListeners() {
        // The new flag is the opposite of the switch's current checked state. The switch itself is
        // redrawn from the model only through updateUi, after a successful save.
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if (mAiCarSnap != null) {
                mAiCarSnap.Trigger.BeepAlert.Enable = !collapsibleSwitchLayout.isChecked();
                updateData();
            }
        });
        // The whole config and the connection details go to the voice-type screen, and its result
        // comes back under request code 161.
        arrowAudioType.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, AiCarSnapCCTVVoiceTypeActivity.class);
            intent.putExtra("obj", mAiCarSnap);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 161);
        });

        arrowAudioCount.setOnClickListener(view -> {
            showVoiceCountDialog();
        });
        arrowVoiceTime.setOnClickListener(view -> {
            // This uses the same capability test as updateUi, so the schedule editor that opens
            // matches the format shown in the label. Both branches use request code 163.
            if (mDevCap != null && mDevCap.TimeMode == 1 && mDevCap.CarCapTimeMode == 1) {
                Intent intent = new Intent(this, CCTVRecordTimeActivity.class);
                intent.putStringArrayListExtra("record_time", getVoiceTimeList(mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule));
                // Type 5 identifies the car-plate snapshot case to the shared record-time screen.
                // recordType is the 0 to 3 index from getVoiceTimeType.
                intent.putExtra("type", 5);//车牌抓拍
                intent.putExtra("recordType", getVoiceTimeType());
                startActivityForResult(intent, 163);
            } else {
                Intent intent = new Intent(this, AiCarSnapVoiceTimeActivity.class);
                intent.putExtra("info", mAiCarSnap);
                intent.putExtra("did", mDid);
                intent.putExtra("WhiteToolbar", true);
                intent.putExtra("channel", mChannel);
                intent.putExtra("isTransfer", isTransfer);
                startActivityForResult(intent, 163);
            }
        });
        switchRecord.setOnSwitchClickListener(view -> {
            if (mAiCarSnap != null) {
                mAiCarSnap.Trigger.Record.Enable = !switchRecord.isChecked();
                updateData();
            }
        });
        switchPicture.setOnSwitchClickListener(view -> {
            if (mAiCarSnap != null) {
                mAiCarSnap.Trigger.Snapshot.Enable = !switchPicture.isChecked();
                updateData();
            }
        });
        switchPush.setOnSwitchClickListener(view -> {
            if (mAiCarSnap != null) {
                mAiCarSnap.Trigger.Push.Enable = !switchPush.isChecked();
                updateData();
            }
        });
        switchFtp.setOnSwitchClickListener(view -> {
            if (mAiCarSnap != null) {
                mAiCarSnap.Trigger.Ftp.Enable = !switchFtp.isChecked();
                updateData();
            }
        });
        arrowAlarmOut.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, AiCarSnapCCTVAlarmOutActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mAiCarSnap);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 162);
        });
        arrowLight.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, AiCarSnapCCTVLightActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mAiCarSnap);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 164);
        });
        // Every progress report from the slider stores the volume and starts a full save.
        seekBarVoice.setOnSeekListener(progress -> {
            mAiCarSnap.VoiceAlarm.BroadcastVolume = progress;
            updateData();
        });
    }


    /**
     * The timeList argument is not used; the label depends only on DayMode and AllDay. For
     * example, DayMode "day" gives the day-only text, and "disable" with AllDay false gives the
     * custom text. An empty or unknown DayMode also falls through to the custom text.
     */
    @Override
    protected String parseVoiceTimeString(ArrayList<String> timeList) {
        if (mAiCarSnap != null && mAiCarSnap.VoiceAlarm != null && mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule != null
                && !TextUtils.isEmpty(mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.DayMode)) {
            switch (mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.DayMode) {
                case "disable":
                    if (mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.AllDay) {
                        return mContext.getString(R.string.alarm_all_day);
                    } else {
                        return mContext.getString(R.string.alarm_custom);
                    }
                case "day":
                    return mContext.getString(R.string.alarm_only_day);
                case "evening":
                    return mContext.getString(R.string.alarm_only_night);
            }
        }
        return mContext.getString(R.string.alarm_custom);
    }


    /**
     * Gives the same mapping as a number: 0 all day, 1 day, 2 evening, 3 custom. setVoiceTimeList
     * turns these indexes back into fields. For example, DayMode "evening" gives 2, and "disable"
     * with AllDay true gives 0.
     */
    protected int getVoiceTimeType() {
        if (mAiCarSnap != null && mAiCarSnap.VoiceAlarm != null && mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule != null
                && !TextUtils.isEmpty(mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.DayMode)) {
            switch (mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.DayMode) {
                case "disable":
                    if (mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.AllDay) {
                        return 0;
                    } else {
                        return 3;
                    }
                case "day":
                    return 1;
                case "evening":
                    return 2;
            }
        }
        return 3;
    }


    @Override
    protected void updateData() {
        // A plain save shows the success message. receiveTimeChange calls the overload with false
        // to suppress it.
        updateData(true);
    }

    /**
     * isShow affects only the success message; a failure is reported in every case. The progress
     * dialog opened here is dismissed in each of the four callbacks.
     */
    protected void updateData(boolean isShow) {
        showCommonDialog();
        String xml = PutXMLString.getAiCarDetectXml(mAiCarSnap);
        // isTransfer chooses the path: a relayed PUT to "/AI/CarPlateSnap", or a direct CmdAi call
        // with the same XML.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/AI/CarPlateSnap", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    dismissCommonDialog();
                    // updateUi runs only on success. After a failure the model keeps the changed
                    // value while the widgets are not refreshed from it.
                    updateUi();
                    if (isShow) {
                        saveSuccess();
                    }
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    dismissCommonDialog();
                    // Error code -1001 is shown as a request timeout; any other code shows the
                    // generic save-failed message.
                    if (errorCode == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else
            new CmdAi(mCmdManager).putAiCarSnapDetectCfg(mDid, xml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS resInfo, Intent intent) {
                    dismissCommonDialog();
                    updateUi();
                    if (isShow) {
                        saveSuccess();
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS resInfo, Intent intent) {
                    // The base failure handling runs first, then the dialog is dismissed and the
                    // failure is shown.
                    super.onSaveFailure(resInfo, intent);
                    dismissCommonDialog();
                    saveFailed();
                }
            });
    }

    @Override
    protected int getVoiceCount() {
        // This expects mAiCarSnap and its VoiceAlarm to be non-null. updateUi calls it only inside
        // its VoiceAlarm check.
        return mAiCarSnap.VoiceAlarm.BroadcastCount;
    }

    @Override
    protected void putVoiceCount(int count) {
        // Called after the count dialog; stores the count and saves it at once.
        mAiCarSnap.VoiceAlarm.BroadcastCount = count;
        updateData();
    }

    @Override
    protected void onVoiceTypeActivityResult(String type) {
        // The result from the voice-type screen updates the model and the screen without calling
        // updateData.
        mAiCarSnap.VoiceAlarm.VoiceType = type;
        updateUi();
    }

    @Override
    protected void onAlarmOutActivityResult(boolean enable) {
        // The alarm-out result is handled the same way: it updates the model and the screen but is
        // not saved here.
        mAiCarSnap.Trigger.AlarmOut.Enable = enable;
        updateUi();
    }

    @Override
    protected void onLightActivityResult(boolean enable) {
        mAiCarSnap.Trigger.LightAlarm.Enable = enable;
        updateUi();
    }

    @Override
    protected void receiveTimeChange(int index, ArrayList<String> timeRecord, Object object) {
        // The order matters: the model is changed first so the label is right, then it is saved
        // without a success message.
        setVoiceTimeList(index, timeRecord, object);
        updateUi();
        updateData(false);
    }

    /**
     * Turns the editor's index back into schedule fields, the reverse of getVoiceTimeType. Index 0
     * also sets AllDay to true and index 3 sets it to false, so the "disable" mode reads correctly
     * later. If DayMode is null, only AllDay is set, and it is true just for index 0.
     */
    private void setVoiceTimeList(int index, ArrayList<String> timeRecord, Object object) {
        if (mAiCarSnap != null && mAiCarSnap.VoiceAlarm != null && mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule != null) {
            if (mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.DayMode != null) {
                switch (index) {
                    case 0: {
                        mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                        mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.AllDay = true;
                    }
                    break;
                    case 1: {
                        mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.DayMode = "day";
                    }
                    break;
                    case 2: {
                        mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.DayMode = "evening";
                    }
                    break;
                    case 3: {//自定义
                        mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.AllDay = false;
                        mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                    }
                    break;
                }
            } else {
                mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.AllDay = index == 0;
            }

            // A non-empty list must hold at least seven entries, one each for TimeBlock0 to
            // TimeBlock6. Otherwise get throws IndexOutOfBoundsException.
            if (timeRecord != null && timeRecord.size() > 0) {
                mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock0 = timeRecord.get(0);
                mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock1 = timeRecord.get(1);
                mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock2 = timeRecord.get(2);
                mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock3 = timeRecord.get(3);
                mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock4 = timeRecord.get(4);
                mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock5 = timeRecord.get(5);
                mAiCarSnap.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock6 = timeRecord.get(6);
            } else {
                // With no time strings, the whole config is replaced by the object the editor
                // returned, so the next updateUi and save use that new instance.
                mAiCarSnap = (AiCarSnap) object;
            }
        }
    }

    @Override
    protected void clickLeft() {
        // Back always returns RESULT_OK with the edited config, so the caller receives every
        // change made on this screen, saved or not.
        Intent intent = new Intent();
        intent.putExtra("obj", mAiCarSnap);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
