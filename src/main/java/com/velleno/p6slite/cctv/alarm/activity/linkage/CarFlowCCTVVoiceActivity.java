/*
 * Shows and edits the beep alert and the enter/leave voice alarm of a car-flow config, held in a
 * CarFlowInfo passed in as "obj". Each switch, seek, dialog or sub-page result changes that object
 * in place. updateData then serializes the whole object to XML and sends it, either through
 * NVRTransfer.put when isTransfer is set or through CmdCarFlow otherwise, and redraws with
 * updateUi only after a successful save. Voice-type and time sub-pages are started for result with
 * codes 161 and 163. Pressing back returns the edited object as "obj" with RESULT_OK.
 */
package com.velleno.p6slite.cctv.alarm.activity.linkage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.car.CarFlowVoiceTimeActivity;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cctv.alarm.activity.voice.CarFlowCCTVVoiceTypeActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCarFlow;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

import java.util.ArrayList;

public class CarFlowCCTVVoiceActivity extends BaseCCTVLinkageActivity {

    private CollapsibleSwitchLayout enterSwitch;
    private CollapsibleSwitchLayout leaveSwitch;
    private ArrowView arrowEnterVoiceType;
    private ArrowView arrowEnterVoiceCount;
    private ArrowView arrowEnterVoiceTime;
    private ArrowView arrowLeaveVoiceType;
    private VerticalSeekBarView seekBarEnter;
    private LinearLayout llVoice;
    private CarFlowInfo mCarFlowInfo;

    private SwitchView switchAlarmAudio;
    private LinearLayout llContent;

    /**
     * Remembers which voice-type row opened the picker, because both rows use request code 161;
     * onVoiceTypeActivityResult reads it to choose between the enter and leave fields.
     */
    private boolean isEnter = true;

    @Override
    public void setUpView() {
        initTitle();
        // When the intent extras are absent, channel defaults to 1, methodType to 0 and isTransfer
        // to false; mCarFlowInfo is null if "obj" is missing.
        mDid = getIntent().getStringExtra("did");
        mCarFlowInfo = (CarFlowInfo) getIntent().getSerializableExtra("obj");
        mChannel = getIntent().getIntExtra("channel",1);
        mMethodType = getIntent().getIntExtra("methodType",0);
        isTransfer = getIntent().getBooleanExtra("isTransfer",false);
        enterSwitch = (CollapsibleSwitchLayout) findViewById(R.id.enter_audio_switch_layout);
        leaveSwitch = (CollapsibleSwitchLayout)findViewById(R.id.leave_audio_switch_layout);
        arrowEnterVoiceType = (ArrowView) findViewById(R.id.enter_audio_type);
        arrowEnterVoiceCount = (ArrowView) findViewById(R.id.enter_audio_count);
        arrowEnterVoiceTime = (ArrowView) findViewById(R.id.enter_audio_time);
        arrowLeaveVoiceType = (ArrowView) findViewById(R.id.leave_audio_type);
        seekBarEnter = (VerticalSeekBarView) findViewById(R.id.enter_voice_volume);
        llVoice = (LinearLayout) findViewById(R.id.ll_voice);

        switchAlarmAudio = findViewById(R.id.switch_alarm_audio);
        llContent = findViewById(R.id.ll_content);

        // updateUi needs the views found above, so it must come after the findViewById calls.
        updateUi();
        getDevCap();
    }

