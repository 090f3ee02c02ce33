/*
 * Builds the function panel of a low-power camera's live view from its device capabilities, and
 * routes taps on panel entries to settings screens or to in-view controllers. initFuncList
 * registers entries through addFunc, each with a tag and an order taken from LOW_POWER_ORDER. It
 * also starts asynchronous queries for light, PTZ, polygon and people-detect data, whose callbacks
 * add more entries or fill fields. clickItem switches on those same tag strings, so a tag must be
 * spelled identically in its show method and in the switch; unmatched tags go to the superclass.
 * The polygon and people-detect results are passed as extras to the detection-area screens and
 * stay null until their replies arrive.
 */
package com.velleno.p6slite.live.lowpower.controller.faker;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.aov.setting.AOVLightingActivity;
import com.velleno.p6slite.activity.aov.setting.AovDetectionAreaActivity;
import com.velleno.p6slite.activity.lowpower.LightingAndNightVisionActivity;
import com.velleno.p6slite.activity.lowpower.setting.LightingAndNightNewVisionActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerDetectAreaActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerMotionActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerNursingPositionActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerXTDetectManageActivity;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.LightCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.lowpower.controller.LowPowerLiveAlarmWhistle;
import com.velleno.p6slite.live.lowpower.controller.LowPowerLiveWhiteLight;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveController;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularLiveIntelligentTrack;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.utils.DeviceUtils;

public class FakerLowPowerLiveFunc extends FakerTriocularLiveController {

    /**
     * Created only when the capability has oneClickAlarmTrigger without AIOTConfigV1, and
     * otherwise left null; release checks for null before using it.
     */
    private LowPowerLiveAlarmWhistle mAlarmWhistle;
    /**
     * Created inside the light-capability callback, in the same branch that adds the white-light
     * entry, so a tap on that entry finds it set.
     */
    private LowPowerLiveWhiteLight mWhiteLight;
    /**
     * Parsed from the people-detect reply and sent to the legacy detection-area screen; it is null
     * until that reply arrives.
     */
    public PeopleDetectV1 mPeople;
    /**
     * Filled from the polygon reply or replaced through setPolygon, and sent to the AOV
     * detection-area screen for ConfigVersion 2 devices.
     */
    protected PolygonConfig mPolygon;
    /**
     * Becomes true only when the light capability reports BlackLightFullColor with NightModeConfig
     * 1, and nothing here resets it; when true, the night-vision entry opens the AOV lighting
     * screen.
     */
    private boolean isBlackLightFullColor;

    public FakerLowPowerLiveFunc(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        // The record and capture buttons come from the superclass layout; only their labels change
        // here.
        TextView live_record_tv = findViewById(R.id.btn_live_record_text);
        live_record_tv.setText(R.string.live_record);
        TextView live_capture_tv = findViewById(R.id.btn_live_capture_text);
        live_capture_tv.setText(R.string.live_capture);
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // A null capability adds none of these entries and leaves mCap unchanged.
        if (cap != null) {
            showPlayback();
            showVideoQuality();
            initVideoQuality();

            // Stored here so that initPeopleTrack can check track support through
            // DeviceUtils.isDevCapSupportTrack(mCap).
            mCap = cap;

            if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
                showAlarmWhistle();
                mAlarmWhistle = new LowPowerLiveAlarmWhistle(mRootView);
                mAlarmWhistle.init();
            }
            if (cap.LightCapability) {
                // The reply can arrive after the synchronous entries below have been added, so the
                // white-light entry and the black-light flag are set late.
                LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback() {
                    @Override
                    public void onSuccess(LightCapBean lightCap) {
                        if (lightCap != null && lightCap.LightMode.NormalWhite.Manual) {
                            showWhiteLight();
                            mWhiteLight = new LowPowerLiveWhiteLight(mRootView);
                            mWhiteLight.init();
                        }
                        if (lightCap != null && lightCap.LightMode.BlackLightFullColor != null && lightCap.LightMode.BlackLightFullColor.NightModeConfig == 1) {
                            isBlackLightFullColor = true;
                        }
                    }
                });
            }

            // Non-X26N devices get the guard entry right away. X26N devices get it only from the
            // PTZ callback when Guard.Support is true, so each device type has a single path that
            // adds it.
            if (!DeviceUtils.isX26NDevice(mDeviceInfo)) {
                showGuardPosition();
            }

            initPolygonConfig();

            getAiCap();
            getPtzCap();

            initPeopleDetect();
            showIrCut();
            showMotionDetection();

