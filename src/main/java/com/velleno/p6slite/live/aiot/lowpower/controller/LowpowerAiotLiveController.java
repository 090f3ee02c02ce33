/*
 * Builds the live-view function grid for a low-power device from its capability record, and sends
 * taps on grid items to helper objects or settings screens. initFuncList stores the record that
 * later methods read and adds a remote-shutdown item. It also starts asynchronous queries whose
 * callbacks fill mPeople, mPolygon and the isBlackLightFullColor flag. clickOtherItem and
 * gotoDetectArea then act on those fields, so what a tap opens depends on which replies have
 * already arrived. Setup and clicks follow the same rules as LowPowerRealThreeAiotLiveController,
 * except for the added shutdown item and full-colour night-vision branch and the missing
 * screen-toggle and speak tags.
 */
package com.velleno.p6slite.live.aiot.lowpower.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.aov.setting.AOVLightingActivity;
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
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.AiotLiveOnKeyAlarmV2;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PeopleDetectV1;
import com.velleno.p6slite.utils.DeviceUtils;

public class LowpowerAiotLiveController extends AiotLiveController {

    /**
     * Set in the light-capability callback when NightModeConfig is 1; nothing here resets it, and
     * it routes the night-vision tap to AOVLightingActivity.
     */
    private boolean isBlackLightFullColor;

    /**
     * Built only in initFuncList, right after the matching grid item is shown, and only when the
     * capability reports that function.
     */
    protected LowPowerAiotLiveWhiteLight mWhiteLight;
    protected LowPowerAiotLiveAlarmWhistle mAlarmWhistle;

    public PeopleDetectV1 mPeople;

    protected PolygonConfig mPolygon;

    public void setPeople(PeopleDetectV1 people){
        this.mPeople = people;
    }

    public void setPolygon(PolygonConfig polygonConfig) {
        this.mPolygon = polygonConfig;
    }

    public LowpowerAiotLiveController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initFuncList(DEV_CAP cap){
        // A null record returns before anything is shown, and mCap keeps its previous value.
        if(cap != null){
            mCap = cap;
        }else{
            return;
        }
        // V2 one-key alarm first; the whistle exists only when V2 is absent, the older flag is set
        // and AIOTConfigV1 is off.
        if (cap.oneClickAlarmTriggerV2) {
            // 一键告警 V2
            showOneKeyAlarm();
            mOneKeyAlarm = new AiotLiveOnKeyAlarmV2(mRootView, this);
            mOneKeyAlarm.init();
        } else if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
            showAlarmWhistle();
            mAlarmWhistle = new LowPowerAiotLiveAlarmWhistle(mRootView);
            mAlarmWhistle.init();
        }
        if (cap.LightCapability) {
            // Both light checks run when the reply arrives, not during setup, so the white-light
            // item and the full-colour flag appear later.
            LightCapManager.INSTANCE.getLightCap(mDid,mCmdManager,mCmdHandler, new LightCapCallback() {
                @Override
                public void onSuccess(LightCapBean lightCapBean) {
                    if (lightCapBean != null && lightCapBean.LightMode.NormalWhite.Manual) {
                        showWhiteLight();
                        mWhiteLight = new LowPowerAiotLiveWhiteLight(mRootView);
                        mWhiteLight.init();
                    }
                    // This check is separate from the one above, so a device can get both the
                    // white-light item and the flag; a missing BlackLightFullColor block leaves
                    // the flag false.
                    if (lightCapBean != null && lightCapBean.LightMode.BlackLightFullColor != null && lightCapBean.LightMode.BlackLightFullColor.NightModeConfig == 1) {
                        isBlackLightFullColor = true;
                    }
                }
            });
        }
        //智能检测设置
        getAiCap();
        //云台设置
        getPtzCap();

