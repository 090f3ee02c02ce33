/*
 * Builds the live-view function grid for a low-power device from its capability record, and routes
 * taps on grid items to helper objects or settings screens. initFuncList must run first. It stores
 * the capability record that updateMirror, isMultiChannel and clickOtherItem read later. It also
 * fires two asynchronous device queries whose callbacks fill mPeople and mPolygon. gotoDetectArea
 * hands one of those two values to the detection-area screen, so what it passes is whatever the
 * field holds when the tap happens: a query reply, a value from setPeople or setPolygon, or
 * nothing yet. The white-light and alarm-whistle helpers are created only when the matching
 * capability is reported.
 */
package com.velleno.p6slite.live.aiot.lowpower.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.activity.aov.setting.AovDetectionAreaActivity;
import com.velleno.p6slite.activity.aov.setting.AovDualDetectionAreaActivity;
import com.velleno.p6slite.activity.aov.setting.AovFourDetectionAreaActivity;
import com.velleno.p6slite.activity.aov.setting.AovTriocularDetectionAreaActivity;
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
import com.velleno.p6slite.live.aiot.controller.AiotLiveOnKeyAlarmV2;
import com.velleno.p6slite.live.aiot.three.controller.RealThreeAiotLiveController;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.utils.DeviceUtils;

/**
 * Reuses the parent's shared fields (mCap, mDid, mDeviceInfo, mCmdManager, mMonitorView) and adds
 * the detection-area data that this subclass fetches itself.
 */
public class LowPowerRealThreeAiotLiveController extends RealThreeAiotLiveController {

    private LowPowerAiotLiveWhiteLight mWhiteLight;
    private LowPowerAiotLiveAlarmWhistle mAlarmWhistle;

    /**
     * Person-detection config parsed from the device's XML reply; it can also be replaced through
     * setPeople, and it is sent to the older detection-area screen.
     */
    public PeopleDetectV1 mPeople;

    /**
     * Polygon config from the device, sent to the detection-area screens chosen when ConfigVersion
     * is 2.
     */
    protected PolygonConfig mPolygon;

    public void setPeople(PeopleDetectV1 people) {
        this.mPeople = people;
    }

    public void setPolygon(PolygonConfig polygonConfig) {
        this.mPolygon = polygonConfig;
    }

    public LowPowerRealThreeAiotLiveController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initFuncList(DEV_CAP cap){
        // A null record returns before anything is shown, and mCap keeps its previous value; every
        // step below reads mCap.
        if(cap != null){
            mCap = cap;
        }else{
            return;
        }
        // The V2 one-key alarm takes priority. The whistle is built only when V2 is absent, the
        // older flag is set and AIOTConfigV1 is off, so at most one of the two exists.
        if (mCap.oneClickAlarmTriggerV2) {
            // 一键告警 V2
            showOneKeyAlarm();
            mOneKeyAlarm = new AiotLiveOnKeyAlarmV2(mRootView, this);
            mOneKeyAlarm.init();
        } else if (mCap.oneClickAlarmTrigger && !mCap.AIOTConfigV1) {
            showAlarmWhistle();
            mAlarmWhistle = new LowPowerAiotLiveAlarmWhistle(mRootView);
            mAlarmWhistle.init();
        }
        if (mCap.LightCapability) {
            // The white-light item is added inside the callback, and only when the device reports
            // manual normal-white mode; until then mWhiteLight stays null.
            LightCapManager.INSTANCE.getLightCap(mDid,mCmdManager,mCmdHandler, new LightCapCallback() {
                @Override
                public void onSuccess(LightCapBean lightCapBean) {
                    if (lightCapBean != null && lightCapBean.LightMode.NormalWhite.Manual) {
                        showWhiteLight();
                        mWhiteLight = new LowPowerAiotLiveWhiteLight(mRootView);
                        mWhiteLight.init();
                    }
                }
            });
        }
        //智能检测设置
        getAiCap();
        //云台设置
        getPtzCap();
        // Both queries are fired without waiting; their replies fill mPeople and mPolygon later.
        initPeopleDetect();
        initPolygonConfig();
        //夜视模式切换
        showIrCut();
        // Motion detection and detection area are hidden for devices that DeviceUtils reports as
        // low-power; the area item also needs NoDetectArea to be false.
        if (!DeviceUtils.isLowPower(mDeviceInfo)) {
            //移动侦测
            showMotionDetection();
        }

        //报警区域设置
        if(!mCap.NoDetectArea && !DeviceUtils.isLowPower(mDeviceInfo)){
            showDetectArea();
        }
        updateMirror();

        getAmbientLightCap(cap);

        if (mCap.RoadLamp) {
            showLightControl();
        }
    }

    @Override
    protected void updateMirror(){
        // Mirror is offered only for devices that are not low-power and that report FlipSwitch or
        // are flagged isShakingHead; it reads mCap, so it relies on initFuncList having stored it.
        if(!DeviceUtils.isLowPower(mDeviceInfo) && (mCap.FlipSwitch || mDeviceInfo.isShakingHead)){
            //视频翻转
            showVideoMirror();
            initMirror();
        }
    }

