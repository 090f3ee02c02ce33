/*
 * Android screen that edits the alarm-linkage options of one people-counting configuration
 * received under the "obj" extra. initData keeps that object in mPersonStatisticsCfg, and updateUi
 * copies its trigger flags and voice-alarm settings into the switches and arrow rows. Each switch,
 * the volume bar and the voice count write one field and call updateData, which sends the whole
 * object as XML either through NVRTransfer or through CmdPersonStatistic, then calls updateUi on
 * success. Rows that need more detail open sub-screens under request codes 161 to 164, and the
 * overridden result hooks write what comes back into the same object. Going back returns the
 * edited object to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.content.Intent;
import android.text.TextUtils;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.alarmout.PersonStatisticsCCTVAlarmOutActivity;
import com.velleno.p6slite.cctv.alarm.activity.light.PersonStatisticsLightActivity;
import com.velleno.p6slite.cctv.alarm.activity.voice.PersonStatisticsCCTVVoiceTypeActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdPersonStatistic;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.PersonStatisticsCfg;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;

/**
 * 人数统计设置
 *
 */

public class PersonStatisticsCCTVLinkageActivity extends BaseCCTVLinkageActivity {

    //声音类型
    private String alarmType;

    /**
     * Shared state of the screen: updateUi reads it, listeners and result hooks change it,
     * updateData sends it, and clickLeft hands it back to the caller.
     */
    protected PersonStatisticsCfg mPersonStatisticsCfg;

    /**
     * Row showing the voice type for the less-people alarm; it opens the voice type screen with
     * alarmType "less_person".
     */
    private ArrowView av_less_people_voice_type;

    /**
     * Row showing the voice type for the over-people alarm; it opens the voice type screen with
     * alarmType "over_person".
     */
    private ArrowView av_more_people_voice_type;

    /**
     * Enable switches for the two voice alarms, bound to OverNumAlarmVoiceEnable and
     * LessNumAlarmVoiceEnable.
     */
    private SwitchView sw_more_people_voice;
    private SwitchView sw_less_people_voice;

    @Override
    protected void initData() {
        // The extra may be absent, and then this is null; updateUi, updateData and the switch
        // handlers then do nothing.
        mPersonStatisticsCfg = (PersonStatisticsCfg) getIntent().getSerializableExtra("obj");
        updateUi();
    }

    @Override
    public void setUpView() {

        sw_more_people_voice = (SwitchView) findViewById(R.id.sw_more_people_voice);
        sw_less_people_voice = (SwitchView) findViewById(R.id.sw_less_people_voice);
        av_less_people_voice_type = (ArrowView) findViewById(R.id.av_less_people_voice_type);
        av_more_people_voice_type = (ArrowView) findViewById(R.id.av_more_people_voice_type);

        super.setUpView();
        setCommonTitle(getResources().getString(R.string.cctv_alarm_linkage), getResources().getColor(R.color.color_passenger_flow_tv), 18);

    }

