/*
 * Shows the alarm audio types a camera supports and lets the user pick one, leaving subclasses to
 * fill and act on the list. setUpView reads the device id, channel, method type and transfer flag
 * from the intent, then wires the adapter. It then requests the device capability through
 * AiCapHelper behind a loading dialog. On success it stores the DEV_CAP and AiCap and calls
 * initData; on failure, or when no AiCap comes back, it shows a toast and closes. Subclasses build
 * rows with one of the two list generators and handle row, play and custom taps through the
 * abstract hooks. Leaving hands the selected row's key back under "type".
 */
package com.velleno.p6slite.cctv.alarm.activity.voice;

import android.content.Intent;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.gyf.immersionbar.ImmersionBar;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCCTVVoiceTypeActivity extends BaseActivity {

    /**
     * Set in the capability callback; it is non-null whenever initData runs, because a null value
     * closes the activity first.
     */
    protected AiCap mAiCap;
    /**
     * Not checked for null after the fetch; generateAudioTypeListByDevCap returns an empty list
     * while it is null.
     */
    protected DEV_CAP mDevCap;
    protected int mChannel;
    protected String mDid;
    /**
     * Picks the capability call when isTransfer is false: 0 uses getCap with no channel, and any
     * other value uses getCapByChannel.
     */
    protected int mMethodType;
    /**
     * When true, it takes priority over mMethodType, and the transfer capability call is used.
     */
    protected boolean isTransfer = false;
    protected SwipeRecyclerView listView;
    protected CCTVVoiceTypeAdapter adapter;
    protected ArrowView arrowCustom;
    /**
     * onActivityResult only reacts to results carrying this request code together with RESULT_OK.
     */
    protected static final int REQUEST_CODE = 1001;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_alarm_audio_type;
    }

    /**
     * Removes the base status bar view and lets ImmersionBar paint a white status bar with dark
     * text. The title gets a white background and the audio type caption at size 18.
     */
    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        //沉浸式状态栏设置文本颜色
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.audio_type), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    public void setUpView() {
        initTitle();
        // The extras default to channel 1, method type 0 and no transfer when absent; mDid stays
        // null if "did" is missing.
        mDid = getIntent().getStringExtra("did");
        mChannel = getIntent().getIntExtra("channel", 1);
        mMethodType = getIntent().getIntExtra("methodType", 0);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        arrowCustom = findViewById(R.id.av_custom);

        listView = findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter and its listener are in place before the capability request starts, so the
        // list can be filled as soon as the callback reaches initData.
        adapter = new CCTVVoiceTypeAdapter(mContext);
        // Forwards row selection and play taps to the subclass hooks; the adapter has already
        // updated the selection before onItemClick fires.
        adapter.setListener(new CCTVVoiceTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SelectBean selectBean) {
                onVoiceTypeItemClick(selectBean);
            }

            @Override
            public void onItemPlayClick(SelectBean selectBean) {
                onVoiceTypeItemPlayClick(selectBean);
            }
        });
        listView.setAdapter(adapter);
        getDeviceCapAndAiCap();
    }

    @Override
    public void setUpListeners() {
        arrowCustom.setOnClickListener(view -> onVoiceCustomClick());
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
    }

    private void getDeviceCapAndAiCap() {
        // The dialog is dismissed in both callback branches, so each request path must end in
        // onSuccess or onFailed.
        this.showCommonDialog();

        final AiCapHelper aiCapHelper = new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        CapCallback callback = new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap, AiCap aiCap) {
                dismissCommonDialog();
                mDevCap = devCap;
                mAiCap = aiCap;
                // A successful reply without AiCap counts as a failure: toast, finish, and
                // initData is skipped. A null DEV_CAP is allowed through.
                if (mAiCap == null) {
                    showToast(R.string.ptz_set_failed);
                    finish();
                    return;
                }
                initData();
            }

            @Override
            public void onFailed() {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
                finish();
            }
        };
        // Example: isTransfer false, method type 2 and channel 3 lead to getCapByChannel(3). With
        // isTransfer true the same channel goes to getTransferCap regardless of the method type.
        if(isTransfer){
            aiCapHelper.getTransferCap(this.mChannel, callback);
        } else {
            if(this.mMethodType == 0)
                aiCapHelper.getCap(callback);
            else
                aiCapHelper.getCapByChannel(this.mChannel, callback);
        }
    }

    @Override
    protected void saveSuccess() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    @Override
    protected void saveFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }

    /**
     * Called only after a successful fetch, with mAiCap non-null.
     */
    protected abstract void initData();
    protected abstract void onVoiceTypeItemClick(SelectBean selectBean);
    protected abstract void onVoiceTypeItemPlayClick(SelectBean selectBean);
    protected abstract void onVoiceCustomClick();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the custom page drops every row's selection, so the hook gets "custom"
        // and a later exit also reports "custom".
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            adapter.clearSelect();
            updateData("custom");
        }
    }

    protected abstract void updateData(String param);

    /**
     * Builds one row per supported flag in a fixed order. Each row gets a localized label and a
     * fixed key, and it is marked selected when the key matches the current type ignoring case.
     * Every key differs from the others even ignoring case, so at most one row starts selected.
     * Example: current type "DOG" with the dog flag set gives a selected dog row. A null bean
     * yields an empty list.
     */
    protected List<SelectBean> generateAudioTypeList(AiCap.AudioTypeBean audioTypeBean, String AudioType) {
        List<SelectBean> audioList = new ArrayList<>();

        if (audioTypeBean == null) {
            return audioList;
        }
        // A null or empty current type leaves every row unselected, because addIfSupported treats
        // an empty value as no match.
        if (TextUtils.isEmpty(AudioType)) {
            //当前语音类型空字符串
            AudioType = "";
        }
        addIfSupported(audioList, audioTypeBean.alarm, R.string.audio_alarm, "alarm", AudioType);
        addIfSupported(audioList, audioTypeBean.dog, R.string.dev_audio_dog, "dog", AudioType);
        addIfSupported(audioList, audioTypeBean.warning, R.string.dev_audio_warning, "warning area", AudioType);
        addIfSupported(audioList, audioTypeBean.monitoring, R.string.dev_audio_monitoring, "monitoring area", AudioType);
        addIfSupported(audioList, audioTypeBean.welcome, R.string.dev_audio_welcome, "welcome", AudioType);
        addIfSupported(audioList, audioTypeBean.deepWater, R.string.dev_audio_DeepWater, "Deep Water Warning", AudioType);
        addIfSupported(audioList, audioTypeBean.privateTerritory, R.string.dev_audio_PrivateTerritory, "Private territory", AudioType);
        addIfSupported(audioList, audioTypeBean.dangerZone, R.string.dev_audio_DangerZone, "danger zone", AudioType);
        addIfSupported(audioList, audioTypeBean.valuableObjects, R.string.dev_audio_ValuableObjects, "Valuable objects", AudioType);
        addIfSupported(audioList, audioTypeBean.highWarning, R.string.dev_audio_HighWarning, "High Warning", AudioType);
        addIfSupported(audioList, audioTypeBean.privateParking, R.string.dev_audio_PrivateParking, "Private Parking", AudioType);
        addIfSupported(audioList, audioTypeBean.mindPersonalBelongings, R.string.MindPersonalBelongings, "MindPersonalBelongings", AudioType);
        addIfSupported(audioList, audioTypeBean.catchThief, R.string.CatchThief, "CatchThief", AudioType);
        addIfSupported(audioList, audioTypeBean.help, R.string.Help , "Help", AudioType);
        addIfSupported(audioList, audioTypeBean.hazardousWaste, R.string.HazardousWaste, "hazardous waste", AudioType);
        addIfSupported(audioList, audioTypeBean.residualWaste, R.string.ResidualWaste, "residual waste", AudioType);
        addIfSupported(audioList, audioTypeBean.householdFoodWaste, R.string.HouseholdFoodWaste,"household food waste", AudioType);
        addIfSupported(audioList, audioTypeBean.recyclableWaste, R.string.RecyclableWaste, "recyclable waste", AudioType);
        addIfSupported(audioList, audioTypeBean.classificationAll, R.string.ClassificationAll, "ClassificationAll", AudioType);
        addIfSupported(audioList, audioTypeBean.classification, R.string.Classification, "classification", AudioType);
        addIfSupported(audioList, audioTypeBean.hasFaceMask, R.string.has_face_mask, "HasFaceMask", AudioType);
        addIfSupported(audioList, audioTypeBean.noFaceMask, R.string.no_face_mask, "NoFaceMask", AudioType);
        addIfSupported(audioList, audioTypeBean.noParking, R.string.not_allow_park, "NotAllowPark", AudioType);
        addIfSupported(audioList, audioTypeBean.carCustom, R.string.car_custom, "CarCustom", AudioType);
        addIfSupported(audioList, audioTypeBean.thankYou, R.string.ai_thanks, "ThankYou", AudioType);
        addIfSupported(audioList, audioTypeBean.fireCustom , R.string.dev_audio_fire_custom, "FireCustom", AudioType);
        addIfSupported(audioList, audioTypeBean.YouHaveOffDuty , R.string.dev_audio_you_have_off_duty, "YouHaveOffDuty", AudioType);
        // OffDuty and YouHaveOffDuty show the same label but carry different keys.
        addIfSupported(audioList, audioTypeBean.OffDuty , R.string.dev_audio_you_have_off_duty, "OffDuty", AudioType);
        addIfSupported(audioList, audioTypeBean.fireAlarm , R.string.dev_audio_FireAlarm, "FireAlarm", AudioType);
        addIfSupported(audioList, audioTypeBean.electricBike , R.string.electric_bike, "ElectricBike", AudioType);
        return audioList;
    }

    /**
     * Same keys and order as generateAudioTypeList, but driven by DEV_CAP string fields. A field
     * counts only when it equals "true" ignoring case, so null or any other text hides the row.
     * The alarm row uses dev_audio_alarm here rather than audio_alarm. Returns an empty list while
     * mDevCap is null.
     */
    protected List<SelectBean> generateAudioTypeListByDevCap(String type) {
        List<SelectBean> list = new ArrayList<>();
        if (mDevCap != null) {
            // Needed here because the comparisons below call equalsIgnoreCase on type itself and
            // would throw on null.
            if (TextUtils.isEmpty(type)) {
                type = "";
            }
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_Alarm)) {
                list.add(new SelectBean(getString(R.string.dev_audio_alarm), "alarm", type.equalsIgnoreCase("alarm")));
            }
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_dog)) {
                list.add(new SelectBean(getString(R.string.dev_audio_dog), "dog", type.equalsIgnoreCase("dog")));
            }
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_warning)) {
                list.add(new SelectBean(getString(R.string.dev_audio_warning), "warning area", type.equalsIgnoreCase("warning area")));
            }
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_monitoring)) {
                list.add(new SelectBean(getString(R.string.dev_audio_monitoring), "monitoring area", type.equalsIgnoreCase("monitoring area")));
            }
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_welcome)) {
                list.add(new SelectBean(getString(R.string.dev_audio_welcome), "welcome", type.equalsIgnoreCase("welcome")));
            }
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_DeepWater)) {
                list.add(new SelectBean(getString(R.string.dev_audio_DeepWater), "Deep Water Warning", type.equalsIgnoreCase("Deep Water Warning")));
            }
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_PrivateTerritory)) {
                list.add(new SelectBean(getString(R.string.dev_audio_PrivateTerritory), "Private territory", type.equalsIgnoreCase("Private territory")));
            }
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_DangerZone)) {
                list.add(new SelectBean(getString(R.string.dev_audio_DangerZone), "danger zone", type.equalsIgnoreCase("danger zone")));
            }
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_ValuableObjects)) {
                list.add(new SelectBean(getString(R.string.dev_audio_ValuableObjects), "Valuable objects", type.equalsIgnoreCase("Valuable objects")));
            }
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_HighWarning)) {
                list.add(new SelectBean(getString(R.string.dev_audio_HighWarning), "High Warning", type.equalsIgnoreCase("High Warning")));
            }
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_PrivateParking)) {
                list.add(new SelectBean(getString(R.string.dev_audio_PrivateParking), "Private Parking", type.equalsIgnoreCase("Private Parking")));
            }
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_MindPersonalBelongings)) {
                list.add(new SelectBean(getString(R.string.MindPersonalBelongings), "MindPersonalBelongings", type.equalsIgnoreCase("MindPersonalBelongings")));
            }
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_CatchThief)) {
                list.add(new SelectBean(getString(R.string.CatchThief), "CatchThief", type.equalsIgnoreCase("CatchThief")));
            }
            if ("true".equalsIgnoreCase(mDevCap.AudioAlarmType_Help)) {
                list.add(new SelectBean(getString(R.string.Help), "Help", type.equalsIgnoreCase("Help")));
            }
            // From here on the DEV_CAP field names drop the AudioAlarmType_ prefix, but the row
            // keys follow the same pattern as before.
            if ("true".equalsIgnoreCase(mDevCap.HazardousWaste)) {
                list.add(new SelectBean(getString(R.string.HazardousWaste), "hazardous waste", type.equalsIgnoreCase("hazardous waste")));
            }
            if ("true".equalsIgnoreCase(mDevCap.ResidualWaste)) {
                list.add(new SelectBean(getString(R.string.ResidualWaste), "residual waste", type.equalsIgnoreCase("residual waste")));
            }
            if ("true".equalsIgnoreCase(mDevCap.HouseholdFoodWaste)) {
                list.add(new SelectBean(getString(R.string.HouseholdFoodWaste), "household food waste", type.equalsIgnoreCase("household food waste")));
            }
            if ("true".equalsIgnoreCase(mDevCap.RecyclableWaste)) {
                list.add(new SelectBean(getString(R.string.RecyclableWaste), "recyclable waste", type.equalsIgnoreCase("recyclable waste")));
            }
            if ("true".equalsIgnoreCase(mDevCap.ClassificationAll)) {
                list.add(new SelectBean(getString(R.string.ClassificationAll), "ClassificationAll", type.equalsIgnoreCase("ClassificationAll")));
            }
            if ("true".equalsIgnoreCase(mDevCap.Classification)) {
                list.add(new SelectBean(getString(R.string.Classification), "classification", type.equalsIgnoreCase("classification")));
            }
            if ("true".equalsIgnoreCase(mDevCap.HasFaceMask)) {
                list.add(new SelectBean(getString(R.string.has_face_mask), "HasFaceMask", type.equalsIgnoreCase("HasFaceMask")));
            }
            if ("true".equalsIgnoreCase(mDevCap.NoFaceMask)) {
                list.add(new SelectBean(getString(R.string.no_face_mask), "NoFaceMask", type.equalsIgnoreCase("NoFaceMask")));
            }
            if ("true".equalsIgnoreCase(mDevCap.NoParking)) {
                list.add(new SelectBean(getString(R.string.not_allow_park), "NotAllowPark", type.equalsIgnoreCase("NotAllowPark")));
            }
            if ("true".equalsIgnoreCase(mDevCap.CarCustom)) {
                list.add(new SelectBean(getString(R.string.car_custom), "CarCustom", type.equalsIgnoreCase("CarCustom")));
            }
            if ("true".equalsIgnoreCase(mDevCap.ThankYou)) {
                list.add(new SelectBean(getString(R.string.ai_thanks), "ThankYou", type.equalsIgnoreCase("ThankYou")));
            }
            if ("true".equalsIgnoreCase(mDevCap.FireCustom)) {
                list.add(new SelectBean(getString(R.string.dev_audio_fire_custom), "FireCustom", type.equalsIgnoreCase("FireCustom")));
            }
            if ("true".equalsIgnoreCase(mDevCap.YouHaveOffDuty)) {
                list.add(new SelectBean(getString(R.string.dev_audio_you_have_off_duty), "YouHaveOffDuty", type.equalsIgnoreCase("YouHaveOffDuty")));
            }
            if ("true".equalsIgnoreCase(mDevCap.OffDuty)) {
                list.add(new SelectBean(getString(R.string.dev_audio_you_have_off_duty), "OffDuty", type.equalsIgnoreCase("OffDuty")));
            }
            if ("true".equalsIgnoreCase(mDevCap.FireAlarm)) {
                list.add(new SelectBean(getString(R.string.dev_audio_FireAlarm), "FireAlarm", type.equalsIgnoreCase("FireAlarm")));
            }
            if ("true".equalsIgnoreCase(mDevCap.ElectricBike)) {
                list.add(new SelectBean(getString(R.string.electric_bike), "ElectricBike", type.equalsIgnoreCase("ElectricBike")));
            }
        }
        return list;
    }

    /**
     * Skips unsupported types entirely. The empty check guards the case-insensitive comparison
     * against a null current type.
     */
    private void addIfSupported(List<SelectBean> audioList, boolean isSupported, int stringResId, String audioType,
                                String AudioType) {
        if (isSupported) {
            boolean isSelected = !TextUtils.isEmpty(AudioType) && AudioType.equalsIgnoreCase(audioType);
            audioList.add(new SelectBean(getString(stringResId), audioType, isSelected));
        }
    }

    @Override
    public void onBackPressed() {
        clickLeft();
    }

    @Override
    protected void clickLeft() {
        // An empty string means no row is selected, and it is reported as "custom". The result is
        // always RESULT_OK.
        String result = adapter.getItemSelect();
        if (TextUtils.isEmpty(result)) {
            result = "custom";
        }
        Intent intent = new Intent();
        intent.putExtra("type", result);
        setResult(RESULT_OK, intent);
        finish();
    }
}
