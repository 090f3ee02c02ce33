/*
 * Builds the live-view function grid for low-power devices from the `DEV_CAP` capabilities. It
 * decides which entries to add, creates child controllers for the alarm whistle and white light,
 * and preloads the people-detect and polygon configs used by the detection-area screen.
 * `initFuncList` starts several asynchronous reads whose results land in fields. `clickOtherItem`
 * later routes taps by tag to the child controllers or to settings activities, choosing the
 * activity from those fields and from `mDeviceInfo`.
 */
package com.velleno.p6slite.live.aiot.lowpower.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.aov.setting.AOVLightingActivity;
import com.velleno.p6slite.activity.aov.setting.AovDetectionAreaActivity;
import com.velleno.p6slite.activity.lowpower.LightingAndNightVisionActivity;
import com.velleno.p6slite.activity.lowpower.setting.LightingAndNightNewVisionActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerDetectAreaActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerMotionActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerXTDetectManageActivity;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.LightCapManager;
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveOnKeyAlarmV2;
import com.velleno.p6slite.live.aiot.three.controller.FakerThreeAiotLiveController;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.utils.DeviceUtils;

public class LowPowerFakerThreeAiotLiveController extends FakerThreeAiotLiveController {
    /**
     * Filled by `initPolygonConfig` or the setter, and passed to the `ConfigVersion` 2
     * detection-area activity; it is null if tapped before the reply arrives.
     */
    protected PolygonConfig mPolygon;
    /**
     * Filled by `initPeopleDetect` or the setter, and sent to the older detection-area activity.
     */
    public PeopleDetectV1 mPeople;
    /**
     * Set only when the light capability reply reports `BlackLightFullColor` with
     * `NightModeConfig` 1; it then takes priority when choosing the IR-cut activity.
     */
    private boolean isBlackLightFullColor;
    /**
     * Assigned only in the whistle branch of `initFuncList`; it stays null when
     * `oneClickAlarmTriggerV2` is set or the trigger flags do not allow the whistle.
     */
    private LowPowerAiotLiveAlarmWhistle mAlarmWhistle;
    private LowPowerAiotLiveWhiteLight mWhiteLight;

    public void setPeople(PeopleDetectV1 people) {
        this.mPeople = people;
    }

    public void setPolygon(PolygonConfig polygon) {
        this.mPolygon = polygon;
    }

    public LowPowerFakerThreeAiotLiveController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        if (cap != null) {
            // Kept so `updateMirror` and other later calls can read the capabilities.
            mCap = cap;
            // 是否显示切换分屏
            if(isShowChangeScreen(cap)){
                showChangeScreen();
            }

            // V2 wins: with both `oneClickAlarmTriggerV2` and `oneClickAlarmTrigger` set, only the
            // one-key alarm is built, and the whistle also requires `AIOTConfigV1` to be false.
            if (cap.oneClickAlarmTriggerV2) {
                this.showOneKeyAlarm();
                this.mOneKeyAlarm = new LinearAndGridAiotLiveOnKeyAlarmV2(this.mRootView, this, this.mLinearFunc);
                this.mOneKeyAlarm.init();
            } else if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
                showAlarmWhistle();
                mAlarmWhistle = new LowPowerAiotLiveAlarmWhistle(mRootView);
                mAlarmWhistle.init();
            }