    private void initPeopleDetect() {
        // Requests the person-detect config with id 1; the reply first dismisses the common
        // dialog, then parses the XML into mPeople.
        new CmdPeopleDetect(mCmdManager).getPeopleDetectV1ByCmdId(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent extras) {
                dismissCommonDialog();
                mPeople = EasyGson.fromXml(result, PeopleDetectV1.class);
                return true;
            }
        });
    }

    protected void initPolygonConfig() {
        // Same request pattern for the polygon config, but parsed with ModelConverter and without
        // dismissing a dialog.
        new CmdPolygonConfig(mCmdManager).getPolygonConfig(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent extras) {
                mPolygon = ModelConverter.convertXml(result, PolygonConfig.class);
                return true;
            }
        });
    }

    @Override
    protected void clickOtherItem(String strTag, ImageView funcImage, TextView tvText) {
        // Handles the tags added by this controller; any other tag is passed on to mListener when
        // one is set.
        switch (strTag) {
            case "tag_alarm_whistle":
                mAlarmWhistle.click();
                break;
            case "tag_white_light":
                mWhiteLight.click();
                break;
            case "tag_detect_area":
                gotoDetectArea();
                break;
            case "tag_change_screen":
                // Toggles the layout: from portrait grid or portrait single view to linear, and
                // from any other position, linear included, back to grid. For example,
                // PORTRAIT_ONE becomes LINEAR and LINEAR becomes GRID. The change-screen item is
                // then refreshed.
                if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID
                        || mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE) {
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR);
                } else {
                    mMonitorView.setMonitorPosition(EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_GRID);
                }
                showChangeScreen();
                break;
            case "tag_motion_detection":
                Intent intentMotion;
                // The new detect-manage screen opens only for ConfigVersion 2 devices that
                // DeviceUtils does not report as AOV; every other case, including a null
                // mDeviceInfo, opens the older motion screen.
                if(mDeviceInfo != null && mDeviceInfo.ConfigVersion==2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                    intentMotion = new Intent(mContext, LowPowerXTDetectManageActivity.class);
                }else{
                    //老动检
                    intentMotion = new Intent(mContext, LowPowerMotionActivity.class);
                }
                intentMotion.putExtra("did", mDid);
                mContext.startActivity(intentMotion);
                break;
            case "tag_ircut":
                Intent intent;
                // Same version rule as the motion case, choosing between the new and the old
                // night-vision screen.
                if(mDeviceInfo != null &&  mDeviceInfo.ConfigVersion==2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                    intent = new Intent(mContext, LightingAndNightNewVisionActivity.class);
                }else{
                    //老夜视模式
                    intent = new Intent(mContext, LightingAndNightVisionActivity.class);
                }
                intent.putExtra("did", mDid);
                mContext.startActivity(intent);
                break;
            case "tag_speak":
                // The speak tap acts only in full-duplex mode with a speak helper present;
                // otherwise nothing happens here.
                if(mIsFullDuplex && mLiveSpeakFullDuplex != null){
                    mLiveSpeakFullDuplex.clickSpeak();
                }
                break;
            default:
                if (mListener != null) {
                    mListener.onClickItem(strTag, funcImage, tvText);
                }
                break;
        }
    }

    protected void gotoDetectArea() {
        Intent intent;
        // ConfigVersion 2 selects the AOV area screens and sends mPolygon; any other version, or a
        // null mDeviceInfo, uses the older screen and sends mPeople.
        if(mDeviceInfo != null && mDeviceInfo.ConfigVersion==2) {
            //AOV
            intent = new Intent(mContext, AovDetectionAreaActivity.class);
            // Starts from the single-view screen and swaps it by channel count only when the
            // capability lists more than one channel. For example, a count of 3 opens the
            // triocular screen, while a count of 5 keeps the single-view screen.
            if (isMultiChannel() && mDeviceInfo.getChannelSize() == 2) {
                //双目
                intent = new Intent(mContext, AovDualDetectionAreaActivity.class);
            }else if(isMultiChannel() && mDeviceInfo.getChannelSize() == 3) {
                //三目
                intent = new Intent(mContext, AovTriocularDetectionAreaActivity.class);
            }else if(isMultiChannel() && mDeviceInfo.getChannelSize() == 4) {
                //四目
                intent = new Intent(mContext, AovFourDetectionAreaActivity.class);
            }
            intent.putExtra("polygon", mPolygon);
        }else{
            //老版本
            intent = new Intent(mContext, LowPowerDetectAreaActivity.class);
            intent.putExtra("people", mPeople);
        }
        intent.putExtra("did", mDid);
        intent.putExtra("INTENT_RECONN_LOW_POWER", true);
        intent.putExtra("xt5liveJump", true);
        // With a live activity, the screen starts for a result under request code 101 so that
        // activity receives the outcome; otherwise it starts plainly from the context.
        if (mLiveActivity != null) {
            mLiveActivity.startActivityForResult(intent, 101);
        }else{
            mContext.startActivity(intent);
        }

    }

    /**
     * Returns true only when the capability's channel list holds more than one entry. Each level
     * is null-checked, and any exception, such as a null chList, yields false.
     */
    private boolean isMultiChannel() {
        try {
            if (mCap != null && mCap.DEV_CAP_AboutChannel != null &&
                    mCap.DEV_CAP_AboutChannel.functionListAboutChannel != null &&
                    mCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList != null &&
                    (mCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.size() > 1)) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }
}
