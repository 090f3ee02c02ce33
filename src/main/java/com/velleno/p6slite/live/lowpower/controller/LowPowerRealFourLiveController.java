/*
 * Builds the live-view function bar for a low-power camera and sends taps on its entries to
 * settings screens or helper controllers. initFuncList adds entries through addFunc, each with a
 * tag and an order taken from a LOW_POWER_ORDER ordinal. It also starts asynchronous capability
 * and config queries whose callbacks add or remove entries and fill mPeople, mPolygon and
 * isBlackLightFullColor. clickItem reads those fields to pick the target activity and its extras,
 * so a tap that comes before a reply sees their unset values.
 */
package com.velleno.p6slite.live.lowpower.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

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
import com.velleno.p6slite.live.four.controller.real.RealFourLiveController;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.Collections;
import java.util.Iterator;

public class LowPowerRealFourLiveController extends RealFourLiveController {

    /**
     * Set only by the light-capability callback, when BlackLightFullColor.NightModeConfig equals
     * 1. Nothing here resets it to false, and while it is true the IR-cut entry opens
     * AOVLightingActivity.
     */
    private boolean isBlackLightFullColor;

    /**
     * Filled by the people-detection reply or by setPeople, and sent as the "people" extra to
     * LowPowerDetectAreaActivity. It is null until one of those runs.
     */
    public PeopleDetectV1 mPeople;
    /**
     * Filled by the polygon reply or by setPolygon, and sent as the "polygon" extra when
     * ConfigVersion is 2.
     */
    protected PolygonConfig mPolygon;

    /**
     * Created in initFuncList only when one-click alarm trigger is supported and AIOTConfigV1 is
     * not. clickItem uses it for "tag_alarm_whistle" and release frees it.
     */
    private LowPowerLiveAlarmWhistle mAlarmWhistle;

    /**
     * Created inside the light-capability callback only when manual normal-white light is
     * supported, so it is null before that reply arrives.
     */
    private LowPowerLiveWhiteLight mWhiteLight;

    public LowPowerRealFourLiveController(View rootView) {
        super(rootView);
    }