            // Devices flagged NoDetectArea get no detection-area entry, so the tag_detect_area
            // case is not reachable for them.
            if (!cap.NoDetectArea) {
                showDetectArea();
            }
        }
    }

    /**
     * Requests polygon configuration with argument 1 and converts the reply XML into a
     * PolygonConfig, overwriting whatever mPolygon held.
     */
    protected void initPolygonConfig() {
        CmdPolygonConfig cmd = new CmdPolygonConfig(mCmdManager);
        cmd.getPolygonConfig(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                mPolygon = ModelConverter.convertXml(responseXml, PolygonConfig.class);
                return true;
            }
        });
    }

    /**
     * Overwrites the cached polygon, so later taps on the detection-area entry send this value
     * rather than the queried one.
     */
    public void setPolygon(PolygonConfig polygon) {
        mPolygon = polygon;
    }

    /**
     * Adds the PTZ entry only if the capability reports Support. Separately, for X26N devices
     * only, it adds the guard entry when Guard.Support is true.
     */
    protected void getPtzCap() {
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzCap) {
                if (ptzCap != null) {
                    if (ptzCap.Support) {
                        showPtz();
                    }
                    if (ptzCap.Guard.Support) {
                        //看护位
                        if (DeviceUtils.isX26NDevice(mDeviceInfo)) {
                            showGuardPosition();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initVideoQuality() {
        // Binds the quality controller to the adapter's view at position 0.
        mLiveVideoQuality = new FakerLowPowerLiveVideoQuality(mRootView, adapter.getViewAdapter(0));
        mLiveVideoQuality.init();
    }

    @Override
    public void showVideoQuality() {
        LiveFuncInfo funcInfo = new LiveFuncInfo();

        funcInfo.imgId = R.drawable.ic_live_quarlity_high;
        funcInfo.nameId = R.string.dev_stream_quality;
        funcInfo.tag = "tag_video_quality";
        funcInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_QUALITY.ordinal();
        // viewType 1 is set only for this entry; the other entries here leave it at its default.
        funcInfo.viewType = 1;

        addFunc(funcInfo);
    }

    @Override
    protected void showPtz() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.mipmap.dual_live_ptz;
        liveFuncInfo.nameId = R.string.PTZ;
        liveFuncInfo.tag = "tag_ptz";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_PTZ.ordinal();

        addFunc(liveFuncInfo);
    }

    protected void showIrCut() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_low_power_ircut;
        liveFuncInfo.nameId = R.string.config_ircut_night_model;
        liveFuncInfo.tag = "tag_ircut";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_IRCUT.ordinal();

        addFunc(liveFuncInfo);
    }

    protected void showWhiteLight() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();

        liveFuncInfo.imgId = R.drawable.ic_low_power_white_light;
        liveFuncInfo.nameId = R.string.link_dev_setting_white_light_setting;
        liveFuncInfo.tag = "tag_white_light";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_WHITE_LIGHT.ordinal();
        addFunc(liveFuncInfo);
    }

    public void showAlarmWhistle() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();

        liveFuncInfo.imgId = R.drawable.ic_alarm_whistle;
        liveFuncInfo.nameId = R.string.alarm_siren;
        liveFuncInfo.tag = "tag_alarm_whistle";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_ALARM_WHISTLE.ordinal();

        addFunc(liveFuncInfo);
    }

    @Override
    public void showPlayback() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();

        liveFuncInfo.imgId = R.mipmap.dual_live_playback;
        liveFuncInfo.nameId = R.string.playback;
        // The tag is fixed when the entry is registered: the cloud tag makes clickItem call
        // clickPlayback(false), and the SD-card tag calls clickPlayback(true).
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {
            liveFuncInfo.tag = "tag_cloud_playback";
        } else {
            liveFuncInfo.tag = "tag_sdcard_playback";
        }
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_PLAYBACK.ordinal();

        addFunc(liveFuncInfo);
    }

    public void showMotionDetection() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();

        liveFuncInfo.imgId = R.drawable.ic_low_power_motion_detection;
        liveFuncInfo.nameId = R.string.motion_detection;
        liveFuncInfo.tag = "tag_motion_detection";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_MOTION_DETECTION.ordinal();

        addFunc(liveFuncInfo);
    }

    @Override
    public void showPeopleTrack() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();

        liveFuncInfo.imgId = R.drawable.live_people_track_selector_48;
        liveFuncInfo.nameId = R.string.dev_people_track;
        liveFuncInfo.tag = "tag_people_track";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_PEOPLE_TRACK.ordinal();

        addFunc(liveFuncInfo);
    }

    public void showGuardPosition() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();

        liveFuncInfo.imgId = R.drawable.ic_guard_position_enable;
        liveFuncInfo.nameId = R.string.guard_position;
        liveFuncInfo.tag = "tag_guard_position";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_GUARD_POSITION.ordinal();

        addFunc(liveFuncInfo);
    }

    protected void showDetectArea() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();

        liveFuncInfo.imgId = R.drawable.ic_low_power_detect_area;
        liveFuncInfo.nameId = R.string.dev_detection_area;
        liveFuncInfo.tag = "tag_detect_area";
        liveFuncInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_DETECT_AREA.ordinal();
        addFunc(liveFuncInfo);
    }

    @Override
    public void clickItem(String tag, ImageView funcImage) {
        switch (tag) {
            case "tag_sdcard_playback":
                clickPlayback(true);
                break;
            case "tag_cloud_playback":
                clickPlayback(false);
                break;
            case "tag_motion_detection":
                Intent detectionIntent;
                // ConfigVersion 2 non-AOV devices open the XT detection manager. AOV devices,
                // other config versions and a null device info all open LowPowerMotionActivity.
                if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                    detectionIntent = new Intent(mContext, LowPowerXTDetectManageActivity.class);
                } else {
                    detectionIntent = new Intent(mContext, LowPowerMotionActivity.class);
                }
                detectionIntent.putExtra("did", mDid);
                mContext.startActivity(detectionIntent);
                break;
            case "tag_detect_area":
                Intent detectAreaIntent;
                // Unlike the motion case, AOV devices with ConfigVersion 2 also take this branch.
                // That branch sends the polygon, and the other branch sends the people-detect data
                // instead.
                if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2) {
                    detectAreaIntent = new Intent(mContext, AovDetectionAreaActivity.class);
                    detectAreaIntent.putExtra("polygon", mPolygon);
                } else {
                    detectAreaIntent = new Intent(mContext, LowPowerDetectAreaActivity.class);
                    detectAreaIntent.putExtra("people", mPeople);
                }
                detectAreaIntent.putExtra("did", mDid);
                detectAreaIntent.putExtra("INTENT_RECONN_LOW_POWER", true);
                detectAreaIntent.putExtra("xt5liveJump", true);
                // With a live activity present, the screen is started for result with request code
                // 101. Otherwise it starts without a result.
                if (mLiveActivity != null) {
                    mLiveActivity.startActivityForResult(detectAreaIntent, 101);
                } else {
                    mContext.startActivity(detectAreaIntent);
                }
                break;
            case "tag_guard_position":
                Intent positionIntent = new Intent(mContext, LowPowerNursingPositionActivity.class);
                positionIntent.putExtra("did", mDid);
                mContext.startActivity(positionIntent);
                break;
            case "tag_alarm_whistle":
                mAlarmWhistle.click();
                break;
            case "tag_ircut":
                Intent ircutIntent;
                // The black-light flag takes precedence over the config-version check. For
                // example, a ConfigVersion 2 non-AOV device whose light reports NightModeConfig 1
                // still opens AOVLightingActivity.
                if (isBlackLightFullColor) {
                    ircutIntent = new Intent(mContext, AOVLightingActivity.class);
                } else {
                    if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                        ircutIntent = new Intent(mContext, LightingAndNightNewVisionActivity.class);
                    } else {
                        ircutIntent = new Intent(mContext, LightingAndNightVisionActivity.class);
                    }
                }
                ircutIntent.putExtra("did", mDid);
                mContext.startActivity(ircutIntent);
                break;
            case "tag_white_light":
                mWhiteLight.click();
                break;
            default:
                super.clickItem(tag, funcImage);
                break;
        }
    }

    @Override
    protected void initPeopleTrack() {
        // AI-capability track support is checked first and uses the triocular track controller.
        // Device-capability support uses the low-power one. When neither applies, no entry is
        // added and mLiveTrack keeps its previous value.
        if (DeviceUtils.isAiCapSupportTrack(mAiCap)) {
            showPeopleTrack();
            mLiveTrack = new FakerTriocularLiveIntelligentTrack(mRootView, this, mThreeFunc);
            mLiveTrack.init();
        } else if (DeviceUtils.isDevCapSupportTrack(mCap)) {
            showPeopleTrack();
            mLiveTrack = new FakerLowerPowerLiveTrack(mRootView, this, mThreeFunc);
            mLiveTrack.init();
        }
    }

    @Override
    public void refreshPeopleTrack() {
        // Does nothing until a track controller exists, that is, until initPeopleTrack found track
        // support.
        if (mLiveTrack != null) {
            mLiveTrack.getPeopleDetect();
        }
    }

    protected void initPeopleDetect() {
        CmdPeopleDetect cmd = new CmdPeopleDetect(mCmdManager);
        cmd.getPeopleDetectV1ByCmdId(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                // The common dialog is dismissed when the reply arrives, before the XML is parsed
                // into mPeople.
                dismissCommonDialog();
                mPeople = EasyGson.fromXml(responseXml, PeopleDetectV1.class);
                return true;
            }
        });
    }

    /**
     * False whenever no track controller was created, so track taps are then always refused with a
     * toast.
     */
    private boolean isPeopleDetectOpen() {
        return mLiveTrack != null && mLiveTrack.isPeopleDetectOpen();
    }

    @Override
    protected void clickLiveTrack(ImageView funImage) {
        // When detection is off, the tap is stopped with a tip: guests, judged from attr3, get one
        // message and everyone else gets another. Only when detection is on does the superclass
        // handle the tap.
        if (!isPeopleDetectOpen()) {
            if (DeviceUtils.isGuest(mDeviceInfo.attr3)) {
                showToast(R.string.tip_open_human_detect1);
                return;
            }
            showToast(R.string.tip_open_human_detect);
            return;
        }
        super.clickLiveTrack(funImage);
    }

    @Override
    public void release() {
        // Only the alarm whistle is released here. The white-light controller is not released by
        // this method.
        super.release();
        if (mAlarmWhistle != null)
            mAlarmWhistle.release();
    }
}
