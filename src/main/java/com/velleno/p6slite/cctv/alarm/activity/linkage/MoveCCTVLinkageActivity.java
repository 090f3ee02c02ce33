/*
 * Lets the user edit the motion-alarm linkage settings of one camera. A MOVE object arrives in the
 * intent extra "obj" and is loaded in initData. updateUi shows it, and switch and arrow listeners
 * change that same instance in place. updateData turns the whole object into XML and sends it
 * through CmdMotion, then refreshes the screen when the save succeeds. The voice type, alarm
 * output and voice schedule are edited on child screens opened with request codes 161, 162 and
 * 163, and their results come back through the overridden hook methods. Pressing back returns the
 * edited object to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.alarmout.MoveCCTVAlarmOutActivity;
import com.velleno.p6slite.cctv.alarm.activity.voice.MoveCCTVVoiceTypeActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.model.AlarmSchedule;
import com.velleno.p6slite.model.xmlconfig.MOVE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.ArrayList;

public class MoveCCTVLinkageActivity extends BaseCCTVLinkageActivity {
    protected MOVE move;

    @Override
    protected void initData() {
        // Listeners that check for null do nothing when the extra is absent, so the screen then
        // only shows its layout.
        move = (MOVE) getIntent().getSerializableExtra("obj");
    }

    @Override
    protected void updateUi() {
        if (move != null) {
            // The voice seek bar stays collapsed, and the switch layout opens or closes to match
            // AlarmOut.
            collapsibleSwitchLayout.collapseInvisiableView(seekBarVoice.getId());
            collapsibleSwitchLayout.collapse(move.AlarmOut);
            collapsibleSwitchLayout.setChecked(move.AlarmOut);

            //声音
            arrowAudioType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, move.voiceType));
            arrowAudioCount.setValue(getVoiceCount() + mContext.getString(R.string.ai_rate));
            arrowVoiceTime.setValue(parseVoiceTimeString(getVoiceTimeList(move.VoiceAlarmSchedule)));

            //录像，抓拍，push，ftp
            switchRecord.setChecked(move.record);
            switchFtp.setChecked(move.ftp);
            // push is a string, so only "true" in any letter case turns the switch on and every
            // other value, null included, shows it off.
            switchPush.setChecked("true".equalsIgnoreCase(move.push));
            switchPicture.setChecked(move.snapshot);

            //报警输出
            arrowAlarmOut.setValue(move.AlarmMotion ? mContext.getString(R.string.open) : mContext.getString(R.string.close));

            //隐藏灯光
            arrowLight.setVisibility(View.GONE);
            seekBarVoice.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUpListeners() {
        // The model takes the opposite of the displayed state before saving; the switch itself is
        // redrawn only when updateUi runs after a successful save.
        collapsibleSwitchLayout.setOnSwitchClickListener(v -> {
            if (move != null) {
                move.AlarmOut = !collapsibleSwitchLayout.isChecked();
                updateData();
            }
        });

        arrowAudioType.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, MoveCCTVVoiceTypeActivity.class);
            // The child screen receives the whole object and the device id so it can show the
            // current voice type.
            intent.putExtra("obj", move);
            intent.putExtra("did", mDid);
            startActivityForResult(intent, 161);
        });

        arrowAudioCount.setOnClickListener(v -> {
            showVoiceCountDialog();
        });

        arrowVoiceTime.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, CCTVRecordTimeActivity.class);
            // The schedule is handed over as seven strings, with the fixed type 5 and the current
            // schedule code 0 to 3 from getVoiceTimeType.
            intent.putStringArrayListExtra("record_time", getVoiceTimeList(move.VoiceAlarmSchedule));
            intent.putExtra("type", 5);
            intent.putExtra("recordType", getVoiceTimeType());
            startActivityForResult(intent, 163);
        });

        switchRecord.setOnSwitchClickListener(v -> {
            if (move != null) {
                move.record = !switchRecord.isChecked();
                updateData();
            }
        });

        switchPicture.setOnSwitchClickListener(v -> {
            if (move != null) {
                move.snapshot = !switchPicture.isChecked();
                updateData();
            }
        });

        switchPush.setOnSwitchClickListener(v -> {
            if (move != null) {
                move.push = !switchPush.isChecked() ? "true" : "false";
                updateData();
            }
        });

        switchFtp.setOnSwitchClickListener(v -> {
            if (move != null) {
                move.ftp = !switchFtp.isChecked();
                updateData();
            }
        });

        arrowAlarmOut.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, MoveCCTVAlarmOutActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", move);
            startActivityForResult(intent, 162);
        });
    }

    @Override
    protected String parseVoiceTimeString(ArrayList<String> time) {
        // The label comes from DayMode. For example, "disable" with AllDay true gives the all-day
        // text, while a missing or unrecognised DayMode falls through to the custom text.
        if (move != null && move.VoiceAlarmSchedule != null && !TextUtils.isEmpty(move.VoiceAlarmSchedule.DayMode)) {
            switch (move.VoiceAlarmSchedule.DayMode) {
                case "day":
                    return mContext.getString(R.string.alarm_only_day);
                case "evening":
                    return mContext.getString(R.string.alarm_only_night);
                case "disable":
                    if (move.VoiceAlarmSchedule.AllDay) {
                        return mContext.getString(R.string.alarm_all_day);
                    } else {
                        return mContext.getString(R.string.alarm_custom);
                    }
            }
        }
        return mContext.getString(R.string.alarm_custom);
    }

    /**
     * Codes 0 (all day), 1 (day), 2 (evening) and 3 (custom) are the same ones
     * setMoveVoiceTimeList turns back into DayMode and AllDay.
     */
    protected int getVoiceTimeType() {
        if (move != null && move.VoiceAlarmSchedule != null && !TextUtils.isEmpty(move.VoiceAlarmSchedule.DayMode)) {
            switch (move.VoiceAlarmSchedule.DayMode) {
                case "day":
                    return 1;
                case "evening":
                    return 2;
                case "disable":
                    if (move.VoiceAlarmSchedule.AllDay) {
                        return 0;
                    } else {
                        return 3;
                    }
            }
        }
        return 3;
    }

    protected ArrayList<String> getVoiceTimeList(AlarmSchedule alarmSchedule) {
        // The all-ones pattern stays in use for "disable" with AllDay true and for any DayMode not
        // listed. A null schedule returns an empty list.
        String timeMode = "111111111111111111111111111111111111111111111111";
        ArrayList<String> mPlanList = new ArrayList<>();
        if (alarmSchedule != null) {
            if (!TextUtils.isEmpty(alarmSchedule.DayMode)) {
                switch (alarmSchedule.DayMode) {
                    case "day":
                        // For example, "day" gives seven copies of 16 zeros, then 24 ones, then 8
                        // zeros; "evening" is the exact inverse.
                        timeMode = "000000000000000011111111111111111111111100000000";
                        break;
                    case "evening":
                        timeMode = "111111111111111100000000000000000000000011111111";
                        break;
                    case "disable":
                        if (!alarmSchedule.AllDay){
                            // A custom schedule takes its strings from the stored time blocks
                            // instead of a fixed pattern.
                            return getVoiceTimeListCustom(alarmSchedule);
                        }
                        break;
                }
                for (int i = 0; i < 7; i++) {
                    mPlanList.add(timeMode);
                }
            } else {
                return getVoiceTimeListCustom(alarmSchedule);
            }
        }
        return mPlanList;
    }

    protected ArrayList<String> getVoiceTimeListCustom(AlarmSchedule alarmSchedule) {
        ArrayList<String> mPlanList = new ArrayList<>();
        // Blocks are read only when TimeBlock0 is non-empty; otherwise the list is empty. Blocks 1
        // to 6 are copied as they are, even if null.
        if (alarmSchedule != null && alarmSchedule.TimeBlockList != null && !TextUtils.isEmpty(alarmSchedule.TimeBlockList.TimeBlock0)) {
                mPlanList.add(alarmSchedule.TimeBlockList.TimeBlock0);
                mPlanList.add(alarmSchedule.TimeBlockList.TimeBlock1);
                mPlanList.add(alarmSchedule.TimeBlockList.TimeBlock2);
                mPlanList.add(alarmSchedule.TimeBlockList.TimeBlock3);
                mPlanList.add(alarmSchedule.TimeBlockList.TimeBlock4);
                mPlanList.add(alarmSchedule.TimeBlockList.TimeBlock5);
                mPlanList.add(alarmSchedule.TimeBlockList.TimeBlock6);
        }
        return mPlanList;
    }

    @Override
    protected void updateData() {
        // The progress dialog is shown before sending and is dismissed in both the success and the
        // failure callback.
        showCommonDialog();
        // The whole object is serialised on every save, so fields changed earlier without a save,
        // such as voiceType or AlarmMotion, go out with it.
        String xmlString = PutXMLString.getAlarmMoveXml(move);
        new CmdMotion(mCmdManager).putMotionByCmdId(mDid, 1, xmlString, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS retRs, Intent resIntent) {
                dismissCommonDialog();
                updateUi();
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS failRs, Intent resIntent) {
                // The base callback's failure handling runs first, then the dialog closes and the
                // failure is reported.
                super.onSaveFailure(failRs, resIntent);
                dismissCommonDialog();
                saveFailed();
            }
        });
    }

    @Override
    protected void onLightActivityResult(boolean light) {
        //不处理
    }

    @Override
    protected int getVoiceCount() {
        return move.voiceCount;
    }

    @Override
    protected void putVoiceCount(int voiceCount) {
        // A new count is sent to the device at once.
        move.voiceCount = voiceCount;
        updateData();
    }

    @Override
    protected void onVoiceTypeActivityResult(String voiceType) {
        // Only the screen is refreshed here; the value reaches the device with the next
        // updateData.
        move.voiceType = voiceType;
        updateUi();
    }

    @Override
    protected void onAlarmOutActivityResult(boolean alarmOut) {
        // Like the voice type, this is stored in the model and sent with the next save.
        move.AlarmMotion = alarmOut;
        updateUi();
    }

    @Override
    protected void receiveTimeChange(int type, ArrayList<String> record, Object extra) {
        // A null or empty result leaves the schedule unchanged and only redraws the labels.
        if (record != null && record.size() > 0) {
            // The model changes before updateUi, so the new schedule label shows while the save is
            // still in progress.
            setMoveVoiceTimeList(type, record);
            updateUi();
            updateData();
        } else {
            updateUi();
        }
    }

    private void setMoveVoiceTimeList(int type, ArrayList<String> record) {
        if (move != null) {
            if (move.VoiceAlarmSchedule != null) {
                // A known type sets both DayMode and AllDay, and any other type leaves them
                // unchanged. When DayMode is null, only AllDay is set, and it is true only for
                // type 0.
                if (move.VoiceAlarmSchedule.DayMode != null) {
                    switch (type) {
                        case 0:
                            move.VoiceAlarmSchedule.DayMode = "disable";
                            move.VoiceAlarmSchedule.AllDay = true;
                            break;
                        case 1:
                            move.VoiceAlarmSchedule.DayMode = "day";
                            break;
                        case 2:
                            move.VoiceAlarmSchedule.DayMode = "evening";
                            break;
                        case 3:
                            move.VoiceAlarmSchedule.DayMode = "disable";
                            move.VoiceAlarmSchedule.AllDay = false;
                            break;
                    }
                } else {
                    move.VoiceAlarmSchedule.AllDay = (type == 0);
                }

                // record needs at least seven entries, otherwise get throws
                // IndexOutOfBoundsException, and TimeBlockList must be non-null.
                move.VoiceAlarmSchedule.TimeBlockList.TimeBlock0 = record.get(0);
                move.VoiceAlarmSchedule.TimeBlockList.TimeBlock1 = record.get(1);
                move.VoiceAlarmSchedule.TimeBlockList.TimeBlock2 = record.get(2);
                move.VoiceAlarmSchedule.TimeBlockList.TimeBlock3 = record.get(3);
                move.VoiceAlarmSchedule.TimeBlockList.TimeBlock4 = record.get(4);
                move.VoiceAlarmSchedule.TimeBlockList.TimeBlock5 = record.get(5);
                move.VoiceAlarmSchedule.TimeBlockList.TimeBlock6 = record.get(6);
            }
        }
    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        intent.putExtra("obj",move);
        // -1 equals Activity.RESULT_OK, and the edited object goes back under the same "obj" key
        // it arrived with.
        setResult(-1, intent);
        finish();
    }
}