    @Override
    protected void updateUi() {
        // Without a configuration every widget keeps its layout default.
        if (mPersonStatisticsCfg != null) {
            collapsibleSwitchLayout.collapse(mPersonStatisticsCfg.Trigger.BeepAlert.Enable);
            collapsibleSwitchLayout.setChecked(mPersonStatisticsCfg.Trigger.BeepAlert.Enable);
            switchRecord.setChecked(mPersonStatisticsCfg.Trigger.Record.Enable);
            switchFtp.setChecked(mPersonStatisticsCfg.Trigger.Ftp.Enable);
            switchPush.setChecked(mPersonStatisticsCfg.Trigger.Push.Enable);
            switchPicture.setChecked(mPersonStatisticsCfg.Trigger.Snapshot.Enable);
            // Light and alarm-out rows show only an open or close label here; their details are
            // edited on their own screens.
            arrowLight.setValue(mPersonStatisticsCfg.Trigger.LightAlarm.Enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
            arrowAlarmOut.setValue(mPersonStatisticsCfg.Trigger.AlarmOut.Enable ? mContext.getString(R.string.open) : mContext.getString(R.string.close));

            // The voice widgets are left untouched when the configuration has no voice section.
            if (mPersonStatisticsCfg.VoiceAlarm != null) {
                sw_more_people_voice.setChecked(mPersonStatisticsCfg.VoiceAlarm.OverNumAlarmVoiceEnable);
                sw_less_people_voice.setChecked(mPersonStatisticsCfg.VoiceAlarm.LessNumAlarmVoiceEnable);

                // DeviceUtils turns each stored voice type into the text shown in its row.
                av_less_people_voice_type.setValue(DeviceUtils.getAudioAlarmVoiceType(this, mPersonStatisticsCfg.VoiceAlarm.LessNumAlarmVoiceType));
                av_more_people_voice_type.setValue(DeviceUtils.getAudioAlarmVoiceType(this, mPersonStatisticsCfg.VoiceAlarm.OverNumAlarmVoiceType));

                // Each type row's setViable follows its own enable flag, so the type row tracks
                // its switch.
                av_less_people_voice_type.setViable(mPersonStatisticsCfg.VoiceAlarm.LessNumAlarmVoiceEnable);
                av_more_people_voice_type.setViable(mPersonStatisticsCfg.VoiceAlarm.OverNumAlarmVoiceEnable);

                // The count is shown with the ai_rate string appended; for example a
                // BroadcastCount of 3 shows "3" and that text.
                arrowAudioCount.setValue(getVoiceCount() + mContext.getString(R.string.ai_rate));

                // parseVoiceTimeString ignores the list it is given and picks the label from
                // DayMode and AllDay.
                arrowVoiceTime.setValue(parseVoiceTimeString(getVoiceTimeList(mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule)));

                seekBarVoice.setProgress(mPersonStatisticsCfg.VoiceAlarm.BroadcastVolume);
            }
        }
    }

    @Override
    public void setUpListeners() {
        collapsibleSwitchLayout.setOnSwitchClickListener(v -> {
            if (mPersonStatisticsCfg != null) {
                // The field takes the opposite of the switch's current checked state, and updateUi
                // redraws the switch once the save succeeds; the same pattern is used by every
                // switch below.
                mPersonStatisticsCfg.Trigger.BeepAlert.Enable = !collapsibleSwitchLayout.isChecked();
                updateData();
            }
        });

        av_less_people_voice_type.setOnClickListener(view -> {

            // Both voice type rows use request code 161, so this field records which one was
            // opened; onVoiceTypeActivityResult reads it to pick the field to change.
            alarmType = "less_person";

            Intent intent = new Intent(mContext, PersonStatisticsCCTVVoiceTypeActivity.class);
            intent.putExtra("obj", mPersonStatisticsCfg);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("isTransfer", isTransfer);
            intent.putExtra("type_alarm_voice", alarmType);
            startActivityForResult(intent, 161);

        });

        av_more_people_voice_type.setOnClickListener(view -> {

            alarmType = "over_person";

            Intent intent = new Intent(mContext, PersonStatisticsCCTVVoiceTypeActivity.class);
            intent.putExtra("obj", mPersonStatisticsCfg);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("type_alarm_voice", alarmType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 161);
        });
        arrowAudioCount.setOnClickListener(v -> showVoiceCountDialog());
        arrowVoiceTime.setOnClickListener(v -> {
            // The schedule screen opens only when a voice schedule exists to edit.
            if (mPersonStatisticsCfg != null && mPersonStatisticsCfg.VoiceAlarm != null && mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule != null) {
                Intent intent = new Intent(this, CCTVRecordTimeActivity.class);
                intent.putStringArrayListExtra("record_time", getVoiceTimeList(mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule));
                intent.putExtra("type", 5);
                // The current mode is passed as 0 all day, 1 day, 2 evening or 3 custom, as
                // computed by getVoiceTimeType.
                intent.putExtra("recordType", getVoiceTimeType());
                intent.putExtra("channel", mChannel);
                intent.putExtra("isTransfer", isTransfer);
                startActivityForResult(intent, 163);
            }

        });

        switchRecord.setOnSwitchClickListener(v -> {
            if (mPersonStatisticsCfg != null) {
                mPersonStatisticsCfg.Trigger.Record.Enable = !switchRecord.isChecked();
                updateData();
            }
        });

        switchPicture.setOnSwitchClickListener(v -> {
            if (mPersonStatisticsCfg != null) {
                mPersonStatisticsCfg.Trigger.Snapshot.Enable = !switchPicture.isChecked();
                updateData();
            }
        });

        switchPush.setOnSwitchClickListener(v -> {
            if (mPersonStatisticsCfg != null) {
                mPersonStatisticsCfg.Trigger.Push.Enable = !switchPush.isChecked();
                updateData();
            }
        });
        switchFtp.setOnSwitchClickListener(v -> {
            if (mPersonStatisticsCfg != null) {
                mPersonStatisticsCfg.Trigger.Ftp.Enable = !switchFtp.isChecked();
                updateData();
            }
        });

        // The alarm-out and light screens get the whole configuration; what they return is handled
        // by onAlarmOutActivityResult and onLightActivityResult.
        arrowAlarmOut.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, PersonStatisticsCCTVAlarmOutActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mPersonStatisticsCfg);
            intent.putExtra("channel", mChannel);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 162);
        });

        arrowLight.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, PersonStatisticsLightActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("obj", mPersonStatisticsCfg);
            intent.putExtra("channel", mChannel);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 164);
        });

        // Each reported progress value is stored as BroadcastVolume and sent at once; nothing
        // happens without a voice section.
        seekBarVoice.setOnSeekListener(progress -> {
            if (mPersonStatisticsCfg.VoiceAlarm == null) {
                return;
            }
            mPersonStatisticsCfg.VoiceAlarm.BroadcastVolume = progress;
            updateData();
        });
        sw_less_people_voice.setOnSwitchClickListener(v -> {
            // Voice switches need both the configuration and its voice section; otherwise the
            // click changes nothing.
            if (mPersonStatisticsCfg != null && mPersonStatisticsCfg.VoiceAlarm != null) {
                mPersonStatisticsCfg.VoiceAlarm.LessNumAlarmVoiceEnable = !sw_less_people_voice.isChecked();
                updateData();
            }
        });

        sw_more_people_voice.setOnSwitchClickListener(v -> {
            if (mPersonStatisticsCfg != null && mPersonStatisticsCfg.VoiceAlarm != null) {
                mPersonStatisticsCfg.VoiceAlarm.OverNumAlarmVoiceEnable = !sw_more_people_voice.isChecked();
                updateData();
            }
        });
    }

    @Override
    protected String parseVoiceTimeString(ArrayList<String> list) {
        if (mPersonStatisticsCfg.VoiceAlarm == null || mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule == null || TextUtils.isEmpty(mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.DayMode)) {
            return mContext.getString(R.string.alarm_custom);
        }
        switch (mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.DayMode) {
            case "disable":
                if (mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.AllDay) {
                    return mContext.getString(R.string.alarm_all_day);
                }
                return mContext.getString(R.string.alarm_custom);
            case "day":
                return mContext.getString(R.string.alarm_only_day);
            case "evening":
                return mContext.getString(R.string.alarm_only_night);
        }
        return mContext.getString(R.string.alarm_custom);
    }

    /**
     * Returns the same choice as parseVoiceTimeString as a number: for example DayMode "disable"
     * with AllDay true gives 0, "evening" gives 2, and any unlisted or empty mode gives 3.
     */
    protected int getVoiceTimeType() {
        if (mPersonStatisticsCfg.VoiceAlarm == null || mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule == null || TextUtils.isEmpty(mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.DayMode)) {
            return 3;
        }
        switch (mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.DayMode) {
            case "disable":
                if (mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.AllDay) {
                    return 0;
                }
                return 3;
            case "day":
                return 1;
            case "evening":
                return 2;
        }
        return 3;
    }

    @Override
    protected void updateData() {
        if (mPersonStatisticsCfg != null) {
            // The progress dialog opens before the request and is closed in each success and
            // failure callback of both paths.
            showCommonDialog();
            // The whole configuration is serialized, so each save sends every field, not only the
            // one just changed.
            String xml = PutXMLString.putPersonStatisticsCfg(mPersonStatisticsCfg);
            // isTransfer picks the path: an NVRTransfer put to the PeopleStatisticsUIDesignCfg
            // path, or a direct CmdPersonStatistic request for the device and channel.
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/PeopleStatisticsUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        dismissCommonDialog();
                        // The UI is redrawn only after a successful save; on failure the in-memory
                        // change stays but the widgets are not refreshed.
                        updateUi();
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int error) {
                        dismissCommonDialog();
                        // Error -1001 shows the timeout message; any other error shows the generic
                        // save-failed message.
                        if (error == -1001) {
                            showToast(R.string.request_timeout);
                        } else {
                            saveFailed();
                        }
                    }
                });
            } else {
                CmdPersonStatistic cmd = new CmdPersonStatistic(mCmdManager);
                cmd.setPersonStatistic(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent data) {
                        // The base failure handling runs first, then the dialog is closed and the
                        // failure is reported.
                        super.onSaveFailure(responsestatus, data);
                        dismissCommonDialog();
                        saveFailed();
                    }

                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent data) {
                        dismissCommonDialog();
                        updateUi();
                        saveSuccess();
                    }
                });
            }
        }
    }

    @Override
    protected int getVoiceCount() {
        // Returns 0 when there is no voice section, so updateUi would show "0" with the suffix.
        return mPersonStatisticsCfg.VoiceAlarm == null ? 0 : mPersonStatisticsCfg.VoiceAlarm.BroadcastCount;
    }

    @Override
    protected void putVoiceCount(int voiceCount) {
        // Without a voice section the new count is dropped and no request is sent.
        if (mPersonStatisticsCfg.VoiceAlarm == null) {
            return;
        }
        // Stores the chosen count and saves the whole configuration straight away.
        mPersonStatisticsCfg.VoiceAlarm.BroadcastCount = voiceCount;
        updateData();
    }

    @Override
    protected void onVoiceTypeActivityResult(String voiceType) {
        // Returns silently if there is no voice section or no voice type row has been opened yet.
        if (mPersonStatisticsCfg.VoiceAlarm == null) return;
        if (alarmType == null) return;
        if (alarmType.equals("over_person")) {
            // Only the in-memory value and the display change here; no save request is sent from
            // this method.
            mPersonStatisticsCfg.VoiceAlarm.OverNumAlarmVoiceType = voiceType;
        } else if (alarmType.equals("less_person")) {
            mPersonStatisticsCfg.VoiceAlarm.LessNumAlarmVoiceType = voiceType;
        }
        updateUi();
    }

    @Override
    protected void onAlarmOutActivityResult(boolean isOpen) {
        // Stores the flag returned by the alarm-out screen and refreshes the open or close label;
        // no request is sent from here.
        mPersonStatisticsCfg.Trigger.AlarmOut.Enable = isOpen;
        updateUi();
    }

    @Override
    protected void onLightActivityResult(boolean isOpen) {
        // Stores the flag returned by the light screen and refreshes its label; no request is sent
        // from here.
        mPersonStatisticsCfg.Trigger.LightAlarm.Enable = isOpen;
        updateUi();
    }

    @Override
    protected void receiveTimeChange(int recordType, ArrayList<String> records, Object cfg) {
        // The schedule is written first so the label from updateUi and the XML sent by updateData
        // both reflect the new choice.
        setVoiceTimeList(recordType, records, cfg);
        updateUi();
        updateData();
    }

    /**
     * Writes back the result of the schedule screen, the reverse of getVoiceTimeType; nothing
     * changes unless the voice section and its schedule exist.
     */
    private void setVoiceTimeList(int recordType, ArrayList<String> records, Object cfg) {
        if (mPersonStatisticsCfg.VoiceAlarm != null && mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule != null) {
            if (mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.DayMode != null) {
                // 0 全天, 1 白天, 2 夜间, 3 自定义
                switch (recordType) {
                    case 0:
                        mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.AllDay = true;
                        mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                        break;
                    // Modes 1 and 2 set only DayMode and leave AllDay as it was; any value outside
                    // 0 to 3 leaves both fields unchanged.
                    case 1:
                        mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.DayMode = "day";
                        break;
                    case 2:
                        mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.DayMode = "evening";
                        break;
                    case 3:
                        mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.AllDay = false;
                        mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                        break;
                }
            } else {
                // With no DayMode only AllDay is set, true just for mode 0.
                mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.AllDay = (recordType == 0);
            }
            // With no time blocks the whole voice section is replaced by cfg, so cfg must be a
            // VoiceAlarmBean or null, or the cast throws ClassCastException.
            if (records == null || records.isEmpty()) {
                mPersonStatisticsCfg.VoiceAlarm = (PersonStatisticsCfg.VoiceAlarmBean) cfg;
            } else {
                // A non-empty list must hold at least seven entries, copied in order into
                // TimeBlock0 to TimeBlock6; a shorter list throws IndexOutOfBoundsException.
                mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock0 = records.get(0);
                mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock1 = records.get(1);
                mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock2 = records.get(2);
                mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock3 = records.get(3);
                mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock4 = records.get(4);
                mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock5 = records.get(5);
                mPersonStatisticsCfg.VoiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock6 = records.get(6);
            }
        }

    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        // The edited configuration goes back with RESULT_OK so the calling screen receives every
        // change made here, then the screen closes.
        intent.putExtra("obj", mPersonStatisticsCfg);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_linkage_person_statistics;
    }
}
