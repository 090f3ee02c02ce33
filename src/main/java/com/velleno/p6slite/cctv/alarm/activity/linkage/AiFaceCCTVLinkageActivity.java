/*
 * Edits the face-detection alarm linkage settings of one device channel, held in an AiFace object
 * received under the "obj" extra. updateUi copies the object's trigger flags and voice-alarm
 * fields onto the switches, arrows and seek bar inherited from the base screen. Switch, seek and
 * voice-count edits change the object and then call updateData, which builds XML and sends it
 * either through the NVR transfer path or directly with CmdAi. Sub-screens for voice type, alarm
 * output, light and schedule are opened with request codes, and their results come back through
 * the overridden hooks. Going back returns the edited object to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.content.Intent;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.face.AiFaceVoiceTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.alarmout.AiFaceCCTVAlarmOutActivity;
import com.velleno.p6slite.cctv.alarm.activity.light.AiFaceCCTVLightActivity;
import com.velleno.p6slite.cctv.alarm.activity.voice.AiFaceCCTVVoiceTypeActivity;
import com.velleno.p6slite.cmd.ai.CmdAi;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ai.AiFace;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.ArrayList;

public class AiFaceCCTVLinkageActivity extends BaseCCTVLinkageActivity {
    /**
     * The one model that every handler reads and writes. It is null when the launching intent
     * carried no "obj" extra; the switch handlers check for that, but the seek bar, voice count
     * and result hooks do not.
     */
    protected AiFace mAiFace;

    @Override
    protected void initData() {
        // The same "obj" key is used to pass this object to sub-screens and to return it from
        // clickLeft.
        mAiFace = (AiFace) getIntent().getSerializableExtra("obj");
        updateUi();
    }

    @Override
    protected void updateUi() {
        if (mAiFace != null) {
            // The beep flag sets both the section's collapsed state and its switch, so the two
            // always match the model.
            collapsibleSwitchLayout.collapse(mAiFace.Trigger.BeepAlert.Enable);
            collapsibleSwitchLayout.setChecked(mAiFace.Trigger.BeepAlert.Enable);
            switchRecord.setChecked(mAiFace.Trigger.Record.Enable);
            switchFtp.setChecked(mAiFace.Trigger.Ftp.Enable);
            switchPush.setChecked(mAiFace.Trigger.Push.Enable);
            switchPicture.setChecked(mAiFace.Trigger.Snapshot.Enable);
            arrowLight.setValue(mAiFace.Trigger.LightAlarm.Enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
            arrowAlarmOut.setValue(mAiFace.Trigger.AlarmOut.Enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
            if (mAiFace.VoiceAlarm != null) {
                arrowAudioType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, mAiFace.VoiceAlarm.VoiceType));
                arrowAudioCount.setValue(getVoiceCount() + mContext.getString(R.string.ai_rate));

                // Two schedule models exist. When the device capabilities report both TimeMode and
                // FaceCapTimeMode as 1, the label comes from the VoiceAlarmSchedule day mode.
                // Otherwise it comes from the slot list in voiceAlarmScheduleBean. The
                // arrowVoiceTime click handler uses the same test to pick the editor.
                if (mDevCap != null && mDevCap.TimeMode == 1
                        && mDevCap.FaceCapTimeMode == 1) {
                    arrowVoiceTime.setValue(parseVoiceTimeString(getVoiceTimeList(mAiFace.VoiceAlarm.VoiceAlarmSchedule)));
                } else {
                    int timeType = AlarmTimeViewModel.getTimeType(mAiFace.VoiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList);
                    // getTimeType's result is passed to getString as a resource id, and 0 is
                    // treated as "no label", which shows an empty value.
                    if (timeType == 0) {
                        arrowVoiceTime.setValue("");
                    } else {
                        arrowVoiceTime.setValue(getString(timeType));
                    }
                }
                seekBarVoice.setProgress(mAiFace.VoiceAlarm.BroadcastVolume);
            }
        }
    }

    @Override
    public void setUpListeners() {
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if (mAiFace != null) {
                // The new value is the inverse of the switch's current checked state. The switch
                // itself is redrawn from the model by updateUi only after a successful save.
                mAiFace.Trigger.BeepAlert.Enable = !collapsibleSwitchLayout.isChecked();
                updateData();
            }
        });
        arrowAudioType.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, AiFaceCCTVVoiceTypeActivity.class);
            intent.putExtra("obj", mAiFace);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);

            // Request codes used here: 0xa1 for voice type, 0xa2 for alarm output, 0xa3 for the
            // schedule (both editors) and 0xa4 for light. The base class routes each result to the
            // matching hook below.
            startActivityForResult(intent, 0xa1);
        });
        arrowAudioCount.setOnClickListener(view -> showVoiceCountDialog());
        arrowVoiceTime.setOnClickListener(view -> {
            if (mDevCap != null && mDevCap.TimeMode == 1
                    && mDevCap.FaceCapTimeMode == 1) {
                Intent intent = new Intent(this, CCTVRecordTimeActivity.class);
                // The record-time editor gets the seven time blocks, type 5 and the current
                // schedule type (0 to 3) from getVoiceTimeType.
                intent.putStringArrayListExtra("record_time", getVoiceTimeList(mAiFace.VoiceAlarm.VoiceAlarmSchedule));
                intent.putExtra("type", 5);
                intent.putExtra("recordType", getVoiceTimeType());

                startActivityForResult(intent, 0xa3);
            } else {
                // On the slot-list path the whole AiFace is passed under "info". The edited copy
                // comes back through receiveTimeChange as its obj argument.
                Intent intent = new Intent(this, AiFaceVoiceTimeActivity.class);
                intent.putExtra("info", mAiFace);
                intent.putExtra("did", mDid);
                intent.putExtra("WhiteToolbar", true);
                intent.putExtra("channel", mChannel);
                intent.putExtra("isTransfer", isTransfer);

                startActivityForResult(intent, 0xa3);
            }
        });
        switchRecord.setOnSwitchClickListener(view -> {
            if (mAiFace != null) {
                mAiFace.Trigger.Record.Enable = !switchRecord.isChecked();
                updateData();
            }
        });
        switchPicture.setOnSwitchClickListener(view -> {
            if (mAiFace != null) {
                mAiFace.Trigger.Snapshot.Enable = !switchPicture.isChecked();
                updateData();
            }
        });
        switchPush.setOnSwitchClickListener(view -> {
            if (mAiFace != null) {
                mAiFace.Trigger.Push.Enable = !switchPush.isChecked();
                updateData();
            }
        });
        switchFtp.setOnSwitchClickListener(view -> {
            if (mAiFace != null) {
                mAiFace.Trigger.Ftp.Enable = !switchFtp.isChecked();
                updateData();
            }
        });
        arrowAlarmOut.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, AiFaceCCTVAlarmOutActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mAiFace);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);

            startActivityForResult(intent, 0xa2);
        });
        arrowLight.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, AiFaceCCTVLightActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mAiFace);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);

            startActivityForResult(intent, 0xa4);
        });
        seekBarVoice.setOnSeekListener(progress -> {
            // Each seek callback stores the volume and saves at once, so every reported position
            // causes a separate device request.
            mAiFace.VoiceAlarm.BroadcastVolume = progress;
            updateData();
        });
    }

    @Override
    protected String parseVoiceTimeString(ArrayList<String> timeList) {
        // Day mode maps to a label. For "disable", AllDay chooses between all day and custom; for
        // example, DayMode "disable" with AllDay false shows alarm_custom. A missing, empty or
        // unknown day mode falls through to the base implementation with the given list.
        if (mAiFace != null && mAiFace.VoiceAlarm != null
                && mAiFace.VoiceAlarm.VoiceAlarmSchedule != null
                && !TextUtils.isEmpty(mAiFace.VoiceAlarm.VoiceAlarmSchedule.DayMode)) {
            switch (mAiFace.VoiceAlarm.VoiceAlarmSchedule.DayMode) {
                case "day":
                    return mContext.getString(R.string.alarm_only_day);
                case "evening":
                    return mContext.getString(R.string.alarm_only_night);
                case "disable":
                    if (mAiFace.VoiceAlarm.VoiceAlarmSchedule.AllDay) {
                        return mContext.getString(R.string.alarm_all_day);
                    } else {
                        return mContext.getString(R.string.alarm_custom);
                    }
            }
        }

        return super.parseVoiceTimeString(timeList);
    }

    // 0 = all day, 1 = day only, 2 = night only, 3 = custom
    protected int getVoiceTimeType() {
        // This is the same mapping as parseVoiceTimeString, but it returns the code expected by
        // the record-time editor.
        if (mAiFace != null && mAiFace.VoiceAlarm != null
                && mAiFace.VoiceAlarm.VoiceAlarmSchedule != null
                && !TextUtils.isEmpty(mAiFace.VoiceAlarm.VoiceAlarmSchedule.DayMode)) {
            switch (mAiFace.VoiceAlarm.VoiceAlarmSchedule.DayMode) {
                case "day":
                    return 1;
                case "evening":
                    return 2;
                case "disable":
                    if (mAiFace.VoiceAlarm.VoiceAlarmSchedule.AllDay) {
                        return 0;
                    } else {
                        return 3;
                    }
            }
        }

        // A missing or unrecognised day mode is reported as custom (3).
        return 3;
    }

    @Override
    protected void updateData() {
        // The progress dialog opens before the request and is dismissed on every success and
        // failure path below.
        showCommonDialog();
        String xml = PutXMLString.getAiFaceDetectXml(mAiFace);

        if (isTransfer) {
            // In transfer mode the XML is put to "/AI/FaceSnapshotCfg" on this channel through the
            // NVR instead of being sent to the device directly.
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/AI/FaceSnapshotCfg", xml, new TransferPutCallback(mCmdHandler) {

                @Override
                public void onTransferSuccess(Intent data) {
                    dismissCommonDialog();
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    dismissCommonDialog();
                    // Code -1001 is shown as a request timeout. Every other failure code gets the
                    // generic save-failed message.
                    if (code == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        saveFailed();
                    }
                }
            });
        } else {
            new CmdAi(mCmdManager).putAiFaceDetectCfg(mDid, xml, new CmdSaveCallback() {

                @Override
                protected void onSaveSuccess(RESPONSESTATUS response, Intent data) {
                    dismissCommonDialog();
                    updateUi();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent data) {
                    // The base failure handling runs first, then the dialog is closed and the
                    // failure is reported.
                    super.onSaveFailure(response, data);
                    dismissCommonDialog();
                    saveFailed();
                }
            });
        }
    }

    @Override
    protected int getVoiceCount() {
        // Used by updateUi to build the count label, with the ai_rate string appended.
        return mAiFace.VoiceAlarm.BroadcastCount;
    }

    @Override
    protected void putVoiceCount(int count) {
        // A new voice count is saved straight away, unlike the result hooks below.
        mAiFace.VoiceAlarm.BroadcastCount = count;
        updateData();

    }

    @Override
    protected void onVoiceTypeActivityResult(String type) {
        // The result hooks for voice type, alarm output and light only change the model and the
        // view; none of them calls updateData.
        mAiFace.VoiceAlarm.VoiceType = type;
        updateUi();
    }

    @Override
    protected void onAlarmOutActivityResult(boolean isOpen) {
        mAiFace.Trigger.AlarmOut.Enable = isOpen;
        updateUi();
    }

    @Override
    protected void onLightActivityResult(boolean isOpen) {
        mAiFace.Trigger.LightAlarm.Enable = isOpen;
        updateUi();
    }

    @Override
    protected void receiveTimeChange(int timeType, ArrayList<String> timeList, Object obj) {
        // The model is changed first so that updateUi and the XML built by updateData both reflect
        // the new schedule.
        setVoiceTimeList(timeType, timeList, obj);
        updateUi();
        updateData();
    }

    private void setVoiceTimeList(int timeType, ArrayList<String> timeList, Object obj) {
        if (mAiFace != null && mAiFace.VoiceAlarm != null
                && mAiFace.VoiceAlarm.VoiceAlarmSchedule != null) {
            // When a day mode exists, timeType is mapped back the reverse way from
            // getVoiceTimeType. For example, 3 sets "disable" with AllDay false. Values outside 0
            // to 3 leave the day mode unchanged. Without a day mode only AllDay is set, and it is
            // true only for type 0.
            if (null != mAiFace.VoiceAlarm.VoiceAlarmSchedule.DayMode) {
                switch (timeType) {
                    case 0:
                        mAiFace.VoiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                        mAiFace.VoiceAlarm.VoiceAlarmSchedule.AllDay = true;
                        break;
                    case 1:
                        mAiFace.VoiceAlarm.VoiceAlarmSchedule.DayMode = "day";
                        break;
                    case 2:
                        mAiFace.VoiceAlarm.VoiceAlarmSchedule.DayMode = "evening";
                        break;
                    case 3:
                        mAiFace.VoiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                        mAiFace.VoiceAlarm.VoiceAlarmSchedule.AllDay = false;
                        break;
                }
            } else {
                mAiFace.VoiceAlarm.VoiceAlarmSchedule.AllDay = (timeType == 0);
            }
            // A non-empty list must hold at least seven entries, indexes 0 to 6; a shorter list
            // throws IndexOutOfBoundsException.
            if (null != timeList && timeList.size() > 0) {
                mAiFace.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock0 = timeList.get(0);
                mAiFace.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock1 = timeList.get(1);
                mAiFace.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock2 = timeList.get(2);
                mAiFace.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock3 = timeList.get(3);
                mAiFace.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock4 = timeList.get(4);
                mAiFace.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock5 = timeList.get(5);
                mAiFace.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock6 = timeList.get(6);
            } else {
                // With no list, obj must be an AiFace. It replaces the whole edited object, not
                // just the schedule.
                AiFace eventObj = (AiFace) obj;
                mAiFace = eventObj;
            }
        }
    }

    @Override
    protected void clickLeft() {
        // The edited object is handed back under "obj" with RESULT_OK, so the caller gets the
        // latest model even when some changes were only applied locally.
        Intent intent = new Intent();
        intent.putExtra("obj", mAiFace);
        setResult(RESULT_OK, intent);
        finish();
    }
}
