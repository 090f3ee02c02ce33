/*
 * Shows the function settings for pet detection: intelligent tracking and voice prompt switches,
 * plus an entry to customize the prompt audio. setUpListeners reads the order id and device id,
 * looks the device up in FList, and stops early if either is missing; in that case no controller
 * is created and no listener is set. MallPetIdentificationSetting is built on the root view, and
 * the switches send it TRACK_TYPE or VOICE_TYPE to pick which setting changes. setView copies the
 * controller's functionCfg onto the switches, and onBackPressed returns the controller's pet info,
 * which PetConfigActivity reads under request code 1000.
 */
package com.velleno.p6slite.mall.activity.pet;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.mall.activity.AlgoAudioCustomActivity;
import com.velleno.p6slite.mall.controller.MallPetIdentificationSetting;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

public class PetIdentificationSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Type codes passed to setPetIdentification to choose the setting being changed; the two
     * switches below send TRACK_TYPE and VOICE_TYPE.
     */
    public static final int ENABLE_TYPE = 1;
    public static final int TRACK_TYPE = 2;
    public static final int VOICE_TYPE = 3;

    public ArrowView arrowVoice;
    public SwitchView switchTrack;
    public SwitchView switchVoice;
    public LinearLayout llSetting;
    public LinearLayout llVoice;

    /**
     * Holds algoMallPetIdentifyInfo, which setView and onBackPressed both read.
     */
    private MallPetIdentificationSetting mController;

    public long orderAggreId;
    public String mDid;
    private DeviceInfo info;
    public int mChannel = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pet_identification_setting;
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.function_setting), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        arrowVoice = findViewById(R.id.arrow_voice);
        switchTrack = findViewById(R.id.switch_track);
        switchVoice = findViewById(R.id.switch_voice);
        llSetting = findViewById(R.id.ll_setting);
        llVoice = findViewById(R.id.ll_voice);
    }

    @Override
    public void setUpListeners() {
        // Falls back to 0 when the caller sends no order id.
        orderAggreId = getIntent().getLongExtra("orderAggreId", 0);
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDevice(mDid);
        // Setup stops here when the device is unknown or the id is empty, leaving the controller
        // unset and the switches without listeners.
        if (info == null || TextUtils.isEmpty(mDid)) {
            return;
        }
        mController = new MallPetIdentificationSetting(mRootView);
        mController.init();
        arrowVoice.setOnClickListener(this);
        switchTrack.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.setPetIdentification(TRACK_TYPE);
            }
        });
        switchVoice.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.setPetIdentification(VOICE_TYPE);
            }
        });
    }

    public void showEnableDialog() {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_voice:
                Intent intent_voice = new Intent(PetIdentificationSettingActivity.this, AlgoAudioCustomActivity.class);
                intent_voice.putExtra("did", mDid);
                // The audio format comes from the device looked up in setUpListeners, and "ANIMAL"
                // selects the pet algorithm's audio; the screen is started without waiting for a
                // result.
                intent_voice.putExtra("audio_format", info.audio_format);
                intent_voice.putExtra("algoType", "ANIMAL");
                startActivity(intent_voice);
                break;
        }
    }

    @Override
    protected String[] getActions() {
        // Broadcast actions handed to the base class for this screen's receiver.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The controller's info, including any switch changes, goes back to PetConfigActivity,
        // which copies it into its own controller.
        intent.putExtra("algoMallPetIdentifyInfo", mController.algoMallPetIdentifyInfo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    public void setView() {
        // Requires the controller's pet info and its functionCfg to be loaded, because both
        // switches are set straight from them.
        switchTrack.setChecked(mController.algoMallPetIdentifyInfo.functionCfg.intelligentTrackEnable);
        switchVoice.setChecked(mController.algoMallPetIdentifyInfo.functionCfg.linkVoicePromptEnable);
        // The voice customization row follows the voice prompt flag: true → VISIBLE, false → GONE.
        if (mController.algoMallPetIdentifyInfo.functionCfg.linkVoicePromptEnable) {
            llVoice.setVisibility(View.VISIBLE);
        } else {
            llVoice.setVisibility(View.GONE);
        }
    }
}
