/*
 * Lets the user view and change a camera's alarm settings: voice alarm, flash lamp, low-battery
 * and shutdown alarms, and red-blue light flashing. setUpView binds the views and reads the device
 * id, and setUpListeners relies on both and then starts getData. getData sends three concurrent
 * requests for the audio-stream bean, the power config and the device capabilities. Their
 * callbacks fill mAudioStreamBean, mPower, cap and mLightWarning, and updateUI draws from
 * whichever are already set. Each edit changes one of those objects locally, sends the whole
 * object back with a put command, and redraws on success.
 */
package com.velleno.p6slite.activity.lowpower.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.RecordTimeActivity;
import com.velleno.p6slite.activity.aov.setting.RedBlueLightTimeActivity;
import com.velleno.p6slite.activity.detect_time.AlarmVoiceTimeActivityNew;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.activity.CCTVOneKeyAlarmActivity;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.alarm.CmdAudioStream;
import com.velleno.p6slite.cmd.alarm.CmdLightWarning;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.AudioStreamBean;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.LightWarning;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.IndicatorSeekBar;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 低功耗摄像机
 */
public class LowPowerNewAlarmManageActivity extends LowPowerBaseActivity {

    /**
     * Request code for the light alarm time screen, used for both the RedBlueLightTimeActivity and
     * RecordTimeActivity branches; onActivityResult tells them apart by whether a non-empty
     * "record" list comes back.
     */
    public static int REQUEST_LIGHT_WARNING_SETTING = 2;
    /**
     * Opens the voice type screen; its result comes back under request code 1000.
     */
    private ArrowView avAlarmVoice;
    /**
     * Alarm duration row (5, 10 or 15 s), shown only when cap.UseAudioStreamSet is false and voice
     * alarm is on.
     */
    private ArrowView avAlarmTime;
    /**
     * Shown only when the capability flag oneClickAlarmTriggerV2 is set.
     */
    private ArrowView avOneKeyAlarm;
    /**
     * Play count row (1 to 10), shown only when cap.UseAudioStreamSet is true and voice alarm is
     * on.
     */
    private ArrowView avAlarmNumber;

    //音量
    private IndicatorSeekBar sbVolume;
    /**
     * Mirrors the seek bar progress as plain digits, e.g. "60".
     */
    private TextView tvVolume;

    /**
     * Voice alarm schedule row that opens AlarmVoiceTimeActivityNew; it has the same visibility
     * rule as avAlarmNumber.
     */
    private ArrowView avAlarmTime2;
    /**
     * Red-blue light flash switch, made visible only when cap.AlarmOutVersion is 1.
     */
    private CollapsibleSwitchLayout collapsibleSwitchLayout;
    private ArrowView avLightAlarmTime;
    /**
     * Voice alarm master switch; it is hidden when cap.AudioAlarm reads "false".
     */
    private CollapsibleSwitchLayout cslVoice;
    /**
     * Chooses the light schedule editor: true opens RedBlueLightTimeActivity, false opens
     * RecordTimeActivity. It stays false until the capability callback sets it.
     */
    private boolean TimeMode = false;
    /**
     * Fetched only when AlarmOutVersion is 1; otherwise it stays null and every light handler that
     * checks it does nothing.
     */
    private LightWarning mLightWarning;

    /**
     * svLamp flips a flag in mAudioStreamBean, while svLowPower and svClose flip flags in mPower.
     */
    private SwitchView svLamp, svLowPower, svClose;

    private TextView tv_tips;


    /**
     * Stays null until the audio-stream response is parsed; most handlers check for null before
     * editing it.
     */
    private AudioStreamBean mAudioStreamBean;
    /**
     * Filled by the power config response and sent back whole by saveLowPowerAlarm.
     */
    private POWER_MANAGEMENT mPower;
    /**
     * Capabilities from DeviceCapManager; updateUI treats null as "feature absent" for every
     * visibility rule.
     */
    private DEV_CAP cap;

