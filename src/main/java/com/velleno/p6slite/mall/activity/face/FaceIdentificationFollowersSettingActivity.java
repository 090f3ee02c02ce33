/*
 * Edits the follow-tracking options of face recognition for one device: on or off, a linked voice
 * prompt with sound type and repeat count, and alarm push with an interval. The screen reads the
 * device id and order id from the intent and creates a MallFaceIdentificationFollowersSetting
 * controller on the root view. The controller holds the recognition info and push-interval info
 * that the popups edit in place, and each change is sent through setFaceRecognition or
 * setPushEventInterval. setView and setIntervalView fill the widgets from given values, and on
 * back the possibly edited recognition info is returned to the caller. Several steps are protected
 * hooks that subclasses can override.
 */
package com.velleno.p6slite.mall.activity.face;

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
import com.velleno.p6slite.mall.controller.MallFaceIdentificationFollowersSetting;
import com.velleno.p6slite.mall.model.PushEventIntervalInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.popupwindow.FaceVoiceSelectPopupWindow;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class FaceIdentificationFollowersSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Codes passed to setFaceRecognition to name the switch that changed; the repeat-count popup
     * passes -1 instead.
     */
    public static final int ENABLE_TYPE = 1;
    public static final int ENABLE_FOLLOWERS_TRACK_TYPE = 2;
    public static final int VOICE_TYPE = 3;
    public static final int PUSH_TYPE = 4;

    public SwitchView switchFollowersTracking, switchVoice, switchAlarmPush;
    protected ArrowView arrowVoiceType, arrowVoiceNumber, arrowAlarmInterval;
    public LinearLayout llSetting;
    public LinearLayout llVoice;
    public LinearLayout llAlarmPush;

    protected MallFaceIdentificationFollowersSetting mController;
    /**
     * Voice type keys; setVoiceType shows alarm and welcome with their own labels and every other
     * key as custom.
     */
    public final String AUDIO_CUSTOM = "custom";
    public final String AUDIO_AMBULANCE = "ambulance";
    public final String AUDIO_FALL = "fall";
    public final String AUDIO_ALARM = "alarm";
    public final String AUDIO_WELCOME = "welcome";
    public String mDid;
    public long orderAggreId;
    private DeviceInfo info;
    public int mChannel = 0;

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        switchFollowersTracking = (SwitchView) findViewById(R.id.switch_followers_tracking);
        switchVoice = (SwitchView) findViewById(R.id.switch_voice);
        switchAlarmPush = (SwitchView) findViewById(R.id.switch_alarm_push);
        arrowVoiceType = (ArrowView) findViewById(R.id.arrow_voice_type);
        arrowVoiceNumber = (ArrowView) findViewById(R.id.arrow_voice_number);
        arrowAlarmInterval = (ArrowView) findViewById(R.id.arrow_alarm_interval);

        llSetting = (LinearLayout) findViewById(R.id.ll_setting);
        llVoice = (LinearLayout) findViewById(R.id.ll_voice);
        llAlarmPush = (LinearLayout) findViewById(R.id.ll_alarm_push);
        setTitle();
        setSwitchText();
    }

    protected void setTitle() {
        setCommonTitle(getResources().getString(R.string.al_face_follow),
                getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    /**
     * Empty hook where subclasses can relabel the switches.
     */
    protected void setSwitchText(){

    }


    @Override
    public void setUpListeners() {
        // A missing extra gives 0.
        orderAggreId = getIntent().getLongExtra("orderAggreId", 0);
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDevice(mDid);
        // Without a device record or id, the method returns before the controller exists and
        // before any listener is attached.
        if (info == null || TextUtils.isEmpty(mDid)) {
            return;
        }
        initController();
        arrowVoiceType.setOnClickListener(this);
        arrowVoiceNumber.setOnClickListener(this);
        arrowAlarmInterval.setOnClickListener(this);

        // Each switch passes its own type code, so one controller method handles all three.
        switchFollowersTracking.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.setFaceRecognition(ENABLE_FOLLOWERS_TRACK_TYPE);
            }
        });

        switchVoice.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.setFaceRecognition(VOICE_TYPE);
            }
        });

        switchAlarmPush.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.setFaceRecognition(PUSH_TYPE);
            }
        });
    }


    protected void initController() {
        mController = new MallFaceIdentificationFollowersSetting(mRootView);
        mController.init();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_voice_type:
                startVoiceActivity();
                break;
            case R.id.arrow_voice_number:
                showPlayTimePopup();
                break;
            case R.id.arrow_alarm_interval:
                // The interval info has not loaded yet, so no popup is shown.
                if(mController.pushEventIntervalInfo==null){
                    return;
                }
                showAlarmIntervalPopup();
                break;
        }
    }

    /**
     * Request 1000: onActivityResult reads selectVoiceType back; algoType FOLLOWERS tells the
     * voice screen which feature it edits.
     */
    protected void startVoiceActivity() {
        Intent intent = new Intent(this, VoicePromptSoundActivity.class);
        intent.putExtra("algoType", "FOLLOWERS");
        intent.putExtra("did", mDid);
        intent.putExtra("algoMallFaceRecognitionInfo", mController.algoMallFaceRecognitionInfo);
        startActivityForResult(intent, 1000);
    }

    private void showAlarmIntervalPopup() {
        List<SelectBean> list = addIntervalList();
        // The popup is anchored on arrowVoiceNumber and given an empty title.
        SelectPopupWindow dialog = new SelectPopupWindow(mContext, arrowVoiceNumber);
        dialog.setTitle("");
        dialog.setList(true, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                // The seconds are stored first, then the label is set and the interval sent; pos
                // indexes alarmInterval because the list is built in the same order.
                setInterval(pos);
                arrowAlarmInterval.setValue(list.get(pos).value);
                mController.setPushEventInterval();
            }
        });
        dialog.show();
    }

    protected void setInterval(int pos) {
        // Table minutes converted to seconds: pos 2 gives 10 * 60 = 600.
        mController.pushEventIntervalInfo.faceRecoFellowTrackInterval = alarmInterval[pos] * 60;
    }

    /**
     * Interval choices in minutes, in popup order.
     */
    int[] alarmInterval = {2, 4, 10, 20, 30};

    /**
     * One option per table entry; the entry equal to the stored seconds divided by 60 (integer
     * division) is marked selected, so 1200 selects 20 and 150 selects 2. The loop bound 5 matches
     * the table length.
     */
    protected List<SelectBean> addIntervalList() {
        List<SelectBean> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            list.add(new SelectBean(alarmInterval[i] + getResources().getString(R.string.minutes),
                    mController.pushEventIntervalInfo.faceRecoFellowTrackInterval / 60 == alarmInterval[i]));
        }
        return list;
    }


    private void showPlayTimePopup() {
        // Passing -1 only reads the count; -1 back means fellowTrackCfg is missing, and no popup
        // opens.
        int setVoicePromptCount = setVoicePromptCount(-1);
        if (setVoicePromptCount == -1) {
            return;
        }
        List<SelectBean> list = new ArrayList<>();
        // Options 1 to 3; the current count is preselected when it lies in that range.
        for (int i = 1; i <= 3; i++) {
            String value = "";
            switch (i) {
                case 1:
                    value = getResources().getString(R.string.one_time);
                    break;
                case 2:
                    value = getResources().getString(R.string.second_time);
                    break;
                case 3:
                    value = getResources().getString(R.string.third_time);
                    break;
            }
            list.add(new SelectBean(value, setVoicePromptCount == i));
        }
        FaceVoiceSelectPopupWindow dialog = new FaceVoiceSelectPopupWindow(mContext, arrowVoiceNumber);
        dialog.setList(true, list);
        dialog.setCallback(new FaceVoiceSelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                arrowVoiceNumber.setValue(list.get(pos).value);
                // pos is 0-based and counts are 1-based, so the second option stores 2; the count
                // is then sent with type -1.
                setVoicePromptCount(pos + 1);
                mController.setFaceRecognition(-1);
            }
        });
        dialog.show();
    }

    /**
     * Reads or writes fellowTrackCfg.voicePromptCount: -1 only reads, any other value is stored
     * first, and -1 comes back when the config is missing.
     */
    protected int setVoicePromptCount(int rate) {
        if (mController.algoMallFaceRecognitionInfo == null || mController.algoMallFaceRecognitionInfo.fellowTrackCfg == null) {
            return -1;
        }
        if (rate != -1) {
            mController.algoMallFaceRecognitionInfo.fellowTrackCfg.voicePromptCount = rate;
        }
        return mController.algoMallFaceRecognitionInfo.fellowTrackCfg.voicePromptCount;
    }


    /**
     * The voice row is shown only while the voice switch is on and the push row only while the
     * push switch is on; a count outside 1 to 3 leaves the count label empty.
     */
    public void setView(boolean enble, boolean linkVoicePromptEnable, int voicePromptCount, String selectVoiceType, boolean pushEventEnable) {
        switchFollowersTracking.setChecked(enble);
        switchVoice.setChecked(linkVoicePromptEnable);
        if (switchVoice.isChecked()) {
            llVoice.setVisibility(View.VISIBLE);
        } else {
            llVoice.setVisibility(View.GONE);
        }
        String value = "";
        switch (voicePromptCount) {
            case 1:
                value = getResources().getString(R.string.one_time);
                break;
            case 2:
                value = getResources().getString(R.string.second_time);
                break;
            case 3:
                value = getResources().getString(R.string.third_time);
                break;
        }
        arrowVoiceNumber.setValue(value);
        setVoiceType(selectVoiceType);

        switchAlarmPush.setChecked(pushEventEnable);
        if (switchAlarmPush.isChecked()) {
            llAlarmPush.setVisibility(View.VISIBLE);
        } else {
            llAlarmPush.setVisibility(View.GONE);
        }
    }

    @Override
    protected String[] getActions() {
        // Action strings handed to the base class.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The current info, including edits made here, is returned to the caller.
        Intent intent = new Intent();
        intent.putExtra("algoMallFaceRecognitionInfo", mController.algoMallFaceRecognitionInfo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Stored in the config first (skipped when the config is missing), while the label is
            // updated regardless.
            String selectVoiceType = data.getStringExtra("selectVoiceType");
            setOnResult(selectVoiceType);
            setVoiceType(selectVoiceType);
        }
    }

    protected void setOnResult(String selectVoiceType) {
        if (mController.algoMallFaceRecognitionInfo == null || mController.algoMallFaceRecognitionInfo.fellowTrackCfg == null) {
            return;
        }
        mController.algoMallFaceRecognitionInfo.fellowTrackCfg.selectVoiceType = selectVoiceType;
    }

    /**
     * null and unknown keys, including custom, show the custom label.
     */
    private void setVoiceType(String selectVoiceType) {
        if (AUDIO_ALARM.equals(selectVoiceType)) {
            arrowVoiceType.setValue(getString(R.string.audio_alarm));
        } else if (AUDIO_WELCOME.equals(selectVoiceType)) {
            arrowVoiceType.setValue(getString(R.string.ai_welcome));
        } else {
            arrowVoiceType.setValue(getString(R.string.dev_audio_custom));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_identification_followers_setting;
    }

    /**
     * Shows the algorithm-config dialog with no button handlers attached here; back can cancel it
     * but touching outside cannot.
     */
    public void showEnableDialog() {
        final CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_algorithm_config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Public entry that routes to the overridable overload below.
     */
    public void setIntervalView(PushEventIntervalInfo pushEventIntervalInfo) {
        setInterval(pushEventIntervalInfo);
    }

    protected void setInterval(PushEventIntervalInfo pushEventIntervalInfo) {
        // Seconds are shown as whole minutes: 600 gives "10" followed by the minutes string.
        arrowAlarmInterval.setValue(pushEventIntervalInfo.faceRecoFellowTrackInterval / 60 + getResources().getString(R.string.minutes));
    }
}