    private void initTitle(){
        setLeftImage(R.mipmap.push_left_back);
        // The base status bar view is removed so that ImmersionBar alone paints a white status bar
        // with dark icons and text.
        decorViewGroup.removeView(statusBarView);

        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black)
                .init();

        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.cctv_alarm_audio), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    public void setUpListeners() {
        switchAlarmAudio.setOnSwitchClickListener(view -> {
            // Flips the model value rather than the view state; the switch is redrawn from the
            // model by updateUi only if the save succeeds.
            mCarFlowInfo.Trigger.BeepAlert.Enable = !mCarFlowInfo.Trigger.BeepAlert.Enable;
            updateData();
        });

        enterSwitch.setOnSwitchClickListener(view -> {
            mCarFlowInfo.voiceAlarm.enterVoiceEnable = !mCarFlowInfo.voiceAlarm.enterVoiceEnable;
            updateData();
        });
        leaveSwitch.setOnSwitchClickListener(view -> {
            mCarFlowInfo.voiceAlarm.leaveVoiceEnable = !mCarFlowInfo.voiceAlarm.leaveVoiceEnable;
            updateData();
        });
        arrowEnterVoiceType.setOnClickListener(view -> {
            isEnter = true;
            Intent intent = new Intent(mContext,CarFlowCCTVVoiceTypeActivity.class);
            intent.putExtra("obj",mCarFlowInfo);
            intent.putExtra("isEntry",isEnter);
            intent.putExtra("did",mDid);
            intent.putExtra("channel",mChannel);
            intent.putExtra("isTransfer",isTransfer);
            intent.putExtra("methodType", mMethodType);
            // Code 161 is shared with the leave row; isEnter, set just above, tells the result
            // apart.
            startActivityForResult(intent,161);
        });

        arrowEnterVoiceCount.setOnClickListener(view -> showVoiceCountDialog());

        // Devices with TimeMode 1 use the CCTV record time page
        arrowEnterVoiceTime.setOnClickListener(view -> {
            // If mDevCap is still null, the click falls through to CarFlowVoiceTimeActivity, so
            // this row works before any capability is known.
            if (mDevCap != null && mDevCap.TimeMode == 1) {
                Intent intent = new Intent(this, CCTVRecordTimeActivity.class);
                // Passes the schedule's current blocks, a fixed type 6 and the 0–3 mode from
                // getVoiceTimeType; both branches use request code 163.
                intent.putStringArrayListExtra("record_time", getVoiceTimeList(mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule));
                intent.putExtra("type", 6);
                intent.putExtra("recordType", getVoiceTimeType());
                startActivityForResult(intent, 163);
                return;
            }
            Intent intent = new Intent(this, CarFlowVoiceTimeActivity.class);
            intent.putExtra("info", mCarFlowInfo);
            intent.putExtra("WhiteToolbar", true);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer", isTransfer);
            startActivityForResult(intent, 163);
        });

        arrowLeaveVoiceType.setOnClickListener(view -> {
            isEnter = false;
            Intent intent = new Intent(mContext,CarFlowCCTVVoiceTypeActivity.class);
            intent.putExtra("obj",mCarFlowInfo);
            intent.putExtra("isEntry",isEnter);
            intent.putExtra("did",mDid);
            intent.putExtra("channel",mChannel);
            intent.putExtra("isTransfer",isTransfer);
            intent.putExtra("methodType", mMethodType);
            startActivityForResult(intent,161);
        });

        seekBarEnter.setOnSeekListener(broadcastVolume -> {
            mCarFlowInfo.voiceAlarm.broadcastVolume = broadcastVolume;
            updateData();
        });
    }

    @Override
    protected String parseVoiceTimeString(ArrayList<String> voiceTimes) {
        if (mCarFlowInfo == null || mCarFlowInfo.voiceAlarm == null || mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule == null
                || TextUtils.isEmpty(mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.DayMode)) {
            return mContext.getString(R.string.alarm_custom);
        }

        switch (mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.DayMode) {
            case "evening":
                return mContext.getString(R.string.alarm_only_night);
            case "day":
                return mContext.getString(R.string.alarm_only_day);
            case "disable":
                return mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.AllDay
                        ? mContext.getString(R.string.alarm_all_day)
                        : mContext.getString(R.string.alarm_custom);
            default:
                return mContext.getString(R.string.alarm_custom);
        }
    }

    // 0: all day, 1: day only, 2: night only, 3: custom
    protected int getVoiceTimeType() {
        // Uses the same decision table as parseVoiceTimeString, so the number and the label always
        // agree; for example, DayMode "disable" with AllDay false yields 3 (custom).
        if (mCarFlowInfo == null || mCarFlowInfo.voiceAlarm == null || mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule == null || TextUtils.isEmpty(mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.DayMode)) {
            return 3;
        }

        switch (mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.DayMode) {
            case "evening":
                return 2;
            case "day":
                return 1;
            case "disable":
                return mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.AllDay
                        ? 0
                        : 3;
            default:
                return 3;
        }
    }

    @Override
    protected void updateUi() {
        // Resets to the beep switch alone, so a null model leaves only that switch showing and the
        // rest hidden.
        switchAlarmAudio.setVisibility(View.VISIBLE);
        llContent.setVisibility(View.GONE);
        if (mCarFlowInfo == null) {
            return;
        }
        enterSwitch.setChecked(mCarFlowInfo.voiceAlarm.enterVoiceEnable);
        enterSwitch.collapse(mCarFlowInfo.voiceAlarm.enterVoiceEnable);

        leaveSwitch.setChecked(mCarFlowInfo.voiceAlarm.leaveVoiceEnable);
        leaveSwitch.collapse(mCarFlowInfo.voiceAlarm.leaveVoiceEnable);

        switchAlarmAudio.setChecked(mCarFlowInfo.Trigger.BeepAlert.Enable);

        // The content block is shown only while the beep alert is enabled.
        if (mCarFlowInfo.Trigger.BeepAlert.Enable) {
            llContent.setVisibility(View.VISIBLE);
        }

        // With both voice switches off, the voice block is hidden and its rows are not refreshed.
        if (!mCarFlowInfo.voiceAlarm.enterVoiceEnable && !mCarFlowInfo.voiceAlarm.leaveVoiceEnable) {
            llVoice.setVisibility(View.GONE);
            return;
        }

        arrowEnterVoiceType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, mCarFlowInfo.voiceAlarm.enterVoiceType));
        // The count is shown as the raw number followed by the R.string.ai_rate suffix.
        arrowEnterVoiceCount.setValue(mCarFlowInfo.voiceAlarm.broadcastCount + mContext.getString(R.string.ai_rate));
        arrowEnterVoiceTime.setValue(parseVoiceTimeString(getVoiceTimeList(mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule)));
        arrowLeaveVoiceType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, mCarFlowInfo.voiceAlarm.leaveVoiceType));
        seekBarEnter.setProgress(mCarFlowInfo.voiceAlarm.broadcastVolume);
        llVoice.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateData() {
        showCommonDialog();
        // The entire object is serialized each time, so any earlier unsaved field changes, such as
        // a new voice type, go out with this save.
        String carFlowXml = PutXMLString.getCarFlowXml(mCarFlowInfo);
        if (isTransfer) {
            // The transfer path writes the same XML to the "/System/TrafficStatisticsUIDesignCfg"
            // resource on the given channel instead of using CmdCarFlow.
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/TrafficStatisticsUIDesignCfg", carFlowXml, new TransferPutCallback(mCmdHandler) {

                @Override
                public void onTransferSuccess(Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    saveFailed();
                }
            });
            return;
        }
        new CmdCarFlow(mCmdManager).setCarFLowInfo(mDid, carFlowXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS error, Intent intent) {
                updateUi();
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS error, Intent intent) {
                saveFailed();
            }
        });
    }

    @Override
    protected void onVoiceTypeActivityResult(String voiceType) {
        if (isEnter) {
            mCarFlowInfo.voiceAlarm.enterVoiceType = voiceType;
            arrowEnterVoiceType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, voiceType));
        } else {
            mCarFlowInfo.voiceAlarm.leaveVoiceType = voiceType;
            arrowLeaveVoiceType.setValue(DeviceUtils.getAudioAlarmVoiceType(this, voiceType));
        }
    }

    @Override
    protected void putVoiceCount(int broadcastCount) {
        mCarFlowInfo.voiceAlarm.broadcastCount = broadcastCount;
        updateData();
    }

    @Override
    protected View getDialogParentView() {
        return arrowEnterVoiceCount;
    }

    @Override
    protected void receiveTimeChange(int type, ArrayList<String> timeList, Object extra) {
        setVoiceTimeList(type, timeList, extra);
        updateUi();
        updateData();

    }

    /**
     * The type codes match getVoiceTimeType. When DayMode is null, only AllDay is set, true just
     * for type 0. Types 1 and 2 leave AllDay unchanged. Example: type 3 sets DayMode "disable" and
     * AllDay false.
     */
    private void setVoiceTimeList(int type, ArrayList<String> timeList, Object extra) {
        if (mCarFlowInfo == null || mCarFlowInfo.voiceAlarm == null || mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule == null) {
            return;
        }

        if (mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.DayMode != null) {
            switch (type) {
                case 0:
                    mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                    mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.AllDay = true;
                    break;
                case 1:
                    mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.DayMode = "day";
                    break;
                case 2:
                    mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.DayMode = "evening";
                    break;
                case 3:
                    mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.DayMode = "disable";
                    mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.AllDay = false;
                    break;
                default:
                    break;
            }
        } else {
            mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.AllDay = type == 0;
        }

        // A non-empty list must hold at least seven entries, because indexes 0–6 are read into
        // TimeBlock0 to TimeBlock6.
        if (timeList != null && timeList.size() > 0) {
            mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock0 = timeList.get(0);
            mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock1 = timeList.get(1);
            mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock2 = timeList.get(2);
            mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock3 = timeList.get(3);
            mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock4 = timeList.get(4);
            mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock5 = timeList.get(5);
            mCarFlowInfo.voiceAlarm.VoiceAlarmSchedule.TimeBlockList.TimeBlock6 = timeList.get(6);
            return;
        }

        // With no list, the model is replaced by the object passed as extra, which discards the
        // mode changes made above.
        mCarFlowInfo = (CarFlowInfo) extra;
    }

    @Override
    protected void clickLeft() {
        Intent data = new Intent();
        data.putExtra("obj",mCarFlowInfo);
        setResult(RESULT_OK,data);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_passenger_voice;
    }

}
