/*
 * Lets the user pick the audio clip an alarm plays and hands the choice back to the calling
 * screen. setUpView reads the extras and fetches the device's AI capability, or for the "people"
 * target the device capability. initAudioSpList then fills two parallel lists: localized labels
 * shown in the RecyclerView and the protocol strings that are sent back. typeIndex points into
 * both lists and marks the checked row. The result leaves through setResult when the user goes
 * back, or when the custom-audio screen opened from row 0 returns OK; the value sent is the
 * audioSetList entry at typeIndex.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies getLayoutId, setUpView, setUpListeners and getActions to the back-capable base
 * activity. Three paths end the screen with RESULT_OK and the same "type"/"type_value" payload:
 * clickLeft, onKeyDown with the back key, and a successful return from the custom screen.
 */
public class AIAlarmAudioTypeActivity extends CanBackByBaseActivity implements View.OnClickListener {

    private static final int TIME_OUT = 0;

    /**
     * Name of the setting being edited, read from the "type" extra in setUpView and echoed in
     * every result. Only when it equals "type" is the returned value taken from the list
     * selection. Any other value, including null when the extra is missing, sends type_value back
     * unchanged.
     */
    private String type = "type";
    private String type_value = "";//type对应的value
    /**
     * Unchanging copy of the incoming value. When the custom-audio screen is cancelled,
     * onActivityResult uses it to put the check mark back on the caller's original entry.
     */
    private String type_value_src = "";
    private String audio_format = "";

    /**
     * Protocol strings, one per row. Every builder appends to this list together with
     * audioShowList, so one index addresses both the label and the value. The entry at typeIndex
     * is what clickLeft, onKeyDown and onActivityResult return.
     */
    private List<String> audioSetList = new ArrayList<>();
    /**
     * Localized labels shown in the rows, parallel to audioSetList. getItemCount and
     * onBindViewHolder read this list directly.
     */
    ArrayList<String> audioShowList = new ArrayList<>();
    /**
     * Selected row, shared by both lists and the adapter. It starts at 0, so the first row is
     * checked when the incoming value is not offered. Example: values [alarm, dog] with incoming
     * "dog" set it to 1.
     */
    private int typeIndex = 0;

    /**
     * Given a plain LinearLayoutManager and the adapter only in initAudioSpList, after the lists
     * are filled.
     */
    private SwipeRecyclerView listView;
    /**
     * Created in initAudioSpList once the lists exist; onActivityResult and the row click listener
     * call notifyDataSetChanged on it.
     */
    Adapter adapter;

    /**
     * Device id from the "did" extra. It is used for the FList lookups, for every capability
     * request, and is passed on to the custom screen.
     */
    private String mDid;
    /**
     * Looked up from FList by mDid. The DeviceUtils NVR/HVR checks on it decide which extras are
     * read and which list builder runs.
     */
    protected DeviceInfo info;

    /**
     * Read only when the screen is off the NVR/HVR/IPC path. The values "elect", "cross", "duty"
     * and "track" each pick the class of the "obj" extra and a capability section in
     * initAudioSpList.
     */
    private String mJumpType = "";
    private String mTarget = "";//值为human\car\fire\people

