/*
 * Lets the user edit fall-detection linkage settings for one device. The device id and order id
 * come from the launching intent, and the device is looked up in FList. A MallFallDetectionSetting
 * controller is then bound to the root view. The call and voice switches, the play-count popup and
 * the voice-type screen all edit the controller's algoMallFallDetectInfo.functionCfg and push the
 * change through setFallDetection. setView renders the switches and labels from that same config,
 * so it expects the controller to have already loaded it. Pressing back hands the current config
 * to the caller.
 */
package com.velleno.p6slite.mall.activity.fall;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.mall.activity.VoicePromptSoundActivity;
import com.velleno.p6slite.mall.controller.MallFallDetectionSetting;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class FallDetectionSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Type codes for setFallDetection: the call switch sends CALL_TYPE, the voice switch sends
     * VOICE_TYPE, and the play-count popup sends -1 instead.
     */
    public static final int ENABLE_TYPE = 1;

    public static final int CALL_TYPE = 2;

    public static final int VOICE_TYPE = 3;

    private MallFallDetectionSetting mController;
    public String mDid;

    public long orderAggreId;

    private DeviceInfo info;

    /**
     * Values of functionCfg.selectVoiceType that setVoiceType maps to labels; anything else,
     * including "custom" or null, falls through to the custom label.
     */
    public final String AUDIO_CUSTOM = "custom";//自定义
    public final String AUDIO_AMBULANCE = "ambulance";//救护车
    public final String AUDIO_FALL = "fall";//人员倒地
    public final String AUDIO_ALARM = "alarm";//警报

    public SwitchView switchCall;
    public SwitchView switchVoice;
    private ArrowView arrowVoiceType;
    private ArrowView arrowVoiceNumber;
    public LinearLayout llSetting;
    public LinearLayout llVoice;
    public int mChannel = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fall_detection_setting;
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // The base status bar view is removed so ImmersionBar can paint the system status bar
        // white with dark text to match the white title.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.function_setting), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        switchCall = findViewById(R.id.switch_call);
        switchVoice = findViewById(R.id.switch_voice);
        arrowVoiceType = findViewById(R.id.arrow_voice_type);
        arrowVoiceNumber = findViewById(R.id.arrow_voice_number);
        llSetting = findViewById(R.id.ll_setting);
        llVoice = findViewById(R.id.ll_voice);
    }

    @Override
    public void setUpListeners() {
        // orderAggreId defaults to 0 when the launching intent does not carry it.
        orderAggreId = getIntent().getLongExtra("orderAggreId", 0);
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDevice(mDid);
        // If the device is unknown or no did was passed, setup stops here, so no controller is
        // created and no listeners are attached.
        if (info == null || TextUtils.isEmpty(mDid)) {
            return;
        }

        // The controller is created and initialised before any listener that calls into it is
        // registered.
        mController = new MallFallDetectionSetting(mRootView);
        mController.init();

        arrowVoiceType.setOnClickListener(this);
        arrowVoiceNumber.setOnClickListener(this);

        // Toggling a switch sends only the type code, so the controller decides what to write for
        // that switch.
        switchCall.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.setFallDetection(CALL_TYPE);
            }
        });

        switchVoice.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.setFallDetection(VOICE_TYPE);
            }
        });
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }

    /**
     * The dialog can be closed with back but not by touching outside it; no content or buttons are
     * set here.
     */
    public void showEnableDialog() {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_voice_type:
                // The current config is passed in so the sound screen starts from it; the choice
                // comes back under request code 1000 in onActivityResult.
                Intent intent = new Intent(this, VoicePromptSoundActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("algoType", "TUMBLE");
                intent.putExtra("algoMallFallDetectInfo", mController.algoMallFallDetectInfo);
                startActivityForResult(intent, 1000);
                break;
            case R.id.arrow_voice_number:
                showPlayTimePopup();
                break;
        }
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The possibly edited config is returned with RESULT_OK so the calling screen can keep it.
        Intent intent = new Intent();
        intent.putExtra("algoMallFallDetectInfo", mController.algoMallFallDetectInfo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Builds four rows. Rows 1 to 3 read as the count plus the ai_rate text, and the fourth row
     * means repeat playback. A row is marked selected when voicePromptCount equals its number, or
     * equals 0 for the repeat row.
     */
    private void showPlayTimePopup() {
        List<SelectBean> list = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            if (i == 4) {
                list.add(new SelectBean(
                        getResources().getString(R.string.repeat_event_play),
                        mController.algoMallFallDetectInfo.functionCfg.voicePromptCount == 0 ? true : false
                ));
            } else {
                list.add(new SelectBean(
                        i + getResources().getString(R.string.ai_rate),
                        mController.algoMallFallDetectInfo.functionCfg.voicePromptCount == i ? true : false
                ));
            }

        }
        SelectPopupWindow dialog = new SelectPopupWindow(mContext, arrowVoiceNumber);
        dialog.setTitle(getString(R.string.ai_play_number));
        dialog.setList(true, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int position) {
                dialog.dismissPopupWindow();
                int count;
                // Position 3 is the repeat row and stores count 0; other positions store position
                // + 1, so tapping position 1 stores 2 plays.
                if (position == 3) {
                    arrowVoiceNumber.setValue(getResources().getString(R.string.repeat_play));
                    count = 0;
                } else {
                    arrowVoiceNumber.setValue(list.get(position).value);
                    count = position + 1;
                }

                mController.algoMallFallDetectInfo.functionCfg.voicePromptCount = count;
                // The new count is already written into functionCfg, and -1 pushes it without
                // naming a switch.
                mController.setFallDetection(-1);
            }
        });
        dialog.show();
    }

    public void setView() {
        switchCall.setChecked(mController.algoMallFallDetectInfo.functionCfg.linkOneBtnCallEnable);
        switchVoice.setChecked(mController.algoMallFallDetectInfo.functionCfg.linkVoicePromptEnable);

        // The voice options block is shown only while voice prompts are enabled.
        if (switchVoice.isChecked()) {
            llVoice.setVisibility(View.VISIBLE);
        } else {
            llVoice.setVisibility(View.GONE);
        }

        int voicePromptCount = mController.algoMallFallDetectInfo.functionCfg.voicePromptCount;
        // A count of 0 shows the repeat text; otherwise the number is prefixed to ai_rate, e.g. 3
        // becomes "3" followed by that text.
        arrowVoiceNumber.setValue(
                voicePromptCount == 0 ? getResources().getString(R.string.repeat_play)
                        : voicePromptCount + getResources().getString(R.string.ai_rate)
        );


        setVoiceType(mController.algoMallFallDetectInfo.functionCfg.selectVoiceType);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the sound screen is applied, and only when the config and
        // its functionCfg are present.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String selectVoiceType = data.getStringExtra("selectVoiceType");
            if (mController.algoMallFallDetectInfo != null && mController.algoMallFallDetectInfo.functionCfg != null) {
                mController.algoMallFallDetectInfo.functionCfg.selectVoiceType = selectVoiceType;
                setVoiceType(selectVoiceType);
            }
        }
    }

    /**
     * The label follows the stored type string, with the custom label used for every unmatched
     * value.
     */
    private void setVoiceType(String type) {
        if (AUDIO_ALARM.equals(type)) {
            arrowVoiceType.setValue(getString(R.string.audio_alarm));
        } else if (AUDIO_AMBULANCE.equals(type)) {
            arrowVoiceType.setValue(getString(R.string.audio_ambulance));
        } else if (AUDIO_FALL.equals(type)) {
            arrowVoiceType.setValue(getString(R.string.audio_fall));
        } else {
            arrowVoiceType.setValue(getString(R.string.dev_audio_custom));
        }
    }
}