            if (cap.LightCapability) {
                // The light capability arrives asynchronously, so the white-light entry and the
                // full-color flag are set only after the synchronous entries below have been
                // added.
                LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback() {
                    @Override
                    public void onSuccess(LightCapBean lightCapBean) {
                        // 显示白光夜视
                        if(lightCapBean != null && lightCapBean.LightMode.NormalWhite.Manual){
                            showWhiteLight();
                            mWhiteLight = new LowPowerAiotLiveWhiteLight(mRootView);
                            mWhiteLight.init();
                        }
                        if (lightCapBean != null && lightCapBean.LightMode.BlackLightFullColor != null
                                && lightCapBean.LightMode.BlackLightFullColor.NightModeConfig == 1) {
                            isBlackLightFullColor = true;
                        }
                    }
                });
            }
            // 获取AI技能支持能力
            getAiCap();
            // 获取云台能力
            getPtzCap();
            // 初始化人体检测
            initPeopleDetect();
            // 多边形区域接口
            initPolygonConfig();

            // 是否显示红外滤光片
            showIrCut();
            // 是否显示移动侦测
            if (!DeviceUtils.isLowPower(mDeviceInfo)) {
                showMotionDetection();
            }
            // 显示移动侦测区域
            if (!cap.NoDetectArea && !DeviceUtils.isLowPower(mDeviceInfo)) {
                showDetectArea();
            }
            // 图像镜像
            updateMirror();
            // 获取彩光能力
            getAmbientLightCap(cap);

            if(cap.RoadLamp){
                showLightControl();
            }
        }
    }

    // 图像镜像
    @Override
    protected void updateMirror() {
        // Low-power devices never show the mirror entry, even with `FlipSwitch` set.
        if (DeviceUtils.isLowPower(mDeviceInfo)) {
            return;
        }
        if (mCap.FlipSwitch || mDeviceInfo.isShakingHead) {
            showVideoMirror();
            this.initMirror();
        }
    }

    // 是否显示切换分屏
    @Override
    protected boolean isShowChangeScreen(DEV_CAP cap){
        // A null cap or `PreviewVersion` 3 hides the split-screen entry; any other version shows
        // it.
        return ((cap != null) && (cap.PreviewVersion != 3));
    }

    private void initPeopleDetect() {
        // Requests the people-detect config with command id 1; the reply overwrites any value
        // given through `setPeople`.
        new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String s, Intent intent) {
                dismissCommonDialog();
                mPeople = EasyGson.fromXml(s, PeopleDetectV1.class);
                return true;
            }
        });
    }

    // 多边形区域接口
    protected void initPolygonConfig() {
        new CmdPolygonConfig(mCmdManager).getPolygonConfig(mDid, 1, new CmdSerialCallback() {

            @Override
            protected boolean onResult(String s, Intent intent) {
                // Likewise overwrites any value given through `setPolygon` once the reply arrives.
                mPolygon = ModelConverter.convertXml(s, PolygonConfig.class);
                return true;
            }
        });
    }

    // 显示分屏
    @Override
    protected void showChangeScreen() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_aiot_sanping;
        info.nameId = R.string.tree_screen;
        info.tag = "tag_change_screen";
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_CHANGE_SCREEN.ordinal();
        addFunc(info);
    }

    // 功能点击事件
    @Override
    protected void clickOtherItem(String tag, ImageView funcImage, TextView tvText) {
        // Tags not handled here are forwarded to `mListener` when one is set, otherwise ignored.
        switch (tag) {
            case "tag_people_track":
                // 智能追踪
                if (mLiveTrack != null) {
                    mLiveTrack.click(funcImage);
                }
                break;
            case "tag_alarm_whistle":
                mAlarmWhistle.click();
                break;
            case "tag_white_light":
                mWhiteLight.click();
                break;
            case "tag_detect_area":
                gotoDetectArea();
                break;
            case "tag_ircut":
                Intent intent;
                // The order of checks matters: full-color black light wins over the version check,
                // so a `ConfigVersion` 2 device with that flag still opens `AOVLightingActivity`.
                if (isBlackLightFullColor) {
                    intent = new Intent(mContext, AOVLightingActivity.class);
                } else if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                    intent = new Intent(mContext, LightingAndNightNewVisionActivity.class);
                } else {
                    intent = new Intent(mContext, LightingAndNightVisionActivity.class);
                }
                intent.putExtra("did", mDid);
                mContext.startActivity(intent);
                break;
            case "tag_motion_detection":
                if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                    intent = new Intent(mContext, LowPowerXTDetectManageActivity.class);
                } else {
                    intent = new Intent(mContext, LowPowerMotionActivity.class);
                }
                intent.putExtra("did", mDid);
                mContext.startActivity(intent);
                break;
            default:
                if (mListener != null) {
                    mListener.onClickItem(tag, funcImage, tvText);
                }
                break;
        }
    }

    protected void gotoDetectArea() {
        Intent intent;
        // `ConfigVersion` 2 devices edit the polygon config, and all others get the people-detect
        // model, so each screen receives only the extra it reads.
        if (mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2) {
            intent = new Intent(mContext, AovDetectionAreaActivity.class);
            intent.putExtra("polygon", mPolygon);
        } else {
            intent = new Intent(mContext, LowPowerDetectAreaActivity.class);
            intent.putExtra("people", mPeople);
        }
        intent.putExtra("did", mDid);
        intent.putExtra("INTENT_RECONN_LOW_POWER", true);// 跳转到移动侦测界面不重连
        intent.putExtra("xt5liveJump", true);
        // With a live activity, the screen is started for a result with request code 101;
        // otherwise it starts from the plain context and no result comes back.
        if(mLiveActivity != null){
            mLiveActivity.startActivityForResult(intent, 101);
        }else {
            mContext.startActivity(intent);
        }
    }
}