    /**
     * Replaces the parent's quality panel with the low-power variant, bound to the adapter's first
     * view adapter.
     */
    @Override
    protected void initVideoQuality() {
        mLiveVideoQuality = new LowPowerRealFourLiveVideoQuality(mRootView, adapter.getViewAdapter(0));
        mLiveVideoQuality.init();
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // With no capability the bar stays as it was, and mCap is left unchanged.
        if (cap == null) {
            return;
        }
        showPlayback();
        showVideoQuality();
        initVideoQuality();
        mCap = cap;
        // The siren entry needs one-click alarm trigger without AIOTConfigV1. For example, a
        // device reporting both flags true gets no siren.
        if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
            showAlarmWhistle();
            mAlarmWhistle = new LowPowerLiveAlarmWhistle(mRootView);
            mAlarmWhistle.init();
        }
        if (cap.LightCapability) {
            // The callback runs after initFuncList has returned, so the white-light entry and the
            // full-color flag appear later than the synchronously added entries.
            LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback() {
                @Override
                public void onSuccess(LightCapBean lightCapBean) {
                    if (lightCapBean != null && lightCapBean.LightMode.NormalWhite.Manual) {
                        showWhiteLight();
                        mWhiteLight = new LowPowerLiveWhiteLight(mRootView);
                        mWhiteLight.init();
                    }
                    if (lightCapBean != null && null != lightCapBean.LightMode.BlackLightFullColor) {
                        if (lightCapBean.LightMode.BlackLightFullColor.NightModeConfig == 1) {
                            isBlackLightFullColor = true;
                        }
                    }
                }
            });
        }
        // Non-X26N devices get the guard-position entry right away. X26N devices get it only if
        // getPtzCap later reports Guard.Support.
        if (!DeviceUtils.isX26NDevice(mDeviceInfo)) {
            showGuardPosition();
        }
        initPolygonConfig();
        getAiCap();
        // The PTZ entry is added first and is removed again by hidePtz if the PTZ capability reply
        // says it is unsupported.
        showPtz();
        getPtzCap();
        this.initPeopleDetect();
        this.showIrCut();
        this.showMotionDetection();
        // The detection-area entry is skipped only when the capability sets NoDetectArea.
        if (!cap.NoDetectArea) {
            showDetectArea();
        }
    }

    /**
     * Queries the PTZ capability through PtzCapManager. On a null reply nothing changes, so the
     * PTZ entry stays in the bar.
     */
    protected void getPtzCap() {
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                if (ptzDevCap != null) {
                    if (!ptzDevCap.Support) {
                        hidePtz();
                    }
                    if (ptzDevCap.Guard != null && ptzDevCap.Guard.Support) {
                        if (DeviceUtils.isX26NDevice(mDeviceInfo)) {
                            showGuardPosition();
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes only the first entry tagged "tag_ptz", then refreshes the adapter and calls
     * initPoints so the shown list matches mFuncList.
     */
    protected void hidePtz() {
        Iterator<LiveFuncInfo> iterator = mFuncList.iterator();
        while (iterator.hasNext()) {
            LiveFuncInfo info = iterator.next();
            if (info.tag.equals("tag_ptz")) {
                iterator.remove();
                break;
            }
        }
        // Re-sorts by LiveFuncInfo's natural ordering so the remaining entries keep a stable
        // sequence after the removal.
        Collections.sort(mFuncList);
        adapter.setList(mFuncList);
        initPoints();
    }

    /**
     * Requests the people-detection config and parses the XML reply into mPeople, dismissing the
     * common dialog first. The detection-area tap depends on this value for non-version-2 devices.
     */
    protected void initPeopleDetect() {
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        cmdPeopleDetect.getPeopleDetectV1ByCmdId(this.mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String s, Intent intent) {
                LowPowerRealFourLiveController.this.dismissCommonDialog();
                LowPowerRealFourLiveController.this.mPeople = EasyGson.fromXml(s, PeopleDetectV1.class);
                return true;
            }
        });
    }

    /**
     * Requests the polygon config and converts the XML reply into mPolygon. The detection-area tap
     * sends it for ConfigVersion 2 devices.
     */
    protected void initPolygonConfig() {
        CmdPolygonConfig cmdPolygonConfig = new CmdPolygonConfig(mCmdManager);
        cmdPolygonConfig.getPolygonConfig(this.mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                LowPowerRealFourLiveController.this.mPolygon = ModelConverter.convertXml(result, PolygonConfig.class);
                return true;
            }
        });
    }

    /**
     * This is the only entry added here with viewType 1. The others keep LiveFuncInfo's default
     * viewType.
     */
    @Override
    public void showVideoQuality() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_live_quarlity_high;
        info.nameId = R.string.dev_stream_quality;
        info.tag = "tag_video_quality";
        info.order = LiveConst.LOW_POWER_ORDER.ORDER_QUALITY.ordinal();
        info.viewType = 1;
        addFunc(info);
    }

    @Override
    protected void showPtz() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.mipmap.dual_live_ptz;
        info.nameId = R.string.PTZ;
        info.tag = "tag_ptz";
        info.order = LiveConst.LOW_POWER_ORDER.ORDER_PTZ.ordinal();
        addFunc(info);
    }

    protected void showIrCut() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_low_power_ircut;
        info.nameId = R.string.config_ircut_night_model;
        info.tag = "tag_ircut";
        info.order = LiveConst.LOW_POWER_ORDER.ORDER_IRCUT.ordinal();
        addFunc(info);
    }

    protected void showWhiteLight() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_low_power_white_light;
        info.nameId = R.string.link_dev_setting_white_light_setting;
        info.tag = "tag_white_light";
        info.order = LiveConst.LOW_POWER_ORDER.ORDER_WHITE_LIGHT.ordinal();
        addFunc(info);
    }

    public void showAlarmWhistle() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_alarm_whistle;
        info.nameId = R.string.alarm_siren;
        info.tag = "tag_alarm_whistle";
        info.order = LiveConst.LOW_POWER_ORDER.ORDER_ALARM_WHISTLE.ordinal();
        addFunc(info);
    }


    @Override
    public void showPlayback() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.mipmap.dual_live_playback;
        info.nameId = R.string.playback;
        // The tag chosen here decides the playback source later. clickItem maps
        // "tag_cloud_playback" to clickPlayback(false) and "tag_sdcard_playback" to
        // clickPlayback(true).
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {
            info.tag = "tag_cloud_playback";
        } else {
            info.tag = "tag_sdcard_playback";
        }
        info.order = LiveConst.LOW_POWER_ORDER.ORDER_PLAYBACK.ordinal();
        addFunc(info);
    }

    public void showMotionDetection() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_low_power_motion_detection;
        info.nameId = R.string.motion_detection;
        info.tag = "tag_motion_detection";
        info.order = LiveConst.LOW_POWER_ORDER.ORDER_MOTION_DETECTION.ordinal();
        addFunc(info);
    }

    /**
     * Overrides the parent's people-track entry to use the low-power order. initFuncList here does
     * not call it.
     */
    @Override
    public void showPeopleTrack() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.live_people_track_selector_48;
        info.nameId = R.string.dev_people_track;
        info.tag = "tag_people_track";
        info.order = LiveConst.LOW_POWER_ORDER.ORDER_PEOPLE_TRACK.ordinal();
        addFunc(info);
    }

    public void showGuardPosition() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_guard_position_enable;
        info.nameId = R.string.guard_position;
        info.tag = "tag_guard_position";
        info.order = LiveConst.LOW_POWER_ORDER.ORDER_GUARD_POSITION.ordinal();
        addFunc(info);
    }

    protected void showDetectArea() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_low_power_detect_area;
        info.nameId = R.string.dev_detection_area;
        info.tag = "tag_detect_area";
        info.order = LiveConst.LOW_POWER_ORDER.ORDER_DETECT_AREA.ordinal();
        addFunc(info);
    }

    @Override
    public void clickItem(String tag, ImageView imageView) {
        switch (tag) {
            case "tag_sdcard_playback":
                clickPlayback(true);
                return;
            case "tag_alarm_whistle":
                // mAlarmWhistle is non-null here only if initFuncList created it, which happens
                // together with adding this tag.
                mAlarmWhistle.click();
                return;
            case "tag_cloud_playback":
                clickPlayback(false);
                return;
            case "tag_white_light":
                mWhiteLight.click();
                return;
            case "tag_detect_area":
                Intent intent1;
                // ConfigVersion 2 devices open the AOV area editor with mPolygon. All others,
                // including a null mDeviceInfo, open the low-power editor with mPeople. Both get
                // the same did and flag extras.
                if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2) {
                    intent1 = new Intent(mContext, AovDetectionAreaActivity.class);
                    intent1.putExtra("polygon", mPolygon);
                } else {
                    intent1 = new Intent(mContext, LowPowerDetectAreaActivity.class);
                    intent1.putExtra("people", mPeople);
                }
                intent1.putExtra("did", mDid);
                intent1.putExtra("INTENT_RECONN_LOW_POWER", true);
                intent1.putExtra("xt5liveJump", true);
                // When a live activity is present, the screen is started for result with request
                // code 101 so the result returns to mLiveActivity. Otherwise it is started from
                // the context with no result.
                if (mLiveActivity != null) {
                    mLiveActivity.startActivityForResult(intent1, 101);
                } else {
                    mContext.startActivity(intent1);
                }
                return;
            case "tag_motion_detection":
                Intent intent;
                // Only ConfigVersion 2 devices that are not AOV get the XT detect-manage screen.
                // AOV devices, other versions and a null mDeviceInfo get LowPowerMotionActivity.
                if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                    intent = new Intent(mContext, LowPowerXTDetectManageActivity.class);
                } else {
                    intent = new Intent(mContext, LowPowerMotionActivity.class);
                }
                intent.putExtra("did", mDid);
                mContext.startActivity(intent);
                return;
            case "tag_ircut":
                Intent intent2;
                // The full-color flag is checked first. For example, a ConfigVersion 2 non-AOV
                // device whose NightModeConfig is 1 still opens AOVLightingActivity.
                if (isBlackLightFullColor) {
                    intent2 = new Intent(mContext, AOVLightingActivity.class);
                } else if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                    intent2 = new Intent(mContext, LightingAndNightNewVisionActivity.class);
                } else {
                    intent2 = new Intent(mContext, LightingAndNightVisionActivity.class);
                }
                intent2.putExtra("did", mDid);
                mContext.startActivity(intent2);
                return;
            case "tag_guard_position":
                Intent intent3 = new Intent(mContext, LowPowerNursingPositionActivity.class);
                intent3.putExtra("did", mDid);
                mContext.startActivity(intent3);
                return;
            default:
                super.clickItem(tag, imageView);
                return;

        }
    }

    /**
     * Releases the parent's resources first, then the siren helper if it was created.
     */
    @Override
    public void release() {
        super.release();
        if (mAlarmWhistle != null) {
            mAlarmWhistle.release();
        }
    }

    /**
     * Replaces the people-detection config that the next detection-area tap will send.
     */
    public void setPeople(PeopleDetectV1 mPeople) {
        this.mPeople = mPeople;
    }

    /**
     * Replaces the polygon config that the next ConfigVersion 2 detection-area tap will send.
     */
    public void setPolygon(PolygonConfig mPolygon) {
        this.mPolygon = mPolygon;
    }
}
