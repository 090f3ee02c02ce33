/*
 * Shows a device's audio settings, lets the user change them with a switch, three sliders, a
 * duration picker and an alarm-sound picker, and sends each change to the device right away.
 * setUpListeners ends by calling initData, which fetches the settings into audioStreamBean and
 * asks for the device capabilities. Every edit changes that one shared bean, then putAudioStream
 * sends the whole bean as XML, so nothing can be saved until the first fetch has filled it. A
 * second panel picks call or speak intercom mode: with full-duplex talkback the mode is read from
 * and written to the device, otherwise the choice is kept only in default shared preferences under
 * the device id plus FRAG_CALL_KEY.
 */
package com.velleno.p6slite.activity.lowpower;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.AlarmAudioTypeActivity;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.alarm.CmdAudioStream;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.intercom.CmdIntercom;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AudioStreamBean;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.intercom.IntercomMode;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.IndicatorSeekBar;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every handler that edits audio settings returns early while audioStreamBean is null, that is,
 * until the fetch started in initData has answered.
 */
public class SoundSettingsActivity extends LowPowerBaseActivity implements View.OnClickListener{
    private SwitchView sv_alarm_bell;
    private ArrowView av_alarm_duration, av_alarm_bell;
    private IndicatorSeekBar bar_alarm_volume,bar_out_volume,bar_in_volume;
    private TextView tv_alarm_volume,tv_out_volume,tv_in_volume;
    private LinearLayout layout_alarm_bell,ll_alarm_bell;
    /**
     * Audio settings last fetched from the device, shared by all edit handlers and sent whole by
     * putAudioStream; null until initData's fetch answers.
     */
    private AudioStreamBean audioStreamBean;
    private View btnSave;
    private Button bt_restore;
    /**
     * Volume values written into the bean by the restore button, alongside AUDIO_ALARM_DEFAULT for
     * the alarm volume.
     */
    private static final int AUDIO_OUT_DEFAULT = 95;
    private static final int AUDIO_IN_DEFAULT = 90;
    private static final int AUDIO_ALARM_DEFAULT = 80;
    /**
     * Appended to the device id to form the preferences key for the call/speak choice, so device
     * id "abc" gives key "abc_call"; true means call mode.
     */
    public static final String FRAG_CALL_KEY = "_call";
    private LinearLayout layoutAEC;
    private RelativeLayout layoutCall, layoutSpeak;
    private ImageView ivCall, ivSpeak;
    private TextView tvCall, tvSpeak;
    /**
     * Set only when getIntercomMode gets a reply that converts; while it is non-null, onClick
     * writes the mode to the device instead of to preferences.
     */
    private IntercomMode mIntercom;
    private boolean isCall = false;
    /**
     * Assigned in initData; onClick checks it for null because the mode panels can be tapped from
     * setUpView on.
     */
    private SharedPreferences session;
    /**
     * Device id from the launching intent's "did" extra; every command targets it and it prefixes
     * the preferences key.
     */
    private String mDid;

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.sound_setting));
        mDid = getIntent().getStringExtra("did");
        this.btnSave = findViewById(R.id.save);
        this.av_alarm_duration = (ArrowView) findViewById(R.id.av_alarm_duration);
        this.sv_alarm_bell = (SwitchView) findViewById(R.id.sv_alarm_bell);
        this.ll_alarm_bell = (LinearLayout) findViewById(R.id.ll_alarm_bell);
        this.layout_alarm_bell = (LinearLayout) findViewById(R.id.layout_alarm_bell);
        this.bar_alarm_volume = (IndicatorSeekBar) findViewById(R.id.bar_alarm_volume);
        this.tv_alarm_volume = (TextView) findViewById(R.id.tv_alarm_volume);
        this.bar_out_volume = (IndicatorSeekBar) findViewById(R.id.bar_out_volume);
        this.tv_out_volume = (TextView) findViewById(R.id.tv_out_volume);
        this.bar_in_volume = (IndicatorSeekBar) findViewById(R.id.bar_in_volume);
        this.tv_in_volume = (TextView) findViewById(R.id.tv_in_volume);
        this.av_alarm_bell = (ArrowView) findViewById(R.id.av_alarm_bell);
        this.bt_restore = (Button) findViewById(R.id.bt_restore);
        layoutAEC = (LinearLayout) findViewById(R.id.dev_call_cap_layout);
        layoutCall = (RelativeLayout) findViewById(R.id.frag_call_layout);
        layoutSpeak = (RelativeLayout) findViewById(R.id.frag_speak_layout);
        ivCall = (ImageView) findViewById(R.id.frag_call_iv);
        tvCall = (TextView) findViewById(R.id.frag_call_tv);
        ivSpeak = (ImageView) findViewById(R.id.frag_speak_iv);
        tvSpeak = (TextView) findViewById(R.id.frag_speak_tv);
        // Both mode panels go to this activity's onClick, which tells them apart by view id.
        layoutCall.setOnClickListener(this);
        layoutSpeak.setOnClickListener(this);
    }

    @Override
    public void setUpListeners() {
        av_alarm_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAntiFlicker();
            }
        });
        av_alarm_bell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the alarm-sound picker with the current voice type and the bean; the
                // chosen value comes back in onActivityResult under request code 1000.
                DeviceInfo deviceInfo = FList.getInstance().getDevice(mDid);
                if (deviceInfo == null || audioStreamBean == null) {
                    return;
                }
                Intent intent = new Intent(mContext, AlarmAudioTypeActivity.class);
                intent.putExtra("type", "type");
                intent.putExtra("type_value", audioStreamBean.voiceType);
                intent.putExtra("did", deviceInfo.getDid());
                intent.putExtra("audioStreamBean", audioStreamBean);
                intent.putExtra("audio_format", deviceInfo.audio_format);
                startActivityForResult(intent, 1000);
            }
        });
        sv_alarm_bell.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioStreamBean == null) {
                    return;
                }
                // Turning alarm audio on first asks for confirmation in showSubDialog, while
                // turning it off saves at once; both paths call putAudioStream(true) so that
                // updateView runs after the save and shows or hides the bell options.
                if (!audioStreamBean.enableAlarmAudio) {
                    showSubDialog();
                }else {
                    audioStreamBean.enableAlarmAudio = !sv_alarm_bell.isChecked();
                    putAudioStream(true);
                }
            }
        });
        bar_alarm_volume.setOnSeekBarChangeListener(new IndicatorSeekBar.OnIndicatorSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, float v) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (audioStreamBean == null) {
                    return;
                }
                audioStreamBean.alarmVolume = seekBar.getProgress();
                tv_alarm_volume.setText("" +audioStreamBean.alarmVolume);
                putAudioStream(false);
            }
        });
        bar_out_volume.setOnSeekBarChangeListener(new IndicatorSeekBar.OnIndicatorSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, float v) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (audioStreamBean == null) {
                    return;
                }
                audioStreamBean.audioOutVolume = seekBar.getProgress();
                tv_out_volume.setText("" + audioStreamBean.audioOutVolume);
                putAudioStream(false);
            }
        });
        bar_in_volume.setOnSeekBarChangeListener(new IndicatorSeekBar.OnIndicatorSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, float v) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (audioStreamBean == null) {
                    return;
                }
                audioStreamBean.audioInVolume = seekBar.getProgress();
                tv_in_volume.setText("" +audioStreamBean.audioInVolume);
                putAudioStream(false);
            }
        });
        bt_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioStreamBean == null) {
                    return;
                }
                // Resets the three volumes, redraws the sliders and labels from the bean, then
                // saves; duration, bell switch and voice type stay as they were.
                audioStreamBean.audioOutVolume = AUDIO_IN_DEFAULT;
                audioStreamBean.audioInVolume = AUDIO_OUT_DEFAULT;
                audioStreamBean.alarmVolume = AUDIO_ALARM_DEFAULT;
                initViewByDate();
                putAudioStream(false);
            }
        });
        initData();
    }

    /**
     * Shows a progress dialog and sends the whole bean as XML. With onClickSV true a successful
     * save also runs updateView, which redraws the switch and the bell options' visibility; slider
     * and duration edits have already redrawn their own controls. On failure the edited value
     * stays in the bean and on screen, and a toast is the only report.
     */
    private void putAudioStream(boolean onClickSV) {
        if (audioStreamBean == null) {
            return;
        }
        showCommonDialog();
        String configXml = PutXMLString.getAudioStreamXml(audioStreamBean);
        CmdAudioStream cmdAudioStream = new CmdAudioStream(mCmdManager);
        cmdAudioStream.putAudioStream(mDid,configXml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                if(onClickSV){
                    updateView();
                }
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Starts two requests whose replies may come back in either order: the settings fetch fills
     * the bean and redraws the screen, and the capability query decides whether the mode panel
     * appears. session is set first because the capability callback and the intercom timeout read
     * it.
     */
    private void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(this);
        CmdAudioStream cmdAudioStream = new CmdAudioStream(mCmdManager);
        cmdAudioStream.getAudioStream(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // From here on the edit handlers act, since before this the bean is null.
                audioStreamBean = ModelConverter.convertXml(xml,AudioStreamBean.class);
                updateView();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });

        //设备能力集
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                // The mode panel shows only with echo-cancellation support. With full-duplex
                // talkback the mode is asked of the device; otherwise the stored choice is
                // highlighted, and for a device with no stored value call mode is stored as true
                // and shown.
                if (cap != null && cap.AECSupport) {
                    layoutAEC.setVisibility(View.VISIBLE);
                    if (cap.FullDuplexTalkback) {
                        //获取对讲模式
                        getIntercomMode();
                    } else {
                        if (session.contains(mDid + FRAG_CALL_KEY)) {
                            isCall = session.getBoolean(mDid + FRAG_CALL_KEY, false);
                            viewChange(isCall);
                        } else {
                            session.edit().putBoolean(mDid + FRAG_CALL_KEY, true).apply();
                            viewChange(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Redraws every control from the bean. When the device record has ConfigVersion 2 the whole
     * bell section is hidden; for other versions the bell options show only while alarm audio is
     * on. If FList has no record for mDid, the section's visibility is left unchanged.
     */
    private void updateView() {
        if(audioStreamBean != null){
            sv_alarm_bell.setChecked(audioStreamBean.enableAlarmAudio);
            // Duration is shown in seconds with an "s" suffix, so 10 becomes "10s".
            av_alarm_duration.setValue(audioStreamBean.alarmDuration+"s");
            bar_alarm_volume.setProgress(audioStreamBean.alarmVolume);
            tv_alarm_volume.setText("" + audioStreamBean.alarmVolume);
            bar_out_volume.setProgress(audioStreamBean.audioOutVolume);
            tv_out_volume.setText("" + audioStreamBean.audioOutVolume);
            bar_in_volume.setProgress(audioStreamBean.audioInVolume);
            tv_in_volume.setText("" + audioStreamBean.audioInVolume);
            //告警音频类型
            String deviceVoiceType = DeviceUtils.getAudioAlarmVoiceType(mContext, audioStreamBean.voiceType);
            av_alarm_bell.setValue(deviceVoiceType);
            DeviceInfo info = FList.getInstance().getDevice(mDid);
            if(info != null){
                if(info.ConfigVersion == 2){
                    layout_alarm_bell.setVisibility(View.GONE);
                }else{
                    layout_alarm_bell.setVisibility(View.VISIBLE);
                    if(audioStreamBean.enableAlarmAudio){
                        ll_alarm_bell.setVisibility(View.VISIBLE);
                    }else {
                        ll_alarm_bell.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    //选择报警时长
    private void selectAntiFlicker() {
        // Offers 5, 10 or 15 seconds in a popup anchored on the restore button; picking position 1
        // stores 10, shows "10s" and saves at once. Any other position keeps the 5-second
        // fallback.
        List<SelectBean> beanList = new ArrayList<>();
        beanList.add(new SelectBean("5s", false));
        beanList.add(new SelectBean("10s", false));
        beanList.add(new SelectBean("15s", false));
        SelectPopupWindow dialog = new SelectPopupWindow(mContext, bt_restore);
        dialog.setList(false,beanList);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int position) {
                // The popup is closed before the null check, so a pick made before the fetch
                // answers is simply dropped.
                dialog.dismissPopupWindow();
                if (audioStreamBean == null) {
                    return;
                }
                int temp = 5;//默认5秒
                switch (position){
                    case 0:
                        temp = 5;
                        break;
                    case 1:
                        temp = 10;
                        break;
                    case 2:
                        temp = 15;
                        break;
                }
                audioStreamBean.alarmDuration = temp;
                av_alarm_duration.setValue(audioStreamBean.alarmDuration+"s");
                putAudioStream(false);
            }
        });
        dialog.show();
    }

    //二级弹窗
    private void showSubDialog(){
        // Confirmation before alarm audio is turned on; only the open button changes the bean and
        // saves, while cancel or a tap outside leaves the bean unchanged.
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(this, R.style.CommonDialogStyle, R.layout.dialog_alarm_bell);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.findViewById(R.id.tv_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (audioStreamBean == null) {
                    return;
                }
                audioStreamBean.enableAlarmAudio = !sv_alarm_bell.isChecked();
                putAudioStream(true);
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // The new voice type is stored in the bean and shown at once, but it is saved now only
        // when its label is not the custom-audio label; a custom choice only updates the bean and
        // the row here.
        if (requestCode == 1000 && audioStreamBean != null) {
            String value = data.getStringExtra("type_value");
            audioStreamBean.voiceType = value;
            String mTypeValue = DeviceUtils.getAudioAlarmVoiceType(mContext, value);
            av_alarm_bell.setValue(mTypeValue);
            if(!getResources().getString(R.string.dev_audio_custom).equals(mTypeValue)) {
                putAudioStream(false);
            }
        }
    }

    /**
     * Redraws only the three sliders and their labels after a restore; exceptions thrown during
     * the redraw are caught and dropped.
     */
    private void initViewByDate() {
        try{
            bar_out_volume.setProgress(audioStreamBean.audioOutVolume);
            tv_out_volume.setText("" + audioStreamBean.audioOutVolume);
            bar_in_volume.setProgress(audioStreamBean.audioInVolume);
            tv_in_volume.setText("" + audioStreamBean.audioInVolume);
            bar_alarm_volume.setProgress(audioStreamBean.alarmVolume);
            tv_alarm_volume.setText("" + audioStreamBean.alarmVolume);
        }catch (Exception e){}
    }

    @Override
    protected String[] getActions() {
        // Action string handed to the base activity.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sound_settings_layout;
    }

    /**
     * Reads the device's intercom mode and keeps it in mIntercom, so later taps write to the
     * device. "FullDuplex" highlights call and any other value highlights speak. On timeout it
     * falls back to the stored preference the same way initData does, and mIntercom stays null, so
     * taps then write to preferences.
     */
    private void getIntercomMode() {
        CmdIntercom cmdIntercom = new CmdIntercom(mCmdManager);
        cmdIntercom.getIntercomMode(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mIntercom = ModelConverter.convertXml(xml, IntercomMode.class);
                // If the reply does not convert, nothing is highlighted here and taps keep using
                // preferences.
                if(mIntercom != null){
                    if ("FullDuplex".equals(mIntercom.IntercomMode)) {
                        viewChange(true);
                    } else {
                        viewChange(false);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (session.contains(mDid + FRAG_CALL_KEY)) {
                    isCall = session.getBoolean(mDid + FRAG_CALL_KEY, false);
                    viewChange(isCall);
                } else {
                    session.edit().putBoolean(mDid + FRAG_CALL_KEY, true).apply();
                    viewChange(true);
                }
            }
        });
    }

    /**
     * Only changes how the panels look: it swaps the selected background, icon and text colour
     * between call and speak. It stores nothing, and its parameter hides the isCall field.
     */
    private void viewChange(boolean isCall) {
        if (isCall) {
            layoutCall.setBackgroundResource(R.drawable.shape_dev_call_mode_bg_sel);
            ivCall.setBackgroundResource(R.drawable.dev_call_mode_sel);
            tvCall.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
            layoutSpeak.setBackgroundResource(R.drawable.shape_dev_call_mode_bg);
            ivSpeak.setBackgroundResource(R.drawable.dev_speak_mode);
            tvSpeak.setTextColor(getResources().getColor(R.color.color_tv_default));
        } else {
            layoutCall.setBackgroundResource(R.drawable.shape_dev_call_mode_bg);
            ivCall.setBackgroundResource(R.drawable.dev_call_mode);
            tvCall.setTextColor(getResources().getColor(R.color.color_tv_default));
            layoutSpeak.setBackgroundResource(R.drawable.shape_dev_call_mode_bg_sel);
            ivSpeak.setBackgroundResource(R.drawable.dev_speak_mode_sel);
            tvSpeak.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped. The tapped panel is highlighted first; with mIntercom
        // set its mode field is changed and sent to the device behind a progress dialog, otherwise
        // the choice goes to preferences and success is shown at once.
        if(DoubleClickAble.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.frag_call_layout:
                viewChange(true);
                if (mIntercom != null) {
                    showCommonDialog();
                    mIntercom.IntercomMode = "FullDuplex";
                    putInterconMode();
                } else if (session != null) {
                    ToastUtil.showToast(SoundSettingsActivity.this, getString(R.string.modify_success));
                    session.edit().putBoolean(mDid + FRAG_CALL_KEY, true).apply();
                }
                break;
            case R.id.frag_speak_layout:
                viewChange(false);
                if (mIntercom != null) {
                    showCommonDialog();
                    mIntercom.IntercomMode = "HalfDuplex";
                    putInterconMode();
                } else if (session != null) {
                    ToastUtil.showToast(SoundSettingsActivity.this, getString(R.string.modify_success));
                    session.edit().putBoolean(mDid + FRAG_CALL_KEY, false).apply();
                }
                break;
        }
    }

    /**
     * Sends mIntercom as XML; every outcome closes the progress dialog opened in onClick. A
     * statusCode of "0" counts as success and any other code shows the failure toast.
     */
    private void putInterconMode() {
        CmdIntercom cmdIntercom = new CmdIntercom(mCmdManager);
        String xml = PutXMLString.putIntercomMode(mIntercom);
        cmdIntercom.setIntercomMode(mDid, xml, new CmdSerialCallback() {
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                if ("0".equals(responsestatus.statusCode)) {
                    ToastUtil.showToast(mContext, getString(R.string.modify_success));
                }else {
                    ToastUtil.showToast(mContext, getString(R.string.modify_fail));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                // A timeout closes the dialog and shows its own toast before the base handling
                // runs.
                dismissCommonDialog();
                ToastUtil.showToast(mContext, getString(R.string.request_timeout));
                super.onTimeOut();
            }

            @Override
            protected boolean onResult(String xml, Intent intent) {
                return false;
            }
        });
    }
}
