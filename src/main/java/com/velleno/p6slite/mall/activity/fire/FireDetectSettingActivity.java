/*
 * Edits one device's fire-detection algorithm settings and sends each change to the device. The
 * config object, device id and device record come from the launching intent, and they fill the
 * switches, the brightness seek bar and the arrow rows. Every change goes through
 * setFallDetection, which asks for the device state and, only when it reports 1, calls
 * putAlgoMallFireDetect to serialize the whole config to XML and save it. A switch toggle is
 * written to the model before the save, and the switch itself only flips after the save succeeds.
 * On back, the edited config is handed back to the caller as the result.
 */
package com.velleno.p6slite.mall.activity.fire;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdGetStatusCallback;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.p2p.CmdConnect;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.mall.activity.VoicePromptSoundActivity;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.dialog.P5ASensitivePopupWindow;
import com.velleno.p6slite.mall.model.AlgoMallFireDetectInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.FaceVoiceSelectPopupWindow;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class FireDetectSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Codes passed to setFallDetection and putAlgoMallFireDetect to name the switch being toggled.
     * Callers that change brightness, prompt count or sensitivity pass -1 instead, which matches
     * no case, so no boolean field is flipped and no switch changes.
     */
    public static final int PUSH_TYPE = 1;
    public static final int VOICE_TYPE = 2;
    public static final int LIGHT_TYPE = 3;
    public static final int CALL_TYPE = 4;
    public static final int NIGHT_TYPE = 5;
    public SwitchView switchPush, switchVoice, switchLight, switchCall, switchNight;
    private ArrowView arrowVoiceNumber, arrowSensitivity, arrowVoiceType;
    public LinearLayout llVoice, llWhiteLight;
    private AppCompatSeekBar seekBarWhiteLight;
    private TextView tvWhiteLight, tvWhiteLightTips, tvWhiteLightValue;
    private AlgoMallFireDetectInfo algoMallFireDetectInfo;
    /**
     * Keys compared against selectVoiceType in setVoiceType; any other value, including null,
     * falls through to the custom-audio label.
     */
    public final String AUDIO_CUSTOM = "custom";                    //自定义音频
    public final String AUDIO_AMBULANCE = "ambulance";              // 120急救车
    public final String AUDIO_FALL = "fall";                        // 检测到有人跌倒
    public final String AUDIO_ALARM = "alarm";                     // 警笛
    public final String AUDIO_FIRE = "firealarm";                    // 火警提醒
    /**
     * Device record looked up by did from FList; its light flag decides whether the light switch
     * is shown, and getAiCap overwrites its nightDetect flag.
     */
    private DeviceInfo info;
    public long orderAggreId;
    public String mDid;
    public int mChannel = 0;

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.function_setting), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        switchPush = findViewById(R.id.switch_push);
        switchVoice = findViewById(R.id.switch_voice);
        switchLight = findViewById(R.id.switch_light);
        switchCall = findViewById(R.id.switch_call);
        switchNight = findViewById(R.id.switch_night);
        arrowVoiceType = findViewById(R.id.arrow_voice_type);
        arrowVoiceNumber = findViewById(R.id.arrow_voice_number);
        arrowSensitivity = findViewById(R.id.arrow_sensitivity);
        llVoice = findViewById(R.id.ll_voice);
        llWhiteLight = findViewById(R.id.ll_white_light);
        tvWhiteLight = findViewById(R.id.tv_white_light);
        tvWhiteLightValue = findViewById(R.id.tv_white_light_value);
        seekBarWhiteLight = findViewById(R.id.seekBar_white_light);
        tvWhiteLightTips = findViewById(R.id.tv_white_light_tips);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fire_detection_setting;
    }

    @Override
    public void setUpListeners() {
        // The intent extras are read here rather than in setUpView, and the listeners below are
        // attached only after the null checks that follow pass.
        orderAggreId = getIntent().getLongExtra("orderAggreId", 0L);
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDevice(mDid);
        algoMallFireDetectInfo = (AlgoMallFireDetectInfo) getIntent().getSerializableExtra("algoMallFireDetectInfo");
        String content = getResources().getString(R.string.al_fire_white_light);
        // This holds the length of the highlighted phrase, not a color; together with index it
        // bounds the two spans, for example index 10 and length 4 style characters 10 to 13.
        int color = getResources().getString(R.string.al_fire_white_light_01).length();
        int index = content.indexOf(getResources().getString(R.string.al_fire_white_light_01));
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8C8D8F")), index, index + color, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  // 颜色
        // The true argument makes 13 a density-independent size rather than raw pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), index, index + color, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  // 字体大小
        tvWhiteLightTips.setText(spannableString);
        // If the config, the device record or the id is missing, the method returns before any
        // listener is attached, so the screen is shown but nothing on it can change settings.
        if (algoMallFireDetectInfo == null || info == null || TextUtils.isEmpty(mDid)) return;
        setView();
        // The capability query is asynchronous; the night switch visibility is set only when its
        // callback runs, after setView has already applied the checked state.
        getAiCap(mDid);
        arrowVoiceType.setOnClickListener(this);
        arrowVoiceNumber.setOnClickListener(this);
        arrowSensitivity.setOnClickListener(this);
        switchPush.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFallDetection(PUSH_TYPE);
            }
        });
        switchVoice.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFallDetection(VOICE_TYPE);
            }
        });
        switchLight.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFallDetection(LIGHT_TYPE);
            }
        });
        switchCall.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFallDetection(CALL_TYPE);
            }
        });
        switchNight.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFallDetection(NIGHT_TYPE);
            }
        });
        seekBarWhiteLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tvWhiteLightValue.setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The released value goes into the model and is saved with -1, so no switch is
                // touched and the whole config, including the new brightness, is sent.
                algoMallFireDetectInfo.whiteLightBrightness = seekBar.getProgress();
                setFallDetection(-1);
            }
        });
        // The light-alarm switch is shown only when the device record reports light support.
        if (info.light) {
            switchLight.setVisibility(View.VISIBLE);
        } else {
            switchLight.setVisibility(View.GONE);
        }
    }

    private void getAiCap(String extDid) {
        DeviceCapManager.INSTANCE.getAiCap(extDid, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap aiCap) {
                // nightDetect is overwritten only when the capability reply contains a fireDetect
                // section; otherwise the device record keeps its earlier value, and that value
                // still decides visibility below.
                if (aiCap != null && aiCap.algorithmWarehouse != null && aiCap.algorithmWarehouse.fireDetect != null) {
                    info.nightDetect = aiCap.algorithmWarehouse.fireDetect.nightDetect;
                }
                if (info.nightDetect) {
                    switchNight.setVisibility(View.VISIBLE);
                } else {
                    switchNight.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_voice_type: {
                Intent intent = new Intent(this, VoicePromptSoundActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("algoType", "FLAME");
                intent.putExtra("algoMallFireDetectInfo", algoMallFireDetectInfo);
                // Request code 1000 is the one onActivityResult checks to pick up the chosen voice
                // type.
                startActivityForResult(intent, 1000);
            }
            break;
            case R.id.arrow_voice_number: {
                showPlayTimePopup();
            }
            break;
            case R.id.arrow_sensitivity: {
                showSensitivePopupWindows();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds three rows, one for each prompt count from 1 to 3, and marks as selected the row
     * whose number equals the stored voicePromptCount. The callback index is zero-based, so
     * tapping the second row gives index 1 and stores a count of 2 before saving with -1.
     */
    private void showPlayTimePopup() {
        List<SelectBean> list = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            String time = "";
            if (i == 1) {
                time = getResources().getString(R.string.one_time);
            } else if (i == 2) {
                time = getResources().getString(R.string.second_time);
            } else if (i == 3) {
                time = getResources().getString(R.string.third_time);
            }
            SelectBean bean = new SelectBean(time, algoMallFireDetectInfo.voicePromptCount == i);
            list.add(bean);
        }
        FaceVoiceSelectPopupWindow selectPopupWindow = new FaceVoiceSelectPopupWindow(mContext, arrowVoiceNumber);
        selectPopupWindow.setList(true, list);
        selectPopupWindow.setCallback(index -> {
            selectPopupWindow.dismissPopupWindow();
            // The arrow shows the row's label, while setView shows the number followed by the
            // ai_rate string, so the two displays can differ in wording.
            arrowVoiceNumber.setValue(list.get(index).value);
            algoMallFireDetectInfo.voicePromptCount = index + 1;
            setFallDetection(-1);
        });
        selectPopupWindow.show();
    }

    /**
     * Copies the model into the widgets without sending anything, and also sets the visibility of
     * the voice section and the white-light section from the matching switches.
     */
    public void setView() {
        switchPush.setChecked(algoMallFireDetectInfo.isPushAlarmMessage);
        switchVoice.setChecked(algoMallFireDetectInfo.linkVoicePromptEnable);
        switchLight.setChecked(algoMallFireDetectInfo.linkLightAlarmEnable);
        switchCall.setChecked(algoMallFireDetectInfo.linkOneBtnCallEnable);
        // The seek bar is held at 1 or more while the label shows the raw stored value; a
        // brightness of 0 puts the bar at 1 and the label at "0".
        int value = algoMallFireDetectInfo.whiteLightBrightness >= 1 ? algoMallFireDetectInfo.whiteLightBrightness : 1;
        seekBarWhiteLight.setProgress(value);
        tvWhiteLightValue.setText(algoMallFireDetectInfo.whiteLightBrightness + "");
        if (switchVoice.isChecked()) {
            llVoice.setVisibility(View.VISIBLE);
        } else {
            llVoice.setVisibility(View.GONE);
        }
        // Night-detect checked state comes from the config, while whether the switch is visible at
        // all is decided later by getAiCap.
        switchNight.setChecked(algoMallFireDetectInfo.nightDetect);
        if (switchNight.isChecked()) {
            llWhiteLight.setVisibility(View.VISIBLE);
            tvWhiteLight.setVisibility(View.VISIBLE);
        } else {
            llWhiteLight.setVisibility(View.GONE);
            tvWhiteLight.setVisibility(View.GONE);
        }
        int voicePromptCount = algoMallFireDetectInfo.voicePromptCount;
        arrowVoiceNumber.setValue(voicePromptCount + getResources().getString(R.string.ai_rate));
        setVoiceType(algoMallFireDetectInfo.selectVoiceType);
        arrowSensitivity.setValue(getSensitiveString(algoMallFireDetectInfo.sensitivity));
    }

    @Override
    protected String[] getActions() {
        // Action strings this screen hands to BaseActivity through getActions.
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The current config is always returned with RESULT_OK, whether or not anything was
        // changed or saved.
        Intent intent = new Intent();
        intent.putExtra("algoMallFireDetectInfo", algoMallFireDetectInfo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // The chosen type is stored in the model and shown on the arrow, but it is not sent to
            // the device here; it goes out with the next save from this screen.
            String selectVoiceType = data.getStringExtra("selectVoiceType");
            if (algoMallFireDetectInfo != null) {
                algoMallFireDetectInfo.selectVoiceType = selectVoiceType;
                setVoiceType(selectVoiceType);
            }
        }
    }

    private void setVoiceType(String selectVoiceType) {
        if (AUDIO_ALARM.equals(selectVoiceType)) {
            arrowVoiceType.setValue(getString(R.string.audio_alarm));
        } else if (AUDIO_AMBULANCE.equals(selectVoiceType)) {
            arrowVoiceType.setValue(getString(R.string.audio_ambulance));
        } else if (AUDIO_FALL.equals(selectVoiceType)) {
            arrowVoiceType.setValue(getString(R.string.audio_fall));
        } else if (AUDIO_FIRE.equals(selectVoiceType)) {
            arrowVoiceType.setValue(getString(R.string.firealarm));
        } else {
            arrowVoiceType.setValue(getString(R.string.dev_audio_custom));
        }
    }

    /**
     * Shown by onSaveFailure when the device answers with status code "1001". The dialog cannot be
     * dismissed by touching outside it but can be cancelled with back.
     */
    public void showEnableDialog() {
        int contentId = R.layout.dialog_algorithm_config;
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, contentId);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shows the loading dialog, then queries the device state. A state of 1 leads to the save; any
     * other state only shows the offline toast. onTimeOut dismisses the dialog, and onComplete
     * returns true.
     */
    public void setFallDetection(int type) {
        if (algoMallFireDetectInfo == null) return;
        showCommonDialog();
        new CmdConnect(mCmdManager).getDeviceState(mDid, new CmdGetStatusCallback(mCmdHandler) {
            @Override
            protected boolean onComplete(String did, int state, String commandId, Intent data) {
                if (1 == state) {
                    putAlgoMallFireDetect(type);
                } else {
                    showToast(getResources().getString(R.string.device_offline_config_tips));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    protected void showSensitivePopupWindows() {
        // The popup opens with the current sensitivity string; its callback stores the choice,
        // refreshes the arrow and saves with -1.
        P5ASensitivePopupWindow sensitivePopupWindows = new P5ASensitivePopupWindow(mContext, mRootView, algoMallFireDetectInfo.sensitivity);
        sensitivePopupWindows.setShowDimWindow(true);
        sensitivePopupWindows.setCallback(sensitivity -> {
            algoMallFireDetectInfo.sensitivity = sensitivity;
            arrowSensitivity.setValue(getSensitiveString(algoMallFireDetectInfo.sensitivity));
            setFallDetection(-1);
        });
        sensitivePopupWindows.show();
    }

    /**
     * Maps the stored keys "high", "low" and "middle" to display strings; any other key shows an
     * empty value.
     */
    protected String getSensitiveString(String sensitive) {
        switch (sensitive) {
            case "high":
                return mContext.getString(R.string.High);
            case "low":
                return mContext.getString(R.string.low);
            case "middle":
                return mContext.getString(R.string.dev_alarm_move_mid);
            default:
                return "";
        }
    }

    private void putAlgoMallFireDetect(int type) {
        switch (type) {
            case PUSH_TYPE:
                // Each case stores the opposite of the switch's current state, because the switch
                // has not flipped yet; a checked push switch sends isPushAlarmMessage as false.
                algoMallFireDetectInfo.isPushAlarmMessage = !switchPush.isChecked();
                break;
            case VOICE_TYPE:
                algoMallFireDetectInfo.linkVoicePromptEnable = !switchVoice.isChecked();
                break;
            case LIGHT_TYPE:
                algoMallFireDetectInfo.linkLightAlarmEnable = !switchLight.isChecked();
                break;
            case CALL_TYPE:
                algoMallFireDetectInfo.linkOneBtnCallEnable = !switchCall.isChecked();
                break;
            case NIGHT_TYPE:
                algoMallFireDetectInfo.nightDetect = !switchNight.isChecked();
                break;
        }
        // The whole config is serialized, so every save also sends any brightness, count,
        // sensitivity or voice type changed earlier.
        String data = PutXMLString.putAlgoMallFireDetectInfo(algoMallFireDetectInfo);
        new CmdAlgoCustom(mCmdManager).putAlgoMallFireDetectInfo(mDid, data, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                        dismissCommonDialog();
                        showToast(R.string.ptz_set_success);
                        // On success the switch flips to match the value already in the model. For
                        // VOICE_TYPE and NIGHT_TYPE this also shows or hides the dependent
                        // section. A type of -1 matches no case, so only the dialog and the toast
                        // change.
                        switch (type) {
                            case PUSH_TYPE:
                                switchPush.setChecked(!switchPush.isChecked());
                                break;
                            case VOICE_TYPE:
                                switchVoice.setChecked(!switchVoice.isChecked());
                                if (switchVoice.isChecked()) {
                                    llVoice.setVisibility(View.VISIBLE);
                                } else {
                                    llVoice.setVisibility(View.GONE);
                                }
                                break;
                            case LIGHT_TYPE:
                                switchLight.setChecked(!switchLight.isChecked());
                                break;
                            case CALL_TYPE:
                                switchCall.setChecked(!switchCall.isChecked());
                                break;
                            case NIGHT_TYPE:
                                switchNight.setChecked(!switchNight.isChecked());
                                if (switchNight.isChecked()) {
                                    llWhiteLight.setVisibility(View.VISIBLE);
                                    tvWhiteLight.setVisibility(View.VISIBLE);
                                } else {
                                    llWhiteLight.setVisibility(View.GONE);
                                    tvWhiteLight.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                        dismissCommonDialog();
                        // On failure each field is reset from its switch, which was never flipped,
                        // undoing the negation written before the save.
                        switch (type) {
                            case PUSH_TYPE:
                                algoMallFireDetectInfo.isPushAlarmMessage = switchPush.isChecked();
                                break;
                            case VOICE_TYPE:
                                algoMallFireDetectInfo.linkVoicePromptEnable = switchVoice.isChecked();
                                break;
                            case LIGHT_TYPE:
                                algoMallFireDetectInfo.linkLightAlarmEnable = switchLight.isChecked();
                                break;
                            case CALL_TYPE:
                                algoMallFireDetectInfo.linkOneBtnCallEnable = switchCall.isChecked();
                                break;
                            case NIGHT_TYPE:
                                algoMallFireDetectInfo.nightDetect = switchNight.isChecked();
                                break;
                        }
                        // Status code "1001" opens the enable dialog; any other failure, including
                        // a null status, only shows the generic failure toast.
                        if (data != null && "1001".equals(data.statusCode)) {
                            showEnableDialog();
                        } else {
                            showToast(R.string.ptz_set_failed);

                        }
                    }
                }
        );
    }

}
