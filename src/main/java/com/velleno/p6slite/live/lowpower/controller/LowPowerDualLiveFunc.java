/*
 * Builds the function list under a low-power camera's dual live view and routes taps on its
 * entries to settings screens or on-screen helpers. When capabilities arrive, initFuncList adds
 * entries through the show methods. Each entry is a LiveFuncInfo with a string tag, ordered by the
 * low-power order enum. It also sends two device queries whose replies later fill mPeople and
 * mPolygon. An asynchronous light-capability reply may add the white-light entry and set
 * isBlackLightFullColor. clickItem reads the tag and this shared state to choose which activity to
 * open and what to put in its intent.
 */
package com.velleno.p6slite.live.lowpower.controller;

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
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.controller.LiveIntelligentTrack;
import com.velleno.p6slite.live.controller.LiveOnKeyAlarm;
import com.velleno.p6slite.live.dual.controller.DualLiveController;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.utils.DeviceUtils;

public class LowPowerDualLiveFunc extends DualLiveController {
    /**
     * Detection-area polygons parsed from the reply in initPolygonConfig, or replaced through
     * setPolygon; null until one of those runs, and sent to the AOV detection-area screen on tap.
     */
    protected PolygonConfig mPolygon;
    /**
     * Created only when one-click alarm is supported and AIOTConfigV1 is false, the same condition
     * that adds the tag_alarm_whistle entry.
     */
    private LowPowerLiveAlarmWhistle mAlarmWhistle;
    /**
     * Created only inside the light-capability reply, together with the tag_white_light entry it
     * serves.
     */
    private LowPowerLiveWhiteLight mWhiteLight;
    //检测框
    public PeopleDetectV1 mPeople;

    public LowPowerDualLiveFunc(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        // The parent's initView runs first, then the record and capture button texts are replaced
        // with this layout's labels.
        TextView tvRecord = findViewById(R.id.btn_live_record_text);
        tvRecord.setText(R.string.live_record);

        TextView tvScreenshot = findViewById(R.id.btn_live_capture_text);
        tvScreenshot.setText(R.string.live_capture);
    }