    /**
     * Binds all views and takes the device id from the "did" extra; every command in this class is
     * addressed with that id.
     */
    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.push_alarm));
        mDid = getIntent().getStringExtra("did");

        cslVoice = findViewById(R.id.layout_alarm_audio);
        avAlarmVoice = (ArrowView) findViewById(R.id.low_power_alarm_audio);
        this.avAlarmTime = (ArrowView) findViewById(R.id.low_power_alarm_audio_time);
        this.avAlarmNumber = (ArrowView) findViewById(R.id.low_power_alarm_audio_number);

        this.tvVolume = (TextView) findViewById(R.id.tv_volume);
        this.sbVolume = (IndicatorSeekBar) findViewById(R.id.br_low_power_volume);

        avAlarmTime2 = findViewById(R.id.low_power_arrow_alarm_time);
        collapsibleSwitchLayout = findViewById(R.id.audio_light_flicker_switch);
        avLightAlarmTime = findViewById(R.id.arrow_light_flicker_time);

        svLamp = (SwitchView) findViewById(R.id.low_power_lamp);
        svLowPower = (SwitchView) findViewById(R.id.low_power_alarm);
        svClose = (SwitchView) findViewById(R.id.low_power_alarm_close);

        this.tv_tips = (TextView) findViewById(R.id.tv_tips);

        avOneKeyAlarm = findViewById(R.id.arrow_one_key_alarm);

    }

    /**
     * Sets the two-line tip text, starts loading the device settings, then attaches the click
     * handlers that edit the loaded objects.
     */
    @Override
    public void setUpListeners() {
        String color = getString(R.string.low_power_alarm_light_tip);
        String color1 = getString(R.string.low_power_alarm_light_tip1);
        tv_tips.setText(color + "\n" + color1);

        // Starts the loads only after every view is bound, because the callbacks write to those
        // views.
        getData();

        // Hands off only the device id; the one-key alarm screen loads its own data.
        avOneKeyAlarm.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, CCTVOneKeyAlarmActivity.class);
            intent.putExtra("did", mDid);
            startActivity(intent);
        });

        // Turning voice alarm off saves at once, while turning it on first asks for confirmation
        // through showSubDialog. Both do nothing until the audio bean has loaded.
        cslVoice.setOnSwitchClickListener(v -> {
            if (mAudioStreamBean != null) {
                if (!mAudioStreamBean.enableAlarmAudio) {
                    showSubDialog();
                } else {
                    mAudioStreamBean.enableAlarmAudio = false;
                    saveAlarmAudio(true);
                }
            }
        });

        // Needs both the device entry, for its audio_format, and the loaded bean. The bean is
        // passed so the next screen can edit and save it.
        avAlarmVoice.setOnClickListener(v -> {
            DeviceInfo deviceInfoById = FList.getInstance().getDeviceInfoById(mDid);
            if (deviceInfoById == null || mAudioStreamBean == null) {
                return;
            }
            Intent intent = new Intent(mContext, LowPowerAlarmAudioTypeActivity.class);
            intent.putExtra("type", "type");
            intent.putExtra("type_value", mAudioStreamBean.voiceType);
            intent.putExtra("did", mDid);
            intent.putExtra("audioStreamBean", mAudioStreamBean);
            intent.putExtra("audio_format", deviceInfoById.audio_format);
            startActivityForResult(intent, 1000);
        });

        avAlarmTime.setOnClickListener(v -> selectTime());

        avAlarmNumber.setOnClickListener(v -> selectNumber());

        // The volume is written only when the finger lifts, so one drag sends one put command
        // instead of one per progress step.
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mAudioStreamBean != null) {
                    mAudioStreamBean.alarmVolume = seekBar.getProgress();
                    tvVolume.setText("" + mAudioStreamBean.alarmVolume);
                    // Passes false because the number was just set above and no visibility depends
                    // on volume.
                    saveAlarmAudio(false);
                }
            }
        });

        // Flips the flash-lamp flag locally and saves; a successful save redraws through updateUI.
        svLamp.setOnSwitchClickListener(v -> {
            mAudioStreamBean.enableAlarmFlashLight = !mAudioStreamBean.enableAlarmFlashLight;
            saveAlarmAudio(true);
        });

        // Each toggle resends the whole power config, including the switch it did not touch.
        svLowPower.setOnSwitchClickListener(v -> {
            mPower.LowBatteryAlarmSwitch = !mPower.LowBatteryAlarmSwitch;
            saveLowPowerAlarm();
        });

        svClose.setOnSwitchClickListener(v -> {
            mPower.ShutdownAlarmSwitch = !mPower.ShutdownAlarmSwitch;
            saveLowPowerAlarm();
        });

        // Request 1001 returns an edited bean, which replaces mAudioStreamBean outright.
        avAlarmTime2.setOnClickListener(v -> {
            Intent intent = new Intent(this, AlarmVoiceTimeActivityNew.class);
            intent.putExtra("did", mDid);
            intent.putExtra("info", mAudioStreamBean);
            startActivityForResult(intent, 1001);
        });
        // Flips the flag, then saveLightWarning redraws the section only when the device returns
        // status "0".
        collapsibleSwitchLayout.setOnSwitchClickListener(v -> {
            if (mLightWarning != null) {
                mLightWarning.RedBlueLightFlashEnable = !mLightWarning.RedBlueLightFlashEnable;
                saveLightWarning();
            }
        });

        // With TimeMode off, the seven stored time-block strings from getList go to
        // RecordTimeActivity with type 9; with TimeMode on, the whole LightWarning object is
        // passed.
        avLightAlarmTime.setOnClickListener(v -> {
            if (mLightWarning != null) {
                Intent intent;
                if (TimeMode) {
                    intent = new Intent(mContext, RedBlueLightTimeActivity.class);
                    intent.putExtra("info", mLightWarning);
                    intent.putExtra("did", mDid);
                    intent.putExtra("WhiteToolbar", true);
                } else {
                    intent = new Intent(LowPowerNewAlarmManageActivity.this, RecordTimeActivity.class);
                    ArrayList<String> strList = getList();
                    intent.putStringArrayListExtra("record_time", strList);
                    intent.putExtra("type", 9);
                }
                startActivityForResult(intent, LowPowerNewAlarmManageActivity.REQUEST_LIGHT_WARNING_SETTING);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_low_power_new_alarm_manage;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * One loading dialog covers all three requests, and the first audio or power callback
     * dismisses it. The capability request never touches the dialog.
     */
    private void getData() {
        showCommonDialog();
        CmdAudioStream cmdAudioStream = new CmdAudioStream(mCmdManager);
        cmdAudioStream.getAudioStream(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent requestInfo) {
                dismissCommonDialog();
                // The result is parsed into a new bean, so any unsaved local edits made before it
                // arrives are replaced.
                mAudioStreamBean = ModelConverter.convertXml(xml, AudioStreamBean.class);
                updateUI();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent info) {
                dismissCommonDialog();
                return true;
            }

            // Only this request shows a timeout toast; the power request's timeout just closes the
            // dialog.
            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                super.onTimeOut();
                showToast(R.string.request_timeout);
            }
        });

        CmdPowerConfig cmdPowerConfig = new CmdPowerConfig(mCmdManager);
        cmdPowerConfig.getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
                    @Override
                    protected boolean onResult(String xml, Intent intent) {
                        dismissCommonDialog();
                        // Uses a dedicated parser rather than ModelConverter, and then redraws the
                        // two power switches.
                        mPower = XmlUtils.parsePowerManagement(xml);
                        updateUI();
                        return true;
                    }

                    @Override
                    protected boolean onResponseStatus(RESPONSESTATUS status, Intent info) {
                        dismissCommonDialog();
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        dismissCommonDialog();
                    }
                }
        );

        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                cap = devCap;
                // A missing capability object hides the row, the same as a false flag.
                avOneKeyAlarm.setVisibility(cap != null && cap.oneClickAlarmTriggerV2 ? View.VISIBLE : View.GONE);
                if (cap!=null){
                    // For example, cap.TimeMode 1 gives false, which selects RecordTimeActivity,
                    // while 0 or 2 gives true, which selects RedBlueLightTimeActivity.
                    TimeMode = cap.TimeMode != 1;
                }

                // The light warning config is requested only here, so devices with another
                // AlarmOutVersion never load it.
                if (cap != null && cap.AlarmOutVersion == 1) {
                    collapsibleSwitchLayout.setVisibility(View.VISIBLE);
                    //获取光感设置
                    getLightAlarmConfig();
                }

                if (cap!=null){
                    // These views are only ever made visible here, never hidden, so their default
                    // comes from the layout.
                    if (cap.LightAlarm){
                        svLamp.setVisibility(View.VISIBLE);
                        tv_tips.setVisibility(View.VISIBLE);
                    }

                    // The capability is a string, compared without regard to case, so "FALSE" also
                    // hides the voice section.
                    if ("false".equalsIgnoreCase(cap.AudioAlarm)){//声音报警 false永不，低功耗setVisibility（GONE）
                        if (cslVoice!=null){
                            cslVoice.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });
    }

    /**
     * Called after each load and save, so each part is guarded on its own. Missing audio, power or
     * capability data simply leaves that part unchanged or hidden.
     */
    private void updateUI() {
        if (mAudioStreamBean != null) {
            cslVoice.setChecked(mAudioStreamBean.enableAlarmAudio);
            // The same enabled flag drives both the switch state and the collapse call.
            cslVoice.collapse(mAudioStreamBean.enableAlarmAudio);
            avAlarmVoice.setValue(DeviceUtils.getAudioAlarmVoiceType(LowPowerNewAlarmManageActivity.this, mAudioStreamBean.voiceType));
            avAlarmTime.setValue(mAudioStreamBean.alarmDuration + "s");
            // The count is shown with the R.string.ai_rate suffix, e.g. 3 followed by that string.
            avAlarmNumber.setValue(mAudioStreamBean.alarmPlayTimes + getResources().getString(R.string.ai_rate));
            tvVolume.setText("" + mAudioStreamBean.alarmVolume);
            sbVolume.setProgress(mAudioStreamBean.alarmVolume);
            svLamp.setChecked(mAudioStreamBean.enableAlarmFlashLight);
            // The label comes from the audio schedule slots through getTime and is empty when no
            // label applies.
            avAlarmTime2.setValue(getTime());
        }
        if (mPower != null) {
            svClose.setChecked(mPower.ShutdownAlarmSwitch);
            svLowPower.setChecked(mPower.LowBatteryAlarmSwitch);
        }
        // The shutdown alarm switch is shown only when the device reports ShutdownAlarm.
        UIUtils.setVisibility(svClose, cap != null && cap.ShutdownAlarm);
        // The rows are mutually exclusive: with UseAudioStreamSet true, the schedule and count
        // rows show; with it false, only the duration row shows. All three hide while voice alarm
        // is off or the bean is missing.
        UIUtils.setVisibility(avAlarmTime2, cap != null && cap.UseAudioStreamSet && mAudioStreamBean != null && mAudioStreamBean.enableAlarmAudio);
        UIUtils.setVisibility(avAlarmNumber, cap != null && cap.UseAudioStreamSet && mAudioStreamBean != null && mAudioStreamBean.enableAlarmAudio);
        UIUtils.setVisibility(avAlarmTime, cap != null && !cap.UseAudioStreamSet && mAudioStreamBean != null && mAudioStreamBean.enableAlarmAudio);

        if (cap != null) {
            // Copies the capability flag onto the device object held by the FList singleton.
            FList.getInstance().getDevice(mDid).UseAudioStreamSet = cap.UseAudioStreamSet;
        }
    }

    /**
     * Confirmation shown before enabling voice alarm. Only "open" sets the flag and saves, while
     * cancel or a touch outside leaves the bean unchanged.
     */
    private void showSubDialog() {
        final CustomDialogFullScreen dialog = new CustomDialogFullScreen(this, R.style.CommonDialogStyle, R.layout.dialog_low_power_alarm_bell);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.findViewById(R.id.tv_open).setOnClickListener(v -> {
            dialog.dismiss();
            if (mAudioStreamBean == null) {
                return;
            }
            mAudioStreamBean.enableAlarmAudio = true;
            saveAlarmAudio(true);
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });

    }

    /**
     * Serialises the whole mPower object; only on success does it redraw, and both outcomes show a
     * toast and close the dialog.
     */
    private void saveLowPowerAlarm() {
        showCommonDialog();
        String xml = PutXMLString.getPowerConfig(mPower);
        CmdPowerConfig powerConfig = new CmdPowerConfig(mCmdManager);
        powerConfig.putPowerConfig(mDid, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent info) {
                updateUI();
                showToast(R.string.ptz_set_success);
                dismissCommonDialog();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent info) {
                super.onSaveFailure(status, info);
                showToast(R.string.ptz_set_failed);
                dismissCommonDialog();
            }
        });
    }

    /**
     * isUpdateView is true for switch changes, whose visibility rules must be recomputed. It is
     * false when the caller has already written the new value to its view, as for volume,
     * duration, count and voice type.
     */
    private void saveAlarmAudio(boolean isUpdateView) {
        showCommonDialog();
        String xml = PutXMLString.getAudioStreamXml(mAudioStreamBean);
        CmdAudioStream cmdAudioStream = new CmdAudioStream(mCmdManager);
        cmdAudioStream.putAudioStream(mDid, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent info) {
                if (isUpdateView) {
                    updateUI();
                }

                showToast(R.string.ptz_set_success);
                dismissCommonDialog();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent info) {
                super.onSaveFailure(status, info);
                showToast(R.string.ptz_set_failed);
                dismissCommonDialog();
            }
        });
    }

    /**
     * Positions 0, 1 and 2 map to 5, 10 and 15 seconds; the default branch covers 0 and any other
     * position. For example, choosing position 1 stores 10, shows "10s" and saves.
     */
    private void selectTime() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean("5s", false));
        list.add(new SelectBean("10s", false));
        list.add(new SelectBean("15s", false));
        // svClose serves only as the anchor view for the popup.
        SelectPopupWindow dialog = new SelectPopupWindow(mContext, svClose);
        dialog.setList(false, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                if (mAudioStreamBean == null) {
                    return;
                }
                int time = 0;
                switch (pos) {
                    case 1:
                        time = 10;
                        break;
                    case 2:
                        time = 15;
                        break;
                    default:
                        time = 5;
                        break;
                }
                mAudioStreamBean.alarmDuration = time;
                avAlarmTime.setValue(mAudioStreamBean.alarmDuration + "s");
                saveAlarmAudio(false);
            }
        });
        dialog.show();
    }

    /**
     * Each position maps to its index plus one play, so position 0 gives 1 and position 9 gives
     * 10. The default branch yields 1.
     */
    private void selectNumber() {
        List list = new ArrayList();
        list.add(new SelectBean("1" + getResources().getString(R.string.ai_rate), false));
        list.add(new SelectBean("2" + getResources().getString(R.string.ai_rate), false));
        list.add(new SelectBean("3" + getResources().getString(R.string.ai_rate), false));
        list.add(new SelectBean("4" + getResources().getString(R.string.ai_rate), false));
        list.add(new SelectBean("5" + getResources().getString(R.string.ai_rate), false));
        list.add(new SelectBean("6" + getResources().getString(R.string.ai_rate), false));
        list.add(new SelectBean("7" + getResources().getString(R.string.ai_rate), false));
        list.add(new SelectBean("8" + getResources().getString(R.string.ai_rate), false));
        list.add(new SelectBean("9" + getResources().getString(R.string.ai_rate), false));
        list.add(new SelectBean("10" + getResources().getString(R.string.ai_rate), false));

        SelectPopupWindow dialog = new SelectPopupWindow(mContext, svClose);
        dialog.setList(false, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                if (mAudioStreamBean == null) {
                    return;
                }
                int time = 0;
                // Example: picking the fourth entry passes pos 3, which stores 4 plays and shows
                // "4" with the ai_rate suffix.
                switch (pos) {
                    case 1:
                        time = 2;
                        break;
                    case 2:
                        time = 3;
                        break;
                    case 3:
                        time = 4;
                        break;
                    case 4:
                        time = 5;
                        break;
                    case 5:
                        time = 6;
                        break;
                    case 6:
                        time = 7;
                        break;
                    case 7:
                        time = 8;
                        break;
                    case 8:
                        time = 9;
                        break;
                    case 9:
                        time = 10;
                        break;
                    default:
                        time = 1;
                        break;
                }
                mAudioStreamBean.alarmPlayTimes = time;
                avAlarmNumber.setValue(mAudioStreamBean.alarmPlayTimes + getResources().getString(R.string.ai_rate));
                saveAlarmAudio(false);
            }
        });
        dialog.show();

    }

    /**
     * Handles three request codes. A voice type result with data returns early, a schedule result
     * needs RESULT_OK, and a light setting result needs data but does not check the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 1000) {
                if (mAudioStreamBean != null) {
                    String voiceType = data.getStringExtra("type_value");
                    // The raw type value is kept in the bean, while the row shows its localised
                    // label.
                    mAudioStreamBean.voiceType = voiceType;
                    String value = DeviceUtils.getAudioAlarmVoiceType(mContext, voiceType);
                    avAlarmVoice.setValue(value);
                    // A custom voice is saved by the voice type screen itself
                    if (!getResources().getString(R.string.dev_audio_custom).equals(value)) {
                        saveAlarmAudio(false);
                    }
                }
                // Returns even when the bean is null, so a 1000 result never reaches the branches
                // below.
                return;
            }
        }

        if (requestCode == 1001 && resultCode == RESULT_OK) {
            AudioStreamBean info = (AudioStreamBean) data.getSerializableExtra("info");
            // The returned bean replaces the local one and is only redrawn; no put command is sent
            // from here.
            mAudioStreamBean = info;
            updateUI();
            return;
        }

        if (data != null) {
            if (requestCode == REQUEST_LIGHT_WARNING_SETTING) {
                ArrayList<String> record = data.getStringArrayListExtra("record");
                LightWarning info = (LightWarning) data.getSerializableExtra("info");
                // A non-empty "record" list means RecordTimeActivity answered. Its seven blocks
                // are written into the schedule, allDay is set when the returned type is 0, and
                // the whole warning is saved.
                if (record != null && !record.isEmpty()) {
                    parseListToSchedule(record);
                    int type = data.getIntExtra("type", 0);
                    mLightWarning.Schedule.allDay = type == 0 ? true : false;
                    saveLightWarning();
                } else {
                    // Otherwise the returned LightWarning replaces the local one and only the
                    // label is refreshed; no save is sent here.
                    mLightWarning = info;
                    avLightAlarmTime.setValue(getRedBlueLightTimeMode());
                }
            }

        }
    }

    /**
     * AlarmTimeViewModel.getTimeType returns a string resource id for the schedule slots, with 0
     * meaning no label. A non-zero id is resolved through getString.
     */
    private String getRedBlueLightTimeMode() {
        if (mLightWarning == null) return "";

        if (mLightWarning.voiceAlarmScheduleBean != null) {
            int type = AlarmTimeViewModel.getTimeType(mLightWarning.voiceAlarmScheduleBean.schedTimeSlotList);
            if (type == 0) {
                return "";
            } else {
                return mContext.getString(type);
            }
        }
        return "";
    }

    /**
     * Works like getRedBlueLightTimeMode, but reads the voice alarm schedule of the audio bean.
     */
    private String getTime() {
        if (mAudioStreamBean == null) return "";

        if (mAudioStreamBean.voiceAlarmScheduleBean != null) {
            int type = AlarmTimeViewModel.getTimeType(mAudioStreamBean.voiceAlarmScheduleBean.schedTimeSlotList);
            if (type == 0) {
                return "";
            } else {
                return mContext.getString(type);
            }
        }
        return "";
    }

    /**
     * Syncs the flash switch and its collapse state, then labels the schedule row by TimeMode. The
     * RecordTimeActivity types 0 to 3 map to all day, day only, night only and custom; any other
     * value leaves the label unchanged.
     */
    private void updateLightFlash() {
        if (mLightWarning != null) {
            collapsibleSwitchLayout.setChecked(mLightWarning.RedBlueLightFlashEnable);
            collapsibleSwitchLayout.collapse(mLightWarning.RedBlueLightFlashEnable);
            if (TimeMode) {
                avLightAlarmTime.setValue(getRedBlueLightTimeMode());
            } else {
                ArrayList<String> strList = getList();
                int type = RecordTimeActivity.checkRecordType(strList);
                switch (type) {
                    case 0:
                        avLightAlarmTime.setValue(getString(R.string.alarm_all_day));
                        break;
                    case 1:
                        avLightAlarmTime.setValue(getString(R.string.alarm_only_day));
                        break;
                    case 2:
                        avLightAlarmTime.setValue(getString(R.string.alarm_only_night));
                        break;
                    case 3:
                        avLightAlarmTime.setValue(getString(R.string.alarm_custom));
                        break;
                }
            }

        }
    }


    /**
     * Returns an empty list if the warning, its Schedule or its block list is missing. Otherwise
     * it always has exactly seven entries, blocks 0 to 6 in order, any of which may be null.
     */
    private ArrayList<String> getList() {
        ArrayList<String> list = new ArrayList<>();
        if (mLightWarning == null) {
            return list;
        }
        if (mLightWarning.Schedule == null) {
            return list;
        }

        if (mLightWarning.Schedule.timeBlockList == null) {
            return list;
        }
        list.add(mLightWarning.Schedule.timeBlockList.timeBlock0);
        list.add(mLightWarning.Schedule.timeBlockList.timeBlock1);
        list.add(mLightWarning.Schedule.timeBlockList.timeBlock2);
        list.add(mLightWarning.Schedule.timeBlockList.timeBlock3);
        list.add(mLightWarning.Schedule.timeBlockList.timeBlock4);
        list.add(mLightWarning.Schedule.timeBlockList.timeBlock5);
        list.add(mLightWarning.Schedule.timeBlockList.timeBlock6);

        return list;
    }

    /**
     * Reads the light warning with command id 1. A normal result redraws the flash section without
     * closing the dialog; a status response or timeout closes it.
     */
    private void getLightAlarmConfig() {
        CmdLightWarning cmdMotionDetection = new CmdLightWarning(mCmdManager);
        cmdMotionDetection.getLightWarningByCmdId(mDid, 1, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String xml, Intent requestInfo) {
                mLightWarning = ModelConverter.convertXml(xml, LightWarning.class);
                updateLightFlash();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent info) {
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }


    /**
     * Does nothing before the warning has loaded, and shows no loading dialog of its own. Status
     * code "0" counts as success and redraws the section, while any other code or a timeout shows
     * the failure toast.
     */
    private void saveLightWarning() {
        if (mLightWarning == null) {
            return;
        }
        String lightWarning = PutXMLString.getLightWarning(mLightWarning);
        CmdLightWarning cmdMotionDetection = new CmdLightWarning(mCmdManager);
        cmdMotionDetection.putLightWarningByCmdId(mDid, 1, lightWarning, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent requestInfo) {
                if (TextUtils.equals(status.statusCode, "0")) {
                    showToast(R.string.ptz_set_success);
                    updateLightFlash();
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Needs at least seven entries, since ArrayList.get throws for a shorter list, and needs
     * Schedule and timeBlockList to be non-null. Entries 0 to 6 map directly to timeBlock0 to
     * timeBlock6.
     */
    private void parseListToSchedule(ArrayList<String> record) {
        if (mLightWarning != null) {
            mLightWarning.Schedule.timeBlockList.timeBlock0 = record.get(0);
            mLightWarning.Schedule.timeBlockList.timeBlock1 = record.get(1);
            mLightWarning.Schedule.timeBlockList.timeBlock2 = record.get(2);
            mLightWarning.Schedule.timeBlockList.timeBlock3 = record.get(3);
            mLightWarning.Schedule.timeBlockList.timeBlock4 = record.get(4);
            mLightWarning.Schedule.timeBlockList.timeBlock5 = record.get(5);
            mLightWarning.Schedule.timeBlockList.timeBlock6 = record.get(6);
        }
    }
}
