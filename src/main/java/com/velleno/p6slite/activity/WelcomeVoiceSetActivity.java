/*
 * Lets the user edit the welcome voice settings of a passenger-flow record and send them to a
 * device. Intent extras supply the record, the device id, the channel, the AI capability and
 * TimeMode. initView copies the record's voiceAlarm into switches, labels and the volume bar, and
 * every listener writes its change straight back into the same mPassengerFlowInfo object. Schedule
 * and voice-type choices are made in child activities, whose results come back through
 * onActivityResult keyed by request code. Save sends the record as XML, directly for an IPC device
 * or through NVRTransfer otherwise, and leaving the screen hands the edited record back to the
 * caller.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ai.AIManagerTimingActivity;
import com.velleno.p6slite.activity.detect_time.passenger.PassengerVoiceTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

import java.util.ArrayList;
import java.util.List;

public class WelcomeVoiceSetActivity extends BaseActivity implements View.OnClickListener {
    private SwitchView sl_welcome_in_voice, sl_welcome_out_voice;
    private LinearLayout enter_voice, out_voice;
    private ArrowView play_time;
    private VerticalSeekBarView play_volume;
    private ArrowView alarm_time;
    private TextView btnSave;
    /**
     * Channel used only on the NVRTransfer path; it defaults to 1 when the intent carries no
     * "channel" extra.
     */
    private int curChannel;
    private DeviceInfo dev;
    /**
     * Besides the three listed values, upAlarmTimeUI sets 3 when the seven day blocks match none
     * of the fixed patterns, which the label shows as custom.
     */
    private int type = 0;//0:全天  1:白天  2:晚上
    private String mDid = "";
    /**
     * When true, the schedule is read from voiceAlarmScheduleBean.schedTimeSlotList and edited in
     * PassengerVoiceTimeActivity; when false, the seven timeBlockList strings are used with
     * RecordTimeActivity.
     */
    private boolean TimeMode;
    /**
     * The one record that all listeners and child-activity results edit in place; it is what gets
     * saved and what is returned on back.
     */
    private PassengerFlowInfo mPassengerFlowInfo;
    private LinearLayout ll_content;
    private TextView tv_enter_voice, tv_out_voice;
    private AiCap mAiCap;
    /**
     * Which voice is being picked in AIOTAlarmAudioTypeActivity: 1 for enter, 2 for leave, -1
     * before any pick; onActivityResult reads it to choose which field to update.
     */
    int tag = -1;

    @Override
    public void setUpView() {
        setCommonTitle(R.string.ai_welcome_voice_setting);
        sl_welcome_in_voice = findViewById(R.id.sl_welcome_in_voice);
        sl_welcome_out_voice = findViewById(R.id.sl_welcome_out_voice);
        enter_voice = findViewById(R.id.enter_voice);
        out_voice = findViewById(R.id.out_voice);
        play_time = findViewById(R.id.play_time);
        play_volume = findViewById(R.id.play_volume);
        alarm_time = findViewById(R.id.alarm_time);
        btnSave = findViewById(R.id.btnSave);
        ll_content = findViewById(R.id.ll_content);
        tv_enter_voice = findViewById(R.id.tv_enter_voice);
        tv_out_voice = findViewById(R.id.tv_out_voice);
    }

    @Override
    public void setUpListeners() {
        // The extras are read before initView runs, and initView depends on the views that
        // setUpView has already bound.
        mPassengerFlowInfo = (PassengerFlowInfo) getIntent().getSerializableExtra("mPassengerFlowInfo");
        curChannel = getIntent().getIntExtra("channel", 1);
        mDid = getIntent().getStringExtra("did");
        mAiCap = (AiCap) getIntent().getSerializableExtra("mAiCap");
        TimeMode = getIntent().getBooleanExtra("TimeMode", false);
        // The device is looked up once here for the save path; when it is null,
        // savePassengerFlowData sends nothing.
        this.dev = FList.getInstance().getDevice(mDid);
        alarm_time.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        play_time.setOnClickListener(this);
        enter_voice.setOnClickListener(this);
        out_voice.setOnClickListener(this);
        initView();
    }

    private void initView() {
        // With no record or no voiceAlarm, the early return skips every binding below, including
        // the switch and volume listeners, so the controls stay inert.
        if (mPassengerFlowInfo != null) {
            if (mPassengerFlowInfo.voiceAlarm == null) return;
            if (TimeMode) {
                upAlarmTimeUITimeMode2();
            } else {
                upAlarmTimeUI();
            }
            sl_welcome_in_voice.setChecked(mPassengerFlowInfo.voiceAlarm.enterVoiceEnable);
            if (mPassengerFlowInfo.voiceAlarm.enterVoiceEnable) {
                enter_voice.setVisibility(View.VISIBLE);
            } else {
                enter_voice.setVisibility(View.GONE);
            }
            sl_welcome_out_voice.setChecked(mPassengerFlowInfo.voiceAlarm.leaveVoiceEnable);
            if (mPassengerFlowInfo.voiceAlarm.leaveVoiceEnable) {
                out_voice.setVisibility(View.VISIBLE);
            } else {
                out_voice.setVisibility(View.GONE);
            }
            // ll_content is only ever shown here; when both voices are off, its visibility is left
            // as the layout sets it until a switch listener hides it.
            if (mPassengerFlowInfo.voiceAlarm.enterVoiceEnable || mPassengerFlowInfo.voiceAlarm.leaveVoiceEnable) {
                ll_content.setVisibility(View.VISIBLE);
            }
            sl_welcome_in_voice.setOnSwitchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPassengerFlowInfo == null || mPassengerFlowInfo.voiceAlarm == null) return;
                    // The new state is the inverse of what the switch shows now; it goes into the
                    // model first and is then pushed back to the switch, so the two stay equal.
                    mPassengerFlowInfo.voiceAlarm.enterVoiceEnable = !sl_welcome_in_voice.isChecked();
                    sl_welcome_in_voice.setChecked(mPassengerFlowInfo.voiceAlarm.enterVoiceEnable);
                    if (mPassengerFlowInfo.voiceAlarm.enterVoiceEnable) {
                        enter_voice.setVisibility(View.VISIBLE);
                    } else {
                        enter_voice.setVisibility(View.GONE);
                    }
                    // The shared content area hides only when both voices are off; for example,
                    // turning enter off while leave is on keeps it visible.
                    if (!mPassengerFlowInfo.voiceAlarm.enterVoiceEnable && !mPassengerFlowInfo.voiceAlarm.leaveVoiceEnable) {
                        ll_content.setVisibility(View.GONE);
                    } else {
                        ll_content.setVisibility(View.VISIBLE);
                    }
                }
            });
            sl_welcome_out_voice.setOnSwitchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPassengerFlowInfo == null || mPassengerFlowInfo.voiceAlarm == null) return;
                    mPassengerFlowInfo.voiceAlarm.leaveVoiceEnable = !sl_welcome_out_voice.isChecked();
                    sl_welcome_out_voice.setChecked(mPassengerFlowInfo.voiceAlarm.leaveVoiceEnable);
                    if (mPassengerFlowInfo.voiceAlarm.leaveVoiceEnable) {
                        out_voice.setVisibility(View.VISIBLE);
                    } else {
                        out_voice.setVisibility(View.GONE);
                    }
                    if (!mPassengerFlowInfo.voiceAlarm.enterVoiceEnable && !mPassengerFlowInfo.voiceAlarm.leaveVoiceEnable) {
                        ll_content.setVisibility(View.GONE);
                    } else {
                        ll_content.setVisibility(View.VISIBLE);
                    }
                }
            });
            tv_enter_voice.setText(DeviceUtils.getAudioAlarmVoiceType(this, mPassengerFlowInfo.voiceAlarm.enterVoiceType));
            tv_out_voice.setText(DeviceUtils.getAudioAlarmVoiceType(this, mPassengerFlowInfo.voiceAlarm.leaveVoiceType));
            // The count is shown as the number followed by the ai_rate text, the same label format
            // that showPlayTimePopup builds.
            play_time.setValue(mPassengerFlowInfo.voiceAlarm.broadcastCount + getResources().getString(R.string.ai_rate));
            play_volume.setProgress(mPassengerFlowInfo.voiceAlarm.broadcastVolume);
            play_volume.setText(mPassengerFlowInfo.voiceAlarm.broadcastVolume);
            play_volume.setMax(100);
            play_volume.setMin(1);
            play_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // A progress of 0 is stored and shown as 1, so the saved volume never drops
                    // below 1 even if the bar reports 0.
                    if (progress < 1) {
                        progress = 1;
                    }
                    play_volume.setText(progress);
                    // Volume changes only touch the model; nothing is sent until Save is pressed.
                    mPassengerFlowInfo.voiceAlarm.broadcastVolume = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alarm_time:
                if (TimeMode) {
                    Intent intent = new Intent(WelcomeVoiceSetActivity.this, PassengerVoiceTimeActivity.class);
                    // The whole record goes to the time screen, and the 3862 branch of
                    // onActivityResult swaps in the record it returns.
                    intent.putExtra("info", mPassengerFlowInfo);
                    intent.putExtra("did", mDid);
                    startActivityForResult(intent, 3862);
                } else {
                    //计划
                    Intent intent = new Intent(WelcomeVoiceSetActivity.this, RecordTimeActivity.class);
                    // RecordTimeActivity receives the seven block strings; the record comes back
                    // under "record" and is handled by the 9000 branch.
                    intent.putStringArrayListExtra("record_time", getList(mPassengerFlowInfo.voiceAlarm));
                    intent.putExtra("type", 3);
                    startActivityForResult(intent, 9000);
                }
                break;
            case R.id.btnSave:
                //保存
                showCommonDialog();
                // Save sends whatever the model holds now, including unsaved switch, volume, count
                // and voice-type edits.
                savePassengerFlowData(mPassengerFlowInfo, false);
                break;
            case R.id.play_time:
                showPlayTimePopup();
                break;

            case R.id.enter_voice:
                tag = 1;
                toAlarmPage();
                break;
            case R.id.out_voice:
                tag = 2;
                toAlarmPage();
                break;
        }
    }

    private void toAlarmPage() {
        // The device is fetched again rather than reusing dev; its did and audio_format are
        // forwarded to the voice-type picker.
        DeviceInfo deviceInfo = FList.getInstance().getDevice(mDid);
        Intent intent = new Intent(mContext, AIOTAlarmAudioTypeActivity.class);
        intent.putExtra("type", "type");
        // tag was set by onClick just before this call, so it picks which current voice type the
        // picker opens with.
        if (tag == 1) {
            intent.putExtra("type_value", mPassengerFlowInfo.voiceAlarm.enterVoiceType);
        } else if (tag == 2) {
            intent.putExtra("type_value", mPassengerFlowInfo.voiceAlarm.leaveVoiceType);
        }
        intent.putExtra("did", deviceInfo.getDid());
        intent.putExtra("obj", mPassengerFlowInfo);
        intent.putExtra("audio_format", deviceInfo.audio_format);
        intent.putExtra("tag", tag);
        intent.putExtra("mAiCap", mAiCap);
        startActivityForResult(intent, 1000);
    }

    /**
     * Returns the blocks in the order timeblock0 to timeblock6, or an empty list if any link in
     * the chain is null; an empty list fails every check* method, which then yields type 3.
     */
    private ArrayList<String> getList(PassengerFlowInfo.VoiceAlarmDTO voiceAlarm) {
        ArrayList<String> list = new ArrayList<>();
        if (voiceAlarm != null && voiceAlarm.voiceAlarmSchedule != null && voiceAlarm.voiceAlarmSchedule.timeBlockList != null) {
            list.add(voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock0);
            list.add(voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock1);
            list.add(voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock2);
            list.add(voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock3);
            list.add(voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock4);
            list.add(voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock5);
            list.add(voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock6);
        }
        return list;
    }

    /**
     * Writes the same string into all seven day blocks, and does nothing if any link from the
     * record down to timeBlockList is null.
     */
    private void setPassengerFlowInfo(String time) {
        if (mPassengerFlowInfo == null || mPassengerFlowInfo.voiceAlarm == null || mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule == null || mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList == null)
            return;
        PassengerFlowInfo.VoiceAlarmDTO.VoiceAlarmScheduleDTO.TimeBlockListDTO timeBlockList = mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList;
        timeBlockList.timeblock0 = time;
        timeBlockList.timeblock1 = time;
        timeBlockList.timeblock2 = time;
        timeBlockList.timeblock3 = time;
        timeBlockList.timeblock4 = time;
        timeBlockList.timeblock5 = time;
        timeBlockList.timeblock6 = time;
    }

    public void upAlarmTimeUITimeMode2() {
        // Without a slot list, the label falls back to the timeBlockList form in upAlarmTimeUI.
        if (mPassengerFlowInfo.voiceAlarm == null || mPassengerFlowInfo.voiceAlarm.voiceAlarmScheduleBean == null || mPassengerFlowInfo.voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList == null) {
            upAlarmTimeUI();
            return;
        }
        // getTimeType returns a string resource id, or 0 when there is no label to show, which
        // leaves the value blank.
        int timeType = AlarmTimeViewModel.getTimeType(mPassengerFlowInfo.voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList);
        if (timeType == 0) {
            alarm_time.setValue("");
        } else {
            alarm_time.setValue(getString(timeType));
        }
    }

    private void upAlarmTimeUI() {
        if (mPassengerFlowInfo.voiceAlarm == null || mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule == null || mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList == null) {
            return;
        }
        ArrayList<String> list = getList(mPassengerFlowInfo.voiceAlarm);
        // The checks run in a fixed order: all-day, then daylight, then night. For example, if six
        // days match the all-day pattern and one matches the daylight pattern, all three fail and
        // type becomes 3 (custom).
        if (checkDayAllMode(list)) {
            this.type = 0;
        } else if (checkDaylightMode(list)) {
            this.type = 1;
        } else if (checkNightMode(list)) {
            this.type = 2;
        } else {
            this.type = 3;
        }
        if (type == 0) {
            alarm_time.setValue(getString(R.string.alarm_all_day));
        } else if (type == 1) {
            alarm_time.setValue(getString(R.string.alarm_only_day));
        } else if (type == 2) {
            alarm_time.setValue(getString(R.string.alarm_only_night));
        } else if (type == 3) {
            alarm_time.setValue(getString(R.string.alarm_custom));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 9000) {
                // type is taken from the picker only long enough for getAlarTime to set allDay;
                // upAlarmTimeUI then recomputes it from the blocks, so getAlarTime must run first.
                type = data.getIntExtra("type", 0);
                ArrayList<String> record = data.getStringArrayListExtra("record");
                // Only a list of exactly seven entries is applied, since getAlarTime reads indexes
                // 0 to 6; any other size leaves the record unchanged and nothing is saved.
                if (record != null && record.size() == 7) {
                    getAlarTime(record);
                    upAlarmTimeUI();
                    // A schedule change is saved immediately, unlike the other edits, which wait
                    // for the Save button.
                    savePassengerFlowData(mPassengerFlowInfo, false);
                }
            }
            else if (data != null && requestCode == 1000) {
                String type_value = data.getStringExtra("type_value");
                String audioAlarmVoiceType = DeviceUtils.getAudioAlarmVoiceType(mContext, type_value);
                // tag still holds the value set when the picker was opened, so the returned type
                // lands on the enter or leave voice that was being edited.
                if (tag == 1) {
                    mPassengerFlowInfo.voiceAlarm.enterVoiceType = type_value;
                    tv_enter_voice.setText(audioAlarmVoiceType);
                } else if (tag == 2) {
                    mPassengerFlowInfo.voiceAlarm.leaveVoiceType = type_value;
                    tv_out_voice.setText(audioAlarmVoiceType);
                }
            }
            else if (data != null && requestCode == 3862) {
                // The returned record replaces the whole object, so any edits made here before
                // opening the time screen survive only if that screen carried them through.
                mPassengerFlowInfo = (PassengerFlowInfo) data.getSerializableExtra("info");
                upAlarmTimeUITimeMode2();
            }
        }
    }

    //对应修改 计划任务
    private void setData() {
        String time;
        boolean allDay = false;
        // Types 0 and 3 both map to the all-day pattern with allDay true; types 1 and 2 get their
        // own patterns with allDay false.
        if (type == 0) {
            time = "111111111111111111111111111111111111111111111111";
            allDay = true;
        } else if (type == 1) {
            time = "000000000000000011111111111111111111111100000000";
        } else if (type == 2) {
            time = "111111111111111100000000000000000000000011111111";
        } else {
            time = "111111111111111111111111111111111111111111111111";
            allDay = true;
        }
        // The flag goes on mPassengerFlowInfo.schedule, while getAlarTime sets
        // voiceAlarm.voiceAlarmSchedule.allDay.
        mPassengerFlowInfo.schedule.allDay = allDay;
        setPassengerFlowInfo(time);
    }

    //保存客流统计数据
    private void savePassengerFlowData(PassengerFlowInfo info, boolean clickSwitch) {
        // The dialog is shown before the null checks; on the two send paths it is dismissed by
        // their callbacks.
        showCommonDialog();
        if (info != null && dev != null) {
            // Both paths send the same XML from getPassengerFlowXml(info, false); IPC devices
            // receive it through CmdPassengerFlowStatistics, and others receive it through
            // NVRTransfer on curChannel.
            if (DeviceUtils.isIPC(dev)) {
                String xml = PutXMLString.getPassengerFlowXml(info, false);
                CmdPassengerFlowStatistics cmd = new CmdPassengerFlowStatistics(mCmdManager);
                cmd.setPassengerFlowStatisticsUIDesignCfg(mDid, xml, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                        saveAIOTSuccess();
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                        saveAIOTFailed();
                    }
                });
            } else {
                String cmd = "/System/PassengerFlowStatisticsUIDesignCfg";
                String paramsBody = PutXMLString.getPassengerFlowXml(info, false);
                putTransfer(cmd, paramsBody, clickSwitch);
            }
        }
    }

    private void putTransfer(String cmd, String paramsBody, boolean clickSwitch) {
        showCommonDialog();
        // The callback is bound to mCmdHandler; both outcomes dismiss the dialog before the toast.
        NVRTransfer.put(mCmdManager, mDid, curChannel, cmd, paramsBody, new TransferPutCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            public void onTransferFailed(int status) {
                dismissCommonDialog();
                // -1001: transfer timed out
                if (status == -1001) {
                    showToast(R.string.request_timeout);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }


    protected void saveAIOTSuccess() {
        dismissCommonDialog();
        showToast(R.string.save_ok);
    }

    protected void saveAIOTFailed() {
        dismissCommonDialog();
        showToast(R.string.save_failed);
    }

    @Override
    protected String[] getActions() {
        // The single action this screen declares to its base class.
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    private void showPlayTimePopup() {
        List<SelectBean> list = new ArrayList<>();
        // Offers counts 1 to 10, and the item whose number equals broadcastCount is preselected; a
        // count outside that range leaves nothing selected.
        for (int i = 1; i <= 10; i++) {
            if (i == mPassengerFlowInfo.voiceAlarm.broadcastCount) {
                list.add(new SelectBean(i + getResources().getString(R.string.ai_rate), true));
            } else {
                list.add(new SelectBean(i + getResources().getString(R.string.ai_rate)));
            }
        }
        SelectPopupWindow dialog = new SelectPopupWindow(mContext, play_time);
        dialog.setTitle(getString(R.string.ai_play_number));
        dialog.setList(true, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                // Positions are zero-based, so picking the first item (pos 0) stores a count of 1;
                // the label reuses the text built above.
                mPassengerFlowInfo.voiceAlarm.broadcastCount = pos + 1;
                play_time.setValue(list.get(pos).value);
            }
        });
        dialog.show();
    }

    //检查全天
    private boolean checkDayAllMode(ArrayList<String> list) {
        // Fewer than seven entries fails; entries past index 6 are ignored.
        if (list == null || list.size() < 7) {
            return false;
        }
        boolean enable = true;
        for (int i = 0; i < 7; i++) {
            // All seven days must equal the pattern, and once one fails the && stops further
            // comparisons.
            enable = enable && "111111111111111111111111111111111111111111111111".equals(list.get(i));
        }
        return enable;
    }

    //检查晚上
    private boolean checkNightMode(ArrayList<String> list) {
        if (list == null || list.size() < 7) {
            return false;
        }
        boolean enable = true;
        for (int i = 0; i < 7; i++) {
            enable = enable && "111111111111111100000000000000000000000011111111".equals(list.get(i));
        }
        return enable;
    }

    //检查白天
    private boolean checkDaylightMode(ArrayList<String> list) {
        if (list == null || list.size() < 7) {
            return false;
        }
        boolean enable = true;
        for (int i = 0; i < 7; i++) {
            enable = enable && "000000000000000011111111111111111111111100000000".equals(list.get(i));
        }
        return enable;
    }

    private void startTimingActivityForResult() {
        Intent intent = new Intent(mContext, AIManagerTimingActivity.class);
        intent.putExtra("channel", curChannel);
        intent.putExtra("did", mDid);
        intent.putExtra("mPassengerFlowInfo", mPassengerFlowInfo);
        // activityForResult 标识，用于标志是哪个模块返回数据
        intent.putExtra("tag", 9000);
        intent.putExtra("jumpType", "aiTiming");
        intent.putExtra("type", type);
        startActivityForResult(intent, 9000);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The record goes back with its unsaved edits, and RESULT_OK is set whether or not a save
        // happened.
        intent.putExtra("passenger_flow_info", mPassengerFlowInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        // Mirrors onBackPressed, so the title-bar back and the system back return the same result.
        intent.putExtra("passenger_flow_info", mPassengerFlowInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getAlarTime(ArrayList<String> record) {
        // allDay is true only when the picker reported type 0; the caller has already checked that
        // record has seven entries, but the chain down to timeBlockList must also be non-null.
        boolean time = type == 0;
        PassengerFlowInfo.VoiceAlarmDTO.VoiceAlarmScheduleDTO.TimeBlockListDTO timeBlockList = mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList;
        mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.allDay = time;
        timeBlockList.timeblock0 = record.get(0);
        timeBlockList.timeblock1 = record.get(1);
        timeBlockList.timeblock2 = record.get(2);
        timeBlockList.timeblock3 = record.get(3);
        timeBlockList.timeblock4 = record.get(4);
        timeBlockList.timeblock5 = record.get(5);
        timeBlockList.timeblock6 = record.get(6);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome_voice_set;
    }
}