    @Override
    protected void initVideoQuality() {
        // The quality control is bound to the view adapter at index 0.
        mLiveVideoQuality = new LowPowerLiveVideoQuality(mRootView, adapter.getViewAdapter(0));
        mLiveVideoQuality.init();
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // A null capability set leaves the list empty and keeps the previous mCap.
        if (cap == null) {
            return;
        }
        // Kept so that later handlers, such as the device-capability check in initPeopleTrack, can
        // read it.
        mCap = cap;
        // The alarm whistle and the one-key alarm use the same condition, so they are always added
        // together, each with its own helper.
        if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
            showAlarmWhistle();
            mAlarmWhistle = new LowPowerLiveAlarmWhistle(mRootView);
            mAlarmWhistle.init();
        }
        if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
            showOneKeyAlarm();
            mOneKeyAlarm = new LiveOnKeyAlarm(mRootView, this);
            mOneKeyAlarm.init();
        }
        if (cap.LightCapability) {
            // The reply arrives asynchronously, so the white-light entry may appear after the rest
            // of the list. Until then isBlackLightFullColor is still false for night-mode taps.
            LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback() {
                @Override
                public void onSuccess(LightCapBean lightCapBean) {
                    // Only manual normal-white mode adds the white-light entry and its helper.
                    if (lightCapBean != null && lightCapBean.LightMode.NormalWhite.Manual) {
                        showWhiteLight();
                        mWhiteLight = new LowPowerLiveWhiteLight(mRootView);
                        mWhiteLight.init();
                    }
                    // When NightModeConfig is 1, a night-mode tap opens the AOV lighting screen
                    // instead of the other night-vision screens.
                    if (lightCapBean != null && lightCapBean.LightMode.BlackLightFullColor != null && lightCapBean.LightMode.BlackLightFullColor.NightModeConfig == 1) {
                        isBlackLightFullColor = true;
                    }
                }
            });
        }
        //人体识别
        getAiCap();

        // Both requests only send queries here; mPeople and mPolygon are set when the replies come
        // back.
        initPeopleDetect();
        initPolygonConfig();

        showIrCut();
        //移动侦测
        showMotionDetection();
        // Devices flagged NoDetectArea get no detection-area entry.
        if (!cap.NoDetectArea) {
            //检测框
            showDetectArea();
        }
        //守护位置
        showGuardPosition();

        // Every tap on a list entry reaches clickItem with that entry's tag.
        adapter.setListener(this::clickItem);
    }

    /**
     * Set only by the light-capability reply and read only by the tag_ircut branch of clickItem.
     */
    private boolean isBlackLightFullColor = false;

    protected void initPolygonConfig() {
        CmdPolygonConfig cmdPolygonConfig = new CmdPolygonConfig(mCmdManager);
        cmdPolygonConfig.getPolygonConfig(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent cookie) {
                // The XML reply is converted into a PolygonConfig and replaces any earlier value.
                mPolygon = ModelConverter.convertXml(xml, PolygonConfig.class);
                return true;
            }
        });
    }

    @Override
    public void showVideoQuality() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_live_quarlity_high;
        info.nameId = R.string.dev_stream_quality;
        info.tag = "tag_video_quality";
        // The position is the ordinal of this entry in the low-power order enum; the other show
        // methods follow the same pattern.
        info.order = LiveConst.LOW_POWER_ORDER.ORDER_QUALITY.ordinal();
        info.viewType = 1;
        addFunc(info);
    }

    @Override
    protected void showPtz() {
        LiveFuncInfo ptzfunc = new LiveFuncInfo();
        ptzfunc.imgId = R.mipmap.dual_live_ptz;
        ptzfunc.nameId = R.string.PTZ;
        ptzfunc.tag = "tag_ptz";
        ptzfunc.order = LiveConst.LOW_POWER_ORDER.ORDER_PTZ.ordinal();
        addFunc(ptzfunc);
    }

    protected void showIrCut() {
        LiveFuncInfo ircut = new LiveFuncInfo();
        ircut.imgId = R.drawable.ic_low_power_ircut;
        ircut.nameId = R.string.config_ircut_night_model;
        ircut.tag = "tag_ircut";
        ircut.order = LiveConst.LOW_POWER_ORDER.ORDER_IRCUT.ordinal();
        addFunc(ircut);
    }

    protected void showWhiteLight() {
        LiveFuncInfo whiteLight = new LiveFuncInfo();
        whiteLight.imgId = R.drawable.ic_low_power_white_light;
        whiteLight.nameId = R.string.link_dev_setting_white_light_setting;
        whiteLight.tag = "tag_white_light";
        whiteLight.order = LiveConst.LOW_POWER_ORDER.ORDER_WHITE_LIGHT.ordinal();
        addFunc(whiteLight);
    }

    public void showAlarmWhistle() {
        LiveFuncInfo funcInfo = new LiveFuncInfo();
        funcInfo.imgId = R.drawable.ic_alarm_whistle;
        funcInfo.nameId = R.string.alarm_siren;
        funcInfo.tag = "tag_alarm_whistle";
        funcInfo.order = LiveConst.LOW_POWER_ORDER.ORDER_ALARM_WHISTLE.ordinal();
        addFunc(funcInfo);
    }

    @Override
    public void showPlayback() {
        LiveFuncInfo playback = new LiveFuncInfo();
        playback.imgId = R.mipmap.dual_live_playback;
        playback.nameId = R.string.playback;
        // The tag depends on whether cloud playback is enabled for this device. Neither playback
        // tag has a case in this class's clickItem.
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {
            playback.tag = "tag_cloud_playback";
        } else {
            playback.tag = "tag_sdcard_playback";
        }
        playback.order = LiveConst.LOW_POWER_ORDER.ORDER_PLAYBACK.ordinal();
        addFunc(playback);
    }

    public void showMotionDetection() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_low_power_motion_detection;
        info.nameId = R.string.motion_detection;
        info.tag = "tag_motion_detection";
        info.order = LiveConst.LOW_POWER_ORDER.ORDER_MOTION_DETECTION.ordinal();
        addFunc(info);
    }

    @Override
    public void showPeopleTrack() {
        LiveFuncInfo peopleTrack = new LiveFuncInfo();
        peopleTrack.imgId = R.drawable.live_people_track_selector_48;
        peopleTrack.nameId = R.string.dev_people_track;
        peopleTrack.tag = "tag_people_track";
        peopleTrack.order = LiveConst.LOW_POWER_ORDER.ORDER_PEOPLE_TRACK.ordinal();
        addFunc(peopleTrack);
    }

    public void showGuardPosition() {
        LiveFuncInfo guardPosition = new LiveFuncInfo();
        guardPosition.imgId = R.drawable.ic_guard_position_enable;
        guardPosition.nameId = R.string.guard_position;
        guardPosition.tag = "tag_guard_position";
        guardPosition.order = LiveConst.LOW_POWER_ORDER.ORDER_GUARD_POSITION.ordinal();
        addFunc(guardPosition);
    }

    private void showDetectArea() {
        LiveFuncInfo detectArea = new LiveFuncInfo();
        detectArea.imgId = R.drawable.ic_low_power_detect_area;
        detectArea.nameId = R.string.dev_detection_area;
        detectArea.tag = "tag_detect_area";
        detectArea.order = LiveConst.LOW_POWER_ORDER.ORDER_DETECT_AREA.ordinal();
        addFunc(detectArea);
    }

    @Override
    protected void clickItem(String tag, ImageView imageView) {
        // The parent handles the tap first, then this switch handles the low-power tags; any other
        // tag ends in default.
        super.clickItem(tag, imageView);
        switch (tag) {
            case "tag_motion_detection":
                Intent intent;
                // Only a ConfigVersion 2 device that is not AOV opens the XT detect manager. A
                // null mDeviceInfo or any other version opens the motion screen.
                if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                    intent = new Intent(mContext, LowPowerXTDetectManageActivity.class);
                } else {
                    intent = new Intent(mContext, LowPowerMotionActivity.class);
                }
                intent.putExtra("did", mDid);
                mContext.startActivity(intent);
                break;
            case "tag_alarm_whistle":
                // This tag is only added in the same block that creates mAlarmWhistle.
                mAlarmWhistle.click();
                break;
            case "tag_white_light":
                // This tag is only added in the same callback that creates mWhiteLight.
                mWhiteLight.click();
                break;
            case "tag_detect_area": {
                Intent intentView;
                // Unlike motion detection, this branch does not check isAOV, so every
                // ConfigVersion 2 device gets the polygon screen. All others get the people-detect
                // box screen.
                if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2) {
                    intentView = new Intent(mContext, AovDetectionAreaActivity.class);
                    intentView.putExtra("polygon", mPolygon);
                } else {
                    intentView = new Intent(mContext, LowPowerDetectAreaActivity.class);
                    intentView.putExtra("people", mPeople);
                }
                intentView.putExtra("did", mDid);//DID
                intentView.putExtra("INTENT_RECONN_LOW_POWER", true);
                // With a live activity, the screen opens for a result with request code 101;
                // otherwise it starts without returning a result.
                if (mLiveActivity != null) {
                    mLiveActivity.startActivityForResult(intentView, 101);
                } else {
                    mContext.startActivity(intentView);
                }
                break;
            }
            case "tag_guard_position":
                Intent guardIntent = new Intent(mContext, LowPowerNursingPositionActivity.class);
                guardIntent.putExtra("did", mDid);
                mContext.startActivity(guardIntent);
                break;
            case "tag_ircut":
                // Black-light full colour wins first, whatever the ConfigVersion. For example, a
                // ConfigVersion 2 non-AOV device with isBlackLightFullColor false opens
                // LightingAndNightNewVisionActivity.
                if (isBlackLightFullColor) {
                    intent = new Intent(mContext, AOVLightingActivity.class);
                } else {
                    if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                        intent = new Intent(mContext, LightingAndNightNewVisionActivity.class);
                    } else {
                        intent = new Intent(mContext, LightingAndNightVisionActivity.class);
                    }
                }
                intent.putExtra("did", mDid);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the polygon config that the next detection-area tap sends.
     */
    public void setPolygon(PolygonConfig mPolygon) {
        this.mPolygon = mPolygon;
    }

    @Override
    protected void initPeopleTrack() {
        // AI capability is checked first and uses LiveIntelligentTrack. Device capability comes
        // next and uses LowerPowerLiveTrack. With neither, no entry is added and mLiveTrack stays
        // as it was.
        if (DeviceUtils.isAiCapSupportTrack(mAiCap)) {
            showPeopleTrack();
            mLiveTrack = new LiveIntelligentTrack(mRootView, this);
            mLiveTrack.init();
        } else if (DeviceUtils.isDevCapSupportTrack(mCap)) {
            showPeopleTrack();
            mLiveTrack = new LowerPowerLiveTrack(mRootView, this);
            mLiveTrack.init();
        }
    }

    @Override
    public void refreshPeopleTrack() {
        if (mLiveTrack != null) {
            // Asks the existing track helper to query people detection again; without a helper
            // nothing happens.
            mLiveTrack.getPeopleDetect();
        }
    }

    private void initPeopleDetect() {
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        cmdPeopleDetect.getPeopleDetectV1ByCmdId(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String string, Intent intent) {
                // The common dialog is dismissed as soon as the reply arrives, then the XML is
                // parsed into mPeople.
                dismissCommonDialog();
                mPeople = EasyGson.fromXml(string, PeopleDetectV1.class);
                return true;
            }
        });
    }

    private boolean isPeopleDetectOpen() {
        // False when no track helper was created, so tracking is then treated as if people
        // detection were off.
        return mLiveTrack != null && mLiveTrack.isPeopleDetectOpen();
    }

    @Override
    protected void clickLiveTrack(ImageView imageView) {
        // With people detection off, a toast is shown instead of tracking: the guest text when
        // attr3 marks a guest, the other text otherwise. The method then returns without calling
        // the parent.
        if (!isPeopleDetectOpen()) {
            boolean guest = DeviceUtils.isGuest(mDeviceInfo.attr3);
            if (guest) {
                showToast(R.string.tip_open_human_detect1);
            } else {
                showToast(R.string.tip_open_human_detect);
            }
            return;
        }
        super.clickLiveTrack(imageView);
    }

    @Override
    public void release() {
        // The parent is released first, then the alarm-whistle helper; mWhiteLight is not released
        // here.
        super.release();
        if (mAlarmWhistle != null) {
            mAlarmWhistle.release();
        }
    }
}