        // Fired without waiting; the replies land in mPeople and mPolygon whenever they arrive.
        initPeopleDetect();
        initPolygonConfig();
        //夜视模式切换
        showIrCut();
        // Motion detection and detection area are hidden for low-power devices; the area item also
        // needs NoDetectArea to be false.
        if (!DeviceUtils.isLowPower(mDeviceInfo)) {
            //移动侦测
            showMotionDetection();
        }

        //报警区域设置
        if(!cap.NoDetectArea && !DeviceUtils.isLowPower(mDeviceInfo)){
            showDetectArea();
        }
        //视频翻转
        updateMirror();
        getAmbientLightCap(cap);
        if (cap.RoadLamp) {
            showLightControl();
        }
        //远程关机
        showRemoteShutdown();
    }

    /**
     * Adds the remote-shutdown item only when ErpCustom reports the China server and the
     * capability has RemotePowerSwitch. Its order is one past ORDER_DETECT_AREA's ordinal; for
     * example, an ordinal of 7 gives an order of 8.
     */
    protected void showRemoteShutdown() {
        if (ErpCustom.isServerChina()) {
            if (mCap != null && mCap.RemotePowerSwitch) {
                LiveFuncInfo info = new LiveFuncInfo();
                info.imgId = R.drawable.remote_shutdown;
                info.nameId = R.string.remote_shutdown;
                info.tag = "tag_remote_shutdown";
                info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_DETECT_AREA.ordinal() + 1;
                addFunc(info);
            }
        }
    }


    @Override
    protected void updateMirror(){
        // Mirror needs a device that is not low-power and that has FlipSwitch or isShakingHead; it
        // reads mCap, so initFuncList must have stored it first.
        if(!DeviceUtils.isLowPower(mDeviceInfo) && (mCap.FlipSwitch || mDeviceInfo.isShakingHead)){
            //视频翻转
            showVideoMirror();
            initMirror();
        }
    }

    private void initPeopleDetect() {
        // Person-detect request with id 1; the reply dismisses the common dialog, then parses the
        // XML into mPeople.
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
        // Polygon request with id 1, parsed through ModelConverter into mPolygon, with no dialog
        // handling.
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
        // Tags not handled here are passed on to mListener when one is set.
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
            case "tag_motion_detection":
                Intent intentMotion;
                // The new detect-manage screen opens only for ConfigVersion 2 devices that are not
                // AOV; a null mDeviceInfo or any other case gets the older motion screen.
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
                    // The full-colour flag wins over the version check. Without it, ConfigVersion
                    // 2 devices that are not AOV get the new screen, and the rest, including a
                    // null mDeviceInfo, get the old one.
                    if (isBlackLightFullColor) {
                        intent = new Intent(mContext, AOVLightingActivity.class);
                    } else if(mDeviceInfo != null &&  mDeviceInfo.ConfigVersion==2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                        intent = new Intent(mContext, LightingAndNightNewVisionActivity.class);
                    }else{
                        //老夜视模式
                        intent = new Intent(mContext, LightingAndNightVisionActivity.class);
                    }
                    intent.putExtra("did", mDid);
                    mContext.startActivity(intent);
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
        // ConfigVersion 2 selects the AOV area screens with mPolygon; otherwise the older screen
        // receives mPeople.
        if(mDeviceInfo != null && mDeviceInfo.ConfigVersion==2) {
            //AOV
            intent = new Intent(mContext, AovDetectionAreaActivity.class);
            // Swaps the single-view screen by channel count only for multi-channel capabilities;
            // for example, a count of 2 opens the dual screen, while a count of 6 keeps the
            // single-view screen.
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
        // A live activity starts the screen for a result under code 101; without one, the context
        // starts it with no result.
        if (mLiveActivity != null) {
            mLiveActivity.startActivityForResult(intent, 101);
        }else{
            mContext.startActivity(intent);
        }

    }

    private boolean isMultiChannel() {
        try {
            // Any null along this chain throws, and the catch turns that into false, so only a
            // channel list with more than one entry returns true.
            if (mCap != null && (mCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.size() > 1)) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

}