    /**
     * From the "isIpc" extra, default false. When true, the screen takes the same branch as NVR
     * and HVR devices, and the people path asks the device directly instead of through a channel.
     */
    private boolean isIpc = false;
    /**
     * Channel from the "curChannel" extra, default 1. It is used for the by-transfer capability
     * requests and forwarded to the custom screen.
     */
    private int curChannel;
    private DeviceInfo mDev;
    /**
     * Config read from the "obj" extra on the NVR/HVR/IPC path; here it is only forwarded to the
     * custom-audio screen.
     */
    private AudioAlarmConfig mAudio;
    /**
     * Read from "obj" when mJumpType is "track", and forwarded unchanged to the custom screen.
     */
    private IntelligentTrackInfo mTrack;
    /**
     * Read from "obj" for the "elect", "cross" and "duty" jump types, and forwarded unchanged to
     * the custom screen.
     */
    private AIVoiceAlarm mAIAudio;
    /**
     * AI capability delivered by the DeviceCapManager callback. It is null until that callback
     * runs and stays null for the "people" target. Each AiCap-based builder checks it for null and
     * then adds nothing.
     */
    private AiCap mAiCap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_audio_type;
    }

    @Override
    public void setUpView() {

        setCommonTitle(R.string.dev_audio_alarm);

        // Extras are read first because the branches below and the list builders depend on
        // mJumpType, mTarget and isIpc.
        type = getIntent().getStringExtra("type");
        // Both fields start from the same incoming value; only type_value_src is later used to
        // restore the selection.
        type_value = type_value_src = getIntent().getStringExtra("type_value");
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDeviceInfoById(mDid);
        mJumpType = getIntent().getStringExtra("jumpType");
        curChannel = getIntent().getIntExtra("curChannel", 1);
        mDev = FList.getInstance().getDevice(mDid);
        isIpc = getIntent().getBooleanExtra("isIpc", false);
        // NVR, HVR and IPC callers send an AudioAlarmConfig together with a target. Other devices
        // send an AI event object whose class depends on mJumpType.
        if (DeviceUtils.isNVR(info) || DeviceUtils.isHVR(info) || isIpc) {
            mAudio = (AudioAlarmConfig) getIntent().getSerializableExtra("obj");
            mTarget = getIntent().getStringExtra("target");
        } else {
            // Any other jump type leaves both mAIAudio and mTrack null, and the matching builder
            // in initAudioSpList is not reached.
            if ("elect".equals(mJumpType) || "cross".equals(mJumpType) || "duty".equals(mJumpType)) {
                mAIAudio = (AIVoiceAlarm) getIntent().getSerializableExtra("obj");
            } else if ("track".equals(mJumpType)) {
                mTrack = (IntelligentTrackInfo) getIntent().getSerializableExtra("obj");
            }
        }

        listView = (SwipeRecyclerView) findViewById(R.id.listView);
        new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        //获取能力级
        if ("people".equals(mTarget)) {
            // The people list is built from DEV_CAP, which initPeopleAudioList fetches itself, so
            // no AI capability or dialog is needed on this branch.
            initAudioSpList();
        } else {
            // The dialog stays up until onSuccess runs, because the list cannot be built before
            // the capability arrives.
            showCommonDialog();
            if (DeviceUtils.isHVR(info) || DeviceUtils.isNVR(info)) {
                // NVR and HVR channels are queried through the recorder, using curChannel to pick
                // the channel.
                DeviceCapManager.INSTANCE.getAiCapByTransfer(mDid, curChannel, mCmdManager, mCmdHandler, new AiCapCallback() {
                    @Override
                    public void onSuccess(AiCap cap) {
                        dismissCommonDialog();
                        // mAiCap must be set before initAudioSpList runs, since every AiCap-based
                        // builder reads this field.
                        mAiCap = cap;
                        initAudioSpList();
                    }
                });
            } else {

                // Devices that are not NVR or HVR, IPCs included, are asked directly and without a
                // channel number.
                DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
                    @Override
                    public void onSuccess(AiCap cap) {
                        dismissCommonDialog();
                        mAiCap = cap;
                        initAudioSpList();
                    }
                });
            }
        }
    }

    @Override
    protected String[] getActions() {
        // Returns the single action string this screen hands to the base activity.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpListeners() {
        // Sets the title to R.string.audio_type. setUpView sets a different title, and whichever
        // of the two runs last decides the one shown.
        setCommonTitle(R.string.audio_type);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        if ("type".equals(type)) {
            if (typeIndex != -1) {
                if (typeIndex > audioSetList.size() - 1) {
                    typeIndex = 0;
                }
                // Sends the protocol string from audioSetList, not the localized label.
                // initAudioSpList's fallback guarantees the list has at least one entry once it
                // has run.
                intent.putExtra("type_value", audioSetList.get(typeIndex));
            }
        } else {
            intent.putExtra("type_value", type_value);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("type", type);
            if ("type".equals(type)) {
                // Same clamp as clickLeft: an index past the last entry falls back to the first
                // one.
                if (typeIndex > audioSetList.size() - 1) {
                    typeIndex = 0;
                }
                intent.putExtra("type_value", audioSetList.get(typeIndex));
            } else {
                intent.putExtra("type_value", type_value);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Appends one label/value pair for each audio type that the human section of mAiCap supports,
     * in a fixed order. Nothing is added if mAiCap is null or the section is unsupported. The
     * custom entry is sent as "custom"; the car and fire builders use their own custom values.
     */
    private void initNvrHumanAudioList() {
        // Skipping the whole section leaves the lists empty, and the fallback in initAudioSpList
        // then offers custom, alarm and dog.
        if (mAiCap != null && mAiCap.audioAlarm.audioAlarmType.forHuman.support) {
            // Custom is checked first, so when it is supported it lands at row 0, the row from
            // which the adapter opens the custom-audio screen.
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.custom) {
                audioShowList.add(getString(R.string.dev_audio_custom));
                audioSetList.add("custom");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.alarm) {

                audioShowList.add(getString(R.string.audio_alarm));
                audioSetList.add("alarm");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.dog) {

                audioShowList.add(getString(R.string.dev_audio_dog));
                audioSetList.add("dog");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.warning) {

                audioShowList.add(getString(R.string.dev_audio_warning));
                // The stored value is a spaced phrase, "warning area", not the flag name; the
                // values sent back keep exactly this spelling and case.
                audioSetList.add("warning area");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.monitoring) {

                audioShowList.add(getString(R.string.dev_audio_monitoring));
                audioSetList.add("monitoring area");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.welcome) {

                audioShowList.add(getString(R.string.dev_audio_welcome));
                audioSetList.add("welcome");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.deepWater) {
                audioShowList.add(getString(R.string.dev_audio_DeepWater));
                audioSetList.add("Deep Water Warning");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.privateTerritory) {
                audioShowList.add(getString(R.string.dev_audio_PrivateTerritory));
                audioSetList.add("Private territory");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.dangerZone) {
                audioShowList.add(getString(R.string.dev_audio_DangerZone));
                audioSetList.add("danger zone");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.valuableObjects) {
                audioShowList.add(getString(R.string.dev_audio_ValuableObjects));
                audioSetList.add("Valuable objects");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.highWarning) {
                audioShowList.add(getString(R.string.dev_audio_HighWarning));
                audioSetList.add("High Warning");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.privateParking) {
                audioShowList.add(getString(R.string.dev_audio_PrivateParking));
                audioSetList.add("Private Parking");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.hasFaceMask) {
                audioShowList.add(getString(R.string.dev_audio_mask));
                audioSetList.add("HasFaceMask");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.noFaceMask) {
                audioShowList.add(getString(R.string.dev_audio_no_mask));
                audioSetList.add("NoFaceMask");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.mindPersonalBelongings) {
                audioShowList.add(getString(R.string.MindPersonalBelongings));
                audioSetList.add("MindPersonalBelongings");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.catchThief) {
                audioShowList.add(getString(R.string.CatchThief));
                audioSetList.add("CatchThief");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.help) {
                audioShowList.add(getString(R.string.Help));
                audioSetList.add("Help");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.hazardousWaste) {
                audioShowList.add(getString(R.string.HazardousWaste));
                audioSetList.add("hazardous waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.residualWaste) {
                audioShowList.add(getString(R.string.ResidualWaste));
                audioSetList.add("residual waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.householdFoodWaste) {
                audioShowList.add(getString(R.string.HouseholdFoodWaste));
                audioSetList.add("household food waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.recyclableWaste) {
                audioShowList.add(getString(R.string.RecyclableWaste));
                audioSetList.add("recyclable waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.classificationAll) {
                audioShowList.add(getString(R.string.ClassificationAll));
                audioSetList.add("ClassificationAll");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.classification) {
                audioShowList.add(getString(R.string.Classification));
                audioSetList.add("classification");
            }
            // Either off-duty flag yields a single entry, so a capability with both set still adds
            // "YouHaveOffDuty" only once.
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.YouHaveOffDuty || mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.OffDuty) {
                audioShowList.add(getString(R.string.dev_audio_you_have_off_duty));
                audioSetList.add("YouHaveOffDuty");
            }
            // The noParking flag is sent back as "NotAllowPark" under the not_allow_park label.
            if (mAiCap.audioAlarm.audioAlarmType.forHuman.audioType.noParking) {
                audioShowList.add(getString(R.string.not_allow_park));
                audioSetList.add("NotAllowPark");
            }
        }
    }

    /**
     * Same order and values as the human builder, but reads the forCar section. Its custom entry
     * is sent as "CarCustom" instead of "custom".
     */
    private void initNvrCarAudioList() {
        // A null capability or an unsupported car section adds nothing and leaves the list to the
        // fallback.
        if (mAiCap != null && mAiCap.audioAlarm.audioAlarmType.forCar.support) {
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.custom) {

                audioShowList.add(getString(R.string.dev_audio_custom));
                // Car-specific custom value under the shared custom label, so callers can tell it
                // apart from the human "custom".
                audioSetList.add("CarCustom");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.alarm) {

                audioShowList.add(getString(R.string.audio_alarm));
                audioSetList.add("alarm");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.dog) {

                audioShowList.add(getString(R.string.dev_audio_dog));
                audioSetList.add("dog");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.warning) {

                audioShowList.add(getString(R.string.dev_audio_warning));
                audioSetList.add("warning area");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.monitoring) {

                audioShowList.add(getString(R.string.dev_audio_monitoring));
                audioSetList.add("monitoring area");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.welcome) {

                audioShowList.add(getString(R.string.dev_audio_welcome));
                audioSetList.add("welcome");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.deepWater) {
                audioShowList.add(getString(R.string.dev_audio_DeepWater));
                audioSetList.add("Deep Water Warning");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.privateTerritory) {
                audioShowList.add(getString(R.string.dev_audio_PrivateTerritory));
                audioSetList.add("Private territory");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.dangerZone) {
                audioShowList.add(getString(R.string.dev_audio_DangerZone));
                audioSetList.add("danger zone");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.valuableObjects) {
                audioShowList.add(getString(R.string.dev_audio_ValuableObjects));
                audioSetList.add("Valuable objects");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.highWarning) {
                audioShowList.add(getString(R.string.dev_audio_HighWarning));
                audioSetList.add("High Warning");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.privateParking) {
                audioShowList.add(getString(R.string.dev_audio_PrivateParking));
                audioSetList.add("Private Parking");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.hasFaceMask) {
                audioShowList.add(getString(R.string.dev_audio_mask));
                audioSetList.add("HasFaceMask");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.noFaceMask) {
                audioShowList.add(getString(R.string.dev_audio_no_mask));
                audioSetList.add("NoFaceMask");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.mindPersonalBelongings) {
                audioShowList.add(getString(R.string.MindPersonalBelongings));
                audioSetList.add("MindPersonalBelongings");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.catchThief) {
                audioShowList.add(getString(R.string.CatchThief));
                audioSetList.add("CatchThief");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.help) {
                audioShowList.add(getString(R.string.Help));
                audioSetList.add("Help");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.hazardousWaste) {
                audioShowList.add(getString(R.string.HazardousWaste));
                audioSetList.add("hazardous waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.residualWaste) {
                audioShowList.add(getString(R.string.ResidualWaste));
                audioSetList.add("residual waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.householdFoodWaste) {
                audioShowList.add(getString(R.string.HouseholdFoodWaste));
                audioSetList.add("household food waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.recyclableWaste) {
                audioShowList.add(getString(R.string.RecyclableWaste));
                audioSetList.add("recyclable waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.classificationAll) {
                audioShowList.add(getString(R.string.ClassificationAll));
                audioSetList.add("ClassificationAll");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.classification) {
                audioShowList.add(getString(R.string.Classification));
                audioSetList.add("classification");
            }
            // Both off-duty flags collapse into one "YouHaveOffDuty" row, as in the human builder.
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.YouHaveOffDuty || mAiCap.audioAlarm.audioAlarmType.forCar.audioType.OffDuty) {
                audioShowList.add(getString(R.string.dev_audio_you_have_off_duty));
                audioSetList.add("YouHaveOffDuty");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forCar.audioType.noParking) {
                audioShowList.add(getString(R.string.not_allow_park));
                audioSetList.add("NotAllowPark");
            }
        }
    }

    /**
     * Reads the forFire section in the same fixed order as the other builders, with "FireCustom"
     * as the custom value.
     */
    private void initNvrFireAudioList() {
        if (mAiCap != null && mAiCap.audioAlarm.audioAlarmType.forFire.support) {
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.custom) {

                audioShowList.add(getString(R.string.dev_audio_custom));
                // Fire-specific custom value under the shared custom label.
                audioSetList.add("FireCustom");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.alarm) {

                audioShowList.add(getString(R.string.audio_alarm));
                audioSetList.add("alarm");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.dog) {

                audioShowList.add(getString(R.string.dev_audio_dog));
                audioSetList.add("dog");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.warning) {

                audioShowList.add(getString(R.string.dev_audio_warning));
                audioSetList.add("warning area");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.monitoring) {

                audioShowList.add(getString(R.string.dev_audio_monitoring));
                audioSetList.add("monitoring area");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.welcome) {

                audioShowList.add(getString(R.string.dev_audio_welcome));
                audioSetList.add("welcome");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.deepWater) {
                audioShowList.add(getString(R.string.dev_audio_DeepWater));
                audioSetList.add("Deep Water Warning");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.privateTerritory) {
                audioShowList.add(getString(R.string.dev_audio_PrivateTerritory));
                audioSetList.add("Private territory");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.dangerZone) {
                audioShowList.add(getString(R.string.dev_audio_DangerZone));
                audioSetList.add("danger zone");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.valuableObjects) {
                audioShowList.add(getString(R.string.dev_audio_ValuableObjects));
                audioSetList.add("Valuable objects");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.highWarning) {
                audioShowList.add(getString(R.string.dev_audio_HighWarning));
                audioSetList.add("High Warning");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.privateParking) {
                audioShowList.add(getString(R.string.dev_audio_PrivateParking));
                audioSetList.add("Private Parking");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.hasFaceMask) {
                audioShowList.add(getString(R.string.dev_audio_mask));
                audioSetList.add("HasFaceMask");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.noFaceMask) {
                audioShowList.add(getString(R.string.dev_audio_no_mask));
                audioSetList.add("NoFaceMask");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.mindPersonalBelongings) {
                audioShowList.add(getString(R.string.MindPersonalBelongings));
                audioSetList.add("MindPersonalBelongings");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.catchThief) {
                audioShowList.add(getString(R.string.CatchThief));
                audioSetList.add("CatchThief");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.help) {
                audioShowList.add(getString(R.string.Help));
                audioSetList.add("Help");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.hazardousWaste) {
                audioShowList.add(getString(R.string.HazardousWaste));
                audioSetList.add("hazardous waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.residualWaste) {
                audioShowList.add(getString(R.string.ResidualWaste));
                audioSetList.add("residual waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.householdFoodWaste) {
                audioShowList.add(getString(R.string.HouseholdFoodWaste));
                audioSetList.add("household food waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.recyclableWaste) {
                audioShowList.add(getString(R.string.RecyclableWaste));
                audioSetList.add("recyclable waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.classificationAll) {
                audioShowList.add(getString(R.string.ClassificationAll));
                audioSetList.add("ClassificationAll");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.classification) {
                audioShowList.add(getString(R.string.Classification));
                audioSetList.add("classification");
            }
            // Either off-duty flag adds one "YouHaveOffDuty" row.
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.YouHaveOffDuty || mAiCap.audioAlarm.audioAlarmType.forFire.audioType.OffDuty) {
                audioShowList.add(getString(R.string.dev_audio_you_have_off_duty));
                audioSetList.add("YouHaveOffDuty");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forFire.audioType.noParking) {
                audioShowList.add(getString(R.string.not_allow_park));
                audioSetList.add("NotAllowPark");
            }
        }
    }

    /**
     * Serves the "elect" jump type on devices outside the NVR/HVR/IPC path. It reads
     * forElectronicFence and sends its custom entry as plain "custom".
     */
    private void initElectAudioList() {
        // A null capability or an unsupported fence section adds nothing here.
        if (mAiCap != null && mAiCap.audioAlarm.audioAlarmType.forElectronicFence.support) {
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.custom) {
                audioShowList.add(getString(R.string.dev_audio_custom));
                audioSetList.add("custom");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.alarm) {

                audioShowList.add(getString(R.string.audio_alarm));
                audioSetList.add("alarm");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.dog) {

                audioShowList.add(getString(R.string.dev_audio_dog));
                audioSetList.add("dog");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.warning) {

                audioShowList.add(getString(R.string.dev_audio_warning));
                audioSetList.add("warning area");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.monitoring) {

                audioShowList.add(getString(R.string.dev_audio_monitoring));
                audioSetList.add("monitoring area");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.welcome) {

                audioShowList.add(getString(R.string.dev_audio_welcome));
                audioSetList.add("welcome");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.deepWater) {
                audioShowList.add(getString(R.string.dev_audio_DeepWater));
                audioSetList.add("Deep Water Warning");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.privateTerritory) {
                audioShowList.add(getString(R.string.dev_audio_PrivateTerritory));
                audioSetList.add("Private territory");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.dangerZone) {
                audioShowList.add(getString(R.string.dev_audio_DangerZone));
                audioSetList.add("danger zone");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.valuableObjects) {
                audioShowList.add(getString(R.string.dev_audio_ValuableObjects));
                audioSetList.add("Valuable objects");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.highWarning) {
                audioShowList.add(getString(R.string.dev_audio_HighWarning));
                audioSetList.add("High Warning");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.privateParking) {
                audioShowList.add(getString(R.string.dev_audio_PrivateParking));
                audioSetList.add("Private Parking");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.hasFaceMask) {
                audioShowList.add(getString(R.string.dev_audio_mask));
                audioSetList.add("HasFaceMask");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.noFaceMask) {
                audioShowList.add(getString(R.string.dev_audio_no_mask));
                audioSetList.add("NoFaceMask");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.mindPersonalBelongings) {
                audioShowList.add(getString(R.string.MindPersonalBelongings));
                audioSetList.add("MindPersonalBelongings");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.catchThief) {
                audioShowList.add(getString(R.string.CatchThief));
                audioSetList.add("CatchThief");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.help) {
                audioShowList.add(getString(R.string.Help));
                audioSetList.add("Help");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.hazardousWaste) {
                audioShowList.add(getString(R.string.HazardousWaste));
                audioSetList.add("hazardous waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.residualWaste) {
                audioShowList.add(getString(R.string.ResidualWaste));
                audioSetList.add("residual waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.householdFoodWaste) {
                audioShowList.add(getString(R.string.HouseholdFoodWaste));
                audioSetList.add("household food waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.recyclableWaste) {
                audioShowList.add(getString(R.string.RecyclableWaste));
                audioSetList.add("recyclable waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.classificationAll) {
                audioShowList.add(getString(R.string.ClassificationAll));
                audioSetList.add("ClassificationAll");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.classification) {
                audioShowList.add(getString(R.string.Classification));
                audioSetList.add("classification");
            }
            // Both off-duty flags map to the single "YouHaveOffDuty" value.
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.YouHaveOffDuty || mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.OffDuty) {
                audioShowList.add(getString(R.string.dev_audio_you_have_off_duty));
                audioSetList.add("YouHaveOffDuty");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forElectronicFence.audioType.noParking) {
                audioShowList.add(getString(R.string.not_allow_park));
                audioSetList.add("NotAllowPark");
            }
        }
    }

    /**
     * Serves the "cross" jump type; it reads forTraversePlane with the same order and values as
     * the fence builder.
     */
    private void initCrossAudioList() {
        // Adds nothing when the capability is missing or the traverse-plane section is
        // unsupported.
        if (mAiCap != null && mAiCap.audioAlarm.audioAlarmType.forTraversePlane.support) {
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.custom) {
                audioShowList.add(getString(R.string.dev_audio_custom));
                audioSetList.add("custom");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.alarm) {

                audioShowList.add(getString(R.string.audio_alarm));
                audioSetList.add("alarm");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.dog) {

                audioShowList.add(getString(R.string.dev_audio_dog));
                audioSetList.add("dog");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.warning) {

                audioShowList.add(getString(R.string.dev_audio_warning));
                audioSetList.add("warning area");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.monitoring) {

                audioShowList.add(getString(R.string.dev_audio_monitoring));
                audioSetList.add("monitoring area");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.welcome) {

                audioShowList.add(getString(R.string.dev_audio_welcome));
                audioSetList.add("welcome");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.deepWater) {
                audioShowList.add(getString(R.string.dev_audio_DeepWater));
                audioSetList.add("Deep Water Warning");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.privateTerritory) {
                audioShowList.add(getString(R.string.dev_audio_PrivateTerritory));
                audioSetList.add("Private territory");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.dangerZone) {
                audioShowList.add(getString(R.string.dev_audio_DangerZone));
                audioSetList.add("danger zone");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.valuableObjects) {
                audioShowList.add(getString(R.string.dev_audio_ValuableObjects));
                audioSetList.add("Valuable objects");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.highWarning) {
                audioShowList.add(getString(R.string.dev_audio_HighWarning));
                audioSetList.add("High Warning");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.privateParking) {
                audioShowList.add(getString(R.string.dev_audio_PrivateParking));
                audioSetList.add("Private Parking");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.hasFaceMask) {
                audioShowList.add(getString(R.string.dev_audio_mask));
                audioSetList.add("HasFaceMask");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.noFaceMask) {
                audioShowList.add(getString(R.string.dev_audio_no_mask));
                audioSetList.add("NoFaceMask");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.mindPersonalBelongings) {
                audioShowList.add(getString(R.string.MindPersonalBelongings));
                audioSetList.add("MindPersonalBelongings");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.catchThief) {
                audioShowList.add(getString(R.string.CatchThief));
                audioSetList.add("CatchThief");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.help) {
                audioShowList.add(getString(R.string.Help));
                audioSetList.add("Help");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.hazardousWaste) {
                audioShowList.add(getString(R.string.HazardousWaste));
                audioSetList.add("hazardous waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.residualWaste) {
                audioShowList.add(getString(R.string.ResidualWaste));
                audioSetList.add("residual waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.householdFoodWaste) {
                audioShowList.add(getString(R.string.HouseholdFoodWaste));
                audioSetList.add("household food waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.recyclableWaste) {
                audioShowList.add(getString(R.string.RecyclableWaste));
                audioSetList.add("recyclable waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.classificationAll) {
                audioShowList.add(getString(R.string.ClassificationAll));
                audioSetList.add("ClassificationAll");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.classification) {
                audioShowList.add(getString(R.string.Classification));
                audioSetList.add("classification");
            }
            // One "YouHaveOffDuty" row for either off-duty flag.
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.YouHaveOffDuty || mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.OffDuty) {
                audioShowList.add(getString(R.string.dev_audio_you_have_off_duty));
                audioSetList.add("YouHaveOffDuty");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forTraversePlane.audioType.noParking) {
                audioShowList.add(getString(R.string.not_allow_park));
                audioSetList.add("NotAllowPark");
            }
        }
    }

    /**
     * Serves the "duty" jump type; it reads forOffDutyDetect with the same order and values as the
     * fence builder.
     */
    private void initDutyAudioList() {
        // Adds nothing when the capability is missing or the off-duty section is unsupported.
        if (mAiCap != null && mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.support) {
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.custom) {
                audioShowList.add(getString(R.string.dev_audio_custom));
                audioSetList.add("custom");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.alarm) {

                audioShowList.add(getString(R.string.audio_alarm));
                audioSetList.add("alarm");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.dog) {

                audioShowList.add(getString(R.string.dev_audio_dog));
                audioSetList.add("dog");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.warning) {

                audioShowList.add(getString(R.string.dev_audio_warning));
                audioSetList.add("warning area");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.monitoring) {

                audioShowList.add(getString(R.string.dev_audio_monitoring));
                audioSetList.add("monitoring area");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.welcome) {

                audioShowList.add(getString(R.string.dev_audio_welcome));
                audioSetList.add("welcome");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.deepWater) {
                audioShowList.add(getString(R.string.dev_audio_DeepWater));
                audioSetList.add("Deep Water Warning");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.privateTerritory) {
                audioShowList.add(getString(R.string.dev_audio_PrivateTerritory));
                audioSetList.add("Private territory");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.dangerZone) {
                audioShowList.add(getString(R.string.dev_audio_DangerZone));
                audioSetList.add("danger zone");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.valuableObjects) {
                audioShowList.add(getString(R.string.dev_audio_ValuableObjects));
                audioSetList.add("Valuable objects");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.highWarning) {
                audioShowList.add(getString(R.string.dev_audio_HighWarning));
                audioSetList.add("High Warning");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.privateParking) {
                audioShowList.add(getString(R.string.dev_audio_PrivateParking));
                audioSetList.add("Private Parking");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.hasFaceMask) {
                audioShowList.add(getString(R.string.dev_audio_mask));
                audioSetList.add("HasFaceMask");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.noFaceMask) {
                audioShowList.add(getString(R.string.dev_audio_no_mask));
                audioSetList.add("NoFaceMask");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.mindPersonalBelongings) {
                audioShowList.add(getString(R.string.MindPersonalBelongings));
                audioSetList.add("MindPersonalBelongings");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.catchThief) {
                audioShowList.add(getString(R.string.CatchThief));
                audioSetList.add("CatchThief");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.help) {
                audioShowList.add(getString(R.string.Help));
                audioSetList.add("Help");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.hazardousWaste) {
                audioShowList.add(getString(R.string.HazardousWaste));
                audioSetList.add("hazardous waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.residualWaste) {
                audioShowList.add(getString(R.string.ResidualWaste));
                audioSetList.add("residual waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.householdFoodWaste) {
                audioShowList.add(getString(R.string.HouseholdFoodWaste));
                audioSetList.add("household food waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.recyclableWaste) {
                audioShowList.add(getString(R.string.RecyclableWaste));
                audioSetList.add("recyclable waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.classificationAll) {
                audioShowList.add(getString(R.string.ClassificationAll));
                audioSetList.add("ClassificationAll");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.classification) {
                audioShowList.add(getString(R.string.Classification));
                audioSetList.add("classification");
            }
            // One "YouHaveOffDuty" row for either off-duty flag.
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.YouHaveOffDuty || mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.OffDuty) {
                audioShowList.add(getString(R.string.dev_audio_you_have_off_duty));
                audioSetList.add("YouHaveOffDuty");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forOffDutyDetect.audioType.noParking) {
                audioShowList.add(getString(R.string.not_allow_park));
                audioSetList.add("NotAllowPark");
            }
        }
    }

    /**
     * Serves the "track" jump type; it reads forObjectTrack with the same order and values as the
     * fence builder.
     */
    private void initTrackAudioList() {
        // Adds nothing when the capability is missing or the object-track section is unsupported.
        if (mAiCap != null && mAiCap.audioAlarm.audioAlarmType.forObjectTrack.support) {
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.custom) {
                audioShowList.add(getString(R.string.dev_audio_custom));
                audioSetList.add("custom");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.alarm) {

                audioShowList.add(getString(R.string.audio_alarm));
                audioSetList.add("alarm");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.dog) {

                audioShowList.add(getString(R.string.dev_audio_dog));
                audioSetList.add("dog");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.warning) {

                audioShowList.add(getString(R.string.dev_audio_warning));
                audioSetList.add("warning area");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.monitoring) {

                audioShowList.add(getString(R.string.dev_audio_monitoring));
                audioSetList.add("monitoring area");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.welcome) {

                audioShowList.add(getString(R.string.dev_audio_welcome));
                audioSetList.add("welcome");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.deepWater) {
                audioShowList.add(getString(R.string.dev_audio_DeepWater));
                audioSetList.add("Deep Water Warning");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.privateTerritory) {
                audioShowList.add(getString(R.string.dev_audio_PrivateTerritory));
                audioSetList.add("Private territory");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.dangerZone) {
                audioShowList.add(getString(R.string.dev_audio_DangerZone));
                audioSetList.add("danger zone");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.valuableObjects) {
                audioShowList.add(getString(R.string.dev_audio_ValuableObjects));
                audioSetList.add("Valuable objects");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.highWarning) {
                audioShowList.add(getString(R.string.dev_audio_HighWarning));
                audioSetList.add("High Warning");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.privateParking) {
                audioShowList.add(getString(R.string.dev_audio_PrivateParking));
                audioSetList.add("Private Parking");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.hasFaceMask) {
                audioShowList.add(getString(R.string.dev_audio_mask));
                audioSetList.add("HasFaceMask");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.noFaceMask) {
                audioShowList.add(getString(R.string.dev_audio_no_mask));
                audioSetList.add("NoFaceMask");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.mindPersonalBelongings) {
                audioShowList.add(getString(R.string.MindPersonalBelongings));
                audioSetList.add("MindPersonalBelongings");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.catchThief) {
                audioShowList.add(getString(R.string.CatchThief));
                audioSetList.add("CatchThief");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.help) {
                audioShowList.add(getString(R.string.Help));
                audioSetList.add("Help");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.hazardousWaste) {
                audioShowList.add(getString(R.string.HazardousWaste));
                audioSetList.add("hazardous waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.residualWaste) {
                audioShowList.add(getString(R.string.ResidualWaste));
                audioSetList.add("residual waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.householdFoodWaste) {
                audioShowList.add(getString(R.string.HouseholdFoodWaste));
                audioSetList.add("household food waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.recyclableWaste) {
                audioShowList.add(getString(R.string.RecyclableWaste));
                audioSetList.add("recyclable waste");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.classificationAll) {
                audioShowList.add(getString(R.string.ClassificationAll));
                audioSetList.add("ClassificationAll");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.classification) {
                audioShowList.add(getString(R.string.Classification));
                audioSetList.add("classification");
            }
            // One "YouHaveOffDuty" row for either off-duty flag.
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.YouHaveOffDuty || mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.OffDuty) {
                audioShowList.add(getString(R.string.dev_audio_you_have_off_duty));
                audioSetList.add("YouHaveOffDuty");
            }
            if (mAiCap.audioAlarm.audioAlarmType.forObjectTrack.audioType.noParking) {
                audioShowList.add(getString(R.string.not_allow_park));
                audioSetList.add("NotAllowPark");
            }
        }
    }

    /**
     * For the "people" target, the supported types come from DEV_CAP rather than AiCap. IPCs are
     * queried directly, and NVR/HVR channels through the recorder with curChannel. setPeopleAudio
     * appends to the shared lists whenever the callback runs.
     */
    private void initPeopleAudioList() {
        if (isIpc) {
            DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                @Override
                public void onSuccess(DEV_CAP dev_cap) {
                    setPeopleAudio(dev_cap);
                }
            });
        } else {
            DeviceCapManager.INSTANCE.getDeviceCapByTransfer(mDid, curChannel, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                @Override
                public void onSuccess(DEV_CAP dev_cap) {
                    setPeopleAudio(dev_cap);
                }
            });
        }
    }

    /**
     * Each DEV_CAP flag is a string and counts as supported only if it equals "true" ignoring
     * case, so null, empty or other text adds nothing; a null dev_cap adds nothing at all. This
     * set has no face-mask, off-duty or no-parking entries, and the waste flags have no
     * AudioAlarmType_ prefix.
     */
    private void setPeopleAudio(DEV_CAP dev_cap) {
        if (dev_cap != null) {
            // Calling equalsIgnoreCase on the literal keeps a null field from throwing and simply
            // treats it as unsupported.
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_Custom)) {
                audioShowList.add(getString(R.string.dev_audio_custom));
                audioSetList.add("custom");
            }
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_Alarm)) {

                audioShowList.add(getString(R.string.audio_alarm));
                audioSetList.add("alarm");
            }
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_dog)) {

                audioShowList.add(getString(R.string.dev_audio_dog));
                audioSetList.add("dog");
            }
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_warning)) {

                audioShowList.add(getString(R.string.dev_audio_warning));
                audioSetList.add("warning area");
            }
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_monitoring)) {

                audioShowList.add(getString(R.string.dev_audio_monitoring));
                audioSetList.add("monitoring area");
            }
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_welcome)) {

                audioShowList.add(getString(R.string.dev_audio_welcome));
                audioSetList.add("welcome");
            }
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_DeepWater)) {
                audioShowList.add(getString(R.string.dev_audio_DeepWater));
                audioSetList.add("Deep Water Warning");
            }
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_PrivateTerritory)) {
                audioShowList.add(getString(R.string.dev_audio_PrivateTerritory));
                audioSetList.add("Private territory");
            }
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_DangerZone)) {
                audioShowList.add(getString(R.string.dev_audio_DangerZone));
                audioSetList.add("danger zone");
            }
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_ValuableObjects)) {
                audioShowList.add(getString(R.string.dev_audio_ValuableObjects));
                audioSetList.add("Valuable objects");
            }
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_HighWarning)) {
                audioShowList.add(getString(R.string.dev_audio_HighWarning));
                audioSetList.add("High Warning");
            }
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_PrivateParking)) {
                audioShowList.add(getString(R.string.dev_audio_PrivateParking));
                audioSetList.add("Private Parking");
            }
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_MindPersonalBelongings)) {
                audioShowList.add(getString(R.string.MindPersonalBelongings));
                audioSetList.add("MindPersonalBelongings");
            }
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_CatchThief)) {
                audioShowList.add(getString(R.string.CatchThief));
                audioSetList.add("CatchThief");
            }
            if ("true".equalsIgnoreCase(dev_cap.AudioAlarmType_Help)) {
                audioShowList.add(getString(R.string.Help));
                audioSetList.add("Help");
            }
            // The waste and classification flags are read from unprefixed DEV_CAP fields but map
            // to the same values the AiCap builders use.
            if ("true".equalsIgnoreCase(dev_cap.HazardousWaste)) {
                audioShowList.add(getString(R.string.HazardousWaste));
                audioSetList.add("hazardous waste");
            }
            if ("true".equalsIgnoreCase(dev_cap.ResidualWaste)) {
                audioShowList.add(getString(R.string.ResidualWaste));
                audioSetList.add("residual waste");
            }
            if ("true".equalsIgnoreCase(dev_cap.HouseholdFoodWaste)) {
                audioShowList.add(getString(R.string.HouseholdFoodWaste));
                audioSetList.add("household food waste");
            }
            if ("true".equalsIgnoreCase(dev_cap.RecyclableWaste)) {
                audioShowList.add(getString(R.string.RecyclableWaste));
                audioSetList.add("recyclable waste");
            }
            if ("true".equalsIgnoreCase(dev_cap.ClassificationAll)) {
                audioShowList.add(getString(R.string.ClassificationAll));
                audioSetList.add("ClassificationAll");
            }
            if ("true".equalsIgnoreCase(dev_cap.Classification)) {
                audioShowList.add(getString(R.string.Classification));
                audioSetList.add("classification");
            }
        }
    }

    /**
     * Picks one builder by device kind and target or jump type, falls back to a fixed three-entry
     * list, selects the incoming value and attaches the adapter. Example: an NVR with target "car"
     * offering only alarm and dog gives [alarm, dog]; with type_value "dog", typeIndex becomes 1
     * and row 1 is checked.
     */
    private void initAudioSpList() {
        // This is the same device test as in setUpView. The two must agree so that the extras read
        // there match the builder chosen here.
        if (DeviceUtils.isNVR(info) || DeviceUtils.isHVR(info) || isIpc) {
            if ("human".equals(mTarget)) {
                initNvrHumanAudioList();
            } else if ("car".equals(mTarget)) {
                initNvrCarAudioList();
            } else if ("fire".equals(mTarget)) {
                initNvrFireAudioList();
            } else if ("people".equals(mTarget)) {
                // Reached only through setUpView's direct call, because the "people" target skips
                // the AI capability fetch.
                initPeopleAudioList();
            }
        } else {
            // Off the NVR/HVR/IPC path, mTarget is ignored and mJumpType selects the capability
            // section; an unknown jump type adds nothing.
            if ("elect".equals(mJumpType)) {
                initElectAudioList();
            } else if ("cross".equals(mJumpType)) {
                initCrossAudioList();
            } else if ("duty".equals(mJumpType)) {
                initDutyAudioList();
            } else if ("track".equals(mJumpType)) {
                initTrackAudioList();
            }
        }

        // When no builder has added anything yet (missing capability, unsupported section, unknown
        // target or jump type), custom, alarm and dog are offered. This keeps
        // audioSetList.get(typeIndex) valid in the result paths.
        if (audioShowList.size() == 0) {
            audioShowList.add(getString(R.string.dev_audio_custom));
            audioSetList.add("custom");
            audioShowList.add(getString(R.string.audio_alarm));
            audioSetList.add("alarm");
            audioShowList.add(getString(R.string.dev_audio_dog));
            audioSetList.add("dog");
        }
        // On its own, indexOf would give -1 for a value that is not offered. The contains check
        // instead keeps typeIndex at its earlier value, which is 0 on the first build.
        if (audioSetList.contains(type_value)) {
            typeIndex = audioSetList.indexOf(type_value);
        }
        // The adapter is attached only after both lists are filled, so its first layout sees every
        // row.
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Inner adapter that reads the activity's audioShowList and typeIndex directly. It draws one
     * row per label, with a check icon on the selected row.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private Context mContext;
        private LayoutInflater inflater;

        /**
         * The inflater is built once from the activity context and reused for every row.
         */
        public Adapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, as RecyclerView requires, because it attaches the
            // row view itself.
            return new ViewHolder(inflater.inflate(R.layout.item_alarm_audio_set_nvr, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            String tv = audioShowList.get(position);
            holder.tv.setText(tv);

            if (typeIndex == position) {
                holder.iv.setVisibility(View.VISIBLE);
            } else {
                // Hiding the icon matters because a recycled holder may still show it from a row
                // bound earlier.
                holder.iv.setVisibility(View.GONE);
            }

            // The listener captures the position it was bound with. A tap makes that row the
            // selection and redraws every row; row 0 also opens the custom-audio screen.
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typeIndex = position;

                    // The labels are copied out and put back in the same order, and
                    // notifyDataSetChanged then rebinds every row. The previous row's check icon
                    // hides and the tapped row's appears.
                    ArrayList tempList = new ArrayList();
                    tempList.addAll(audioShowList);
                    audioShowList.clear();
                    audioShowList.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    // Every builder and the fallback add custom first when they add it at all, so
                    // row 0 is the custom entry in those lists. The screen starts with request
                    // code 100, which onActivityResult handles.
                    if (position == 0) {
                        //跳转自定义
                        Intent intent = new Intent(AIAlarmAudioTypeActivity.this, AIAudioCustomActivity.class);
                        intent.putExtra("did", mDid);
                        intent.putExtra("isIpc", isIpc);
                        // The capability is attached only when it was fetched; for the "people"
                        // target it is left out.
                        if (mAiCap != null) {
                            intent.putExtra("aiCap", mAiCap);
                        }
                        intent.putExtra("curChannel", curChannel);
                        // The forwarded extras follow the same branch as setUpView, so the custom
                        // screen receives the same device kind, target or jump type, channel and
                        // event object this screen got.
                        if (DeviceUtils.isNVR(info) || DeviceUtils.isHVR(info) || isIpc) {
                            intent.putExtra("obj", mAudio);
                            intent.putExtra("target", mTarget);
                        } else {
                            intent.putExtra("jumpType", mJumpType);
                            if ("elect".equals(mJumpType) || "cross".equals(mJumpType) || "duty".equals(mJumpType)) {
                                intent.putExtra("obj", mAIAudio);
                            } else if ("track".equals(mJumpType)) {
                                intent.putExtra("obj", mTrack);
                            }
                        }
                        startActivityForResult(intent, 100);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return audioShowList.size();
        }


        /**
         * Holds the label, the check icon and the clickable row container, all found by id in
         * item_alarm_audio_set_nvr.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv;
            ImageView iv;
            LinearLayout ll;

            public ViewHolder(View itemView) {
                super(itemView);
                tv = (TextView) itemView.findViewById(R.id.tv);
                iv = (ImageView) itemView.findViewById(R.id.iv);
                ll = (LinearLayout) itemView.findViewById(R.id.ll);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                if ("type".equals(type)) {
                    // Same clamp as on back: an index past the last entry falls back to 0.
                    if (typeIndex > audioSetList.size() - 1) {
                        typeIndex = 0;
                    }
                    intent.putExtra("type_value", audioSetList.get(typeIndex));
                } else {
                    intent.putExtra("type_value", type_value);
                }
                // Set only on this path; clickLeft and onKeyDown never add it, so the caller can
                // tell that the choice came through the custom screen.
                intent.putExtra("CustomAlreadySet", true);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // If the original value is not offered, typeIndex stays at 0, the row that was
                // just tapped to open the custom screen.
                if (audioSetList.contains(type_value_src)) {
                    typeIndex = audioSetList.indexOf(type_value_src);
                    // Rebinds every row so the check icon moves to the restored entry.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
