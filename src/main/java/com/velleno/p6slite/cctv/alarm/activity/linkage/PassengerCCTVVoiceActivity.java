/*
 * Edits the voice-alarm part of a PassengerFlowInfo received as the "obj" extra: whether the enter
 * and leave voices are on, their voice types, the broadcast count and volume, and the schedule for
 * when the voice plays. Each edit changes mPassengerFlowInfo first and then calls updateData.
 * updateData builds XML from the whole model and sends it either through NVRTransfer or directly
 * with CmdPassengerFlowStatistics; on success it redraws the views with updateUi. A schedule is
 * either a DayMode string with an allDay flag, or seven timeblock strings, and the helpers here
 * convert between that form and what the time pickers take. Pressing back returns the edited
 * object to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.passenger.PassengerVoiceTimeActivity;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.voice.PassengerCCTVVoiceTypeActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

import java.util.ArrayList;

public class PassengerCCTVVoiceActivity extends BaseCCTVLinkageActivity {

    private CollapsibleSwitchLayout enterSwitch, leaveSwitch;
    private ArrowView arrowEnterVoiceType, arrowEnterVoiceCount, arrowEnterVoiceTime, arrowLeaveVoiceType;
    private VerticalSeekBarView seekBarEnter;
    /**
     * Tells onVoiceTypeActivityResult which voice type the shared picker was opened for; each type
     * row sets it just before launching.
     */
    private boolean isEnter = true;
    /**
     * Taken from the intent. The listeners and updateData use it without a null check, so they
     * need the caller to have passed it.
     */
    private PassengerFlowInfo mPassengerFlowInfo;
    /**
     * Picks which PutXMLString builder updateData uses; it is also passed on to the voice type
     * picker.
     */
    private boolean mPassengerFlowStaticsV2;
    private LinearLayout llVoice;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_passenger_voice;
    }

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        // The base class's status bar view is removed, and ImmersionBar then gives the system bar
        // a white background with dark icons to match the white title.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.cctv_alarm_audio), getResources().getColor(R.color.color_passenger_flow_tv), 18);

    }

    @Override
    public void setUpView() {
        initTitle();
        mDid = getIntent().getStringExtra("did");
        // A missing "channel" extra defaults to 1, and a missing "methodType" extra defaults to 0.
        mChannel = getIntent().getIntExtra("channel", 1);
        this.mPassengerFlowStaticsV2 = getIntent().getBooleanExtra("passenger_flow_v2", false);
        mMethodType = getIntent().getIntExtra("methodType", 0);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        mPassengerFlowInfo = (PassengerFlowInfo) getIntent().getSerializableExtra("obj");

        enterSwitch = findViewById(R.id.enter_audio_switch_layout);
        leaveSwitch = findViewById(R.id.leave_audio_switch_layout);
        arrowEnterVoiceType = findViewById(R.id.enter_audio_type);
        arrowEnterVoiceCount = findViewById(R.id.enter_audio_count);
        arrowEnterVoiceTime = findViewById(R.id.enter_audio_time);
        arrowLeaveVoiceType = findViewById(R.id.leave_audio_type);
        seekBarEnter = findViewById(R.id.enter_voice_volume);
        llVoice = findViewById(R.id.ll_voice);
        // If no "obj" was passed, updateUi does nothing and the views keep their layout defaults.
        updateUi();

        // The time row's click handles a null mDevCap the same as a TimeMode other than 1.
        getDevCap();
    }

    @Override
    public void setUpListeners() {
        enterSwitch.setOnSwitchClickListener(view -> {
            // The flag is flipped in the model before saving, and the switch views are redrawn
            // only by updateUi in the success callbacks.
            mPassengerFlowInfo.voiceAlarm.enterVoiceEnable = !mPassengerFlowInfo.voiceAlarm.enterVoiceEnable;
            updateData();
        });
        leaveSwitch.setOnSwitchClickListener(view -> {
            mPassengerFlowInfo.voiceAlarm.leaveVoiceEnable = !mPassengerFlowInfo.voiceAlarm.leaveVoiceEnable;
            updateData();
        });
        // Both type rows open the same picker with request code 161, and only isEnter tells the
        // result which field to write.
        arrowEnterVoiceType.setOnClickListener(view -> {
            isEnter = true;
            Intent intent = new Intent(mContext, PassengerCCTVVoiceTypeActivity.class);
            intent.putExtra("passenger_flow_v2", mPassengerFlowStaticsV2);
            intent.putExtra("obj", mPassengerFlowInfo);
            intent.putExtra("isEntry", isEnter);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 161);
        });
        arrowEnterVoiceCount.setOnClickListener(view -> {
            showVoiceCountDialog();
        });
        arrowEnterVoiceTime.setOnClickListener(view -> {
            // With TimeMode 1, CCTVRecordTimeActivity gets the seven schedule strings and a type
            // from 0 to 3; otherwise PassengerVoiceTimeActivity gets the whole info object. Both
            // use request code 163.
            if (mDevCap != null && mDevCap.TimeMode == 1) {
                Intent intent = new Intent(this, CCTVRecordTimeActivity.class);
                intent.putStringArrayListExtra("record_time", getVoiceTimeList(mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule));
                intent.putExtra("type", 6);
                intent.putExtra("recordType", getVoiceTimeType());
                startActivityForResult(intent, 163);
            } else {
                Intent intent = new Intent(this, PassengerVoiceTimeActivity.class);
                intent.putExtra("info", mPassengerFlowInfo);
                intent.putExtra("WhiteToolbar", true);
                intent.putExtra("did", mDid);
                intent.putExtra("channel", mChannel);
                intent.putExtra("methodType", mMethodType);
                intent.putExtra("isTransfer", isTransfer);

                startActivityForResult(intent, 163);
            }

        });
        arrowLeaveVoiceType.setOnClickListener(view -> {
            isEnter = false;
            Intent intent = new Intent(mContext, PassengerCCTVVoiceTypeActivity.class);
            intent.putExtra("passenger_flow_v2", mPassengerFlowStaticsV2);
            intent.putExtra("obj", mPassengerFlowInfo);
            intent.putExtra("isEntry", isEnter);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 161);

        });
        // Each callback from the seek bar writes the volume and starts a full save of the model.
        seekBarEnter.setOnSeekListener(broadcastVolume -> {
            mPassengerFlowInfo.voiceAlarm.broadcastVolume = broadcastVolume;
            updateData();
        });
    }

    /**
     * The label comes from DayMode alone and the timeSegment argument is not read. "disable" with
     * allDay false falls through to default, so DayMode "disable" gives alarm_all_day when allDay
     * is true and alarm_custom when it is false. A null or empty DayMode also gives alarm_custom.
     */
    @Override
    protected String parseVoiceTimeString(ArrayList<String> timeSegment) {
        if (mPassengerFlowInfo != null && mPassengerFlowInfo.voiceAlarm != null && mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule != null && !TextUtils.isEmpty(mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.DayMode)) {
            switch (mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.DayMode) {
                case "day":
                    return mContext.getString(R.string.alarm_only_day);
                case "evening":
                    return mContext.getString(R.string.alarm_only_night);
                case "disable":
                    if (mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.allDay) {
                        return mContext.getString(R.string.alarm_all_day);
                    }

                default:
                    return mContext.getString(R.string.alarm_custom);
            }
        }
        return mContext.getString(R.string.alarm_custom);

    }
    /**
     * Uses the same case split as parseVoiceTimeString: day gives 1, evening gives 2, disable with
     * allDay gives 0, and everything else, including a missing DayMode, gives 3. setVoiceTimeList
     * reads this numbering back.
     */
    protected int getVoiceTimeType() {
        if (mPassengerFlowInfo != null && mPassengerFlowInfo.voiceAlarm != null && mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule != null && !TextUtils.isEmpty(mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.DayMode)) {
            switch (mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.DayMode) {
                case "day":
                    return 1;
                case "evening":
                    return 2;
                case "disable":
                    if (mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.allDay) {
                        return 0;
                    }

                default:
                    return 3;
            }
        }
        return 3;
    }

    @Override
    protected void updateUi() {
        // The model is read without null checks on voiceAlarm. When both voices are off, the voice
        // section is hidden and its rows are not refreshed.
        if (mPassengerFlowInfo != null) {
            enterSwitch.setChecked(mPassengerFlowInfo.voiceAlarm.enterVoiceEnable);
            enterSwitch.collapse(mPassengerFlowInfo.voiceAlarm.enterVoiceEnable);
            leaveSwitch.setChecked(mPassengerFlowInfo.voiceAlarm.leaveVoiceEnable);
            leaveSwitch.collapse(mPassengerFlowInfo.voiceAlarm.leaveVoiceEnable);
            if (!mPassengerFlowInfo.voiceAlarm.enterVoiceEnable && !mPassengerFlowInfo.voiceAlarm.leaveVoiceEnable) {
                llVoice.setVisibility(View.GONE);
            } else {
                arrowEnterVoiceType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, mPassengerFlowInfo.voiceAlarm.enterVoiceType));
                // The count and the ai_rate string are joined; for example, a count of 3 shows as
                // "3" followed by that string.
                arrowEnterVoiceCount.setValue(mPassengerFlowInfo.voiceAlarm.broadcastCount + mContext.getString(R.string.ai_rate));
                arrowEnterVoiceTime.setValue(parseVoiceTimeString(getVoiceTimeList(mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule)));
                arrowLeaveVoiceType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, mPassengerFlowInfo.voiceAlarm.leaveVoiceType));
                seekBarEnter.setProgress(mPassengerFlowInfo.voiceAlarm.broadcastVolume);
                llVoice.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Returns an empty list when the schedule is null. An empty DayMode, or "disable" with allDay
     * false, returns the stored custom blocks. Otherwise one fixed string is chosen and repeated
     * seven times.
     */
    private ArrayList<String> getVoiceTimeList(PassengerFlowInfo.VoiceAlarmDTO.VoiceAlarmScheduleDTO voiceAlarmSchedule) {
        ArrayList<String> strings = new ArrayList<>();
        if(voiceAlarmSchedule != null) {
            if (TextUtils.isEmpty(voiceAlarmSchedule.DayMode)) {
                return getVoiceTimeListCustom(voiceAlarmSchedule);
            }else {
                // Default pattern for "disable" with allDay true. Any DayMode value not named in
                // the switch also keeps it, because no case matches.
                String allStr = "111111111111111111111111111111111111111111111111";
                switch (voiceAlarmSchedule.DayMode){
                    case "disable":
                        if(voiceAlarmSchedule.allDay){
                            break;
                        }else {
                            return getVoiceTimeListCustom(voiceAlarmSchedule);
                        }
                    case "day":
                        allStr = "000000000000000011111111111111111111111100000000";
                        break;
                    case "evening":
                        allStr = "111111111111111100000000000000000000000011111111";
                        break;
                }
                for (int i = 0; i < 7; i++) {
                    strings.add(allStr);
                }
            }
        }
        return strings;

    }

    /**
     * Returns the seven stored blocks only when timeBlockList exists and timeblock0 is non-empty,
     * and an empty list otherwise. Blocks one to six are added as they are, even if null.
     */
    protected ArrayList<String> getVoiceTimeListCustom(PassengerFlowInfo.VoiceAlarmDTO.VoiceAlarmScheduleDTO voiceAlarmSchedule){
        ArrayList<String> strings = new ArrayList<>();
        if(voiceAlarmSchedule != null && voiceAlarmSchedule.timeBlockList != null && !TextUtils.isEmpty(voiceAlarmSchedule.timeBlockList.timeblock0)){
            strings.add(voiceAlarmSchedule.timeBlockList.timeblock0);
            strings.add(voiceAlarmSchedule.timeBlockList.timeblock1);
            strings.add(voiceAlarmSchedule.timeBlockList.timeblock2);
            strings.add(voiceAlarmSchedule.timeBlockList.timeblock3);
            strings.add(voiceAlarmSchedule.timeBlockList.timeblock4);
            strings.add(voiceAlarmSchedule.timeBlockList.timeblock5);
            strings.add(voiceAlarmSchedule.timeBlockList.timeblock6);
        }
        return strings;
    }
    @Override
    protected void updateData() {
        showCommonDialog();
        // The XML always carries the whole current model, not just the field that changed.
        String xml = mPassengerFlowStaticsV2 ? PutXMLString.getPassengerFlowXmlV2(mPassengerFlowInfo) : PutXMLString.getPassengerFlowXml(mPassengerFlowInfo, false);
        if (isTransfer) {
            // When isTransfer is set, the config goes through NVRTransfer to this path for
            // mChannel. The direct command path below passes only mDid.
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/PassengerFlowStatisticsUIDesignCfg", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    PassengerCCTVVoiceActivity.this.updateUi();
                    PassengerCCTVVoiceActivity.this.saveSuccess();
                }

                @Override
                public void onTransferFailed(int code) {
                    // -1001: transfer timed out
                    if (code == -1001) {
                        PassengerCCTVVoiceActivity.this.dismissCommonDialog();
                        PassengerCCTVVoiceActivity.this.showToast(R.string.request_timeout);
                    } else {
                        // Codes other than -1001 use the common failure handling and no timeout
                        // message.
                        PassengerCCTVVoiceActivity.this.saveFailed();
                    }
                }
            });
        } else {
            CmdPassengerFlowStatistics cmd = new CmdPassengerFlowStatistics(mCmdManager);
            cmd.setPassengerFlowStatisticsUIDesignCfg(mDid, xml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS response, Intent data) {
                    PassengerCCTVVoiceActivity.this.updateUi();
                    PassengerCCTVVoiceActivity.this.saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent data) {
                    PassengerCCTVVoiceActivity.this.saveFailed();
                }
            });
        }
    }

    @Override
    protected void onVoiceTypeActivityResult(String type) {
        // Only the model field and its row label change here; this method makes no save call.
        if(isEnter){
            mPassengerFlowInfo.voiceAlarm.enterVoiceType = type;
            arrowEnterVoiceType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, type));
        }else {
            mPassengerFlowInfo.voiceAlarm.leaveVoiceType = type;
            arrowLeaveVoiceType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, type));
        }
    }

    @Override
    protected void putVoiceCount(int count) {
        // The row label changes only after a successful save, when the success callback calls
        // updateUi.
        mPassengerFlowInfo.voiceAlarm.broadcastCount = count;
        updateData();
    }

    @Override
    protected View getDialogParentView() {
        // The voice count row is returned as the parent view for the count dialog.
        return arrowEnterVoiceCount;
    }

    @Override
    protected void receiveTimeChange(int type, ArrayList<String> timeSegment, Object obj) {
        setVoiceTimeList(type, timeSegment, obj);
        updateUi();
        updateData();
    }

    /**
     * type uses the 0 to 3 numbering of getVoiceTimeType. If DayMode is null, only allDay is set,
     * to true for type 0. Nothing changes when the model, voiceAlarm or voiceAlarmSchedule is
     * null.
     */
    private void setVoiceTimeList(int type, ArrayList<String> timeSegment, Object obj) {
        if (mPassengerFlowInfo != null && mPassengerFlowInfo.voiceAlarm != null && mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule != null) {
            if (mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.DayMode != null) {
                switch (type) {
                    case 0://全天
                        mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.DayMode = "disable";
                        mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.allDay = true;
                        break;
                    case 1://白天
                        mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.DayMode = "day";
                        break;
                    case 2://夜晚
                        mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.DayMode = "evening";
                        break;
                    case 3://自定义
                        mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.DayMode = "disable";
                        mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.allDay = false;
                        break;
                }
            } else {
                mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.allDay = type == 0;
            }
            // A non-empty timeSegment must have at least seven entries, or get(6) throws, and
            // timeBlockList must be non-null.
            if (timeSegment != null && timeSegment.size() > 0) {
                mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock0 = timeSegment.get(0);
                mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock1 = timeSegment.get(1);
                mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock2 = timeSegment.get(2);
                mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock3 = timeSegment.get(3);
                mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock4 = timeSegment.get(4);
                mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock5 = timeSegment.get(5);
                mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock6 = timeSegment.get(6);
            }else {
                // With no segments, the whole model is replaced by obj. The DayMode and allDay
                // values set above applied to the old object, so obj's own values take effect.
                mPassengerFlowInfo = (PassengerFlowInfo) obj;
            }
        }
    }

    @Override
    protected void clickLeft() {
        // The edited model is returned with RESULT_OK whenever the back button is pressed, whether
        // or not the last save succeeded.
        Intent intent = new Intent();
        intent.putExtra("obj", mPassengerFlowInfo);
        setResult(RESULT_OK, intent);
        finish();
    }
}
